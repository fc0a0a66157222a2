/*
 * Result of a data request: a cursor, a success or fail flag and an error code, which start out as
 * no cursor, fail and none until the caller fills them in.
 */
package data_classes;

import android.database.Cursor;

import database_classes.DataService;

import java.io.Serializable;

public class DataMessage implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	public enum DataMessages { success, fail };

	// -------------------------------------------------------------------
	public Cursor cursor = null;
	public DataMessages result = DataMessages.fail;
	public DataService.ErrorCodes ErrorState = DataService.ErrorCodes.none;
}
