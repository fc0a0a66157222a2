/*
 * Tests the browse pager over the card's six rows: what each page shows, and how the pager, the
 * navigation seek bar and App.filters keep one position. It also covers how a double tap hands a
 * row to ActivityMain, and the landscape layout. setUp starts ActivityMain and keeps its pager,
 * and the helpers read views of the page in front through Host.currentPage. update() looks the
 * pager up again after Update is pressed. tearDown always sends ACTION_CLOSE to the player service
 * and waits until it stops itself.
 */
package main;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.WaltersEngineering.sermonorganizer.R;

import custom_views.BrowseViewPager;
import host.Host;
import player_classes.PlayerService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseTest {
    ActivityMain main;
    /**
     * Reassigned by update(), since Update rebuilds the browse screen.
     */
    BrowseViewPager pager;

    @Before
    public void setUp() throws Exception {
        main = Host.startApp();
        pager = main.findViewById(R.id.browseViewPager1);
    }

    /** Ends what a double tap played, so that its update thread does not post into the next test. */
    @After
    public void tearDown() {
        Host.playerService.onStartCommand(new Intent(PlayerService.ACTION_CLOSE), 0, 1);
        Host.idleUntil(() -> shadowOf(Host.playerService).isStoppedBySelf());
    }

    private View currentPage() {
        return Host.currentPage(pager);
    }

    private String text(int id) {
        return ((TextView) currentPage().findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return currentPage().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void moveTo(int item) {
        // smoothScroll is off so the move is immediate; the page view exists only after layout, so
        // the test waits for it.
        pager.setCurrentItem(item, false);
        Host.idleUntil(() -> currentPage() != null);
    }

    @Test
    public void pagesShowTheRowsAndMoveWithTheSeekBar() {
        assertEquals("3/9/2008 AM", text(R.id.textview_date));
        assertEquals("John Smith", text(R.id.textview_preacher));
        assertEquals("The Good Shepherd", text(R.id.textview_sermon));
        assertEquals("John 10:11 - 18", text(R.id.textview_passage1));
        // Row 0 has one passage and its recording is present, so both the second-passage row and
        // the missing-file row are hidden.
        assertTrue(!shown(R.id.tableRowPassage2) && !shown(R.id.tableRowFileMissing));
        assertEquals("LD:", text(R.id.textViewConfessionLabel));
        assertEquals("12", text(R.id.textViewConfession));

        View navigation = main.findViewById(R.id.navigationSeekBar1);
        moveTo(2);
        assertEquals(2, App.filters.getCurrentPosition());
        // The seek bar shows a 1-based position: pager item 2 reads "3", out of 6 rows.
        assertEquals("3", ((TextView) navigation.findViewById(R.id.phone_seekbar_progress)).getText());
        assertEquals("6", ((TextView) navigation.findViewById(R.id.phone_seekbar_max)).getText());
        // This row has three passages, each in its own view, and no confession, so its confession
        // row is hidden.
        assertEquals("Genesis 1:1 - 2:3", text(R.id.textview_passage1));
        assertEquals("Psalms 104", text(R.id.textview_passage2));
        assertEquals("Hebrews 11:3", text(R.id.textview_passage3));
        assertTrue(!shown(R.id.tableRowConfession));

        SeekBar seekBar = navigation.findViewById(R.id.phone_seekbar);
        seekBar.setProgress(4);
        // The listener is called with fromUser true, as a drag would call it. The pager follows
        // asynchronously, so the test waits for item 4.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 4, true);
        Host.idleUntil(() -> pager.getCurrentItem() == 4);
        assertEquals("Jude 3", text(R.id.textview_passage1));
        assertEquals("Art CF:", text(R.id.textViewConfessionLabel));
        // Row 4's recording is not on the card, so the missing-file row shows, and its confession
        // label differs from row 0's.
        assertTrue("the recording of this row is absent", shown(R.id.tableRowFileMissing));
    }

    private void filter(int id, String item) {
        main.findViewById(R.id.buttonSetFilters).performClick();
        // The filter spinners fill asynchronously, so an item is chosen only after they have
        // loaded.
        Host.waitUntilFiltersLoaded(main);
        Host.chooseFilter(main, id, item);
    }

    private void update() {
        main.findViewById(R.id.buttonUpdate).performClick();
        // Update replaces the browse screen, so the pager is found again before currentPage reads
        // it.
        pager = main.findViewById(R.id.browseViewPager1);
        Host.idleUntil(() -> currentPage() != null);
    }

    @Test
    public void backFromTheFiltersThePagerAndSeekBarShowTheSamePosition() {
        filter(R.id.spinnerPreacher, "John Smith");
        Host.chooseFilter(main, R.id.spinnerColumnIndex, "Sermon");
        update();
        // With one preacher sorted by sermon there are 2 rows. Moving to 1 and then back to 0
        // leaves the first row in ascending order in front.
        moveTo(1);
        moveTo(0);
        filter(R.id.spinnerSortOrder, "Descending");
        // Reversing the order keeps that same row in front, now at position 1. The position moves
        // in App.filters before Update, and in the pager and seek bar ("2 of 2") after it.
        assertEquals(1, App.filters.getCurrentPosition());
        update();
        assertEquals(1, App.filters.getCurrentPosition());
        assertEquals(1, pager.getCurrentItem());
        View navigation = main.findViewById(R.id.navigationSeekBar1);
        assertEquals("2 of 2", ((TextView) navigation.findViewById(R.id.phone_seekbar_progress)).getText() + " of "
                + ((TextView) navigation.findViewById(R.id.phone_seekbar_max)).getText());
        assertEquals("The Good Shepherd", text(R.id.textview_sermon));
        Host.doubleTap(main, pager);
        // The double tap must play the row that is in front after the re-sort.
        assertEquals("The Good Shepherd", main.playList.dataRow.sermon);
    }

    @Test
    public void doubleTapHandsThePagesRowToActivityMain() {
        moveTo(1);
        Host.doubleTap(main, currentPage());
        assertNotNull(main.playList);
        // The row at item 1 becomes the data row of ActivityMain's play list.
        assertEquals("Light of the World", main.playList.dataRow.sermon);
    }

    @Test
    public void sdCardBrowserTakesTheMainPane() {
        main.getSupportFragmentManager().beginTransaction()
                .replace(R.id.frameLayoutMain, new FragmentBrowseSdCard()).commitNow();
        assertEquals(1, ((ViewGroup) main.findViewById(R.id.frameLayoutMain)).getChildCount());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsBrowseAndFiltersSideBySide() {
        assertTrue(((ViewGroup) main.findViewById(R.id.frameLayoutBrowse)).getChildCount() > 0);
        assertTrue(((ViewGroup) main.findViewById(R.id.frameLayoutFilters)).getChildCount() > 0);
        // In landscape both panes hold views and there is no button to open the filters, since
        // they are already shown.
        assertEquals(null, main.findViewById(R.id.buttonSetFilters));
        assertEquals("3/9/2008 AM", text(R.id.textview_date));
    }
}
