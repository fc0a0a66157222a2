/*
 * Builds a three-row legacy sermons database at a fixed path, runs the conversion and
 * title-editing classes against it, and checks the rows they leave through Host.rows. setUp must
 * run first so the old file exists. Each test then reads either the converted.db written beside it
 * or the old file rewritten in place. tearDown removes both databases and their side files, so
 * every test starts from the same three rows.
 */
package toDelete;

import android.database.sqlite.SQLiteDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import host.Host;

import static org.junit.Assert.assertEquals;

/**
 * The old library lives in /mnt/extSdCard, where the code names it; nothing is left there.
 */
@RunWith(RobolectricTestRunner.class)
public class OldLibraryTest {
    static final File DIR = new File("/mnt/extSdCard");
    static final File OLD = new File(DIR, "sermon.db");
    boolean madeDir;

    @Before
    public void setUp() {
        // mkdirs returns false when the directory already exists, so madeDir records whether
        // tearDown may remove the directory afterwards.
        madeDir = DIR.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(OLD, null);
        db.execSQL("CREATE TABLE sermons (ID INTEGER PRIMARY KEY, Date TEXT, Year INTEGER, Month INTEGER, Day INTEGER, "
                + "AM INTEGER, FileName TEXT, SermonTitle TEXT, Minister TEXT, MinisterLastName TEXT, Text1 TEXT, "
                + "Text2 TEXT, Text3 TEXT)");
        String insert = "INSERT INTO sermons (Date, Year, Month, Day, AM, FileName, SermonTitle, Minister, "
                + "MinisterLastName, Text1, Text2, Text3) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
        db.execSQL(insert, new Object[] {"3/9/2008", 2008, 3, 9, 1, "a.mp3", "God's Last Word", "John Smith",
                "Smith", "Revelation 22", null, null});
        // The Java literal stores a real backslash before the apostrophe, which both conversion
        // and EditMain are expected to drop; the empty Text3 must convert to the same all-null
        // columns as a null one.
        db.execSQL(insert, new Object[] {"6/20/2010", 2010, 6, 20, 0, "b.mp3", "God\\'s Word", "Peter O'Neil",
                "O'Neil", "John 3:16-18", "Genesis 1:1-2:3", ""});
        db.execSQL(insert, new Object[] {"1/15/2012", 2012, 1, 15, 1, "c.mp3", "Contend", "Adam Brown", "Brown",
                "Jude 25", "Genesis 50", "Genesis 50:1 - Exodus 1:2"});
        db.close();
    }

    @After
    public void tearDown() {
        // Prefix matching also catches side files, such as journals, that SQLite leaves beside
        // each database.
        for (File f : DIR.listFiles())
            if (f.getName().startsWith("sermon.db") || f.getName().startsWith("converted.db"))
                f.delete();
        if (madeDir)
            DIR.delete();
    }

    /**
     * Opens read-only, so a check can never alter the file it inspects, and closes the database
     * before returning the joined rows.
     */
    private static String rows(File db, String sql) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase(db.getAbsolutePath(), null, SQLiteDatabase.OPEN_READONLY);
        String rows = Host.rows(d, sql);
        d.close();
        return rows;
    }

    @Test
    public void convertCopiesEachRowWithItsTextsParsed() {
        new dbConvert(RuntimeEnvironment.getApplication(), OLD).convert();
        // Each Text column becomes six columns: book, chapter and verse at the start and at the
        // end. For example, "John 3:16-18" gives chapter 3, verse 16 and end verse 18, leaving the
        // end book and end chapter null, while "Jude 25" gives verse 25 with no chapter.
        assertEquals("2008|3|9|1|a.mp3|God's Last Word|John Smith|Smith"
                        + "|66|22|null|null|null|null|null|null|null|null|null|null|null|null|null|null|null|null\n"
                        + "2010|6|20|0|b.mp3|God's Word|Peter O'Neil|O'Neil"
                        + "|43|3|16|null|null|18|1|1|1|null|2|3|null|null|null|null|null|null\n"
                        + "2012|1|15|1|c.mp3|Contend|Adam Brown|Brown"
                        + "|65|null|25|null|null|null|1|50|null|null|null|null|1|50|1|2|1|2\n",
                rows(new File(DIR, "converted.db"), "SELECT Year, Month, Day, AM, FilePath, Sermon, "
                        + "PreacherFullName, PreacherLastName, BookStart1, ChapterStart1, VerseStart1, BookEnd1, "
                        + "ChapterEnd1, VerseEnd1, BookStart2, ChapterStart2, VerseStart2, BookEnd2, ChapterEnd2, "
                        + "VerseEnd2, BookStart3, ChapterStart3, VerseStart3, BookEnd3, ChapterEnd3, VerseEnd3 "
                        + "FROM sermontable ORDER BY Id"));
    }

    @Test
    public void editMainStripsBackslashesFromTitles() {
        // The constructor alone rewrites the old file; no path is passed, so it must locate
        // sermon.db in DIR by itself.
        new EditMain(RuntimeEnvironment.getApplication());
        assertEquals("1|3/9/2008|God's Last Word\n2|6/20/2010|God's Word\n3|1/15/2012|Contend\n",
                rows(OLD, "SELECT ID, Date, SermonTitle FROM sermons ORDER BY ID"));
    }
}
