/*
 * Spinner adapter listing every SortColumn in declaration order, with a per-column enabled flag
 * that getView applies to each row's view.
 */
package filters;

import android.view.View;
import android.view.ViewGroup;

import data_classes.SortColumn;

public class SortColumnAdapter extends BaseAdapter<SortColumn> {
	/**
	 * Indexed by ordinal; getView reads it by position, which lines up because the constructor
	 * adds the values in ordinal order. Every flag starts false.
	 */
	boolean viewEnabled[] = new boolean[SortColumn.values().length];
	
	public SortColumnAdapter() {
		for (int i = 0; i < viewEnabled.length; i++) {
			data.add(SortColumn.values()[i]);
			viewEnabled[i] = false;
		}
	}
	
	public void setEnabled(SortColumn sc) { viewEnabled[sc.ordinal()] = true; }
	public void setDisabled(SortColumn sc) { viewEnabled[sc.ordinal()] = false; }
	
	@Override
	public View getView(int position, View convertView,  ViewGroup parent) {
		View view = super.getView(position, convertView, parent);
		view.setEnabled(viewEnabled[position]);
		return view;
	}
}
