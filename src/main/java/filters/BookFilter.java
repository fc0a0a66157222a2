/*
 * A book spinner that lists the distinct books sermons start with. The candidates are taken from
 * the three BookStart columns and narrowed by the year, preacher and confession settings held in
 * App.filters. The sort column setting picks one column, or the UNION of all three.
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

public class BookFilter extends BaseFilter {

    public BookFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        filterType = FilterTypes.bookFilter;
    }

    public BookFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        filterType = FilterTypes.bookFilter;
    }

    public BookFilter(Context context) {
        super(context);
        filterType = FilterTypes.bookFilter;
    }

    /**
     * Books.ALL always comes first, so index 0 means no book filter. Each row's first column is
     * read as an int and mapped with Books.getFromValue.
     */
    protected BaseAdapter<Books> CreateAdapter(Cursor cursor) {
        BaseAdapter<Books> bookAdapter = new BaseAdapter<>();
        bookAdapter.data.add(Books.ALL);
        if (cursor != null) {
            // Rewinds to before the first row, so the loop reads every row wherever the cursor was
            // left.
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                Books b = Books.getFromValue(cursor.getInt(0));
                bookAdapter.data.add(b);
            }
        }
        return bookAdapter;
    }

    protected void UpdateFilters() {
        App.filters.setBookFilter((Books)getSelectedItem());
    }

    @Override
    protected String buildSQL() {
        String where = "";
        String sql1 = "SELECT DISTINCT " + ColumnNames.BookStart1.name() + " as Book FROM sermontable";
        String sql2 = "SELECT DISTINCT " + ColumnNames.BookStart2.name() + " as Book FROM sermontable";
        String sql3 = "SELECT DISTINCT " + ColumnNames.BookStart3.name() + " as Book FROM sermontable";

        // A Year or Preacher equal to its default instance means that filter is off. Example: if
        // the year prints as 1990, where becomes " Year = 1990".
        if (!App.filters.getYearFilter().equals(new Year()))
            where = " " + ColumnNames.Year.name() + " = " + App.filters.getYearFilter().toString();
        if (!App.filters.getPreacherFilter().equals(new Preacher())) {
            if (where.length() > 0)
                where += " AND ";
            // quotes are doubled so the name stays inside the SQL string literal
            where += " " + ColumnNames.PreacherFullName.name() + " = '" + String.valueOf(App.filters.getPreacherFilter().fullName).replace("'", "''") + "' ";
        }
        // LordsDay and BelgicConfession keep only rows whose column is non-empty. Other values add
        // no condition.
        switch (App.filters.getSortConfessions()) {
            case LordsDay:
                if (where.length() > 0)
                    where += " AND ";
                where += " (LENGTH(" + ColumnNames.LordsDay.name() + ") > 0)";
                break;
            case BelgicConfession:
                if (where.length() > 0)
                    where += " AND ";
                where += " (LENGTH(" + ColumnNames.BelgicConfession.name() + ") > 0)";
                break;
        }
        // The same condition is applied to all three queries.
        if (where.length() > 0) {
            sql1 += " WHERE" + where;
            sql2 += " WHERE" + where;
            sql3 += " WHERE" + where;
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
                // UNION also removes duplicate books that appear in more than one column.
                sql = sql1 + " UNION " + sql2 + " UNION " + sql3;
                break;
        }
        return sql;
    }

    /**
     * Starts from index 0 (ALL) and stays there when the stored book is not in the new list.
     */
    protected void setCurrentItem(BaseAdapter<?> adapter) {
        setSelection(0);
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i).equals(App.filters.getBookFilter())) {
                setSelection(i);
                return;
            }
        }
    }

    @Override
    protected void notifyUpdateComplete() {
        super.notifyUpdateComplete();
        // Reports the book flag to the shared status in FragmentFilters.
        FragmentFilters.updateStatus.setStatus(UpdateCompletionFlags.book);
    }
}
