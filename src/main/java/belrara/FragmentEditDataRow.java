/*
 * Edits one sermon row in a support Fragment, reading it from the shared results and writing it
 * back through a bound DataService. onCreate starts the binding and onDestroy ends it; dataService
 * stays null until the connection arrives. onCreateView wires the views, then onResume loads dr
 * from App.resultSet at App.filters' current position and fills the labels. Tapping the date,
 * sermon or preacher label opens a dialog whose confirm button updates the label and the row or
 * date field, and enables Accept. Confirming Accept pops the fragment and calls saveRow, which
 * updates the table and requeries.
 */
package belrara;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.WaltersEngineering.sermonorganizer.R;

import data_classes.DataRow;
import data_classes.Date;
import data_classes.Month;
import data_classes.Preacher;
import data_classes.Year;

import database_classes.ColumnNames;
import database_classes.DAO;
import database_classes.DataService;

import main.App;

public class FragmentEditDataRow extends Fragment {

	/**
	 * The date picked in the date dialog, kept apart from dr.date; it stays null until setDate
	 * runs and is copied into dr.date only when Accept is confirmed.
	 */
	Date date = null;
	/**
	 * The row under edit, created blank in onCreateView and loaded in onResume; the sermon and
	 * preacher dialogs write their edits into it.
	 */
	DataRow dr = null;
	TextView tvDate, sermon, preacher, confession, passage1,
			 passage2, passage3;
	/**
	 * Null until onServiceConnected runs, so code using it before binding completes must check for
	 * null, as the preacher dialog does.
	 */
	DataService dataService = null;
	ServiceConnection conn = null;
	/**
	 * Set to true by setChangesMade, together with enabling Accept.
	 */
	public boolean changesMade = false; 
	Button accept;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instanceof check leaves dataService null if the binder is not a
		// DataService.DataBinder.
		conn = new ServiceConnection() {
			// keep a reference to the DataService once bound
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				if (service instanceof DataService.DataBinder) {
					dataService = ((DataService.DataBinder) service).getService();
				}
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
			}
		};

		// create the connection
		Intent intent = new Intent(getActivity(), DataService.class);
		// Binding is asynchronous, and BIND_AUTO_CREATE starts the service if needed; onDestroy
		// releases this binding through the same conn.
		getActivity().bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the returned view to container
		// itself.
		View view = inflater.inflate(R.layout.fragment_edit_datarow, container,
				false);
		tvDate = (TextView) view.findViewById(R.id.textViewDate);
		sermon = (TextView) view.findViewById(R.id.textViewSermon);
		preacher = (TextView) view.findViewById(R.id.textViewPreacher);
		confession = (TextView) view.findViewById(R.id.textViewConfession);
		passage1 = (TextView) view.findViewById(R.id.textViewPassage1);
		passage2 = (TextView) view.findViewById(R.id.textViewPassage2);
		passage3 = (TextView) view.findViewById(R.id.textViewPassage3);
		accept = (Button) view.findViewById(R.id.buttonAccept);
		accept.setEnabled(false);
		Button cancel = (Button) view.findViewById(R.id.buttonCancel);
		
		// A blank row; its contents come from the result cursor in onResume, which runs after this
		// method.
		dr = new DataRow();
		

		tvDate.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final View view = ((LayoutInflater) getActivity().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE)).inflate(
						R.layout.dialog_select_date, null);
				final DatePicker dp = (DatePicker) view.findViewById(R.id.datePicker1);
				final RadioButton am = (RadioButton) view.findViewById(R.id.radioAm);
				final RadioButton pm = (RadioButton) view.findViewById(R.id.radioPm);
				
				// DatePicker months are 0-based while the Month ordinals used here are 1-based, so
				// ordinal 3 becomes picker month 2, which is March.
				dp.updateDate(dr.date.year.year, dr.date.month.ordinal() - 1, dr.date.day);
								
				// One of the two radio buttons is checked from dr.date.am, so the dialog opens
				// showing the row's AM/PM setting.
				if (dr.date.am){
					am.setChecked(true);
				} else {
					pm.setChecked(true);
				}
				
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				AlertDialog ad = builder.setView(view).create(); 
				ad.setButton(DialogInterface.BUTTON_NEUTRAL, "Ok", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						RadioGroup group  = (RadioGroup) view.findViewById(R.id.radioGroupAmPm);
						// AM is encoded as 1 and PM as 0, the same encoding saveRow writes to the
						// AM column.
						int amFlag = 1;
						if (pm.isChecked()){
							amFlag = 0;
						}
						// getMonth() + 1 turns the 0-based picker month back into the 1-based
						// numbering used when the picker was filled, so picker month 2 gives 3.
						Date newDate = new Date(new Year(dp.getYear()), Month.getFromValue(dp.getMonth() + 1), dp.getDayOfMonth(), amFlag);
						// The new date goes only to the date field and its label here; dr.date
						// takes it when Accept is confirmed.
						setDate(newDate);
						setChangesMade();
					}
				});
				ad.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				ad.show();
			}
		});

		sermon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						getActivity());
				// The EditText starts with the current title; Update copies its text to the label
				// and to dr.sermon.
				final EditText et = new EditText(getActivity());
				et.setText(dr.sermon);
				AlertDialog ad = builder.setView(et).setPositiveButton("Update", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						CharSequence value = et.getText();
						sermon.setText(value);
						dr.sermon = value.toString();
						setChangesMade();
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setTitle("Sermon Title").setMessage("Edit Sermon Title").create();
				ad.show();
			}
		});		
		
		preacher.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder;
				//get data from database
				Cursor c = null; 
				if (dataService != null) {
					String sql = "SELECT DISTINCT " + ColumnNames.PreacherFullName.name() + ", " + ColumnNames.PreacherLastName.name() + " FROM sermontable ORDER BY " +ColumnNames.PreacherLastName.name() + " ASC";
					try {
						c = dataService.Query(sql);
					} catch (DataService.DataServiceException e) {
					}
				}
				final ArrayAdapter<String> aa = new ArrayAdapter<String>(getActivity(), R.layout.array_adapter_textview, R.id.textView1);
				if (c != null) {
	
					//make sure cursor resets if this is not the first time movetonext is called. 
					c.moveToPosition(-1);
					//Build array based on names from list
					while(c.moveToNext()){
							String str = c.getString(0);
							if (str != null && str.length() > 0){
								aa.add(c.getString(0));
							}
					} 
				}
				
				final View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_preacher_layout, null);
				// The choices come from this PreacherListSpinner in the dialog layout, which has
				// its own preacher query.
				PreacherListSpinner pls = (PreacherListSpinner) view.findViewById(R.id.preacherListSpinner1);
				pls.setClickable(true);
				pls.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						Log.i("abc", "Spinner Item Selected:" + String.valueOf(position));		
						
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
						// nothing to do;
						
					}
				});
				
				
				//Show Dialog 
				builder = new AlertDialog.Builder(getActivity());
				builder.setView(view);
				builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Preacher preacher = (Preacher) pls.getSelectedItem();
						// Before the list has loaded nothing is selected, and the row keeps its
						// preacher.
						if (preacher != null) {
							Log.i("abc", "positive button: " + preacher.fullName);
							setPreacher(preacher);
						}
					}
				}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setNeutralButton("Add", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// A second dialog takes a typed name; its Cancel just closes it and leaves
						// the row's preacher as it was.
						final EditText et = new EditText(getActivity());
						new AlertDialog.Builder(getActivity()).setView(et).setPositiveButton("Update", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// The last word of the name is the last name.
								String name = et.getText().toString().trim();
								// For a name whose last space is at index 4, the last name starts
								// at index 5. With no space, lastIndexOf gives -1, so the whole
								// name is also the last name, and an empty entry gives empty
								// strings.
								setPreacher(new Preacher(name, name.substring(name.lastIndexOf(' ') + 1)));
							}
						}).setNegativeButton("Cancel", null).setTitle("Add Preacher").setMessage("Name of the new preacher").create().show();
					}
				}).setTitle("Select Preacher").setMessage("Select from list or add new").create();
				
				builder.show();

			}
		});

		accept.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				AlertDialog acceptDialog = builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						FragmentManager fm = getActivity().getSupportFragmentManager();
						// popBackStack only queues the removal of this fragment, so dr and
						// dataService are still usable by the save that follows.
						fm.popBackStack(); 
						// A null date means setDate never ran, so the loaded dr.date is kept.
						if (getDate() != null)
							dr.date = getDate();
						saveRow(dr);
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// No leaves the editor without saving the edits.
						FragmentManager fm = getActivity().getSupportFragmentManager();
						fm.popBackStack();				
					}
				}).setTitle("Accept Changes Title").setMessage("Accept Changes?").create();
				acceptDialog.show();							
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				AlertDialog cancelDialog = builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

						FragmentManager fm = getActivity().getSupportFragmentManager();
						// Yes leaves the editor without calling saveRow.
						fm.popBackStack(); 
					}
				}).setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The editor stays open with its changes.
					}
				}).setTitle("Discard Changes Title").setMessage("Discard Changes?").create();
				cancelDialog.show();	
			}
		});
		// return edit view
		return view;
	}

	/**
	 * A change made in a dialog can now be accepted.
	 */
	void setChangesMade() {
		changesMade = true;
		accept.setEnabled(true);
	}

	/**
	 * Shows the new preacher's full name, stores the preacher in dr and enables Accept; both
	 * picking and adding a preacher go through here.
	 */
	void setPreacher(Preacher newPreacher) {
		preacher.setText(newPreacher.fullName);
		dr.preacher = newPreacher;
		setChangesMade();
	}

	/**
	 * Writes the row's date, AM/PM, title and preacher to its Id, then queries again with the
	 * current filters so the pages show the change.
	 */
	void saveRow(DataRow row) {
		ContentValues cv = new ContentValues();
		cv.put(ColumnNames.Year.name(), row.date.year.year);
		// The Month column takes the ordinal as is, the same 1-based value the date dialog
		// converts from.
		cv.put(ColumnNames.Month.name(), row.date.month.ordinal());
		cv.put(ColumnNames.Day.name(), row.date.day);
		cv.put(ColumnNames.AM.name(), row.date.am ? 1 : 0);
		cv.put(ColumnNames.Sermon.name(), row.sermon);
		cv.put(ColumnNames.PreacherFullName.name(), row.preacher.fullName);
		cv.put(ColumnNames.PreacherLastName.name(), row.preacher.lastName);
		// The ? placeholder is bound to the row's Id as a string, so only the row with that Id is
		// updated.
		dataService.dataFile.update(DAO.TABLE_NAME, cv, ColumnNames.Id.name() + " = ?", new String[] {String.valueOf(row.id)});
		try {
			// Re-runs the active filters' query so that App.resultSet reflects the edit; if the
			// query throws DataServiceException, the old results stay in place.
			App.resultSet.setResults(dataService.Query(App.filters.buildSQL()));
		} catch (DataService.DataServiceException e) {
		}
	}

	public Date getDate() {
		return date;
	}

	public void setDate(Date newDate) {
		// tvDate is null before onCreateView has run, and in that case only the field is set.
		if (tvDate != null) {
			tvDate.setText(newDate.toString());
		}
		date = newDate; 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (conn != null) {
			// conn is set in onCreate, so this releases the binding made there.
			getActivity().unbindService(conn);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Holding resultLock keeps any code that synchronizes on the same lock from changing the
		// shared results while this row is read.
		synchronized(App.resultSet.resultLock){
			// Runs on each resume, so the row is reloaded from the cursor at the current filter
			// position every time the fragment comes back.
			dr.populateFromCursor(App.resultSet.getResults(), App.filters.getCurrentPosition());
		}
		tvDate.setText(dr.date.getDateAbreviated());
		sermon.setText(dr.sermon);
		preacher.setText(dr.preacher.fullName);
		// A Belgic Confession article takes precedence over a Lord's Day; when neither is
		// non-empty, the line is blanked.
		if(dr.BelgicConfession != null && dr.BelgicConfession.length() > 0){
			confession.setText("Art of CF: " + dr.BelgicConfession);
		} else if (dr.LordsDay != null && dr.LordsDay.length() > 0){
			confession.setText("LD: " + dr.LordsDay);
		} else {
			confession.setText("");
		}
		// Each missing passage is shown as empty text.
		if (dr.passage1 != null){
			passage1.setText(dr.passage1.toString());
		} else {
			passage1.setText("");
		}
		if(dr.passage2 != null){
			passage2.setText(dr.passage2.toString());
		}  else {
			passage2.setText("");
		}
		if(dr.passage3 != null){
			passage3.setText(dr.passage3.toString());
		}  else {
			passage3.setText("");
		}
	}
}
