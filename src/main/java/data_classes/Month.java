/*
 * Lists the months of a sermon date, with getFromValue turning a stored month number back into a
 * constant.
 */
package data_classes;

/**
 * Ordinal 0 is "no month"; January to December hold ordinals 1 to 12.
 */
public enum Month
{
	/**
	 * Must stay first so that ordinal() equals the calendar number that Date prints and that
	 * DataRow writes to parcels.
	 */
	None,
	January,
	February,
	March,
	April,
	May,
	June,
	July,
	August,
	September,
	October,
	November,
	December;

	///////////////////////////////////////////////////////////////////
	public static Month getFromValue (int index) {
		// An out-of-range index falls back to None.
		return (index >=0 && index < Month.values().length) ? Month.values()[index] : Month.None;
	}
}
