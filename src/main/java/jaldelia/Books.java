/*
 * Lists the books as enum constants, with ALL first at ordinal 0. It maps each constant to a
 * display name and back. It also looks up a constant by ordinal, and Passage relies on that to
 * store books in a Parcel.
 */
package jaldelia;

public enum Books{
	ALL,
	Genesis,
	Exodus,
	Leviticus,
	Numbers,
	Deuteronomy,
	Joshua,
	Judges,
	Ruth,
	Samuel1,
	Samuel2,
	Kings1,
	Kings2,
	Chronicles1,
	Chronicles2,
	Ezra,
	Nehemiah,
	Esther,
	Job,
	Psalms,
	Proverbs,
	Ecclesiastes,
	SongOfSolomon,
	Isaiah,
	Jeremiah,
	Lamentations,
	Ezekiel,
	Daniel,
	Hosea,
	Joel,
	Amos,
	Obadiah,
	Jonah,
	Micah,
	Nehum,
	Habakkuk,
	Zephaniah,
	Haggai,
	Zechariah,
	Malachi,
	Matthew,
	Mark,
	Luke,
	John,
	Acts,
	Romans,
	Corinthians1,
	Corinthians2,
	Galatians,
	Ephesians,
	Phillipians,
	Colossians,
	Thessalonians1,
	Thessalonians2,
	Timothy1,
	Timothy2,
	Titus,
	Philemon,
	Hebrews,
	James,
	Peter1,
	Peter2,
	John1,
	John2,
	John3,
	Jude,
	Revelation;

	
	@Override
	public String toString() {
		String s;
		if (name().equals("SongOfSolomon"))
			s = "Song of Solomon";
		else{
			// Names ending in a digit (e.g. "John1") are shown as "1 John"
			int cmp = name().substring(name().length() - 1).compareToIgnoreCase("a");
			
			// Digits sort before 'a', so cmp is negative only for a trailing digit, and names
			// ending in a letter are kept as they are. For example, "Kings2" has len 6, giving "2"
			// + " " + "Kings" = "2 Kings".
			if (cmp >= 0)
				s = name();
			else {
				int len = name().length();
				s = name().substring(len - 1) + " " + name().substring(0, len - 1);
			}
		}
		return s;
	}
	
	/**
	 * Matches the display form exactly, so "2 Kings" finds Kings2 but "Kings2" does not. Returns
	 * null when nothing matches.
	 */
	public static Books getFromValue(String value){
		for (Books b : Books.values()) {
			if (b.toString().equals(value))
				return b;
		}
		return null;
	}
	
	/**
	 * Ordinal 0 returns ALL. A negative or too-large value returns null.
	 */
	public static Books getFromValue(int value){
		for (Books b : Books.values()) {
			if (b.ordinal() == value)
				return b;
		}
		return null;
	}
}
