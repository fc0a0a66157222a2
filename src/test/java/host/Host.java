/*
 * Sets up and drives the app for Robolectric tests through static helpers that keep shared state:
 * bindServices and followToMain set dataService, playerService and mainController, which tests
 * read afterward. startApp gives the usual order of resetApp, installCard, bindServices, then the
 * splash and ActivityMain, so everything the app looks for exists before its first activity
 * starts. idleUntil is the common wait: it alternates runs of the main looper with short sleeps so
 * the app's background threads can finish, and the other waits are built on it.
 */
package host;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Spinner;

import com.WaltersEngineering.sermonorganizer.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import database_classes.DAO;
import database_classes.DataService;
import main.ActivityMain;
import main.ActivitySplash;
import main.App;
import player_classes.PlayerService;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of Android under Robolectric, shared by the launcher and the tests: the SD card
 * (a fresh copy of stubs/sdcard with sermon.db made from its SQL), the services bound as Android
 * binds them, the recordings' lengths, and waiting for the app's threads.
 */
public class Host {
    /**
     * Resolved against the working directory, which must contain stubs/sdcard.
     */
    public static final Path STUB_CARD = Paths.get("stubs", "sdcard");

    public static DataService dataService;
    public static PlayerService playerService;
    /** Drives ActivityMain's life as the user leaves and comes back to it. */
    public static ActivityController<ActivityMain> mainController;

    /**
     * Copies the stub card into the external storage Robolectric provides, makes sermon.db from
     * sermons.sql, marks the card mounted and tells the media player each recording's length.
     */
    public static File installCard() throws IOException {
        File card = Environment.getExternalStorageDirectory();
        Path target = card.toPath();
        // Files.walk lists a directory before its contents, so each directory exists before its
        // files are copied into it.
        try (Stream<Path> files = Files.walk(STUB_CARD)) {
            for (Path from : (Iterable<Path>) files::iterator) {
                Path to = target.resolve(STUB_CARD.relativize(from).toString());
                if (Files.isDirectory(from))
                    Files.createDirectories(to);
                else
                    Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        File sql = new File(card, "sermons.sql");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(new File(card, DAO.DATABASE_NAME), null);
        // The table is made from DAO's own statement first, so the SQL file need not create it.
        db.execSQL(DAO.getCreateStatement());
        StringBuilder statements = new StringBuilder();
        for (String line : Files.readAllLines(sql.toPath()))
            if (!line.startsWith("--"))
                statements.append(line).append('\n');
        // A statement ends where a semicolon ends a line. For example, "INSERT ...;\nINSERT
        // ...;\n" gives two statements, a semicolon inside a line does not split it, and blank
        // pieces are skipped.
        for (String statement : statements.toString().split(";\n"))
            if (statement.trim().length() > 0)
                db.execSQL(statement);
        db.close();
        // The SQL file is removed so that the card holds only what the app would find.
        sql.delete();

        try (Stream<Path> files = Files.walk(target)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                if (p.toString().endsWith(".mp3")) {
                    List<String> lines = Files.readAllLines(p);
                    // Each .mp3 on the card is read as text whose last line is its length in
                    // milliseconds. It is registered under its path string, so the app must open
                    // the recording by that same path.
                    int length = Integer.parseInt(lines.get(lines.size() - 1).trim());
                    ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(p.toString()),
                            new ShadowMediaPlayer.MediaInfo(length, 0));
                }
            }
        }
        // The card is marked mounted only after it is complete.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        return card;
    }

    /**
     * Creates DataService and PlayerService and hands their binders to whoever binds them.
     */
    public static void bindServices(Application app) {
        // As on Android, unbinding does not report the service disconnected.
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        dataService = bind(app, DataService.class);
        playerService = bind(app, PlayerService.class);
    }

    /**
     * Android destroys a service that stopped itself once nothing is bound to it, and the next bind
     * creates a new one.
     */
    public static void replaceStoppedPlayer(Application app) {
        if (shadowOf(playerService).isStoppedBySelf()) {
            // The stopped instance is destroyed first so that it does not run alongside its
            // replacement, which takes over playerService.
            playerService.onDestroy();
            playerService = bind(app, PlayerService.class);
        }
    }

