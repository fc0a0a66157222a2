/*
 * Removes every backslash from sermon titles in the sermons table of the database file on external
 * storage, updating the changed rows by ID and logging each one before it changes. All the work
 * runs inside the constructor, and the context argument is not used. If anything throws, the
 * database is closed and the constructor returns silently. Updates already written stay in place,
 * since no transaction wraps the loop.
 */
package toDelete;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.io.File;

/**
 * Strips backslashes from the sermon titles in the main sermons table.
 */
public class EditMain {
    public EditMain(Context context) {
        File externalDir = new File("/mnt/extSdCard/sermon.db");

        SQLiteDatabase db = null;
        Cursor StringCursor;

        try {
            db = SQLiteDatabase.openDatabase(externalDir.getAbsolutePath(), null, SQLiteDatabase.OPEN_READWRITE);

            String Sql = "select ID, Date, SermonTitle from sermons";
            StringCursor = db.rawQuery(Sql, null);
            // Position -1 is before the first row, so the first moveToNext lands on row 0 and no
            // row is skipped.
            StringCursor.moveToPosition(-1);
            while (StringCursor.moveToNext()) {
                String ID = StringCursor.getString(0);
                String Date = StringCursor.getString(1);
                String SermonTitle = StringCursor.getString(2);
                // Only titles with at least one backslash are rewritten. For example, a\b becomes
                // ab, while a clean title causes no update at all.
                if (SermonTitle.contains("\\")) {
                    Log.i("Sermons", "ID: " + ID + " -- Date: " + Date + " -- Sermon: " + SermonTitle);
                    SermonTitle = SermonTitle.replace("\\", "");
                    ContentValues cv = new ContentValues();
                    cv.put("SermonTitle", SermonTitle);
                    String[] args = new String[1];
                    args[0] = ID;
                    // The ID is bound as a query argument, so the WHERE clause matches exactly the
                    // row just read.
                    db.update("sermons", cv, "ID = ?", args);
                }

            }
            StringCursor.close();
        } catch (Exception s) {
            if (db != null)
                db.close();
            return;
        }
        db.close();
    }
}
