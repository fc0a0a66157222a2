/*
 * Chapter number in which 0 stands for all chapters, shown as "ALL", with null or negative input
 * stored as 0, ordered by numeric difference and equal when the stored numbers match.
 */
package data_classes;

public class Chapter implements Comparable<Chapter>
{
	public Integer chapter;
	
	///////////////////////////////////////////////////////////////////
	public Chapter () {
		this.chapter = 0;
	}
	
	///////////////////////////////////////////////////////////////////
	public Chapter (Integer iChapter) {
		this.setFromValue (iChapter);
	}
	
	///////////////////////////////////////////////////////////////////
	public String toString ()
	{
		if (this.chapter <= 0) {
			return "ALL";
		}
		return this.chapter.toString();
	}
	
	///////////////////////////////////////////////////////////////////
	public Integer setFromValue (Integer iChapter)
	{
		if (iChapter == null || iChapter < 0) {
			this.chapter = 0;
		}
		else {
			this.chapter = iChapter;
		}
		return this.chapter;
	}
	
	///////////////////////////////////////////////////////////////////
	@Override
	public int compareTo (Chapter chapter2)
	{
		// Subtraction gives the sign of the order; for example, chapter 3 against chapter 5 gives
		// -2.
		return this.chapter - chapter2.chapter;
	}
	
	///////////////////////////////////////////////////////////////////
	public int compareTo (Integer i)
	{
		return this.chapter - i;
	}
	
	///////////////////////////////////////////////////////////////////
	@Override
	public boolean equals (Object obj)
	{
		if (obj instanceof Chapter)
		{
			Chapter tmp = (Chapter)obj;
			// Uses equals rather than == because the field is a boxed Integer, and == would
			// compare references; two null chapters count as equal.
			if (this.chapter == null ? tmp.chapter == null : this.chapter.equals (tmp.chapter)) {
				return true;
			}
		}
		return false;
	}
}
