/*
 * Holds a year number where any value of zero or below means every year: it prints as ALL,
 * compares equal to any other such value, and both setters clamp negatives to zero.
 */
package data_classes;

public class Year implements Comparable<Year> {
	public Year() {
		year = -1;
	}
	public Year(Integer year) {
		setFromValue(year);
	}

	public Year(String year) {
		setFromValue(year);
	}
	
	public Integer year;
	
	@Override
	public String toString() {
		return year <= 0 ? "ALL" : year.toString();
	}
	
	/**
	 * Parses decimal text; a non-numeric string throws NumberFormatException from Integer.valueOf,
	 * and "-5" is stored as 0.
	 */
	public Integer setFromValue(String value) {
		Integer tmp = Integer.valueOf(value);
		if(tmp == null)
			this.year = 0;
		else 
			this.year = tmp;
		if(year < 0) year = 0;
		return year;
	}
	
	public Integer setFromValue(Integer value) {
		if(value == null || value < 0) 
			this.year = 0;
		else
			this.year = value;
		
		return this.year;
	}

	@Override
	public int compareTo(Year another) {
		return year <= 0 && another.year <= 0 ? 0 : year - another.year;
	}
	@Override
	public boolean equals(Object o) {
		// Anything that is not a Year is unequal.
		return (o instanceof Year) && (year <= 0 && ((Year)o).year <= 0 || year.equals(((Year)o).year));
		
	}
}
