/*
 * Confession choices with display names, where getFromValue maps an ordinal back to a constant and
 * gives All for any index out of range, e.g. 2 gives BelgicConfession while 3 or -1 gives All.
 */
package data_classes;

// Confessions is of type enum NOT Enum
public enum Confessions
{
	All,
	LordsDay,
	BelgicConfession;
	
	///////////////////////////////////////////////////////////////////
	public String toString ()
	{
		String conf;
		switch (this)
		{
		case LordsDay:
			conf = "Lord's Day";
			break;
			
		case BelgicConfession:
			conf = "Articles of Christian Faith";
			break;

		// All takes this branch and is shown as "ALL".
		default:
			conf = "ALL";
			break;
		}
		return conf;
	}

	///////////////////////////////////////////////////////////////////
	public static Confessions getFromValue (int index) {
		return (index >=0 && index < Confessions.values().length) ? Confessions.values()[index] : Confessions.All;
	}
}
