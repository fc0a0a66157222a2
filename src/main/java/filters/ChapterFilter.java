/*
 * A chapter spinner that lists the distinct starting chapters for the selected book. Each
 * ChapterStart column is queried together with its matching BookStart column, and the results are
 * narrowed by year and preacher. The sort column setting picks one query or the UNION of all
 * three. Chapter 0 always heads the list.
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

public class ChapterFilter extends BaseFilter {

    public ChapterFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filterType = FilterTypes.chapterFilter;
    }

    public ChapterFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        filterType = FilterTypes.chapterFilter;
    }

    public ChapterFilter(Context context) {
        super(context);
        filterType = FilterTypes.chapterFilter;
    }

    protected BaseAdapter<Chapter> CreateAdapter(Cursor cursor) {
        BaseAdapter<Chapter> chapterAdapter = new BaseAdapter<>();
        // Chapter 0 comes first and serves as the "any chapter" entry at index 0.
        chapterAdapter.data.add(new Chapter(0));
        // With no book chosen the cursor rows are ignored, so the list holds only chapter 0.
        if (!App.filters.getBookFilter().equals(Books.ALL)) {
            if (cursor != null) {
                cursor.moveToPosition(-1);
                while (cursor.moveToNext()) {
                    Chapter c = new Chapter(cursor.getInt(0));
                    chapterAdapter.data.add(c);
                }
            }
        }
        return chapterAdapter;
    }

    protected void UpdateFilters() {
        App.filters.setChapterFilter((Chapter)getSelectedItem());
    }

    @Override
    protected String buildSQL() {
        String where = "";
        String where1 = "";
        String where2 = "";
        String where3 = "";
        String sql1 = "SELECT DISTINCT " + ColumnNames.ChapterStart1.name() + " as Chapter FROM sermontable";
        String sql2 = "SELECT DISTINCT " + ColumnNames.ChapterStart2.name() + " as Chapter FROM sermontable";
        String sql3 = "SELECT DISTINCT " + ColumnNames.ChapterStart3.name() + " as Chapter FROM sermontable";
        // The book's ordinal is what the BookStart columns are compared with. Each query tests its
        // own column, so the three conditions differ only in the column name.
        if (!App.filters.getBookFilter().equals(Books.ALL)) {
            where1 = " (" + ColumnNames.BookStart1.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + ") ";
            where2 = " (" + ColumnNames.BookStart2.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + ") ";
            where3 = " (" + ColumnNames.BookStart3.name() + " = " + String.valueOf(App.filters.getBookFilter().ordinal()) + ") ";
        }

        if (!App.filters.getYearFilter().equals(new Year()))
            where += " (" + ColumnNames.Year.name() + " = " + App.filters.getYearFilter().toString() + ")";
        if (!App.filters.getPreacherFilter().equals(new Preacher())) {
            if(where.length() > 0)
                where += " AND ";
            // quotes are doubled so the name stays inside the SQL string literal
            where += " (" + ColumnNames.PreacherFullName.name() + " = '" + App.filters.getPreacherFilter().toString().replace("'", "''") + "') ";
        }
        // where1 to where3 are either all empty or all set, so testing where1 covers all of them.
        // Example: with a book of ordinal 5 and year 1990, sql1 ends with "WHERE (BookStart1 = 5)
        // AND  (Year = 1990)".
        if (where.length() > 0 || where1.length() > 0) {
            if (where1.length() > 0 && where.length() > 0)
                where = " AND " + where;
            sql1 += " WHERE" + where1 + where;
            sql2 += " WHERE" + where2 + where;
            sql3 += " WHERE" + where3 + where;
        }
        String sql;
        switch (App.filters.getSortColumnFilter()) {
            case Text1:
                sql = sql1;
                break;
            case Text2:
                sql = sql2;
                break;
            case Text3:
                sql = sql3;
                break;
            default:
                sql = sql1 + " UNION " + sql2 + " UNION " + sql3;
                break;
        }
        return sql;
    }

    /**
     * Falls back to index 0 (chapter 0) when the stored chapter is not in the list.
     */
    protected void setCurrentItem(BaseAdapter<?> adapter) {
        setSelection(0);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(App.filters.getChapterFilter())) {
                setSelection(i);
                return;
            }
        }
    }

    @Override
    protected void notifyUpdateComplete() {
        super.notifyUpdateComplete();
        // Reports the chapter flag to the shared status in FragmentFilters.
        FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.chapter);
    }
}
