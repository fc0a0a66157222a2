/*
 * Keeps a sermon's year, month, day and morning flag, and formats them three ways, each ending in
 * AM or PM from amPm.
 */
package data_classes;

/**
 * The date of a sermon and whether it was preached in the morning.
 */
public class Date {
	public Year year;
	public Month month;
	public int day;
	public boolean am;

	/**
	 * An amFlag of 0 is PM; any other value is AM.
	 */
	public Date(Year year, Month month, int day, int amFlag) {
		this.year = year;
		this.month = month;
		this.day = day;
		this.am = amFlag != 0;
	}

	private String amPm() {
		return am ? "AM" : "PM";
	}

	/**
	 * For example "3/14/2010 AM".
	 */
	public String getDateShort() {
		// Month ordinals equal calendar numbers because None holds 0, so March prints as 3.
		return month.ordinal() + "/" + day + "/" + year + " " + amPm();
	}

	/**
	 * For example "Mar 14, 2010 AM".
	 */
	public String getDateAbreviated() {
		// Every Month constant name has at least three letters, so substring never runs past the
		// end; None gives "Non".
		return month.name().substring(0, 3) + " " + day + ", " + year + " " + amPm();
	}

	/**
	 * For example "March 14, 2010 AM".
	 */
	@Override
	public String toString() {
		return month.name() + " " + day + ", " + year + " " + amPm();
	}
}
