/*
 * One completion flag for each of the seven filters tracked by UpdateStatus.
 */
package filters;

import java.util.EnumSet;

public enum UpdateCompletionFlags {
	year, book, chapter, preacher, sortOrder, sortColumn, LordsDay;
	public static EnumSet<UpdateCompletionFlags> updateStatus = EnumSet.noneOf(UpdateCompletionFlags.class);
}
