/*
 * Holds a scripture reference: a start book, chapter and verse, plus an optional end book, chapter
 * and verse. It is parsed from text, built from parts, or restored from a Parcel. Parsing strips
 * spaces and case, finds the book by its Books display name, and checks numbers against Chapters
 * and Verses counts, throwing inner exceptions whose messages read this passage's book1 and
 * chapter1. toString writes the reference back in display form, and each setter reports a real
 * change to an optional listener.
 */
package jaldelia;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

public class Passage implements Parcelable {
	/**
	 * Called by the setters. It is not written to a Parcel, so a restored passage has none.
	 */
	private OnPassageChangedListener listener = null;
	private Books book1 = null;
	private Books book2 = null;
	
	/**
	 * A null field means unset, and toString leaves unset parts out.
	 */
	private Integer chapter1 = null;
	private Integer chapter2 = null; // optional

	// optional
	private Integer verse1 = null;
	private Integer verse2 = null;

	public Passage() {

	}

	/**
	 * Every argument must be non-null, since each one is dereferenced or unboxed. ALL and values
	 * of 0 or below leave the field null, which lets createFromParcel pass its 0 placeholders
	 * straight in.
	 */
	public Passage(Books book1, Integer chapter1, Integer verse1, Books book2,
			Integer chapter2, Integer verse2) {
		if (!book1.equals(Books.ALL))
			this.book1 = book1;
		if (!book2.equals(Books.ALL))
			this.book2 = book2;
		if (chapter1 > 0)
			this.chapter1 = chapter1;
		if (chapter2 > 0)
			this.chapter2 = chapter2;
		if (verse1 > 0)
			this.verse1 = verse1;
		if (verse2 > 0)
			this.verse2 = verse2;
	}


	public Passage(String text) throws FormatException,
			ChapterOutOfBoundsException, VerseOutOfBoundsException {
		extractFromString(text);
	}

