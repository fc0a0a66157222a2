/*
 * Constants that identify each filter by a bit value and are combined and tested as masks.
 */
package filters;

public enum FilterTypes {
    none(127),
    bookFilter(1),
    chapterFilter(2),
    preacherFilter(4),
    sortColumn(8),
    sortOrder(16),
    yearFilter(32),
    mediaFilter(64),
    LordsDayFilter(128),
    all(0);

    public int value;

    FilterTypes(int value) {
        this.value = value;
    }

    /**
     * True when every bit of this constant is also set in type. Example: bookFilter.AND(none)
     * gives 1 & 127 == 1, which is true.
     */
    public boolean AND(FilterTypes type) {
        return (type.value & value) == value;
    }
}
