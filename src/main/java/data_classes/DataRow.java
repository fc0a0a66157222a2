/*
 * Holds one sermon row and moves it between three forms: populateFromCursor fills the public
 * fields from a database cursor, ToXML writes them as an XML element, and writeToParcel with
 * CREATOR carries them across Android parcels. Columns are found by the names of ColumnNames
 * constants, and each Bible text spans six consecutive constants that getPassage reads. A Parcel
 * holds only bare values, so the writer and CREATOR must handle the same fields in the same order.
 */
package data_classes;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import jaldelia.Books;
import jaldelia.Passage;

import database_classes.ColumnNames;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * One row of the sermon table. A passage is null where the row has no text.
 */
public class DataRow implements Parcelable {
	public int id;
	public Date date;
	/**
	 * Starts as the empty preacher, so ToXML can read its names on a row that was never populated.
	 */
	public Preacher preacher = new Preacher();
	public String sermon;
	public String filePath;
	public Passage passage1;
	public Passage passage2;
	public Passage passage3;
	public String LordsDay;
	public String BelgicConfession;

	public DataRow() {
	}

	private static int getInt(Cursor c, ColumnNames name) {
		// The column is looked up by the constant's name, so each ColumnNames constant must spell
		// its column exactly as the cursor's query names it.
		return c.getInt(c.getColumnIndex(name.name()));
	}

	private static String getString(Cursor c, ColumnNames name) {
		return c.getString(c.getColumnIndex(name.name()));
	}

	/**
	 * The six book, chapter and verse numbers of a text; a start book that is NULL or 0 means no
	 * text.
	 */
	private static Passage getPassage(Cursor c, ColumnNames bookStart) {
		// Relies on declaration order: the five constants that follow bookStart in ColumnNames are
		// the text's other five columns, in the order the Passage constructor takes them, so
		// inserting or reordering constants there changes what is read.
		ColumnNames[] names = ColumnNames.values();
		int i = bookStart.ordinal();
		Books book1 = Books.getFromValue(getInt(c, bookStart));
		if (book1 == null || book1.equals(Books.ALL))
			return null;
		Books book2 = Books.getFromValue(getInt(c, names[i + 3]));
		// An end book that maps to no Books value is passed on as Books.ALL, whereas a start book
		// that maps to none makes the whole passage null.
		return new Passage(book1, getInt(c, names[i + 1]), getInt(c, names[i + 2]),
				book2 == null ? Books.ALL : book2, getInt(c, names[i + 4]), getInt(c, names[i + 5]));
	}

	/**
	 * Reads the row at position of the cursor, its columns found by ColumnNames.
	 */
	public void populateFromCursor(Cursor c, int position) {
		c.moveToPosition(position);
		id = getInt(c, ColumnNames.Id);
		// The month column's number goes through Month.getFromValue, so 3 becomes March and
		// anything outside 0 to 12 becomes None.
		date = new Date(new Year(getInt(c, ColumnNames.Year)), Month.getFromValue(getInt(c, ColumnNames.Month)),
				getInt(c, ColumnNames.Day), getInt(c, ColumnNames.AM));
		preacher = new Preacher(getString(c, ColumnNames.PreacherFullName), getString(c, ColumnNames.PreacherLastName));
		sermon = getString(c, ColumnNames.Sermon);
		filePath = getString(c, ColumnNames.FilePath);
		passage1 = getPassage(c, ColumnNames.BookStart1);
		passage2 = getPassage(c, ColumnNames.BookStart2);
		passage3 = getPassage(c, ColumnNames.BookStart3);
		LordsDay = getString(c, ColumnNames.LordsDay);
		BelgicConfession = getString(c, ColumnNames.BelgicConfession);
	}

