/*
 * Checks that Passage reads each accepted reference form into its book, chapter and verse fields,
 * writes the same text back out, and survives a parcel round trip. It also checks that Passage
 * raises a distinct exception type for unknown books, malformed numbers and chapters or verses out
 * of range. The parse helper flattens a passage into one string so that each expected form fits in
 * one assertion, and the rejects helper pins the exact exception class.
 */
package jaldelia;

import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class PassageTest {

    /** The passage's fields, book ordinals for books. */
    private static String parse(String text) throws Exception {
        // The layout is "book1 chapter1:verse1 book2 chapter2:verse2", and unset parts print as
        // null. For example, "Revelation 22:1-5" gives "66 22:1 null null:5".
        Passage p = new Passage(text);
        return (p.getBook1() == null ? null : p.getBook1().ordinal()) + " " + p.getChapter1() + ":" + p.getVerse1()
                + " " + (p.getBook2() == null ? null : p.getBook2().ordinal()) + " " + p.getChapter2() + ":"
                + p.getVerse2();
    }

    @Test
    public void readsEachForm() throws Exception {
        assertEquals("null null:null null null:null", parse(""));
        assertEquals("45 null:null null null:null", parse("Romans"));
        assertEquals("1 50:null null null:null", parse("Genesis 50"));
        assertEquals("43 3:16 null null:null", parse("John 3:16"));
        // A range after a verse with no colon in its end is read as an end verse in the same
        // chapter, so only verse2 is set.
        assertEquals("66 22:1 null null:5", parse("Revelation 22:1-5"));
        // When the end of the range has a colon, the range moves to a later chapter of the same
        // book, so book2 stays null while chapter2 is set.
        assertEquals("1 1:1 null 2:3", parse("Genesis 1:1-2:3"));
        // A spaced dash followed by a book name starts a second book, so both halves are filled;
        // Exodus shows as ordinal 2.
        assertEquals("1 50:1 2 1:2", parse("Genesis 50:1 - Exodus 1:2"));
        // A leading number belongs to the book name, not the chapter, so "1 John" is a single book
        // with ordinal 62.
        assertEquals("62 3:16 null null:null", parse("1 John 3:16"));
        // For Jude a lone number lands in verse1 and chapter1 stays null, unlike "Genesis 50",
        // where the number is a chapter.
        assertEquals("65 null:25 null null:null", parse("Jude 25"));
        assertEquals("65 null:3 null null:5", parse("Jude 3-5"));
        assertEquals("Genesis 50:1 - Exodus 1:2", new Passage("Genesis 50:1 - Exodus 1:2").toString());
        assertEquals("43 21:25 null null:null", parse("John 21:25"));
        assertEquals("43 3:16 null null:36", parse("John 3:16-36"));
        assertEquals("1 49:1 null 50:26", parse("Genesis 49:1-50:26"));
        // Numbered books sit on both sides of the dash, so the "1" after the dash must be taken as
        // part of the second book.
        assertEquals("61 3:18 62 1:2", parse("2 Peter 3:18 - 1 John 1:2"));
        // A book name of several words after the dash must still be matched as one book.
        assertEquals("21 12:1 22 1:2", parse("Ecclesiastes 12:1 - Song of Solomon 1:2"));
    }

    /** A passage written to a parcel and read back. */
    private static String parcelled(Passage p) {
        Parcel parcel = Parcel.obtain();
        // The parcel comes from the pool; its position is reset to 0 after writing so that CREATOR
        // reads from the first byte written.
        p.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        return Passage.CREATOR.createFromParcel(parcel).toString();
    }

    @Test
    public void parcelKeepsThePassage() throws Exception {
        assertEquals("John 3:16", parcelled(new Passage("John 3:16")));
        assertEquals("Genesis 50:1 - Exodus 1:2", parcelled(new Passage("Genesis 50:1 - Exodus 1:2")));
    }

    private static void rejects(String text, Class<?> exception) {
        try {
            new Passage(text);
            // fail throws an AssertionError, which is not an Exception, so the catch below does
            // not swallow it. The assertion message is the input text, so a failing case names
            // itself.
            fail(text + " was read");
        } catch (Exception e) {
            assertEquals(text, exception, e.getClass());
        }
    }

    @Test
    public void rejectsWhatIsOutOfBoundsOrMalformed() {
        rejects("Hezekiah 3", Passage.FormatException.class);
        rejects("John three", Passage.FormatException.class);
        rejects("Jude x", Passage.FormatException.class);
        // The number parses, but it exceeds the book's chapters, so this is a bounds error rather
        // than a format error.
        rejects("Genesis 51", Passage.ChapterOutOfBoundsException.class);
        rejects("John 22:1", Passage.ChapterOutOfBoundsException.class);
        rejects("John 3:37", Passage.VerseOutOfBoundsException.class);
        rejects("John 3:16-37", Passage.VerseOutOfBoundsException.class);
        // For Jude a single number is a verse, so 26 fails the verse bound, whereas "Genesis 51"
        // fails the chapter bound.
        rejects("Jude 26", Passage.VerseOutOfBoundsException.class);
        rejects("Jude 3-26", Passage.VerseOutOfBoundsException.class);
        // The end of a range is bounds-checked as well, both its chapter and its verse.
        rejects("Genesis 1:1-51:1", Passage.ChapterOutOfBoundsException.class);
        rejects("Genesis 1:1-2:26", Passage.VerseOutOfBoundsException.class);
        rejects("Genesis 50:1 - Exodus 41:1", Passage.ChapterOutOfBoundsException.class);
        rejects("Genesis 50:1 - Exodus 1:23", Passage.VerseOutOfBoundsException.class);
        // A trailing colon with no verse is a format error, whether it comes at the start or the
        // end of a range.
        rejects("John 3:", Passage.FormatException.class);
        rejects("John 3:16 - 4:", Passage.FormatException.class);
    }
}
