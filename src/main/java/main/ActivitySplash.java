/*
 * Shows a splash screen that waits for two things before starting ActivityMain: a 1500 ms
 * countdown, and a first query on the database. onCreate starts and binds DataService. On
 * connection, DataConnection searches external storage for a directory holding a file whose name
 * contains "sermon.db", opens it, and runs the SQL from App.filters on a QueryThread, which hands
 * its cursor to App.resultSet on the UI thread. The timer and the query each set a flag and call
 * checkCompletion, so whichever finishes second launches ActivityMain. onPause stops the thread,
 * the timer and the binding, onResume restarts them, and the timer's remainder is saved across
 * recreation.
 */
package main;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;

import com.WaltersEngineering.sermonorganizer.R;

import database_classes.DataService;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.ref.WeakReference;
import java.util.Locale;

public class ActivitySplash extends AppCompatActivity {

    /**
     * Both flags are set only on the UI thread, by SplashTimer.onFinish and by QueryThread's
     * posted runnable, and checkCompletion clears them together.
     */
    boolean timerCompleted = false;
    boolean dataCompleted = false;

    DataService dataService = null;

    /**
     * Null means not bound; onResume rebinds only while this is null.
     */
    private DataConnection conn = null;

    /**
     * While this holds a thread, onServiceConnected skips the search and query. onResume clears it
     * only if the data has not arrived.
     */
    QueryThread queryThread = null;

    private AlertDialog ad;

    SplashTimer timer = null;
    /**
     * Updated on each 50 ms tick, so it can trail the true remainder by up to one tick; it is
     * saved in onSaveInstanceState and used to restart the timer.
     */
    long millisUntilFinished = 0;

    /**
     * Runs DataService.Query off the UI thread and holds the activity only through a weak
     * reference. A cursor that is not handed to the UI thread is closed: when the thread was
     * interrupted, when it has no rows (which also reports EmptyDatabase), and when an interrupt
     * arrives before the hand-off.
     */
    static class QueryThread extends Thread {

        final String sql;

        WeakReference<ActivitySplash> ref;

        public QueryThread(WeakReference<ActivitySplash> ref, final String sql) {

            this.sql = sql;
            this.ref = ref;
        }

