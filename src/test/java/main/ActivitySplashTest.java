/*
 * Tests the splash screen start-up: loading rows from the installed card, the hold before
 * ActivityMain opens, lifecycle paths around that hand-over, and the error dialogs. setUp resets
 * the app, installs the card with its database and binds the services, so every test starts from
 * the same six rows. Error tests first change the card, the storage state or the saved filters.
 * assertErrorDialog then starts the splash, waits for the dialog, checks its title and message,
 * and confirms that its button finishes the splash.
 */
package main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.time.Duration;

import data_classes.Year;
import database_classes.DAO;
import database_classes.DataService;
import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySplashTest {
    /**
     * The card directory from Host.installCard; tests delete or rebuild the database file inside
     * it, and the first test expects App.sdCard to equal it.
     */
    File card;

    @Before
    public void setUp() throws Exception {
        Host.resetApp(RuntimeEnvironment.getApplication());
        card = Host.installCard();
        Host.bindServices(RuntimeEnvironment.getApplication());
    }

    @Test
    public void startOpensMainWithTheCardsRowsAfterTheSplash() {
        ActivitySplash splash = Host.startSplash();
        // The results load asynchronously, so the test waits for them first. The 1400 ms idle that
        // follows is just under the 1.5 s hold, so no activity may have started yet.
        Host.idleUntil(() -> App.resultSet.getResults() != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull("the splash stays for 1.5 s", shadowOf(splash).peekNextStartedActivity());

        ActivityMain main = Host.followToMain(splash);
        // The card's database holds 6 rows, and all of them are loaded with no filter set.
        assertEquals(6, App.resultSet.getResults().getCount());
        assertEquals(card, App.sdCard);
        assertTrue(main.findViewById(com.WaltersEngineering.sermonorganizer.R.id.browseViewPager1).isShown());

        // Home and back again, then Back ends the app with its DataService
        Host.mainController.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        // This second pass, without a saved state, is a real exit; destroying the main screen must
        // stop DataService, which is read back as the next stopped service.
        Host.mainController.pause().stop().destroy();
        assertEquals(DataService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void splashLeftAndResumedStillOpensMain() {
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        // The splash is paused, stopped and resumed before it hands over, and it must still open
        // the main screen with all rows.
        splash.pause().stop().restart().resume();
        Host.followToMain(splash.get());
        assertEquals(6, App.resultSet.getResults().getCount());
    }

    private void assertErrorDialog(String message) {
        ActivitySplash splash = Host.startSplash();
        // The dialog comes only after the load has failed, so the latest dialog is polled for
        // rather than read at once.
        Host.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Database Error", shadowOf(dialog).getTitle().toString());
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button must finish the splash, so an error does not leave the app on the
        // splash screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void missingDatabaseShowsFileNotFound() {
        new File(card, DAO.DATABASE_NAME).delete();
        assertErrorDialog("File Not Found Error");
    }

    @Test
    public void databaseWithoutRowsShowsEmptyDatabase() {
        new File(card, DAO.DATABASE_NAME).delete();
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase
                .openOrCreateDatabase(new File(card, DAO.DATABASE_NAME), null);
        // The file gets the table schema but no rows, so it opens and queries but returns nothing,
        // unlike the deleted file in the test above.
        db.execSQL(DAO.getCreateStatement());
        db.close();
        assertErrorDialog("Empty Database Error");
    }

    @Test
    public void unmountedCardShowsSdNotMounted() {
        // The storage state is set before startSplash, so the splash's check sees a removed card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        assertErrorDialog("Sd Not Mounted Error");
    }

    @Test
    public void savedFiltersMatchingNoRowShowEmptyDatabase() {
        // Saved filters alone can empty the result: no row is from 1999, so the splash reports it
        // as an empty database.
        App.filters.setYearFilter(new Year(1999));
        assertErrorDialog("Empty Database Error");
    }
}