	private static String escape(Object value) {
		if (value == null)
			return "";
		// "&" is replaced first so that the ampersands of the entities added by the later
		// replacements are not escaped again: "Grace & <Truth>" becomes "Grace &amp;
		// &lt;Truth&gt;". A null value, such as a passage with no text, gives an empty element.
		return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static void element(BufferedWriter bw, String name, Object value) throws IOException {
		// The element name is written unescaped, so it must already be a valid XML name, such as a
		// ColumnNames constant.
		bw.write("<" + name + ">" + escape(value) + "</" + name + ">");
	}

	/**
	 * Writes the row as one sermon element, one child element a value.
	 */
	public void ToXML(BufferedWriter bw) throws IOException {
		bw.write("<sermon>");
		element(bw, ColumnNames.Id.name(), id);
		// The date and the three texts are written through their toString, so the date appears as
		// one value like "March 9, 2008 AM" and not as separate year, month and day columns.
		element(bw, "Date", date);
		element(bw, ColumnNames.PreacherFullName.name(), preacher.fullName);
		element(bw, ColumnNames.PreacherLastName.name(), preacher.lastName);
		element(bw, ColumnNames.Sermon.name(), sermon);
		element(bw, ColumnNames.FilePath.name(), filePath);
		element(bw, "Text1", passage1);
		element(bw, "Text2", passage2);
		element(bw, "Text3", passage3);
		element(bw, ColumnNames.LordsDay.name(), LordsDay);
		element(bw, ColumnNames.BelgicConfession.name(), BelgicConfession);
		bw.write("</sermon>");
		bw.newLine();
	}

	@Override
	public int describeContents() {
		// No file descriptors are written into the parcel, so there are no special contents to
		// report.
		return 0;
	}

	/**
	 * No text is written as an empty passage, and read back as null.
	 */
	private static void writePassage(Parcel dest, Passage p) {
		(p == null ? new Passage() : p).writeToParcel(dest, 0);
	}

	private static Passage readPassage(Parcel source) {
		Passage p = Passage.CREATOR.createFromParcel(source);
		return p.getBook1() == null ? null : p;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// CREATOR must read exactly these types in exactly this order. The date must be set, as
		// populateFromCursor and CREATOR do, because its fields are dereferenced here.
		dest.writeInt(id);
		dest.writeInt(date.year.year);
		// The month goes out as its ordinal and comes back through Month.getFromValue, and AM goes
		// out as 1 or 0, which the Date constructor turns back into a boolean.
		dest.writeInt(date.month.ordinal());
		dest.writeInt(date.day);
		dest.writeInt(date.am ? 1 : 0);
		dest.writeString(preacher.fullName);
		dest.writeString(preacher.lastName);
		dest.writeString(sermon);
		dest.writeString(filePath);
		writePassage(dest, passage1);
		writePassage(dest, passage2);
		writePassage(dest, passage3);
		dest.writeString(LordsDay);
		dest.writeString(BelgicConfession);
	}

	public static final Parcelable.Creator<DataRow> CREATOR = new Parcelable.Creator<DataRow>() {
		@Override
		public DataRow createFromParcel(Parcel source) {
			DataRow dr = new DataRow();
			dr.id = source.readInt();
			// Java evaluates arguments left to right, so the four reads take year, month, day and
			// AM in the order writeToParcel wrote them.
			dr.date = new Date(new Year(source.readInt()), Month.getFromValue(source.readInt()), source.readInt(),
					source.readInt());
			// The full name is likewise read before the last name, and a null string read back
			// becomes empty in the Preacher constructor.
			dr.preacher = new Preacher(source.readString(), source.readString());
			dr.sermon = source.readString();
			dr.filePath = source.readString();
			dr.passage1 = readPassage(source);
			dr.passage2 = readPassage(source);
			dr.passage3 = readPassage(source);
			dr.LordsDay = source.readString();
			dr.BelgicConfession = source.readString();
			return dr;
		}

		@Override
		public DataRow[] newArray(int size) {
			return new DataRow[size];
		}
	};
}
