/*
 * Fills the year filter spinner with the distinct years of sermons that match the current book,
 * chapter, preacher and confession filters. buildSQL reads those filters from App.filters, and
 * CreateAdapter adds one Year per result row after a default Year that stands for all years.
 * setCurrentItem reselects the stored year, and UpdateFilters saves the user's pick.
 */
package filters;

import android.content.Context;
import android.database.Cursor;
import android.util.AttributeSet;

import jaldelia.Books;

import data_classes.Chapter;
import data_classes.Preacher;
import data_classes.Year;

import database_classes.ColumnNames;

import main.App;
import main.FragmentFilters;

public class YearFilter extends BaseFilter {
	public YearFilter(Context context) {
		super(context);
		filterType = FilterTypes.yearFilter;
	}
	public YearFilter(Context context, AttributeSet attrs) {
		super(context, attrs);
		filterType = FilterTypes.yearFilter;
	}
	public YearFilter(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		filterType = FilterTypes.yearFilter;
	}
	
	@Override
	protected BaseAdapter<Year> CreateAdapter(Cursor cursor) {
		BaseAdapter<Year> yearAdapter = new BaseAdapter<Year>();
		Year y;
		// The default Year goes first; the other filters treat a value equal to new Year() as no
		// year filter.
		yearAdapter.data.add(new Year());

		if (cursor != null) {
			cursor.moveToPosition(-1);
			while (cursor.moveToNext()) {
				// Column 0 is the only column the SELECT DISTINCT Year query returns.
				y = new Year(cursor.getInt(0));
				yearAdapter.data.add(y);
			}
		}
		
		return yearAdapter;
	}
	@Override
	protected void UpdateFilters() {
			App.filters.setYearFilter((Year) getSelectedItem());
	}

	@Override
	protected String buildSQL() {
		String where = "";
		
		if (!App.filters.getBookFilter().equals(Books.ALL)) {
			Books book = App.filters.getBookFilter();
        	Chapter chapter = App.filters.getChapterFilter();
        	// A chapter equal to the default Chapter means the whole book, so only the three book
        	// slots are compared.
        	if (chapter.equals(new Chapter())) {
	        	where += "(" + 	ColumnNames.BookStart1.name() + " = " + book.ordinal() + " OR " + 
	        					ColumnNames.BookStart2.name() + " = " + book.ordinal() + " OR " + 
	        					ColumnNames.BookStart3.name() + " = " + book.ordinal() + ") ";
        	}
        	else {
        		where += "(" + "(" + ColumnNames.BookStart1.name() + " = " + book.ordinal() + " AND " + ColumnNames.ChapterStart1.name()  + " = " + chapter.chapter + ") OR " + 
	        			 	   "(" + ColumnNames.BookStart2.name() + " = " + book.ordinal() + " AND " + ColumnNames.ChapterStart2.name()  + " = " + chapter.chapter + ") OR " +
	        			 	   "(" + ColumnNames.BookStart3.name() + " = " + book.ordinal() + " AND " + ColumnNames.ChapterStart3.name()  + " = " + chapter.chapter + ")" + ")";
        	}
		}
		
		if (!App.filters.getPreacherFilter().equals(new Preacher())) {
			if (where.length() > 0) where += " AND ";
			// quotes in the name are doubled to keep the SQL literal intact
			where += ColumnNames.PreacherFullName.name() + " = " + "'" + String.valueOf(App.filters.getPreacherFilter().toString()).replace("'", "''") + "' ";
		}
		
		// LENGTH(...) > 0 keeps only sermons with a non-empty value for the chosen confession; any
		// other confession value adds no condition.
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
		
		String sql;
		if(where.length() <= 0) sql = "SELECT DISTINCT Year FROM sermontable";
		else sql = "SELECT DISTINCT Year FROM sermontable WHERE " + where;
		
		return sql;
	}
	
	@Override
	protected void setCurrentItem(BaseAdapter<?> baseAdapter) {
		// select the current item if available
		setSelection(0);
		// Index 0, the default Year, stays selected when the stored year is not among the results.
		for (int i = 0; i < baseAdapter.getCount(); i++) {
			if (baseAdapter.getItem(i).equals(App.filters.getYearFilter())) {
				setSelection(i);
				break;
			}
		}
	}
	
	@Override
	protected void notifyUpdateComplete() {
		super.notifyUpdateComplete();
		FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.year);
	}
}