        public void run() {

            try {
                final Cursor cursor = ref.get().dataService.Query(sql);

                if (!isInterrupted() && cursor != null) {
                    if (cursor.getCount() <= 0) {
                        cursor.close();
                        showError(DataService.ErrorCodes.EmptyDatabase);
                    } else {
                        if (!Thread.interrupted()) {
                            ref.get().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    App.resultSet.setResults(cursor);
                                    // Rewinds to before the first row, so a consumer that calls
                                    // moveToNext starts at row 0.
                                    App.resultSet.getResults().moveToPosition(-1);
                                    ref.get().dataCompleted = true;
                                    ref.get().checkCompletion();
                                }
                            });
                        } else
                            cursor.close();
                    }
                } else if (cursor != null)
                    cursor.close();
            } catch (DataService.DataServiceException e) {
                showError(e.errorCode);
            }
        }

        /**
         * The dialog can only be made on the UI thread.
         */
        void showError(final DataService.ErrorCodes errorCode) {
            ref.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ref.get().HandleError(errorCode);
                }
            });
        }
    }

    /**
     * Records each tick's remainder on the activity. onFinish clears the activity's timer field,
     * so onResume does not restart a finished countdown.
     */
    static class SplashTimer extends CountDownTimer {

        WeakReference<ActivitySplash> ref;

        public SplashTimer(long millisInFuture, long countDownInterval, WeakReference<ActivitySplash> ref) {
            super(millisInFuture, countDownInterval);

            this.ref = ref;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            ref.get().millisUntilFinished = millisUntilFinished;
        }

        @Override
        public void onFinish() {
            ref.get().timerCompleted = true;
            ref.get().checkCompletion();
            ref.get().timer = null;
        }
    }

    /**
     * A fresh start counts 1500 ms in 50 ms ticks. After recreation the saved remainder is used
     * instead: for example, a rotation 600 ms in leaves about 900 ms, so a 900 ms timer starts,
     * and a remainder of 0 or less counts as already finished. startService keeps DataService
     * running after onPause unbinds.
     */
    @Override
    protected void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        setContentView(R.layout.activity_splash);

        if (savedState == null) {
            timer = new SplashTimer(1500, 50, new WeakReference<ActivitySplash>(this));
            timer.start();
        } else {
            millisUntilFinished = savedState.getLong("millisUntilFinished");
            if (millisUntilFinished <= 0) {
                timerCompleted = true;
                checkCompletion();
            } else {
                timer = new SplashTimer(millisUntilFinished, 50, new WeakReference<ActivitySplash>(this));
                timer.start();
            }
        }

        Intent service = new Intent(this, DataService.class);
        startService(service);
        conn = new DataConnection(this);
        bindService(service, conn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Stops DataService before showing anything. The dialog's OK button cancels it and finishes
     * the splash, while ErrorCodes.none returns without showing the dialog.
     */
    void HandleError(DataService.ErrorCodes errorCode) {
        String ErrorTitle = "Database Error";

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                finish();
            }
        };

        Intent service = new Intent(this, DataService.class);
        stopService(service);

        ad = new AlertDialog.Builder(this).setPositiveButton("Ok", listener).setTitle(ErrorTitle).create();

        switch (errorCode) {
            case none:
                return;
            case EmptyDatabase:
                ad.setMessage("Empty Database Error");
                break;
            case SqLite:
                ad.setMessage("SQLite Error");
                break;
            case FileNotFound:
                ad.setMessage("File Not Found Error");
                break;
            case SDNotMounted:
                ad.setMessage("Sd Not Mounted Error");
                break;
            case IO:
                ad.setMessage("I/O Error");
                break;
        }
        ad.show();
    }

    /**
     * Launches ActivityMain only when both flags are set, and clears both flags, the thread and
     * the timer so that onResume afterwards restarts nothing. Returns whether the launch happened.
     */
    boolean checkCompletion() {
        boolean rc = false;
        if (timerCompleted == true && dataCompleted == true) {
            dataCompleted = false;
            timerCompleted = false;
            queryThread = null;
            timer = null;
            Intent intent = new Intent(this, ActivityMain.class);
            startActivity(intent);
            rc = true;
        }
        return rc;
    }

    class DataConnection implements ServiceConnection {

        WeakReference<ActivitySplash> ref;

        DataConnection(ActivitySplash activitySplash) {
            ref = new WeakReference<>(activitySplash);
        }

        /**
         * Searches for the database directory in this order: each colon-separated entry of
         * SECONDARY_STORAGE, then EXTERNAL_STORAGE, then each writable directory beside the
         * primary external storage directory. The first directory with a match wins. Names are
         * compared upper-cased in Locale.US, so "Sermon.DB" and "oldsermon.db.bak" both match.
         * Storage that is mounted read-only is accepted as well.
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            if (service instanceof DataService.DataBinder) {
                dataService = ((DataService.DataBinder) service).getService();
                if (queryThread == null) {
                    File dbDir = null;

                    final String storageState = Environment.getExternalStorageState();
                    if (storageState.equals(Environment.MEDIA_MOUNTED) ||
                            storageState.equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                        String secondary = System.getenv("SECONDARY_STORAGE");
                        if (secondary != null) {
                            for (String secondarySource : secondary.split(":")) {
                                File file = new File(secondarySource);
                                if (file.exists()) {
                                    File[] list = file.listFiles(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            return filename.toUpperCase(
                                                    Locale.US).contains("sermon.db".toUpperCase(Locale.US));
                                        } });
                                    if (list != null && list.length > 0) {
                                        dbDir = file;
                                        break;
                                    }
                                }
                            }
                        }

                        if (dbDir == null) {
                            String primary = System.getenv("EXTERNAL_STORAGE");

                            if (primary != null) {
                                File file = new File(primary);
                                File list[] = file.listFiles(new FilenameFilter() {
                                    @Override
                                    public boolean accept(File dir, String filename) {
                                        return filename.toUpperCase(
                                                Locale.US).contains("sermon.db".toUpperCase(Locale.US));
                                    } });
                                if (list != null && list.length > 0) {
                                    dbDir = file;
                                }
                            }

                        }

                        if (dbDir == null) {
                            // The parent of the primary external storage directory is where other
                            // mounted devices are looked for, limited to writable directories.
                            File mntDir = Environment.getExternalStorageDirectory().getParentFile();
                            File[] mntDevices = mntDir.listFiles(new FilenameFilter() {
                                @Override
                                public boolean accept(File dir, String filename) {
                                    File entry = new File(dir, filename);
                                    return entry.isDirectory() && entry.canWrite();
                                }
                            });
                            if (mntDevices != null && mntDevices.length > 0) {
                                for (File mntDevice : mntDevices) {
                                    File dbPath[] = mntDevice.listFiles(new FilenameFilter() {
                                        @Override
                                        public boolean accept(File dir, String filename) {
                                            return filename.toUpperCase(
                                                    Locale.US).contains("sermon.db".toUpperCase(Locale.US));
                                        } });
                                    if (dbPath != null && dbPath.length > 0) {
                                        dbDir = mntDevice;
                                        break;
                                    }
                                }
                            }
                        }

                        if (dbDir == null)
                            HandleError(DataService.ErrorCodes.FileNotFound);
                        else {
                            // OpenDatabase receives the directory that holds the match, not the
                            // file itself, and the same directory is kept in App.sdCard.
                            App.sdCard = dbDir;
                            try {
                                dataService.OpenDatabase(dbDir.getAbsolutePath());
                                ref.get().queryThread = new QueryThread(
                                        new WeakReference<>(ActivitySplash.this), App.filters.buildSQL());
                                ref.get().queryThread.start();
                            } catch (DataService.DataServiceException e) {
                                HandleError(e.errorCode);
                            }
                        }
                    } else
                        HandleError(DataService.ErrorCodes.SDNotMounted);
                }
            } else
                ref.get().HandleError(DataService.ErrorCodes.SqLite);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing conn makes the next onResume bind again.
            conn = null;
        }
    }

    /**
     * join blocks the UI thread until the query thread returns, so no cursor is handed over after
     * the pause; the InterruptedException is ignored. The timer is cancelled but the field is
     * kept, which tells onResume to restart it from millisUntilFinished.
     */
    protected void onPause() {
        super.onPause();

        if (queryThread != null && queryThread.isAlive()) {
            try {
                queryThread.interrupt();
                queryThread.join();
            } catch(InterruptedException ex) {}
        }

        if (timer != null)
            timer.cancel();

        if (conn != null) {
            unbindService(conn);
            conn = null;
            dataService = null;
        }

        if (ad != null && ad.isShowing())
            ad.dismiss();
    }

    /**
     * Starts again what onPause stopped, until ActivityMain has been started: the timer from its
     * remainder, and the binding, whose connection searches and queries anew unless the results
     * are already in.
     */
    protected void onResume() {
        super.onResume();

        // Right after onCreate, conn is already set, so the first resume does not bind a second
        // time.
        if (conn == null && (timer != null || timerCompleted)) {
            if (timer != null) {
                timer = new SplashTimer(millisUntilFinished, 50, new WeakReference<ActivitySplash>(this));
                timer.start();
            }
            if (!dataCompleted)
                queryThread = null;
            conn = new DataConnection(this);
            bindService(new Intent(this, DataService.class), conn, Context.BIND_AUTO_CREATE);
        }
    }

    /**
     * Saves the remainder, which onCreate restores.
     */
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("millisUntilFinished", millisUntilFinished);
    }
}
