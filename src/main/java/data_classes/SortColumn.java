/*
 * Names the columns the results can be sorted by; getFromValue maps an index to a constant by
 * position, so reordering the constants changes what an index selects.
 */
package data_classes;

public enum SortColumn
{
	Date,
	Text1,
	Text2,
	Text3,
	Preacher,
	Sermon,
	LordsDay,
	ArtCF;

	///////////////////////////////////////////////////////////////////
	public static SortColumn getFromValue (int index) {
		// An out-of-range index falls back to Date.
		return (index >=0 && index < SortColumn.values().length) ? SortColumn.values()[index] : SortColumn.Date;
	}
}
