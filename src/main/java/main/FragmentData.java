/*
 * Shows one row of the shared result set as a table, hiding each row whose value is empty.
 * onCreateView reads the row index from the arguments and sends touches to a gesture detector.
 * onViewCreated caches the child views. onResume fills a DataRow from the cursor at that index
 * while holding the result lock, checks whether the row's file exists under the SD card root, and
 * then calls populateViews. A double tap shows an alert if the file is missing; otherwise it
 * passes the row to the host activity when that activity implements OnDoubleTapListener.
 */
package main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.WaltersEngineering.sermonorganizer.R;

import data_classes.DataRow;

import java.io.File;

public class FragmentData extends Fragment {
   
	/**
	 * Implemented by the host activity to receive the displayed row. It is called only on a double
	 * tap when the row's file exists.
	 */
	public interface OnDoubleTapListener {
		void OnDoubleTap(DataRow row);
	};
	
	private TextView tvDate;
	private TextView tvPreacher;
	private TextView tvSermon;
	private TextView tvPassage1;
	private TextView tvPassage2;
	private TextView tvPassage3;
	private TextView tvConfessionLabel;
	private TextView tvConfession;
	private View tableRowMissing;
	private TableRow tableRowDate;
	private TableRow tableRowPreacher;
	private TableRow tableRowSermon;
	private TableRow tableRowPassage1;
	private TableRow tableRowPassage2;
	private TableRow tableRowPassage3;
	private TableRow tableRowConfession;
	/**
	 * Set in onResume only when results exist, and read by populateViews and onDoubleTap.
	 */
	private boolean fileExists = false;
	/**
	 * Position of the row in the result cursor. It is set in onCreateView and read in onResume.
	 */
	int index;
	DataRow dataRow = null;
	
	/**
	 * Constructor: this constructor initializes the fragment to have an options menu.
	 */
	public FragmentData() {
		setHasOptionsMenu(true);
	}

	/**
	 * when configuration changes occur (such as screen rotation) this method will be called
	 * to recreate the views in the fragment. 
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		Bundle data = getArguments();
		// If the arguments have no "index" key, the filters' current position is used instead. For
		// example, with no key and a current position of 3, index becomes 3.
		index = data.getInt("index",App.filters.getCurrentPosition());
		View view = inflater.inflate(R.layout.fragment_data, container, false);
		view.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				 // Each touch goes to gestureDetector, whose onDoubleTap below reacts to double
				 // taps.
				 return gestureDetector.onTouchEvent(event);
			}
		});
		return view;
	}

	
	
	/**
	 * This method populates the fragments views when the fragment is resumed.
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Cleared first so that a row from an earlier resume is not shown once the results are
		// gone. In that case populateViews shows "No Matching Data".
		dataRow = null;
		if(App.resultSet.getResults()!=null) {
			// Holding the lock keeps the cursor from being swapped while the row is copied from
			// it.
			synchronized (App.resultSet.resultLock) {
				dataRow = new DataRow();
				dataRow.populateFromCursor(App.resultSet.getResults(),index);
			}
			// Backslashes in the stored path become forward slashes, so a stored "dir\file" is
			// looked up as "<sdcard>/dir/file".
			String filePath = (App.sdCard.getAbsolutePath() + File.separator + dataRow.filePath).replace("\\", "/");
			File f = new File(filePath);
			fileExists = f.exists();
		}
		populateViews(dataRow);
	}

	/**
	 * This method locks the resultSet for reading purposes (so the data cannot be changed when the views are populated)
	 * and, while holding the lock, populates the fragments views with the appropriate extract data element.
	 * @param dataRow the row whose values are shown
	 */
	void populateViews(DataRow dataRow) {
		// This takes the same lock onResume used; Java monitors are reentrant, so nesting the two
		// calls cannot deadlock.
		synchronized (App.resultSet.resultLock) {
			if(App.resultSet.getResults()!=null && dataRow!=null) {
				// tableRowMissing is the only row view checked for null here; the other views are
				// assumed to be cached already.
				if(tableRowMissing!=null) {
					if(!fileExists) tableRowMissing.setVisibility(View.VISIBLE);
					else tableRowMissing.setVisibility(View.GONE);
				}
				if(dataRow.date != null) {
					tvDate.setText(dataRow.date.getDateShort());
					tableRowDate.setVisibility(View.VISIBLE);
				} else tableRowDate.setVisibility(View.GONE);
				if(dataRow.preacher != null && dataRow.preacher.toString().length() > 0) {
					tvPreacher.setText(dataRow.preacher.toString());
					tableRowPreacher.setVisibility(View.VISIBLE);
				} else tableRowPreacher.setVisibility(View.GONE);
				if(dataRow.sermon != null && dataRow.sermon.length() > 0) {
					tvSermon.setText(dataRow.sermon);
					tableRowSermon.setVisibility(View.VISIBLE);
				} else tableRowSermon.setVisibility(View.GONE);
				if(dataRow.passage1 == null) tableRowPassage1.setVisibility(View.GONE);
				else {
					tableRowPassage1.setVisibility(View.VISIBLE);
					tvPassage1.setText(dataRow.passage1.toString());
				}
				if(dataRow.passage2 == null) tableRowPassage2.setVisibility(View.GONE);
				else {
					tableRowPassage2.setVisibility(View.VISIBLE);
					tvPassage2.setText(dataRow.passage2.toString());
				}
				if(dataRow.passage3 == null) tableRowPassage3.setVisibility(View.GONE);
				else {
					tableRowPassage3.setVisibility(View.VISIBLE);
					tvPassage3.setText(dataRow.passage3.toString());
				}
				// The label is reset on every call because an earlier row may have switched it to
				// "Art CF:". A Lord's Day value takes precedence, and the Belgic Confession is
				// shown only when it is empty.
				tvConfessionLabel.setText("LD:");
				if(dataRow.LordsDay!=null && dataRow.LordsDay.length()>0) {
					tableRowConfession.setVisibility(View.VISIBLE);
					tvConfession.setText(dataRow.LordsDay);
				} else if(dataRow.BelgicConfession!=null && dataRow.BelgicConfession.length()>0) {
					tableRowConfession.setVisibility(View.VISIBLE);
					tvConfessionLabel.setText("Art CF:");
					tvConfession.setText(dataRow.BelgicConfession);
				} else tableRowConfession.setVisibility(View.GONE);
			} else if(tvDate!=null) {
				// Only the date text changes in this case, so the other rows keep the visibility
				// set by the last populated row. tvDate is null until onViewCreated runs.
				tvDate.setText("No Matching Data");
			}
		}
	}

