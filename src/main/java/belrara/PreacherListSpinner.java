/*
 * A PreacherFilter used as the preacher chooser in FragmentEditDataRow's dialog. It keeps the base
 * class's loading but supplies its own query and adapter trimming. UpdateFilters and
 * notifyUpdateComplete do nothing here, and the spinner enables itself once its list is set.
 */
package belrara;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import data_classes.Preacher;

import database_classes.ColumnNames;

import filters.BaseAdapter;
import filters.PreacherFilter;

public class PreacherListSpinner extends PreacherFilter {

	public PreacherListSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PreacherListSpinner(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PreacherListSpinner(Context context) {
		super(context);
	}

	@Override
	protected String buildSQL() {
		// Rows with an empty full name are left out; a NULL name is left out too, because
		// length(NULL) > 0 is not true in SQL.
		return "SELECT DISTINCT " + ColumnNames.PreacherFullName.name() + ", " + ColumnNames.PreacherLastName.name() + " FROM sermontable WHERE length(" 
				 + ColumnNames.PreacherFullName.name() + ") > 0";
	}
	
	@Override
	protected BaseAdapter<Preacher> CreateAdapter(Cursor cursor) {
		BaseAdapter<Preacher> pa = super.CreateAdapter(cursor);
		// Drops the element that data.first() returns from the base class's adapter list.
		pa.data.remove(pa.data.first());
		return pa; 
	}
	
	@Override
	protected void UpdateFilters() {
		
	}

	/**
	 * Runs on the UI thread once the list is set, so the spinner can then be used.
	 */
	@Override
	protected void setCurrentItem(BaseAdapter<?> baseAdapter) {
		setEnabled(true);
	}

	@Override
	protected void notifyUpdateComplete() {
		return;		
	}

}
