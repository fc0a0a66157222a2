/*
 * Pairs a preacher's full and last name, neither ever null, with the ordering, equality and
 * display used where preachers are listed and stored in rows.
 */
package data_classes;

/**
 * A preacher's full and last name. The empty preacher stands for "no preacher filter" and prints
 * as "ALL".
 */
public class Preacher implements Comparable<Preacher> {
	public String fullName;
	public String lastName;

	public Preacher() {
		this("", "");
	}

	/**
	 * Null names are stored as empty, so the names can always be written with writeUTF.
	 */
	public Preacher(String fullName, String lastName) {
		this.fullName = fullName == null ? "" : fullName;
		this.lastName = lastName == null ? "" : lastName;
	}

	@Override
	public String toString() {
		return fullName.length() == 0 ? "ALL" : fullName;
	}

	/**
	 * Orders by last name ignoring case, then by full name, so the empty preacher comes first.
	 */
	@Override
	public int compareTo(Preacher another) {
		// Only last names ignore case; full names then break ties case-sensitively. For example,
		// "Smith" and "smith" tie, and "John Smith" then sorts before "john smith".
		int rc = lastName.compareToIgnoreCase(another.lastName);
		return rc != 0 ? rc : fullName.compareTo(another.fullName);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Preacher) && fullName.equals(((Preacher) o).fullName)
				&& lastName.equals(((Preacher) o).lastName);
	}

	@Override
	public int hashCode() {
		// Hashes only the full name, which equal preachers always share, so hashing agrees with
		// equals.
		return fullName.hashCode();
	}
}
