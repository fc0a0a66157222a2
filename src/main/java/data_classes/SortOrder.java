/*
 * Pairs each sort direction with a boolean, true for ascending, and maps such a boolean back to
 * its constant.
 */
package data_classes;

public enum SortOrder
{
	Ascending(true),
	Descending(false);

	public final boolean value;

	SortOrder (boolean value) {
		this.value = value;
	}

	///////////////////////////////////////////////////////////////////
	public static SortOrder getFromValue (boolean value) {
		return value ? Ascending : Descending;
	}
}
