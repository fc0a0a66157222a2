/*
 * Manages the SQLite file holding the single sermon table through Android's SQLiteOpenHelper.
 * Creating the file builds the table from the ColumnNames constants, checks that it exists and
 * adds its indexes. Opening a file made with an older version adds whichever columns are absent,
 * then reindexes and compacts the file. The static statement builders keep column types the same
 * on both paths.
 */
package database_classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class DAO extends SQLiteOpenHelper {
    Context context;
    /**
     * DataService passes this to the helper; opening a file stamped with a lower version triggers
     * onUpgrade.
     */
    public final static int DATABASE_VERSION = 2;
    public final static String DATABASE_NAME = "sermon.db";
    public final static String TABLE_NAME = "sermontable";

    /**
     * name is the database path; DataService passes a full file path built from its directory and
     * DATABASE_NAME.
     */
    public DAO(Context context, String name,
               SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);

        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) throws SQLiteException {
        db.execSQL(getCreateStatement());
        // Confirms the table is now listed in sqlite_master; if it is absent, the SQLiteException
        // aborts creation.
        String sql = "SELECT name FROM sqlite_master where type='table'";
        Cursor names = db.rawQuery(sql, null);

        boolean tableCreated = false;
        while (names.moveToNext()) {
            if (names.getString(0).equals(TABLE_NAME)) {
                tableCreated = true;
            }
        }
        names.close();
        if (!tableCreated) {
            throw new SQLiteException();
        }

        // Indexes are created only after the table check has passed, so they are not attempted on
        // a missing table.
        ArrayList<String> sqls = getIndexSQLs();
        for (String s : sqls) {
            db.execSQL(s);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Column additions run inside one transaction, committed below before reindex and vacuum.
        db.beginTransaction();
        // One row is enough because the cursor exposes the table's column names even when no row
        // comes back; getColumnIndex gives -1 for a name the table lacks.
        Cursor cNames = db.rawQuery("select * from " + TABLE_NAME + " limit 1", null);
        cNames.moveToFirst();

        // add every column that the existing table lacks
        for (ColumnNames name : ColumnNames.values()) {
            int index = cNames.getColumnIndex(name.name());
            if (index < 0) {
                String sql = "";
                // Column types mirror getCreateStatement: Id as key, the six text fields as TEXT,
                // everything else INTEGER.
                switch (name) {
                    case Id:
                        sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + name.name() + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
                        break;
                    case FilePath:
                    case Sermon:
                    case PreacherFullName:
                    case PreacherLastName:
                    case LordsDay:
                    case BelgicConfession:
                        sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + name.name() + " TEXT";
                        break;
                    default:
                        sql = "ALTER TABLE " + TABLE_NAME + " ADD COLUMN " + name.name() + " INTEGER";
                        break;
                }
                // A failed ALTER is printed and skipped so the remaining columns are still added.
                try {
                    db.execSQL(sql);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cNames.close();
        // Marking success before endTransaction commits the added columns; without it they would
        // be rolled back.
        db.setTransactionSuccessful();
        db.endTransaction();
        // Runs after the transaction ends because SQLite refuses VACUUM inside a transaction; a
        // failure is only logged, so opening the database still goes ahead.
        try {
            db.execSQL("reindex");
            db.execSQL("vacuum");
        }
        catch(Exception e) {
            if(e.getMessage() != null)
                Log.e("DAO", e.getMessage());
            else
                Log.e("DAO", "reindex of vacuum failed");
        }
    }

    /**
     * Returns the index statements run by onCreate; IF NOT EXISTS lets them run without error
     * against a file that already has those indexes. They cover lookups by starting books and
     * chapters, by preacher last name and by year, alone and combined.
     */
    public static ArrayList<String> getIndexSQLs() {

        ArrayList<String> sqls = new ArrayList<String>();
        sqls.add("CREATE INDEX IF NOT EXISTS index_year1 ON sermontable (" + ColumnNames.BookStart1.name() + " ASC, " + ColumnNames.BookStart2.name() + " ASC, " + ColumnNames.BookStart3.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_year2 ON sermontable (" + ColumnNames.BookStart1.name() + " ASC, " + ColumnNames.ChapterStart1.name() + " ASC, " + ColumnNames.BookStart2.name() + " ASC, " + ColumnNames.ChapterStart2.name() + " ASC, " + ColumnNames.BookStart3.name() + " ASC, " + ColumnNames.ChapterStart3.name() + " ASC) ");
        sqls.add("CREATE INDEX IF NOT EXISTS index_year3 ON sermontable ( " + ColumnNames.PreacherLastName.name() + " ASC, " + ColumnNames.BookStart1.name() + " ASC, " + ColumnNames.BookStart2.name() + " ASC, " + ColumnNames.BookStart3.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_year4 ON sermontable ( " + ColumnNames.PreacherLastName.name() + " ASC, " + ColumnNames.BookStart1.name() + " ASC, " + ColumnNames.ChapterStart1.name() + " ASC, " + ColumnNames.BookStart2.name() + " ASC, " + ColumnNames.ChapterStart2.name() + " ASC, " + ColumnNames.BookStart3.name() + " ASC, " + ColumnNames.ChapterStart3.name() + " ASC) ");
        sqls.add("CREATE INDEX IF NOT EXISTS index_year5 ON sermontable (" + ColumnNames.PreacherLastName.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_book1 ON sermontable ( " + ColumnNames.Year.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_book2 ON sermontable (" + ColumnNames.Year.name() + " ASC, " + ColumnNames.PreacherLastName.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_preacher3 ON sermontable (" + ColumnNames.Year.name() + " ASC, " + ColumnNames.BookStart1 + " ASC, " + ColumnNames.BookStart2 + " ASC, " + ColumnNames.BookStart3 + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_preacher4 ON sermontable (" + ColumnNames.Year.name() + " ASC, " + ColumnNames.BookStart1.name() + " ASC," + ColumnNames.ChapterStart1.name() + " ASC," + ColumnNames.BookStart2.name() + " ASC," + ColumnNames.ChapterStart2.name() + " ASC," + ColumnNames.BookStart3.name() + " ASC," + ColumnNames.ChapterStart3.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_last_name ON sermontable (" + ColumnNames.PreacherLastName.name() + " ASC," + ColumnNames.PreacherFullName.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_text ON sermontable (" + ColumnNames.BookStart1.name() + " ASC," + ColumnNames.ChapterStart1.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_text ON sermontable (" + ColumnNames.BookStart2.name() + " ASC," + ColumnNames.ChapterStart2.name() + " ASC)");
        sqls.add("CREATE INDEX IF NOT EXISTS index_text ON sermontable (" + ColumnNames.BookStart3.name() + " ASC," + ColumnNames.ChapterStart3.name() + " ASC)");

        return sqls;
    }

    /**
     * Builds one CREATE TABLE from every ColumnNames constant in declaration order, for example
     * "CREATE TABLE IF NOT EXISTS sermontable (Id INTEGER PRIMARY KEY AUTOINCREMENT, Year INTEGER,
     * ..., BelgicConfession TEXT)".
     */
    public static String getCreateStatement() {
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (";

        for (ColumnNames name : ColumnNames.values()) {
            switch (name) {
                case Id:
                    sql += name.name() + " INTEGER PRIMARY KEY AUTOINCREMENT, ";
                    break;
                case FilePath:
                case Sermon:
                case PreacherFullName:
                case PreacherLastName:
                case LordsDay:
                case BelgicConfession:
                    sql += name.name() + " TEXT, ";
                    break;
                default:
                    sql += name.name() + " INTEGER, ";
                    break;
            }
        }
        // drop the trailing separator
        sql = sql.substring(0, sql.lastIndexOf(","));
        // Each column appended ", ", so after the cut at the last comma the list ends
        // "BelgicConfession TEXT" and this closes it.
        sql += ")";
        return sql;
    }

    @Override
    public synchronized void close() {
        super.close();
    }

}
