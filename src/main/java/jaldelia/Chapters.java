/*
 * Maps each book to its chapter count with a single switch. Passage reads the count to bound
 * parsed chapter numbers, and treats a count of 1 as a book cited by verse alone.
 */
package jaldelia;

public class Chapters {
	/**
	 * Switching on a null book throws NullPointerException, so callers must pass a constant.
	 */
	public static int getChapters(Books book){
		int i;
		switch (book) {
		case Genesis:
			i = 50;
			break;
		case Exodus:
			i = 40;
			break;
		case Leviticus:
			i = 27;
			break;
		case Numbers:
			i = 36;
			break;
		case Deuteronomy:
			i = 34;
			break;
		case Joshua:
			i = 24;
			break;
		case Judges:
			i = 21;
			break;
		// Ruth, Jonah, Malachi, Phillipians, Colossians and Timothy2 fall through to one shared
		// count of 4. Moving a case label out of this group changes all of them unless it gets its
		// own assignment.
		case Ruth:
		case Jonah:
		case Malachi:
		case Phillipians:
		case Colossians:
		case Timothy2:
			i = 4;
			break;
		case Samuel1:
			i = 31;
			break;
		case Samuel2:
			i = 24;
			break;
		case Kings1:
			i = 22;
			break;
		case Kings2:
			i = 25;
			break;
		case Chronicles1:
			i = 29;
			break;
		case Chronicles2:
			i = 36;
			break;
		case Ezra:
			i = 10;
			break;
		case Nehemiah:
			i = 13;
			break;
		case Esther:
			i = 10;
			break;
		case Job:
			i = 42;
			break;
		case Psalms:
			i = 150;
			break;
		case Proverbs:
			i = 31;
			break;
		case Ecclesiastes:
			i = 12;
			break;
		case SongOfSolomon:
			i = 8;
			break;
		case Isaiah:
			i = 66;
			break;
		case Jeremiah:
			i = 52;
			break;
		case Lamentations:
			i = 5;
			break;
		case Ezekiel:
			i = 48;
			break;
		case Daniel:
			i = 12;
			break;
		case Hosea:
			i = 14;
			break;
		case Joel:
			i = 3;
			break;
		case Amos:
			i = 9;
			break;
		// Obadiah, and later Philemon, John2, John3 and Jude, return 1. That sends
		// Passage.extractFromString down its verse-only path for these books.
		case Obadiah:
			i = 1;
			break;
		case Micah:
			i = 7;
			break;
		case Nehum:
			i = 3;
			break;
		case Habakkuk:
			i = 3;
			break;
		case Zephaniah:
			i = 3;
			break;
		case Haggai:
			i = 2;
			break;
		case Zechariah:
			i = 14;
			break;
		case Matthew:
			i = 28;
			break;
		case Mark:
			i = 16;
			break;
		case Luke:
			i = 24;
			break;
		case John:
			i = 21;
			break;
		case Acts:
			i = 28;
			break;
		case Romans:
			i = 16;
			break;
		case Corinthians1:
			i = 16;
			break;
		case Corinthians2:
			i = 13;
			break;
		case Galatians:
			i = 6;
			break;
		case Ephesians:
			i = 6;
			break;
		case Thessalonians1:
			i = 5;
			break;
		case Thessalonians2:
			i = 3;
			break;
		case Timothy1:
			i = 6;
			break;
		case Titus:
			i = 3;
			break;
		case Philemon:
			i = 1;
			break;
		case Hebrews:
			i = 13;
			break;
		case James:
			i = 5;
			break;
		case Peter1:
			i = 5;
			break;
		case Peter2:
			i = 3;
			break;
		case John1:
			i = 5;
			break;
		case John2:
			i = 1;
			break;
		case John3:
			i = 1;
			break;
		case Jude:
			i = 1;
			break;
		case Revelation:
			i = 22;
			break;
		// ALL is the only constant without a case, so it gets 0 here. Any constant added to Books
		// also lands here until it is given a case.
		default:
			i = 0;
			break;
		}
		return i;
	}
}
