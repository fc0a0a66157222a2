/*
 * Holds the cursor currently shown and notifies registered listeners when it is replaced.
 * setResults keeps the selection on the same record: it reads the Id at the shared filter's
 * current position in the old cursor, finds that Id in the new cursor and moves the filter to that
 * position, or to 0 when the Id is absent.
 */
package database_classes;

import android.database.Cursor;

import java.io.Serializable;
import java.util.ArrayList;

import main.App;

public class ResultSet implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public interface ResultSetListener {
		void OnResultsChanged();
	}
	
	ArrayList<ResultSetListener> listeners = new ArrayList<>();
	private Cursor results = null;

    public Cursor getResults() {
		return results;
	}
	
	/**
	 * Locked while the cursor is swapped and listeners run; it is public, so readers can hold it
	 * too.
	 */
	public Object resultLock = new Object();
	public synchronized void setResults(Cursor results) {
        int tmpIndex = 0;

        synchronized(resultLock) {
            // remember the id of the current row so the position can be restored
            int id = -1;
            if(this.results != null && App.filters != null) {
                this.results.moveToPosition(App.filters.getCurrentPosition());
                id = this.results.getInt(results.getColumnIndex(ColumnNames.Id.name()));
            }
            this.results = results;
            results.moveToPosition(-1);
            while (results.moveToNext()) {
                int id2 = results.getInt(results.getColumnIndex(ColumnNames.Id.name()));
                // Example: an old row with Id 57 found at new position 3 makes the current index
                // 3.
                if (id2 == id) {
                    tmpIndex = results.getPosition();
                    break;
                }
            }

            if(listeners != null) {
                for (ResultSetListener rsl : listeners) {
                    rsl.OnResultsChanged();
                }
            }

        }
        if(App.filters != null)
            App.filters.setCurrentIndex(tmpIndex);
	}
	/**
	 * Objects not implementing ResultSetListener are ignored; a listener added twice is notified
	 * twice.
	 */
	public void addResultSetListener(Object resultSetListener) {
		if(resultSetListener instanceof ResultSetListener)
			listeners.add((ResultSetListener)resultSetListener);
	}
	
	public void removeResultSetListener(Object resultSetListener) {
		listeners.remove(resultSetListener);
	}
}
