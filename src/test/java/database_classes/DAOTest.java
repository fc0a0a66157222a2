/*
 * Opens DAO's database file in the app's cache directory and checks what getWritableDatabase
 * leaves there: either a new sermontable with its last-name index, or an older table given the
 * columns it lacks. Each test reads the schema back through Host.rows.
 */
package database_classes;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DAOTest {

    private static File database() {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        return new File(dir, DAO.DATABASE_NAME);
    }

    private static SQLiteDatabase open() {
        // The absolute path is passed as the database name, so the file opened is the one that
        // database() names.
        return new DAO(RuntimeEnvironment.getApplication(), database().getAbsolutePath(), null,
                DAO.DATABASE_VERSION).getWritableDatabase();
    }

    @Test
    public void makesAMissingTableWithItsIndexes() {
        SQLiteDatabase db = open();
        assertEquals("0\n", Host.rows(db, "SELECT COUNT(*) FROM sermontable"));
        assertTrue(Host.rows(db, "SELECT name FROM sqlite_master WHERE type = 'index'").contains("index_last_name"));
        db.close();
    }

    @Test
    public void addsTheColumnsThatAnOlderVersionLacks() {
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(database(), null);
        // A version 1 table with only three columns and one row, so opening at DATABASE_VERSION
        // must add the rest without losing the row.
        old.execSQL("CREATE TABLE sermontable (Id INTEGER PRIMARY KEY AUTOINCREMENT, Year INTEGER, Sermon TEXT)");
        old.execSQL("INSERT INTO sermontable (Year, Sermon) VALUES (2008, 'Old')");
        old.setVersion(1);
        old.close();

        SQLiteDatabase db = open();
        assertEquals("2008|Old|null|null\n", Host.rows(db, "SELECT Year, Sermon, LordsDay, BelgicConfession FROM sermontable"));
        // The added columns hold no values, hence null, and the table ends with one column for
        // each ColumnNames constant.
        assertEquals(String.valueOf(ColumnNames.values().length) + "\n",
                Host.rows(db, "SELECT COUNT(*) FROM pragma_table_info('sermontable')"));
        db.close();
    }
}
