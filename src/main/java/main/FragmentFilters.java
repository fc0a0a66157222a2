package main;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.MergeCursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import jaldelia.Books;

import com.WaltersEngineering.sermonorganizer.R;

import data_classes.DataMessage;

import database_classes.DataService;
import database_classes.ResultSet;

import filters.BaseFilter;
import filters.BookFilter;
import filters.ChapterFilter;
import filters.FilterTypes;
import filters.Filters;
import filters.LordsDayFilter;
import filters.PreacherFilter;
import filters.SortColumnFilter;
import filters.SortOrderFilter;
import filters.UpdateStatus;
import filters.YearFilter;

import jalvelix.ActivityHelp;

import java.lang.ref.WeakReference;

/**
 * Hosts the filter spinners. Every filter change disables them, and they are enabled again only in
 * OnUpdateCompletion.
 */
public class FragmentFilters extends Fragment implements Filters.OnFilterChangedListener, UpdateStatus.UpdateListener {

	/**
	 * Constructor: this constructor initializes the fragment to have an options menu.
	 */
	public FragmentFilters() {
		setHasOptionsMenu(true);
	}

	int menuHelpId = 0;
	/**
	 * fragmentEnabled and isEnabled are always set together. isEnabled is what gets saved, and
	 * fragmentEnabled decides whether OnUpdateCompletion re-enables the views.
	 */
	private boolean fragmentEnabled = true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_filters, container, false);
		return view;
	}

	/**
	 * Once the view is created, get references to all child views contained in this view,
	 * initialize those views and restore the saved enabled state.
	 */
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		yf = (YearFilter) view.findViewById(R.id.spinnerYear);
		bf = (BookFilter) view.findViewById(R.id.spinnerBook);
		cf = (ChapterFilter) view.findViewById(R.id.spinnerChapter);
		pf = (PreacherFilter) view.findViewById(R.id.spinnerPreacher);
		sof = (SortOrderFilter) view.findViewById(R.id.spinnerSortOrder);
		scf = (SortColumnFilter) view.findViewById(R.id.spinnerColumnIndex);
		ldf = (LordsDayFilter) view.findViewById(R.id.spinnerLordsDay);  
		initializeViews();
		// On first creation the views stay disabled until an update completes. On recreation,
		// restoring true also re-runs the query through OnUpdateCompletion.
		if(savedInstanceState!=null) {
			isEnabled = savedInstanceState.getBoolean("isEnabled");
			setFragmentEnabled(isEnabled);
		}
	}

	/**
	 * This method finalizes the configuration of the view by injecting onClick listeners into the
	 * "Reset" and "Update" buttons. "Reset" resets the filters; "Update" pops the back stack.
	 */
	private void initializeViews() {
		View view = getView();
		// disable all filter views, they will be enabled once the filter list has been loaded
		yf.setEnabled(false);
		bf.setEnabled(false);
		cf.setEnabled(false);
		pf.setEnabled(false);
		sof.setEnabled(false);
		scf.setEnabled(false);
		ldf.setEnabled(false);
		// register each filter view so that they can be updated when filters are reset
		App.filters.addOnFilterChangedListener(yf);
		App.filters.addOnFilterChangedListener(bf);
		App.filters.addOnFilterChangedListener(cf);
		App.filters.addOnFilterChangedListener(pf);
		App.filters.addOnFilterChangedListener(sof);
		App.filters.addOnFilterChangedListener(scf);
		App.filters.addOnFilterChangedListener(ldf);
		
		reset = (Button) view.findViewById(R.id.buttonReset);
		if(reset!=null) {
			reset.setEnabled(false);
			reset.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					App.filters.resetFilters();
				}
			});
		}
		update = (Button) view.findViewById(R.id.buttonUpdate);
		if(update!=null) {
			update.setEnabled(false);
			update.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// pop the back stack when the activity has the single-pane main frame
					ActivityMain am = (ActivityMain)getActivity();
					if(am.main!=null) {
						FragmentManager fm = am.getSupportFragmentManager();
						fm.popBackStackImmediate();
					}
				}
			});
		}
		view.setEnabled(false);
	}

	/**
	 * Ensure resources and listeners are released / unregistered when the fragment is paused.
	 */
	@Override
	public void onPause() {
		// onResume starts a new thread each time, so the one from the last resume is quit here.
		if(handlerThread!= null) {
			handlerThread.quit();
			handlerThread=null;
		}
		if(filterHandler!=null){ 
			// filterHandler is static, so the fragment reference and the handler are both dropped
			// here.
			filterHandler.setReference(null);
			filterHandler = null;
		}
		App.filters.removeOnFilterChangedListener(yf);
		App.filters.removeOnFilterChangedListener(bf);
		App.filters.removeOnFilterChangedListener(cf);
		App.filters.removeOnFilterChangedListener(pf);
		App.filters.removeOnFilterChangedListener(sof);
		App.filters.removeOnFilterChangedListener(scf);
		App.filters.removeOnFilterChangedListener(ldf);
		// This undoes the registrations made in initializeViews and in onResume; onResume makes
		// them again.
		App.filters.removeOnFilterChangedListener(this);
		// The listener is detached so that a completion reported after pausing does not call into
		// this fragment.
		if(updateStatus!=null) updateStatus.setListener(null);
		super.onPause();
	}
	
	/**
	 * Create a new update status listened to by this fragment, start the handler thread
	 * and register for filter changes.
	 */
	@Override
	public void onResume() {
		// updateStatus is public and static, and each resume replaces it with a new instance that
		// reports to this fragment.
		updateStatus = new UpdateStatus();
		updateStatus.setListener(this);
		handlerThread = new HandlerThread("Filter Handler Thread");
		handlerThread.start();
		// The filter views that onPause unregistered are registered again, each once.
		for (BaseFilter filter : new BaseFilter[] {yf, bf, cf, pf, sof, scf, ldf}) {
			App.filters.removeOnFilterChangedListener(filter);
			App.filters.addOnFilterChangedListener(filter);
		}
		App.filters.addOnFilterChangedListener(this);
		super.onResume();
	}
	
	
	@Override
	public void OnFilterChanged(FilterTypes filterType) {
		// All controls stay disabled until OnUpdateCompletion, so filters cannot change again
		// while a query is pending.
		yf.setEnabled(false);
		bf.setEnabled(false);
		cf.setEnabled(false);
		pf.setEnabled(false);
		sof.setEnabled(false);
		scf.setEnabled(false);
		ldf.setEnabled(false);
		if(update!=null) update.setEnabled(false);
		if(reset!=null) reset.setEnabled(false);
	}

	@Override
	public void OnIndexChanged(int index) {
		// not used by this class as it does not respond to Data Set Index changes
		
	}

	private static FilterHandler filterHandler = null;
	HandlerThread handlerThread = null;
	public static UpdateStatus updateStatus;

	YearFilter yf = null;
	BookFilter bf = null;
	ChapterFilter cf = null;
	PreacherFilter pf = null;
	SortOrderFilter sof = null;
	SortColumnFilter scf = null;
	LordsDayFilter ldf = null;
	boolean isEnabled = true;
	Button reset = null;
	Button update = null;
	
	
	/**
	 * This method is a callback injected into the updateStatus object. It re-runs the query for the
	 * current filters and, if the fragment is enabled, restores the filters to a usable state. 
	 */
	@Override
	public void OnUpdateCompletion() {
		// A detached fragment has no activity, and in that case nothing is queried or enabled.
		final Activity activity = getActivity();
		if(activity!=null) {
			final Intent intent = new Intent(activity,DataService.class);
			getActivity().bindService(intent,new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName name, IBinder service) {
					if(service instanceof DataService.DataBinder) {
						final DataService ds = ((DataService.DataBinder) service).getService();
						new AsyncTask<Void, Void, MergeCursor>() {
							@Override
							protected MergeCursor doInBackground(Void... params) {
								MergeCursor mc = null;
								try {
									mc = ds.Query(App.filters.buildSQL());
									// Rewinds to before the first row, so the first moveToNext
									// lands on row 0.
									mc.moveToPosition(-1);
								} catch (DataService.DataServiceException e) {}
								return mc;
							}

							@Override
							protected void onPostExecute(MergeCursor result) {
								// onPostExecute runs on the main thread, so the results are
								// replaced on the UI thread. A failed query keeps the results.
								if(result!=null) App.resultSet.setResults(result);								
							}
						}.execute();
					}
					// The service is unbound as soon as the task is started. The task keeps its
					// own reference to ds.
					activity.unbindService(this);
				}

				@Override
				public void onServiceDisconnected(ComponentName name) {}
			}, Context.BIND_AUTO_CREATE);
			// The views are enabled right away, without waiting for the background query to
			// finish.
			if(fragmentEnabled) {
				yf.setEnabled(true);
				bf.setEnabled(true);
				// The chapter filter is enabled only when a specific book is chosen rather than
				// Books.ALL.
				if(!App.filters.getBookFilter().equals(Books.ALL)) cf.setEnabled(true);
				pf.setEnabled(true);
				sof.setEnabled(true);
				scf.setEnabled(true);
				if(update!=null) update.setEnabled(true);
				if(reset!=null) reset.setEnabled(true);
				ldf.setEnabled(true);
				// Restored views come here before onResume has made an updateStatus.
				if(updateStatus!=null) updateStatus.clear();
			}
		}
	}
	
	/**
	 * Enable or disable the fragment's filter views.
	 * @param enable true to enable the views
	 */
	public void setFragmentEnabled(boolean enable) {
		fragmentEnabled = enable;
		isEnabled = enable;
		// Enabling goes through OnUpdateCompletion, which also re-runs the query. Disabling only
		// turns the views off.
		if(enable==true) OnUpdateCompletion();
		else {
			yf.setEnabled(enable);
			bf.setEnabled(enable);
			cf.setEnabled(enable);
			pf.setEnabled(enable);
			sof.setEnabled(enable);
			scf.setEnabled(enable);
			if(update!=null) update.setEnabled(enable);
			if(reset!=null) reset.setEnabled(enable);
			ldf.setEnabled(enable);
		}
	}

	/**
	 * Saves the enabled state so it can be restored when the view is recreated.
	 */
	@Override
	public void onSaveInstanceState (Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("isEnabled",isEnabled);
	}

	/**
	 * This handler receives a "DataMessage", stores its cursor in the result set and pops the
	 * back stack.
	 */
	static class FilterHandler extends Handler {
		/**
		 * Held weakly so the static handler does not keep the fragment in memory.
		 */
		WeakReference<FragmentFilters> ref = null;
		
		FilterHandler(FragmentFilters ref) {
			setReference(ref);
		}
		
		void setReference(FragmentFilters ref) {
			this.ref = new WeakReference<FragmentFilters>(ref);
		}
		
		@Override
		public void handleMessage(Message msg) {
			Looper.prepare();
			// Messages without a "DataMessage" entry are ignored.
			final DataMessage dm = (DataMessage) msg.getData().getSerializable("DataMessage");
			if(dm!=null) {
				synchronized (App.resultSet.resultLock) {
					if(App.resultSet==null) App.resultSet = new ResultSet();
				}
				App.resultSet.setResults(dm.cursor);
				FragmentManager fragmentManager = ref.get().getActivity().getSupportFragmentManager();
				fragmentManager.popBackStack();
			}
			Looper.loop();
		}
	}

	/**
	 * Opens the "Help" activity when the help menu item is selected. 
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
		case R.id.menuItemHelp:
			Intent intent = new Intent(getActivity(),ActivityHelp.class);
			intent.putExtra("sender", FragmentFilters.class.getName());
			getActivity().startActivity(intent);
			break;
		}
		// Returns true for every item, including ones not handled in the switch.
		return true;
	}

}