    private static <T extends Service> T bind(Application app, Class<T> type) {
        // setupService constructs the service and runs its onCreate before onBind is asked for the
        // binder that every later bind of this intent receives.
        T service = Robolectric.setupService(type);
        Intent intent = new Intent(app, type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, type), service.onBind(intent));
        return service;
    }

    /**
     * Runs the main looper and lets the app's own threads work until the condition holds, for up
     * to ten seconds.
     */
    public static void idleUntil(BooleanSupplier condition) {
        // The deadline is ten seconds of wall time from the call. The condition is checked after
        // each looper run and before the deadline test, so it always gets one last check.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting for the app");
            try {
                // Sleeping 5 ms gives the app's own threads time to work, which a looper run
                // cannot do for them.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static final int[] FILTER_SPINNERS = {R.id.spinnerYear, R.id.spinnerBook, R.id.spinnerPreacher,
            R.id.spinnerLordsDay, R.id.spinnerColumnIndex, R.id.spinnerSortOrder};

    /** Waits for the filters' spinners to be enabled again and the results to be queried again. */
    public static void waitUntilFiltersLoaded(Activity activity) {
        // The cursor is compared by identity: loading counts as done only once the result set
        // holds a new Cursor object and all six spinners are enabled.
        Cursor old = App.resultSet.getResults();
        idleUntil(() -> {
            if (App.resultSet.getResults() == old)
                return false;
            for (int id : FILTER_SPINNERS)
                if (!activity.findViewById(id).isEnabled())
                    return false;
            return true;
        });
    }

    /** Chooses an item of a filter's spinner and waits for the filters to load again. */
    public static void chooseFilter(Activity activity, int id, String item) {
        Spinner spinner = activity.findViewById(id);
        // Every matching item is selected in turn, so the last match wins.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().equals(item))
                spinner.setSelection(i);
        // Choosing an item must disable the spinners at once, before any background loading.
        for (int other : FILTER_SPINNERS)
            assertFalse("a choice disables the spinners", activity.findViewById(other).isEnabled());
        waitUntilFiltersLoaded(activity);
    }

    /**
     * Launches the launcher activity, as Android does when the app is started.
     */
    public static ActivitySplash startSplash() {
        return Robolectric.buildActivity(ActivitySplash.class).setup().get();
    }

    /**
     * Lets the splash's 1.5 s pass and its query finish, then starts the activity that it asked
     * for.
     */
    public static ActivityMain followToMain(ActivitySplash splash) {
        // idleFor moves the main looper's clock ahead, so the delayed start runs without a real
        // wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        idleUntil(() -> shadowOf(splash).peekNextStartedActivity() != null);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // ActivityMain is built from the very intent the splash sent, so any extras in it reach
        // the activity.
        mainController = Robolectric.buildActivity(ActivityMain.class, next).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mainController.get();
    }

    /**
     * The whole start: a fresh card and services, then the launcher, up to ActivityMain.
     */
    public static ActivityMain startApp() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        resetApp(app);
        installCard();
        bindServices(app);
        return followToMain(startSplash());
    }

    /**
     * The page of a view pager's current item, or null before the pager has made it.
     */
    public static View currentPage(ViewPager pager) {
        if (pager.getChildCount() == 0)
            return null;
        // The adapter hands back the page fragment that it already holds for the position.
        Object page = pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        return ((Fragment) page).getView();
    }

    /**
     * A user's double tap on a view, delivered through the activity's window.
     */
    public static void doubleTap(Activity activity, View target) {
        int[] at = new int[2];
        target.getLocationInWindow(at);
        // Both taps land 20 px right of and below the view's position in the window.
        float x = at[0] + 20, y = at[1] + 20;
        long time = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each a down followed by an up 50 ms later, which falls well
        // inside Android's default double-tap timeout.
        for (long t : new long[] {time, time + 150}) {
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            activity.getWindow().getDecorView().dispatchTouchEvent(
                    MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The rows that a query selects, one line a row, its values joined by "|".
     */
    public static String rows(SQLiteDatabase db, String sql) {
        // NULL comes back as the text "null" through getString and append, as in
        // "2008|Old|null|null"; a query with no rows gives an empty string.
        Cursor c = db.rawQuery(sql, null);
        StringBuilder s = new StringBuilder();
        while (c.moveToNext())
            for (int i = 0; i < c.getColumnCount(); i++)
                s.append(c.getString(i)).append(i + 1 < c.getColumnCount() ? "|" : "\n");
        c.close();
        return s.toString();
    }

    /**
     * Resets App's statics, which outlive a test in Robolectric's sandbox.
     */
    public static void resetApp(Application app) {
        App.resultSet = new database_classes.ResultSet();
        App.filters = new filters.Filters(app);
        App.sdCard = null;
    }
}
