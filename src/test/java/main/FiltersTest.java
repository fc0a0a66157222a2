/*
 * Tests the filters screen and the Filters model behind it: what each spinner offers, and how a
 * choice narrows and orders App.resultSet. It also covers what is saved, how Reset and a recreated
 * screen behave, which changes notify listeners, and the SQL from Filters.buildSQL run against the
 * card's six rows. titles reads sermon titles in cursor order and items lists a spinner's adapter
 * entries, so each step compares whole lists. The last test sets App.filters directly and queries
 * through Host.dataService without using the screen.
 */
package main;

import android.database.Cursor;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.WaltersEngineering.sermonorganizer.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import data_classes.Chapter;
import data_classes.Confessions;
import data_classes.Preacher;
import data_classes.SortColumn;
import data_classes.SortOrder;
import data_classes.Year;
import database_classes.ColumnNames;
import filters.FilterTypes;
import filters.Filters;
import filters.MediaTypes;
import host.Host;
import jaldelia.Books;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    ActivityMain main;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
    }

    /** The titles of the current results, in order. */
    private static List<String> titles(Cursor c) {
        List<String> titles = new ArrayList<>();
        // The cursor may have been read before, so it is put before the first row. moveToNext then
        // visits every row, and an empty cursor gives an empty list.
        c.moveToPosition(-1);
        while (c.moveToNext())
            titles.add(c.getString(c.getColumnIndex(ColumnNames.Sermon.name())));
        return titles;
    }

    private static List<String> items(Spinner spinner) {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++)
            items.add(spinner.getAdapter().getItem(i).toString());
        return items;
    }

    private Spinner spinner(int id) {
        return main.findViewById(id);
    }

    @Test
    public void spinnersFilterAndSortTheResults() {
        main.findViewById(R.id.buttonSetFilters).performClick();
        Host.waitUntilFiltersLoaded(main);
        // The year and book spinners list only values found in the rows, with "ALL" first. Books
        // follow Bible order, not alphabetical order.
        assertEquals(Arrays.asList("ALL", "2008", "2010", "2012"), items(spinner(R.id.spinnerYear)));
        assertEquals(Arrays.asList("ALL", "Genesis", "Psalms", "John", "Ephesians", "Hebrews", "Jude", "Revelation"),
                items(spinner(R.id.spinnerBook)));
        // Until a book is chosen, the chapter spinner holds only "ALL" and is disabled.
        assertEquals(Arrays.asList("ALL"), items(spinner(R.id.spinnerChapter)));
        assertFalse(spinner(R.id.spinnerChapter).isEnabled());
        assertEquals(Arrays.asList("ALL", "Adam Brown", "Peter O'Neil", "John Smith"), items(spinner(R.id.spinnerPreacher)));
        assertEquals(Arrays.asList("ALL", "Lord's Day", "Articles of Christian Faith"), items(spinner(R.id.spinnerLordsDay)));
        assertEquals(8, spinner(R.id.spinnerColumnIndex).getAdapter().getCount());
        assertEquals(Arrays.asList("Ascending", "Descending"), items(spinner(R.id.spinnerSortOrder)));

        Host.chooseFilter(main, R.id.spinnerBook, "John");
        // Choosing a book fills the chapter spinner from that book's rows and enables it, and the
        // results narrow at once.
        assertEquals(Arrays.asList("ALL", "8", "10"), items(spinner(R.id.spinnerChapter)));
        assertTrue(spinner(R.id.spinnerChapter).isEnabled());
        assertEquals(Arrays.asList("The Good Shepherd", "Light of the World"), titles(App.resultSet.getResults()));
        Host.chooseFilter(main, R.id.spinnerBook, "ALL");

        Host.chooseFilter(main, R.id.spinnerPreacher, "John Smith");
        // A preacher choice also narrows the other spinners: the year list loses 2012, in which
        // this preacher has no row.
        assertEquals(Arrays.asList("ALL", "2008", "2010"), items(spinner(R.id.spinnerYear)));
        assertEquals(Arrays.asList("The Good Shepherd", "The Last Word"), titles(App.resultSet.getResults()));

        Host.chooseFilter(main, R.id.spinnerSortOrder, "Descending");
        assertEquals(Arrays.asList("The Last Word", "The Good Shepherd"), titles(App.resultSet.getResults()));

        // A Filters built fresh from the application reads what was saved, so the choices outlast
        // App.filters itself.
        Filters saved = new Filters(RuntimeEnvironment.getApplication());
        assertEquals(new Preacher("John Smith", "Smith"), saved.getPreacherFilter());
        assertEquals(SortOrder.Descending, saved.getSortOrderFilter());

        // the user leaves the screen and comes back before Reset
        Host.mainController.pause().resume();
        // Reset after a pause and resume must still bring back all 6 rows and the default spinner
        // items.
        main.findViewById(R.id.buttonReset).performClick();
        Host.waitUntilFiltersLoaded(main);
        assertEquals(6, App.resultSet.getResults().getCount());
        assertEquals("ALL", spinner(R.id.spinnerPreacher).getSelectedItem().toString());
        assertEquals("Ascending", spinner(R.id.spinnerSortOrder).getSelectedItem().toString());

        // the app's process ended while it was away, and the screen is made again from its state
        FragmentFilters.updateStatus = null;
        // updateStatus is static, so it is cleared by hand as a new process would have it. The
        // recreated screen must rebuild from its saved state and enable its spinners again.
        main = Host.mainController.recreate().get();
        Host.idleUntil(() -> spinner(R.id.spinnerYear).isEnabled());

        Host.chooseFilter(main, R.id.spinnerYear, "2012");
        main.findViewById(R.id.buttonUpdate).performClick();
        Host.idleUntil(() -> main.findViewById(R.id.browseViewPager1) != null);
        // Only two rows are from 2012, so after Update the new pager has 2 pages.
        assertEquals(2, ((custom_views.BrowseViewPager) main.findViewById(R.id.browseViewPager1)).getAdapter().getCount());
    }

    @Test
    public void mediaTypesAndYearsCompareAsChosen() {
        List<FilterTypes> changes = new ArrayList<>();
        // The listener records only filter types; index changes are ignored.
        App.filters.addOnFilterChangedListener(new Filters.OnFilterChangedListener() {
            @Override
            public void OnFilterChanged(FilterTypes filterType) {
                changes.add(filterType);
            }

            @Override
            public void OnIndexChanged(int index) {
            }
        });
        App.filters.setMediaFilter(MediaTypes.mp3);
        // Setting the same media type twice notifies only once, so a repeated set is not a change.
        App.filters.setMediaFilter(MediaTypes.mp3);
        assertEquals(Arrays.asList(FilterTypes.mediaFilter), changes);
        App.filters.resetMediaFilter(MediaTypes.wma);
        // Of the two resets, exactly one reports a change, so the list gains only one entry.
        App.filters.resetMediaFilter(MediaTypes.mp3);
        assertEquals(Arrays.asList(FilterTypes.mediaFilter, FilterTypes.mediaFilter), changes);
        // Year.equals is false for null and for a non-Year, even a string of the same number.
        assertFalse(new Year(2010).equals(null));
        assertFalse(new Year(2010).equals("2010"));
    }

    /** The titles that Filters.buildSQL selects from the card, in order. */
    private static List<String> query() throws Exception {
        // The SQL is run directly against the card's database, with no screen in between.
        return titles(Host.dataService.Query(App.filters.buildSQL()));
    }

    @Test
    public void buildSqlSelectsAndSortsByEachFilter() throws Exception {
        Filters f = App.filters;
        // A book filter alone matches the book in the first passage, giving John's two rows; a
        // chapter then narrows them to one.
        f.setBookFilter(Books.John);
        assertEquals(Arrays.asList("The Good Shepherd", "Light of the World"), query());
        f.setChapterFilter(new Chapter(8));
        assertEquals(Arrays.asList("Light of the World"), query());
        f.setBookFilter(Books.Psalms);
        // With a book set, the passage sort column chooses which passage the book and chapter are
        // matched in. Psalms is never a first passage, but it is the second passage of two rows,
        // and chapter 104 narrows that to one.
        f.setSortColumnFilter(SortColumn.Text1);
        assertEquals(Arrays.asList(), query());
        f.setSortColumnFilter(SortColumn.Text2);
        assertEquals(Arrays.asList("Light of the World", "Creation"), query());
        f.setChapterFilter(new Chapter(104));
        assertEquals(Arrays.asList("Creation"), query());
        f.setBookFilter(Books.Hebrews);
        f.setSortColumnFilter(SortColumn.Text3);
        // Hebrews 11 is the third passage of one row, so it is found only through Text3.
        f.setChapterFilter(new Chapter(11));
        assertEquals(Arrays.asList("Creation"), query());
        f.resetFilters();

        f.setYearFilter(new Year(2010));
        assertEquals(Arrays.asList("Creation", "The Last Word"), query());
        f.resetFilters();
        // The preacher's name holds an apostrophe, and one title holds & and angle brackets; both
        // must come through the query as they are.
        f.setPreacherFilter(new Preacher("Peter O'Neil", "O'Neil"));
        assertEquals(Arrays.asList("Light of the World", "Grace & <Truth>"), query());
        f.resetFilters();
        f.setSortConfessions(Confessions.LordsDay);
        // A confession filter keeps only rows tagged with that confession: two rows each.
        assertEquals(Arrays.asList("The Good Shepherd", "The Last Word"), query());
        f.setSortConfessions(Confessions.BelgicConfession);
        assertEquals(Arrays.asList("Light of the World", "Contend for the Faith"), query());
        f.resetFilters();

        assertEquals(Arrays.asList("The Good Shepherd", "Light of the World", "Creation", "The Last Word",
                "Contend for the Faith", "Grace & <Truth>"), query());
        f.setSortOrderFilter(SortOrder.Descending);
        // With no filters, Descending gives the default list exactly reversed.
        assertEquals(Arrays.asList("Grace & <Truth>", "Contend for the Faith", "The Last Word", "Creation",
                "Light of the World", "The Good Shepherd"), query());
        f.setSortOrderFilter(SortOrder.Ascending);
        f.setSortColumnFilter(SortColumn.Text1);
        // Sorting by a passage column also drops rows without that passage: Text1 keeps all 6
        // rows, Text2 keeps 2 and Text3 keeps 1.
        assertEquals(Arrays.asList("Creation", "Light of the World", "The Good Shepherd", "Grace & <Truth>",
                "Contend for the Faith", "The Last Word"), query());
        f.setSortColumnFilter(SortColumn.Text2);
        assertEquals(Arrays.asList("Light of the World", "Creation"), query());
        f.setSortColumnFilter(SortColumn.Text3);
        assertEquals(Arrays.asList("Creation"), query());
        f.setSortColumnFilter(SortColumn.Preacher);
        // Rows group by preacher in the same order the preacher spinner lists them, two rows per
        // preacher.
        assertEquals(Arrays.asList("Creation", "Contend for the Faith", "Light of the World", "Grace & <Truth>",
                "The Good Shepherd", "The Last Word"), query());
        f.setSortColumnFilter(SortColumn.Sermon);
        assertEquals(Arrays.asList("Contend for the Faith", "Creation", "Grace & <Truth>", "Light of the World",
                "The Good Shepherd", "The Last Word"), query());
        f.setSortColumnFilter(SortColumn.LordsDay);
        // Sorting by a confession puts the rows with that confession last, so only the last two
        // places are checked.
        assertEquals(Arrays.asList("The Good Shepherd", "The Last Word"), query().subList(4, 6));
        f.setSortColumnFilter(SortColumn.ArtCF);
        assertEquals(Arrays.asList("Light of the World", "Contend for the Faith"), query().subList(4, 6));
    }
}
