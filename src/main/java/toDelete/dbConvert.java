/*
 * Converts a sermon database in the old layout into rows of sermontable in a database reached
 * through DAO. The constructor only stores the source path and context, and convert does the whole
 * job. convert opens the source read-only, empties the target table, then reads each sermons row.
 * For each row it turns the text fields into Passage objects and builds a literal INSERT by string
 * concatenation. A failing insert is logged and skipped, so one bad row does not stop the rest.
 */
package toDelete;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import jaldelia.Passage;

import data_classes.Preacher;
import data_classes.Year;

import database_classes.DAO;

import java.io.File;

/**
 * This class is to convert a database from the old version to the new version
 */
public class dbConvert {
    /**
     * Source database file, opened read-only by convert.
     */
    File dbPath;
    Context context;
    /**
     * Set by convert and closed at its end, so each call opens a fresh handle.
     */
    SQLiteDatabase db;

    public dbConvert(Context context, File dbPath) {
        this.dbPath = dbPath;
        this.context = context;
    }

    /**
     * Copies every sermons row into sermontable in the converted database, one INSERT per row.
     * Each INSERT has 29 values: a leading NULL, then year, month, day, AM flag, file name, title,
     * full name and last name, then six columns for each of the three passages, then NULL Lord's
     * Day and Belgic Confession.
     */
    public void convert() {
        // If the source cannot be opened, convert returns before the target database is touched.
        try {
            db = SQLiteDatabase.openDatabase(dbPath.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        } catch (Exception s) {
            return;
        }
        // The target path and version are fixed here, whatever source path was given.
        DAO dao = new DAO(context, "/mnt/extSdCard/converted.db", null, 1);

        SQLiteDatabase dbConverted = dao.getWritableDatabase();

        // A failed delete is only printed, and conversion goes on. Old rows may then remain beside
        // the new ones.
        try {
            //Clear out the old data.
            dbConverted.execSQL("DELETE FROM sermontable");
        } catch (Exception e) {
            e.printStackTrace();
        }

        int count = 0;
        Cursor c = db.rawQuery("SELECT * FROM sermons", null);
        String[] s = c.getColumnNames();
        // Logs the source column names, which the getColumnIndex lookups below rely on.
        for (String n : s) {

            Log.i("ColumnName", n);
        }
        c.moveToPosition(-1);
        // The running count is logged per row as a progress trace.
        while (c.moveToNext()) {
            count++;
            Log.i("Count", String.valueOf(count));
            Year year = new Year(c.getInt(c.getColumnIndex("Year")));
            int month = c.getInt(c.getColumnIndex("Month"));
            int day = c.getInt(c.getColumnIndex("Day"));
            int am = c.getInt(c.getColumnIndex("AM"));
            String filename = c.getString(c.getColumnIndex("FileName"));
            String sermontitle = c.getString(c.getColumnIndex("SermonTitle"));
            String minister = c.getString(c.getColumnIndex("Minister"));
            String lastname = c.getString(c.getColumnIndex("MinisterLastName"));
            Preacher preacher = new Preacher(minister, lastname);
            Passage p1 = null, p2 = null, p3 = null;

            try {
                String text1 = c.getString(c.getColumnIndex("Text1"));
                String text2 = c.getString(c.getColumnIndex("Text2"));
                // When Text2 contains 4243:, both texts are replaced, so the row gets Psalms 42 as
                // passage 1 and Psalms 43 as passage 2.
                if (text2 != null && text2.contains("4243:")) {
                    text1 = "Psalms 42";
                    text2 = "Psalms 43";
                }
                String text3 = c.getString(c.getColumnIndex("Text3"));
                // A NULL text has no passage.
                p1 = text1 == null ? null : new Passage(text1);
                p2 = text2 == null ? null : new Passage(text2);
                p3 = text3 == null ? null : new Passage(text3);

            }
            catch(Passage.FormatException | Passage.ChapterOutOfBoundsException | Passage.VerseOutOfBoundsException f){
                f.printStackTrace();
            }


            // The first column always receives NULL, so the values that follow start at the second
            // column.
            String sql = "INSERT INTO sermontable VALUES( NULL";
            // A year of zero is kept, while a negative year becomes NULL. Month and day, by
            // contrast, need to be above zero.
            if (year.year >= 0) {
                sql = sql + ", " + year.toString();
            } else {
                sql = sql + ", NULL";
            }
            if (month > 0) {
                sql = sql + ", " + String.valueOf(month);
            } else {
                sql = sql + ", NULL";
            }
            if (day > 0) {
                sql = sql + ", " + String.valueOf(day);
            } else {
                sql = sql + ", NULL";
            }
            // Any nonzero AM value is normalized to 1; for example, 2 becomes 1.
            if (am != 0) {
                sql = sql + ", 1";
            } else {
                sql = sql + ", 0";
            }
            // Single quotes are doubled to escape them inside the SQL literal, so O'Neil is
            // written as 'O''Neil'. An empty name becomes NULL.
            if (filename.length() > 0 ) {
                if (filename.contains("'")) {
                    filename = filename.replace("'", "''");
                }
                sql = sql + ", '" + filename + "'";
            } else {
                sql = sql + ", NULL";
            }
            // Backslashes are removed before quotes are doubled, which gives the same title
            // cleanup as EditMain. For example, it\'s becomes 'it''s'.
            if (sermontitle.length() > 0) {
                if (sermontitle.contains("\\")) {
                    sermontitle = sermontitle.replace("\\", "");
                }
                if (sermontitle.contains("'")) {
                    sermontitle = sermontitle.replace("'", "''");
                }
                sql = sql + ", '" + sermontitle + "'";
            } else {
                sql = sql + ", NULL";
            }
            // Both preacher names are written quote-escaped from the Preacher built from this row.
            if (preacher.fullName.length() > 0) {
                sql = sql + ", '" + preacher.fullName.replace("'", "''") + "'";
            } else {
                sql = sql + ", NULL";
            }
            if (preacher.lastName.length() > 0) {
                sql = sql + ", '" + preacher.lastName.replace("'", "''") + "'";
            } else {
                sql = sql + ", NULL";
            }
            //Text1
            if (p1 != null) {
                if (p1.getBook1() != null) {
                    sql = sql + ", " + String.valueOf(p1.getBook1().ordinal());
                } else {
                    sql = sql + ", NULL";
                }

                if (p1.getChapter1() != null) {
                    sql = sql + ", " + String.valueOf(p1.getChapter1());
                } else {
                    sql = sql + ", NULL";
                }

                if (p1.getVerse1() != null) {
                    sql = sql + ", " + String.valueOf(p1.getVerse1());
                } else {
                    sql = sql + ", NULL";
                }

                if (p1.getBook2() != null) {
                    sql = sql + ", " + String.valueOf(p1.getBook2().ordinal());
                } else {
                    sql = sql + ", NULL";
                }

                if (p1.getChapter2() != null) {
                    sql = sql + ", " + String.valueOf(p1.getChapter2());
                } else {
                    sql = sql + ", NULL";
                }

                if (p1.getVerse2() != null) {
                    sql = sql + ", " + String.valueOf(p1.getVerse2());
                } else {
                    sql = sql + ", NULL";
                }
            } else {
                // A missing passage still writes six NULLs, keeping the value count aligned with
                // the table's columns.
                sql = sql + ", NULL, NULL, NULL, NULL, NULL, NULL";
            }


            // Second passage, using the same six-column layout as the first.
            if (p2 != null) {
                try {
                    if (p2.getBook1() != null) {
                        sql = sql + ", " + String.valueOf(p2.getBook1().ordinal());
                    } else {
                        sql = sql + ", NULL";
                    }
                }
                catch(Exception e){
                    e.printStackTrace();
                }
                if (p2.getChapter1() != null) {
                    sql = sql + ", " + String.valueOf(p2.getChapter1());
                } else {
                    sql = sql + ", NULL";
                }

                if (p2.getVerse1() != null) {
                    sql = sql + ", " + String.valueOf(p2.getVerse1());
                } else {
                    sql = sql + ", NULL";
                }

                if (p2.getBook2() != null) {
                    sql = sql + ", " + String.valueOf(p2.getBook2().ordinal());
                } else {
                    sql = sql + ", NULL";
                }

                if (p2.getChapter2() != null) {
                    sql = sql + ", " + String.valueOf(p2.getChapter2());
                } else {
                    sql = sql + ", NULL";
                }

                if (p2.getVerse2() != null) {
                    sql = sql + ", " + String.valueOf(p2.getVerse2());
                } else {
                    sql = sql + ", NULL";
                }
            } else {
                sql = sql + ", NULL, NULL, NULL, NULL, NULL, NULL";
            }


            // Third passage, using the same six-column layout.
            if (p3!= null) {
                if (p3.getBook1() != null) {
                    sql = sql + ", " + String.valueOf(p3.getBook1().ordinal());
                } else {
                    sql = sql + ", NULL";
                }

                if (p3.getChapter1() != null) {
                    sql = sql + ", " + String.valueOf(p3.getChapter1());
                } else {
                    sql = sql + ", NULL";
                }

                if (p3.getVerse1() != null) {
                    sql = sql + ", " + String.valueOf(p3.getVerse1());
                } else {
                    sql = sql + ", NULL";
                }

                if (p3.getBook2() != null) {
                    sql = sql + ", " + String.valueOf(p3.getBook2().ordinal());
                } else {
                    sql = sql + ", NULL";
                }

                if (p3.getChapter2() != null) {
                    sql = sql + ", " + String.valueOf(p3.getChapter2());
                } else {
                    sql = sql + ", NULL";
                }

                if (p3.getVerse2() != null) {
                    sql = sql + ", " + String.valueOf(p3.getVerse2());
                } else {
                    sql = sql + ", NULL";
                }
            } else {
                sql = sql + ", NULL, NULL, NULL, NULL, NULL, NULL";
            }
            // LordsDay and BelgicConfession, which the old table does not have.
            sql = sql + ", NULL, NULL)";

            // A rejected statement is logged under the Count tag, and the loop moves on to the
            // next row.
            try {
                dbConverted.execSQL(sql);

            } catch (Exception e) {
                Log.i("Count", e.getMessage());
                e.printStackTrace();
            }

        }
        // The target database is closed only after every row has been tried.
        c.close();
        db.close();
        dbConverted.close();
    }
}
