/*
 * Exports every row of the sermon table to an XML file. export binds to DataService and returns at
 * once. When the connection arrives, it queries the whole table, writes the file through
 * ExportHandler, closes the cursor and unbinds.
 */
package database_classes;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.database.MergeCursor;
import android.database.sqlite.SQLiteException;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import data_classes.DataRow;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;

public class WriteToXML{

	Context context;
	public WriteToXML(Context context) {
		this.context = context;
	}
	
	HandlerThread ht;
	
	class ExportHandler extends Handler {
		Cursor source;
		File target;

        WeakReference<WriteToXML> ref;
		
		ExportHandler(WriteToXML wtx, Looper looper, Cursor source, File target) {
			super(looper);
			this.source = source;
			this.target = target;

            this.ref = new WeakReference<>(wtx);
		}

		/**
		 * Runs the export, then quits the HandlerThread's looper whether or not writing failed; an
		 * IOException is only printed.
		 */
		@Override
		public void handleMessage(Message msg) {
			try {
				doExport(source, target);
			} catch (IOException e) {
				e.printStackTrace();
			}
            ref.get().ht.getLooper().quit();
        }		
		
		/**
		 * Writes the XML declaration, then one root element holding one entry per cursor row
		 * written by DataRow.ToXML, then the closing tag; a null cursor writes no file.
		 */
		void doExport(Cursor c, File target) throws IOException {
			if (c != null) {
				FileWriter fw = new FileWriter(target);
				BufferedWriter bw = new BufferedWriter(fw);
                bw.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");    bw.newLine();
				bw.write("<sevthref_archives>");    bw.newLine();
				// Rewinding before the loop makes moveToNext start at the first row however the
				// cursor was left.
				c.moveToPosition(-1);
				while (c.moveToNext()) {
					Log.i("XML", String.valueOf(c.getPosition()));
					DataRow dr = new DataRow();
					dr.populateFromCursor(c, c.getPosition());
					dr.ToXML(bw); 
				}
				bw.write("</sevthref_archives>");
				bw.flush();
				bw.close();
				fw.close();
				Log.i("XML", "Finished");
			}
		}		
	}
	
	DataService dataService;

	public void export(final File target) throws SQLiteException, IOException {
		Intent intent = new Intent(context, DataService.class);
		
		context.bindService(intent, new ServiceConnection() {

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if(service instanceof DataService.DataBinder) {
					dataService = ((DataService.DataBinder)service).getService();
				}
					
				ht = new HandlerThread("export handler");
				ht.start();

                MergeCursor cursor = null;
				
				// A failed query stops the thread and unbinds, leaving no file.
				try {
					cursor = dataService.Query("Select * from " + DAO.TABLE_NAME);
				} catch (DataService.DataServiceException e) {
					ht.quit();
					context.unbindService(this);
					return;
				}
				
				// handleMessage is called directly with no message, so the export runs
				// synchronously on the thread delivering onServiceConnected, and finishes before
				// the cursor is closed.
				new ExportHandler(WriteToXML.this, ht.getLooper(), cursor, target).handleMessage(null);
				cursor.close();

                context.unbindService(this);

			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				
			}
		}, Context.BIND_AUTO_CREATE);
	}
}
