package main;

import android.os.Parcel;
import android.os.Parcelable;

import data_classes.DataRow;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

/**
 * A stack of files for one DataRow. Only the DataRow is parcelled; the list is rebuilt from disk
 * when unparcelled.
 */
public class PlayList extends Stack<File> implements Parcelable
	{
	private static final long serialVersionUID = 1L;
	
	public static Parcelable.Creator<PlayList> CREATOR = new Creator<PlayList>()
		{
		public PlayList createFromParcel(Parcel source)
			{
			// Re-reads the files, so the contents reflect the disk at unparcel time.
			DataRow dr = source.readParcelable(DataRow.class.getClassLoader());
			return new PlayList(dr);
			} //End method//

		public PlayList[] newArray(int size)
			{
			return null;
			} //End method//
		};
	
	public DataRow dataRow;
	
	public PlayList(DataRow dataRow)
		{
		this.dataRow = dataRow;
		populateList();
		} //End method//
	
	private void populateList()
		{
		// The path is relative to App.sdCard, and backslashes become forward slashes so
		// Windows-style paths resolve.
		String filepath = (App.sdCard.getAbsolutePath() + File.separator + dataRow.filePath).replace("\\", "/");		
		// A path ending in "m3u" (case-sensitive) is read as a playlist; anything else becomes a
		// one-file list.
		if(filepath.endsWith("m3u"))
			{					
			//Build a queue for the playlist and get the file path to use to prepend to the file names.
			File tmppath = new File(filepath);
			// Removing the file name leaves the playlist's folder, with its trailing separator,
			// which is prepended to each entry.
			String path = filepath.replace(tmppath.getName(), "");
						
			FileReader fr; 
			try
				{
				fr = new FileReader(filepath);
				} //End try//
			catch(FileNotFoundException e)
				{
				// A missing playlist file leaves the list empty.
				return;
				} //End catch//
			BufferedReader br = new BufferedReader(fr);
			
			LinkedList<File> tmp = new LinkedList<File>();
			String filename;
			// Entries are pushed only after the whole file is read, so a read error leaves the
			// list empty.
			try
				{
				while((filename = br.readLine()) != null)
					{
					// Lines containing '#' or lacking ".mp3" are skipped.
					if(!filename.contains("#") && filename.contains(".mp3"))
						{				
						String filePath = (path+filename).replace("\\", "/");
						File f = new File(filePath);
						// addFirst reverses the order and the pushes reverse it back. For lines A,
						// B, C, A ends on top, so pop returns the first entry first.
						tmp.addFirst(f);
						} //End if//
					} //End while//
				br.close();
				fr.close();
				
				Iterator<File> itr = tmp.iterator();
				while(itr.hasNext())
					push(itr.next());
				} //End try//
			catch(IOException e)
				{
				} //End catch//
			} //End if//
		else
			{
			File f = new File(filepath);
			push(f);
			} //End else//
		} //End method//
	
	/**
	 * Equal when sizes match and absolute paths match in order. This overloads equals(Object)
	 * rather than overriding it.
	 */
	public boolean equals(PlayList list)
		{
		if(list == null)
			return false;
		
		if(list.size() != this.size())
			return false;
		
		for(int i = 0, n = this.size(); i < n; i++)
			{
			if(!list.get(i).getAbsolutePath().equals(this.get(i).getAbsolutePath()))
				return false;
			} //End for i//
		return true;
		} //End method//
	
	@Override
	public int describeContents()
		{		
		return 0;
		} //End method//

	@Override
	public void writeToParcel(Parcel dest, int flags)
		{
		// Only dataRow is written; this must match createFromParcel.
		dest.writeParcelable(dataRow, 0);
		} //End method//
	} //End class//
