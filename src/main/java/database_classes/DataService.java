/*
 * Bound service that owns the open sermon database and serves whole-table reads. Clients bind,
 * take the service from DataBinder, open a directory with OpenDatabase and then call Query, which
 * reopens lazily from dataPath when the database is closed. A media eject or removal broadcast
 * stops the service, and onDestroy unregisters that receiver and closes the helper.
 */
package database_classes;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;
import java.lang.ref.WeakReference;

public class DataService extends Service {
	private DAO daoFile;
    public SQLiteDatabase dataFile;
    /**
     * Directory of the database file; an empty value makes Query fail with SqLite whenever no
     * database is open.
     */
    public String dataPath = "";
    private SdCardListener sdListener;
    
    public ErrorCodes errorCode = ErrorCodes.none;
    
    public static class DataBinder extends Binder {
    	DataService service = null;
    	public DataBinder(DataService service) {
    		this.service = service;
    	}
    	
    	public DataService getService() {
    		return service;
    	}
    }
    
	@Override
	public void	onCreate() {
		sdListener = new SdCardListener(this);
       	IntentFilter intentFilter = new IntentFilter();
       	intentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
       	intentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
       	registerReceiver(sdListener, intentFilter);
	}

	@Override
	public void onDestroy() {
		if(sdListener != null)
			unregisterReceiver(sdListener);

        // Close failures are swallowed so destruction continues.
        try {
            if(daoFile != null)
                daoFile.close();
        }
        catch(SQLiteException sle) {

        }
        catch(java.lang.NullPointerException npe) {

        }
	}
	
	public static class SdCardListener extends BroadcastReceiver {
		
		/**
		 * Held weakly so the registered receiver does not keep the service object reachable.
		 */
		WeakReference<DataService> ref;
		
		SdCardListener(DataService ds) {
			ref = new WeakReference<>(ds);
		}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			ref.get().stopSelf();
		}
		
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return new DataBinder(this);
	}
	
	public class DataServiceException extends Exception {
		private static final long serialVersionUID = 1L;
		public final ErrorCodes errorCode;

        public DataServiceException(ErrorCodes errorCode) {
        	this.errorCode = errorCode;
		}
    }
	
	public enum ErrorCodes {none, SqLite, FileNotFound, SDNotMounted, IO, EmptyDatabase};
	/**
	 * sql is a base query that gets limit and offset appended, so it must not carry its own limit
	 * clause.
	 */
	public MergeCursor Query(String sql) throws DataServiceException {
		
		if(dataFile == null || !dataFile.isOpen()) {
			if(dataPath == null || dataPath.length() == 0)
				throw new DataServiceException(ErrorCodes.SqLite);
                else
                    OpenDatabase(dataPath);
        }
		
		// The row count comes from the whole table: 4500 rows give 4500/2000+1 = 3 pages at
		// offsets 0, 2000 and 4000, and an empty table still gets one page. The MergeCursor
		// presents all pages as one list.
		int n = (int)DatabaseUtils.queryNumEntries(dataFile, DAO.TABLE_NAME);

        // read the table in pages of 2000 rows
        Cursor[] cursors = new Cursor[n/2000+1];
        try{
            for(int i = 0; i < cursors.length; i++) {
                String pageSql = sql + " limit " + String.valueOf(2000) + " offset " + String.valueOf(i * 2000);
                cursors[i] = dataFile.rawQuery(pageSql, null);
            }
        }
        catch(SQLiteException sle){
            throw new DataServiceException(ErrorCodes.SqLite);
        }

        return new MergeCursor(cursors);
	}
	/**
	 * Stores dbPath first so later Query calls can retry it. getWritableDatabase runs DAO.onCreate
	 * or onUpgrade as needed; a table with no rows raises EmptyDatabase while dataFile stays open,
	 * and SQLite errors become SqLite.
	 */
	public void OpenDatabase(String dbPath) throws DataServiceException {
		dataPath = dbPath;
		try {
			daoFile = new DAO(getApplicationContext(), dbPath + File.separator + DAO.DATABASE_NAME, null, DAO.DATABASE_VERSION);
			dataFile = daoFile.getWritableDatabase();
            if(DatabaseUtils.queryNumEntries(dataFile, DAO.TABLE_NAME) == 0) {
                throw new DataServiceException(ErrorCodes.EmptyDatabase);
            }
		}
		catch(android.database.sqlite.SQLiteException e) {
			throw new DataServiceException(ErrorCodes.SqLite);
		}
	}

    /**
     * Closes the database before stopping the service.
     */
    public void StopService() {

        if(dataFile != null) {
            dataFile.close();
        }
        stopSelf();
    }

}
