/*
 * A Spinner base class whose items come from a database query run through a bound DataService.
 * updateSelections binds the service, and once it is connected a background task builds the
 * subclass's SQL, runs it and turns the cursor into an adapter with CreateAdapter. Back on the UI
 * thread the adapter is installed, the stored choice is restored with setCurrentItem, the
 * selection listener is reattached and completion is reported. A user selection calls
 * UpdateFilters, which writes the choice into App.filters, and OnFilterChanged reloads this list
 * when some other filter has changed.
 */
package filters;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.IBinder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import database_classes.DataService;

import main.App;
import main.FragmentFilters;

abstract public class BaseFilter extends Spinner implements Filters.OnFilterChangedListener {
    /**
     * Bit value tested in OnFilterChanged. Subclasses assign their own value only after the super
     * constructor returns, so it is still all (0) while initialize runs.
     */
    protected FilterTypes filterType = FilterTypes.all;

    public BaseFilter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);
    }

    public BaseFilter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public BaseFilter(Context context) {
        super(context);
        initialize(context);
    }

    abstract protected void UpdateFilters();
    abstract protected String buildSQL();
    abstract protected BaseAdapter<?> CreateAdapter(Cursor cursor);
    abstract protected void setCurrentItem(BaseAdapter<?> adapter);

    /**
     * Detached while the list is rebuilt and reattached in onPostExecute, so the selection made by
     * setCurrentItem does not go back through UpdateFilters.
     */
    protected final OnItemSelectedListener itemSelectedListener = new OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> adapterView, View v, int pos, long id) {
            UpdateFilters();
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    /**
     * Runs from every constructor, before the subclass constructor body, so subclass fields set
     * there are not yet assigned.
     */
    protected void initialize(Context context) {
        serviceIntent = new Intent(getContext(), DataService.class);
        updateSelections();
    }

    protected Intent serviceIntent;
    protected DataService dataService;
    protected ServiceConnection dataConnection;

    /**
     * Does nothing when App.filters is null. Otherwise the spinner is disabled and the query waits
     * until the service connects.
     */
    protected void updateSelections() {
        if (App.filters != null) {
            setEnabled(false);
            dataConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName className, IBinder service) {
                    // dataService is set only when the binder is a DataService.DataBinder.
                    if (service instanceof DataService.DataBinder)
                        dataService = ((DataService.DataBinder)service).getService();
                    new AsyncTask<Void, Void, BaseAdapter<?>>() {
                        @Override
                        protected BaseAdapter<?> doInBackground(Void... params) {
                            BaseAdapter<?> adapter = null;
                            Cursor cursor = null;
                            setOnItemSelectedListener(null);
                            // A null query means this filter has no list to load, so the adapter
                            // stays null.
                            String sql = buildSQL();
                            if (sql != null) {
                                try {
                                    cursor = dataService.Query(buildSQL());
                                } catch (DataService.DataServiceException e) {
                                    // On a query failure a null adapter is returned, which leaves
                                    // the spinner's current adapter in place.
                                    return adapter;
                                }
                            }
                            if (cursor != null)
                                adapter = CreateAdapter(cursor);
                            return adapter;
                        }
                        @Override
                        protected void onPostExecute(BaseAdapter<?> baseAdapter) {
                            // A null adapter keeps the old list rather than clearing it.
                            if (baseAdapter != null)
                                setAdapter(baseAdapter);
                            // A filter without a query still shows App.filters' choice.
                            if (baseAdapter != null || buildSQL() == null)
                                setCurrentItem(baseAdapter);
                            setOnItemSelectedListener(itemSelectedListener);
                            notifyUpdateComplete();
                        }
                    }.execute();
                    // Unbinds right after starting the task. The task uses the dataService
                    // reference it already holds.
                    getContext().unbindService(dataConnection);
                }

                @Override
                public void onServiceDisconnected(ComponentName arg0) {
                    dataService = null;
                }
            };
            // BIND_AUTO_CREATE starts the service if it is not running, and onServiceConnected is
            // then called on the main thread.
            getContext().bindService(serviceIntent, dataConnection, Context.BIND_AUTO_CREATE);
        }
    }

    protected void notifyUpdateComplete() {
        if (FragmentFilters.updateStatus != null) {
        }
    }

    /**
     * Example: a BookFilter has value 1. A chapterFilter change (2) gives 2 & 1 == 0, so the list
     * reloads, while a bookFilter change gives 1 & 1 != 0 and only reports completion. all (0)
     * never matches, so it reloads every filter.
     */
    @Override
    public void OnFilterChanged(FilterTypes type) {
        // update if not this filter
        if ((type.value & filterType.value) == 0)
            updateSelections();
        else
            notifyUpdateComplete();
    }

    @Override
    public void OnIndexChanged(int position) {
    }
}