	/**
	 * This method caches references to all child views once the (parent) view has been inflated.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		tvDate = (TextView)view.findViewById(R.id.textview_date);
		tvPreacher = (TextView) view.findViewById(R.id.textview_preacher);
		tvSermon = (TextView)view.findViewById(R.id.textview_sermon);
		tvPassage1 = (TextView)view.findViewById(R.id.textview_passage1);
		tvPassage2 = (TextView)view.findViewById(R.id.textview_passage2);
		tvPassage3 = (TextView)view.findViewById(R.id.textview_passage3);
		tableRowMissing = view.findViewById(R.id.tableRowFileMissing);
		tvConfession = (TextView)view.findViewById(R.id.textViewConfession);
		tvConfessionLabel = (TextView)view.findViewById(R.id.textViewConfessionLabel);
		tableRowDate = (TableRow)view.findViewById(R.id.tableRowDate);
		tableRowPreacher = (TableRow)view.findViewById(R.id.tableRowPreacher);
		tableRowSermon = (TableRow)view.findViewById(R.id.tableRowSermon);
		tableRowPassage1 = (TableRow)view.findViewById(R.id.tableRowPassage1);
		tableRowPassage2 = (TableRow)view.findViewById(R.id.tableRowPassage2);
		tableRowPassage3 = (TableRow)view.findViewById(R.id.tableRowPassage3);
		tableRowConfession = (TableRow)view.findViewById(R.id.tableRowConfession);
	}
	
	
	/**
	 * Gesture detector used to detect a double tap.
	 */
	GestureDetector gestureDetector = new GestureDetector(getActivity(), new GestureDetector.SimpleOnGestureListener() {
		
	    @Override
	    public boolean onDoubleTap(MotionEvent e) {
	        
            /*
	         * User double tapped an extract: report a missing file, or pass the row to the hosting Activity.
	         */
	        if(fileExists==false) {
	        	// The dialog cannot be cancelled, so it closes only through "Ok", whose null
	        	// listener just dismisses it.
	        	AlertDialog ad = new AlertDialog.Builder(getActivity()).setTitle("Playback Error")
	        			.setMessage("File not found on SD card. Was file deleted?")
	        			.setPositiveButton("Ok", null).setCancelable(false)
	        			.setIcon(android.R.drawable.ic_dialog_alert).create();
	        	ad.show();
	        } else {
	        	Activity activity = getActivity();
	        	// If the activity does not implement the interface, a double tap on an existing
	        	// file does nothing.
	        	if(activity instanceof OnDoubleTapListener) {
	        		((OnDoubleTapListener)activity).OnDoubleTap(dataRow);
	        		}
	        }
	        
	        
	        // Returning true marks the double tap as handled.
	        return true;
	    }
	});
}
