/*
 * Fills the preacher filter spinner with the distinct preachers of sermons that match the current
 * book, chapter, confession and year filters. buildSQL reads those filters from App.filters, and
 * CreateAdapter turns the result rows into Preacher entries placed after a default entry.
 * setCurrentItem reselects the stored preacher, and UpdateFilters stores the user's choice back.
 * The preacher filter itself is not part of the query, so the list is not narrowed by its own
 * selection.
 */
package filters;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import jaldelia.Books;

import data_classes.Preacher;
import data_classes.Year;

import database_classes.ColumnNames;

import main.App;
import main.FragmentFilters;

public class PreacherFilter extends BaseFilter {
	public PreacherFilter(Context context) {
		super(context);
		filterType = FilterTypes.preacherFilter;
	}
	public PreacherFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterType = FilterTypes.preacherFilter;
	}
	public PreacherFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		filterType = FilterTypes.preacherFilter;
	}

	@Override
	protected BaseAdapter<Preacher> CreateAdapter(Cursor cursor) {
		BaseAdapter<Preacher> preacherAdapter = new BaseAdapter<Preacher>();
		// The default Preacher stands for no preacher filter; the other filters test for it with
		// equals(new Preacher()).
		preacherAdapter.data.add(new Preacher());
		String full, last;
		// Rewinding to -1 lets the first moveToNext land on the first row, whatever position the
		// cursor was left in.
		cursor.moveToPosition(-1);
		while (cursor.moveToNext()) {
			full = cursor.getString(cursor.getColumnIndex(ColumnNames.PreacherFullName.name()));
			last = cursor.getString(cursor.getColumnIndex(ColumnNames.PreacherLastName.name()));
			// Rows missing either name are skipped.
			if (full != null && last != null) {
				preacherAdapter.data.add(new Preacher(full, last));
			}
		}	
		
		return preacherAdapter;
	}
	@Override
	protected void UpdateFilters() {
		App.filters.setPreacherFilter((Preacher) getSelectedItem());
	}
	@Override
	protected String buildSQL() {
		String where = "";
		String sql;
		
        // if there is a selected book store the search statement
		if (!App.filters.getBookFilter().equals(Books.ALL)) {
			String book = String.valueOf(App.filters.getBookFilter().ordinal());
			String chapter = App.filters.getChapterFilter().toString();
			// The chapter filter's text ALL means the whole book, so only the book slots are
			// compared.
			if (chapter.equals("ALL")) {
				where += " (" + ColumnNames.BookStart1.name() + " = " + book + " OR " + ColumnNames.BookStart2.name() + " = " + book + 
						" OR " + ColumnNames.BookStart3.name() + " = " + book + ") ";
			}
			else {
				where += " (" + "(" + ColumnNames.BookStart1.name() + " = " + book + " AND " + ColumnNames.ChapterStart1.name() + " = " + chapter + 
						") OR (" + ColumnNames.BookStart2.name() + " = " + book + " AND " + ColumnNames.ChapterStart2.name() + " = " + chapter + 
						") OR (" + ColumnNames.BookStart3.name() + " = " + book + " AND " + ColumnNames.ChapterStart3.name() + " = " + chapter + "))";
			}
		}
		
		// Only LordsDay and BelgicConfession add a condition; any other value leaves the
		// confession unfiltered. LENGTH(...) > 0 drops both null and empty values, since LENGTH of
		// null is null.
		switch (App.filters.getSortConfessions()) {
		case LordsDay:
			if (where.length() > 0) where += " AND ";
			where +=  " (LENGTH(" + ColumnNames.LordsDay.name() + ") > 0)";
			break;
		case BelgicConfession:
			if (where.length() > 0) where += " AND ";
			where += " (LENGTH(" + ColumnNames.BelgicConfession.name() + ") > 0)";
			break;
		}
		
		if (!App.filters.getYearFilter().equals(new Year())) {
			if (where.length() > 0) where += " AND";
			where += " Year = " + App.filters.getYearFilter().year;
		}		
		
		sql = "SELECT DISTINCT " + ColumnNames.PreacherFullName.name() + ", " + ColumnNames.PreacherLastName.name() + " FROM sermontable";
		
		// Each clause begins with a space, so none is needed after WHERE.
		if (where.length() > 0) sql += " WHERE" + where;

		return sql;
	}
	
	@Override
	protected void setCurrentItem(BaseAdapter<?> baseAdapter) {
        /* If the current data used in the adapter has the selected preacher
           set that as the current item (else choose the first one by default)
         */
        setSelection(0);
        // Index 0 is the default Preacher, so a stored preacher missing from the list shows as no
        // filter.
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            if (baseAdapter.getItem(i).equals(App.filters.getPreacherFilter())) {
                setSelection(i);
                break;
            }
        }
	}
	@Override
	protected void notifyUpdateComplete() {
		super.notifyUpdateComplete();
		FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.preacher);
	}
}
