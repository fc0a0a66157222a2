/*
 * Backs an Android spinner with a sorted set. Positions are found by walking the set in order, and
 * each item is drawn as its toString in the platform's simple spinner row.
 */
package filters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Iterator;
import java.util.TreeSet;

/**
 * Adapter of the filter spinners. data is sorted and holds each value once, so the "ALL" entry
 * of each filter, which sorts lowest, comes first.
 */
public class BaseAdapter<T> extends android.widget.BaseAdapter {
	public TreeSet<T> data = new TreeSet<T>();

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public T getItem(int position) {
		// Walks from the start on every call, so a lookup costs as many steps as the position; a
		// position at or past getCount throws NoSuchElementException from the iterator.
		Iterator<T> itr = data.iterator();
		for (int i = 0; i < position; i++)
			itr.next();
		return itr.next();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Position of item, or -1 when it is not listed.
	 */
	@SuppressWarnings("unchecked")
	public int indexOf(Object item) {
		// The number of smaller elements is the position: in {1, 5, 9}, indexOf(9) counts {1, 5}
		// and returns 2.
		return data.contains(item) ? data.headSet((T) item).size() : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView view = (TextView) convertView;
		if (view == null)
			view = (TextView) LayoutInflater.from(parent.getContext())
					.inflate(android.R.layout.simple_spinner_item, parent, false);
		view.setText(getItem(position).toString());
		return view;
	}
}
