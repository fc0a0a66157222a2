/*
 * Offers the confession choices in a filter spinner: All, LordsDay and BelgicConfession. A
 * confession is listed only if some sermon matching the current book, chapter, year and preacher
 * filters has a value for it. buildSQL turns the shared App.filters state into one COUNT query,
 * and CreateAdapter turns its single result row into the choice list. setCurrentItem restores the
 * stored choice, UpdateFilters writes the user's pick back into App.filters, and
 * notifyUpdateComplete reports the LordsDay flag to the shared FragmentFilters.updateStatus
 * tracker.
 */
package filters;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import jaldelia.Books;

import data_classes.Confessions;
import data_classes.Preacher;
import data_classes.Year;

import database_classes.ColumnNames;

import main.App;
import main.FragmentFilters;

public class LordsDayFilter extends BaseFilter {
	/**
	 * Each constructor tags the view with its filter type after the base constructor has run.
	 */
	public LordsDayFilter(Context context) {
		super(context);
		filterType = FilterTypes.LordsDayFilter;
	}
	public LordsDayFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterType = FilterTypes.LordsDayFilter;
	}
	public LordsDayFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		filterType = FilterTypes.LordsDayFilter;
	}

	@Override
	protected void UpdateFilters() {
		// The cast holds because CreateAdapter only fills the adapter with Confessions values.
		App.filters.setSortConfessions((Confessions) getSelectedItem());
	}
	@Override
	protected void notifyUpdateComplete() {
		super.notifyUpdateComplete();
		// Marks this filter as done; the tracker calls its listener only once all seven flags are
		// set.
		FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.LordsDay);
	}

    @Override
    protected void setCurrentItem(BaseAdapter<?> baseAdapter) {
        /* If the current data used in the adapter has a selection for lords day
           set that as the current item (else choose the first one by default)
         */
        setSelection(0);
        // Index 0 is the All entry that CreateAdapter always adds first, so it stays selected when
        // the stored confession is not among the offered choices.
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            if (baseAdapter.getItem(i).equals(App.filters.getSortConfessions())) {
                setSelection(i);
                break;
            }
        }
    }

	@Override
	protected String buildSQL() {
		// The where clause always starts with the confession condition, so every later clause is
		// joined with AND.
		String where = "";
		
		// only show titles with lords day
		where += "(" + ColumnNames.LordsDay.name() + " NOTNULL OR " + ColumnNames.BelgicConfession.name() + " NOTNULL)";
		
		// filter by book and chapter
		if (!App.filters.getBookFilter().equals(Books.ALL)) {
			if (where.length() > 0) where += " AND";
			// Books are matched by ordinal; for example ordinal 5 with chapter ALL gives
			// (BookStart1 = 5 OR BookStart2 = 5 OR BookStart3 = 5), which matches a sermon whose
			// text starts in that book in any of its three slots.
			String book = String.valueOf(App.filters.getBookFilter().ordinal());
			String chapter = App.filters.getChapterFilter().toString();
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
		
		if (!App.filters.getYearFilter().equals(new Year())) {
	        if (where.length() > 0) where += " AND";
	        where += " Year = " + App.filters.getYearFilter().year;
		}
		
		if (!App.filters.getPreacherFilter().equals(new Preacher())) {
	        if (where.length() > 0) where += " AND ";
	        // quotes in the name are doubled to keep the SQL literal intact
	        where += " " + ColumnNames.PreacherFullName.name() + " = " + "'" + String.valueOf(App.filters.getPreacherFilter().fullName).replace("'", "''") + "' ";
		}
		
        // COUNT of a column counts only non-null values, so LD and CF give how many matching
        // sermons carry each confession; with no GROUP BY the query returns one row even when
        // nothing matches.
        String sql = "SELECT COUNT(" + ColumnNames.LordsDay.name() + ") AS LD, COUNT(" + ColumnNames.BelgicConfession.name() + ") AS CF FROM sermontable";
        if (where.length() > 0) sql += " WHERE " + where; 
        return sql;
	}
	@Override
	protected BaseAdapter<Confessions> CreateAdapter(Cursor cursor) {
		BaseAdapter<Confessions> adapter = new BaseAdapter<Confessions>();
		adapter.data.add(Confessions.All);
		if (cursor != null) {
	        cursor.moveToFirst();
	        // Reads the single aggregate row; a count of 0 leaves that confession out, so when
	        // nothing matches the adapter holds only All.
	        int LordsDayCount = cursor.getInt(cursor.getColumnIndex("LD"));
	        int ConfessionCount = cursor.getInt(cursor.getColumnIndex("CF"));
	        if (LordsDayCount > 0) adapter.data.add(Confessions.LordsDay);
	        if (ConfessionCount > 0) adapter.data.add(Confessions.BelgicConfession);
		}

		return adapter;			
	}

}
