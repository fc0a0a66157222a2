/*
 * Offers only those sort columns for which at least one sermon matching the current book, chapter,
 * preacher and year filters has a value. buildSQL selects full rows under those filters,
 * CreateAdapter scans them column by column, and setCurrentItem reselects the stored sort column
 * or resets it to Date. The confession and preacher filters also prune the choices directly in
 * CreateAdapter. UpdateFilters writes the user's choice into App.filters.
 */
package filters;

import android.content.Context;
import android.database.Cursor;
import android.os.HandlerThread;
import android.util.AttributeSet;

import jaldelia.Books;

import data_classes.Confessions;
import data_classes.Preacher;
import data_classes.SortColumn;
import data_classes.Year;

import database_classes.ColumnNames;

import main.App;
import main.FragmentFilters;

public class SortColumnFilter extends BaseFilter
{
	HandlerThread ht;
	SortColumnAdapter sortColumnAdapter = null;
	
	public SortColumnFilter(Context context) {
		super(context);
		filterType = FilterTypes.sortColumn;
	}
	public SortColumnFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterType = FilterTypes.sortColumn;
	}
	public SortColumnFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		filterType = FilterTypes.sortColumn;
	}
	
	
	
	@Override
	protected BaseAdapter<SortColumn> CreateAdapter(Cursor cursor) {
		BaseAdapter<SortColumn> sortColumnAdapter = new BaseAdapter<SortColumn>();;
		// A null cursor yields an empty list with no sort columns to choose.
		if (cursor == null) return sortColumnAdapter;
		
		int index;
		String s;
		Books b;
		Year year;
		boolean valueFound;
		for (SortColumn sc : SortColumn.values()) {
			valueFound = false;
			// The cursor is rewound for each column because the previous column's scan moved it.
			cursor.moveToPosition(-1);
			// The scan for a column stops at the first row that has a value for it; later rows are
			// not read.
			while (cursor.moveToNext() && !valueFound) {	
				switch (sc) {
					case Text1:
						index = cursor.getColumnIndex(ColumnNames.BookStart1.name());
						// A book slot whose stored value maps to Books.ALL is treated as empty.
						b = Books.getFromValue(cursor.getInt(index));
						if (!b.equals(Books.ALL)) valueFound = true; 
						break;
						
					case Text2:
						index = cursor.getColumnIndex(ColumnNames.BookStart2.name());
						b = Books.getFromValue(cursor.getInt(index));
						if (!b.equals(Books.ALL)) valueFound = true; 
						break;
						
					case Text3:
						index = cursor.getColumnIndex(ColumnNames.BookStart3.name());
						b = Books.getFromValue(cursor.getInt(index));
						if (!b.equals(Books.ALL)) valueFound = true; 
						break;
						
					case Date:
						index = cursor.getColumnIndex(ColumnNames.Year.name());
						year = new Year(cursor.getInt(index));
						// A year equal to the default Year counts as missing.
						if (!year.equals(new Year())) valueFound = true;
						break;
						
					case Sermon:
						index = cursor.getColumnIndex(ColumnNames.Sermon.name());
						s = cursor.getString(index);
						if (s != null && s.length() > 0) valueFound = true;
						break;
						
					case LordsDay:
						// The continue moves on to the next row without setting valueFound, so
						// under the BelgicConfession filter every row is passed over and LordsDay
						// is never offered; ArtCF under LordsDay and Preacher under a chosen
						// preacher follow the same pattern.
						if (App.filters.getSortConfessions().equals(Confessions.BelgicConfession))
							continue;
						index = cursor.getColumnIndex(ColumnNames.LordsDay.name());
						s = cursor.getString(index);
						if (s != null && s.length() > 0) valueFound = true;
						break;
						
					case ArtCF:
						if (App.filters.getSortConfessions().equals(Confessions.LordsDay))
							continue;
						index = cursor.getColumnIndex(ColumnNames.BelgicConfession.name());
						s = cursor.getString(index);
						if (s != null && s.length() > 0) valueFound = true;
						break;
						
					case Preacher:
						// When a preacher is selected, buildSQL already limits the rows to that
						// preacher's full name, so the Preacher column is left out.
						if (!App.filters.getPreacherFilter().equals(new Preacher())) continue;
						index = cursor.getColumnIndex(ColumnNames.PreacherFullName.name());
						s = cursor.getString(index);
						if (s.length() > 0) valueFound = true;
						break;
				}
			}
			if (valueFound) sortColumnAdapter.data.add(sc);
		}
		
		return sortColumnAdapter;
	}
	@Override
	protected void UpdateFilters() {
		App.filters.setSortColumnFilter((SortColumn) getSelectedItem());			
	}
	@Override
	protected String buildSQL() {
		// All columns are fetched, since CreateAdapter reads book, year, text and name columns
		// from each row.
		String sql = "SELECT * FROM sermontable";
		String where = "";
		
		// if a particular book was selected then search for it
		if (!App.filters.getBookFilter().equals(Books.ALL)) {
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

		// look by preacher name (quotes in the name are doubled to keep the SQL literal intact)
		if (!App.filters.getPreacherFilter().equals(new Preacher())) {
			if (where.length() > 0) where += " AND ";
			where += " " + ColumnNames.PreacherFullName.name() + " = " + "'" + String.valueOf(App.filters.getPreacherFilter().fullName).replace("'", "''") + "' ";
		}
		
		// look by year
		if (!App.filters.getYearFilter().equals(new Year())) {
			if (where.length() > 0) where += " AND ";
			where += " Year = " + App.filters.getYearFilter().year;
		}		
		
		// Clauses start with a space, so WHERE is followed directly by the clause text.
		if (where.length() > 0) sql += " WHERE" + where; 
		return sql;
	}
	@Override
	protected void setCurrentItem(BaseAdapter<?> baseAdapter) {
		// When the stored column is offered it is selected by its index; otherwise the stored
		// column becomes Date and the spinner selection is left as it is.
		if (baseAdapter.data.contains(App.filters.getSortColumnFilter())) {
			int index = baseAdapter.indexOf(App.filters.getSortColumnFilter());
			setSelection(index);
		}
		else {
			App.filters.setSortColumnFilter(SortColumn.Date);
		}
	}
	@Override
	protected void notifyUpdateComplete() {
		super.notifyUpdateComplete();
		FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.sortColumn);
	}
}