	void extractFromString(String selection) throws FormatException,
			ChapterOutOfBoundsException, VerseOutOfBoundsException {
		// For example, " 1 John 3:16 " becomes "1JOHN3:16". Blank input returns with every field
		// left null.
		String s = selection.trim().replaceAll(" ", "")
				.toUpperCase(Locale.US);
		if (s.length() == 0)
			return;
		boolean firstBookFound = false;
		// Books are tried in enum order, and the first whose collapsed display name begins s wins.
		// That name is then cut off, leaving only the numbers.
		for (Books b : Books.values()) {
			String source = b.toString().toUpperCase(Locale.US)
					.replace(" ", "");
			int index = s.indexOf(source);
			if (index == 0) {
				this.book1 = b;
				s = s.replaceFirst(source, "");
				firstBookFound = true;
				break;
			}
		}
		if (!firstBookFound) {
			throw new FormatException();
		}
		// A bare book name such as "Genesis" sets only book1.
		if (s.length() == 0)
			return;
		// Single-chapter books are referenced by verse only
		if (Chapters.getChapters(book1) == 1) {
			// For "Jude 3-5", s is "3-5", so verse1 = 3 and verse2 = 5, each checked against
			// Verses.getVerses(book1). A colon form such as "1:3" fails parseInt and becomes
			// FormatException.
			String[] verses = s.split("-");
			try {
				verse1 = Integer.parseInt(verses[0]);
				int maxVerses = Verses.getVerses(book1);
				if (maxVerses < verse1) {
					throw new VerseOutOfBoundsException(verse1);
				}
				if (verses.length > 1) {
					verse2 = Integer.parseInt(verses[1]);
					maxVerses = Verses.getVerses(book1);
					if (maxVerses < verse2)
						throw new VerseOutOfBoundsException(verse2);
				}
			} catch (NumberFormatException e) {
				throw new FormatException();
			}
		} else if (!s.contains(":")) {
			// No colon means a chapter alone, so "Genesis 5" gives chapter1 = 5. A chapter above
			// the book's count throws ChapterOutOfBoundsException, which is not caught here.
			try {
				chapter1 = Integer.parseInt(s);
				if (Chapters.getChapters(book1) < chapter1)
					throw new ChapterOutOfBoundsException(chapter1);
			} catch (NumberFormatException e) {
				throw new FormatException();
			}
		} else {
			// "John 3:16-4:2" leaves s as "3:16-4:2", so passages[0] is "3:16" and passages[1] is
			// "4:2". A start like "3:" splits to one element, so chapterVerse[1] throws and is
			// reported as FormatException.
			String[] passages = s.split("-");
			String[] chapterVerse = passages[0].split(":");
			try {
				chapter1 = Integer.parseInt(chapterVerse[0]);
				verse1 = Integer.parseInt(chapterVerse[1]);
				if (Chapters.getChapters(book1) < chapter1)
					throw new ChapterOutOfBoundsException(chapter1);
				if (Verses.getVerses(book1, chapter1) < verse1)
					throw new VerseOutOfBoundsException(verse1);
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				throw new FormatException();
			}
			if (passages.length == 1)
				return;
			// An end with no colon is a verse in chapter1. For example, "3:16-18" gives verse2 =
			// 18, checked against chapter 3, and chapter2 stays null.
			if (!passages[1].contains(":")) {
				try {
					verse2 = Integer.parseInt(passages[1]);
					if (Verses.getVerses(book1, chapter1) < verse2)
						throw new VerseOutOfBoundsException(verse2);
				} catch (NumberFormatException e) {
					throw new FormatException();
				}

				return;
			}

			// A book whose collapsed display name starts the end part, found as book1 is, becomes
			// book2. It is removed before chapter:verse is read.
			for (Books b : Books.values()) {
				String source = b.toString().toUpperCase(Locale.US)
						.replace(" ", "");
				if (passages[1].startsWith(source)) {
					book2 = b;
					passages[1] = passages[1].replaceFirst(source, "");
					break;
				}
			}

			// For "Genesis 50:26-Exodus 1:1", passages[1] is "EXODUS1:1", which sets book2 =
			// Exodus and leaves "1:1", giving chapter2 = 1 and verse2 = 1.
			chapterVerse = passages[1].split(":");
			try {
				chapter2 = Integer.parseInt(chapterVerse[0]);
				verse2 = Integer.parseInt(chapterVerse[1]);
				// End bounds use book2 when one was named, otherwise book1, as for chapter 4 of
				// John in "John 3:16-4:2".
				if (book2 != null) {
					if (Chapters.getChapters(book2) < chapter2)
						throw new ChapterOutOfBoundsException(chapter2);
					if (Verses.getVerses(book2, chapter2) < verse2)
						throw new VerseOutOfBoundsException(verse2);
				} else {
					if (Chapters.getChapters(book1) < chapter2)
						throw new ChapterOutOfBoundsException(chapter2);
					if (Verses.getVerses(book1, chapter2) < verse2)
						throw new VerseOutOfBoundsException(verse2);
				}
			} catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
				throw new FormatException();
			}

		}

