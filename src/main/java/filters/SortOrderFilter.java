/*
 * Sort order spinner whose choices are the fixed SortOrder values, so no database query is run:
 * buildSQL returns null and CreateAdapter only reports completion. initialize fills the adapter
 * and restores the stored order before the base setup runs. UpdateFilters stores the user's choice
 * in App.filters.
 */
package filters;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import data_classes.SortOrder;

import main.App;
import main.FragmentFilters;

public class SortOrderFilter extends BaseFilter {
	public SortOrderFilter(Context context) {
		super(context);
		filterType = FilterTypes.sortOrder;
	}
	public SortOrderFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterType = FilterTypes.sortOrder;
	}
	public SortOrderFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		filterType = FilterTypes.sortOrder;
	}
	
	@Override
	protected void initialize(Context context) {
		BaseAdapter<SortOrder> SortOrderAdapter = new BaseAdapter<SortOrder>();
		for(SortOrder sortOrder : SortOrder.values()) 
			SortOrderAdapter.data.add(sortOrder);
		
		// The listener is detached while the adapter and initial selection are set, then
		// reattached through post, so the restored selection is not handled as a user choice.
		setOnItemSelectedListener(null);
		setAdapter(SortOrderAdapter);
		
		// Selecting by ordinal relies on the adapter listing the SortOrder values in declaration
		// order.
		setSelection(App.filters.getSortOrderFilter().ordinal());
		this.post(new Runnable() {public void run() {	
			setOnItemSelectedListener(itemSelectedListener);
		}});
		
		super.initialize(context);
	}

	@Override
	protected void UpdateFilters() {
		App.filters.setSortOrderFilter((SortOrder) getSelectedItem());
	}
	@Override
	protected String buildSQL() {
		return null;
	}
	@Override
	protected BaseAdapter<SortOrder> CreateAdapter(Cursor cursor) {
		notifyUpdateComplete();
		return null;
	}
	@Override
	protected void setCurrentItem(BaseAdapter<?> baseAdapter) {
		// Ascending maps to index 0 and any other order to index 1.
		if (App.filters.getSortOrderFilter().equals(SortOrder.Ascending))
			setSelection(0);
		else
			setSelection(1);
	}
	@Override
	protected void notifyUpdateComplete() {
		super.notifyUpdateComplete();
		FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.sortOrder);
	}
	
}