		return;
	}

	@Override
	public String toString() {
		String msg;
		// An empty passage gives "" and a book1 of ALL gives "-".
		if (book1 == null)
			msg = "";
		else if (book1.equals(Books.ALL))
			return "-";
		else {
			msg = "";
			msg += book1.toString();
			// With no chapter the verse-only form is used, such as "Jude 3 - 5".
			if (chapter1 == null) {
				if (verse1 == null)
					return msg;
				msg += " " + verse1;
				if (verse2 == null)
					return msg;
				msg += " - " + verse2;
				return msg;
			}
			msg += " " + chapter1;
			if (verse1 == null)
				return msg;
			msg += ":" + verse1;

			if (verse2 == null)
				return msg;

			// Gives "John 3:16 - 18" when the end has no chapter, otherwise "John 3:16 - 4:2",
			// with book2's display name placed before the end chapter when it is set.
			msg += " - ";
			if (chapter2 == null) {
				msg += verse2;

				return msg;
			}
			if (book2 != null)
				msg += book2 + " ";
			msg += chapter2 + ":" + verse2;

			return msg;
		}
		return msg;
	}

	/**
	 * These exceptions are inner, not static, because their messages read book1 and chapter1 of
	 * the enclosing passage when constructed. Each throw site comes after book1 is set.
	 */
	public class VerseOutOfBoundsException extends Exception {

		private static final long serialVersionUID = 1L;

		public VerseOutOfBoundsException(int verse) {
			super(book1.toString() + ":" + chapter1
					+ " does not contain " + verse + " versus");

		}

	}

	public class ChapterOutOfBoundsException extends Exception {

		private static final long serialVersionUID = 1L;

		public ChapterOutOfBoundsException(int chapter) {
			super(book1.toString() + " does not contain " + chapter
					+ " chapters");

		}

	}

	/**
	 * Reports text that cannot be split or parsed, including the NumberFormatException and
	 * ArrayIndexOutOfBoundsException caught in extractFromString.
	 */
	public class FormatException extends Exception {

		private static final long serialVersionUID = 1L;

		FormatException() {
			super("Invalid String Format");

		}

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// An unset field is written as 0. The ints are written in the order createFromParcel
		// reads them.
		dest.writeInt(book1 == null ? 0 : book1.ordinal());
		dest.writeInt(book2 == null ? 0 : book2.ordinal());
		dest.writeInt(chapter1 == null ? 0 : chapter1);
		dest.writeInt(chapter2 == null ? 0 : chapter2);
		dest.writeInt(verse1 == null ? 0 : verse1);
		dest.writeInt(verse2 == null ? 0 : verse2);
	}

	public static final Parcelable.Creator<Passage> CREATOR = new Creator<Passage>() {

		@Override
		public Passage createFromParcel(Parcel source) {
			// The listener is not parceled. The constructor turns the 0 of an unset field back
			// into null.
			Books book1 = Books.getFromValue(source.readInt());
			Books book2 = Books.getFromValue(source.readInt());
			int chapter1 = source.readInt();
			int chapter2 = source.readInt();
			int verse1 = source.readInt();
			int verse2 = source.readInt();
			return new Passage(book1, chapter1, verse1, book2, chapter2, verse2);
		}

		@Override
		public Passage[] newArray(int size) {
			return new Passage[size];
		}

	};

	public Books getBook1() {
		return book1;
	}

	/**
	 * Books are enum constants, so != compares values. The listener is called only on a real
	 * change, after the field is updated.
	 */
	public void setBook1(Books book1) {
		if (this.book1 != book1) {
			this.book1 = book1;
			if (listener != null)
				listener.OnPassageChanged(this);
		}
	}

	public Books getBook2() {
		return book2;
	}

	public void setBook2(Books book2) {
		if (this.book2 != book2) {
			this.book2 = book2;
			if (listener != null)
				listener.OnPassageChanged(this);
		}
	}

	public Integer getChapter1() {
		return chapter1;
	}

	/**
	 * Null-aware comparison: null to null, or an equal value, makes no call, while null to a
	 * number or a number to null counts as a change.
	 */
	public void setChapter1(Integer chapter1) {
		if (this.chapter1 == null ? chapter1 != null : !this.chapter1.equals(chapter1)) {
			this.chapter1 = chapter1;
			if (listener != null)
				listener.OnPassageChanged(this);
		}
	}

	public Integer getChapter2() {
		return chapter2;
	}

	public void setChapter2(Integer chapter2) {
		if (this.chapter2 == null ? chapter2 != null : !this.chapter2.equals(chapter2)) {
			this.chapter2 = chapter2;
			if (listener != null)
				listener.OnPassageChanged(this);
		}
	}

	public Integer getVerse1() {
		return verse1;
	}

	public void setVerse1(Integer verse1) {
		if (this.verse1 == null ? verse1 != null : !this.verse1.equals(verse1)) {
			this.verse1 = verse1;
			if (listener != null)
				listener.OnPassageChanged(this);
		}
	}

	public Integer getVerse2() {
		return verse2;
	}

	public void setVerse2(Integer verse2) {
		if (this.verse2 == null ? verse2 != null : !this.verse2.equals(verse2)) {
			this.verse2 = verse2;
			if (listener != null)
				listener.OnPassageChanged(this);
		}
	}

	/**
	 * Receives the passage itself after one of its setters has changed a field.
	 */
	public interface OnPassageChangedListener {
		public void OnPassageChanged(Passage passage);
	}
}
