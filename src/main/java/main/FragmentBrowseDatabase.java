/*
 * Pages through the query results in a BrowseViewPager, with a NavigationSeekBar showing the
 * current position out of the row count. The current position lives in App.filters. A user's seek
 * bar change goes to setCurrentIndex, and the filters' OnIndexChanged callback then moves both the
 * pager and the seek bar. OnResultsChanged refreshes both from App.resultSet. All three listeners
 * are registered in onResume and removed in onPause, so no callbacks arrive while the fragment is
 * paused.
 */
package main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.WaltersEngineering.sermonorganizer.R;

import custom_views.BrowsePageAdapter;
import custom_views.BrowseViewPager;
import custom_views.CustomSeekBar;

import database_classes.ResultSet;

import filters.FilterTypes;
import filters.Filters;

import jalvelix.ActivityHelp;

public class FragmentBrowseDatabase extends Fragment
        implements ResultSet.ResultSetListener, CustomSeekBar.OnCustomSeekBarChangedListener,
        Filters.OnFilterChangedListener {

    BrowsePageAdapter pagerAdapter;

    BrowseViewPager viewPager;
    NavigationSeekBar navigation;

    Button buttonSetFilters;

    FragmentPlayer player;

    public FragmentBrowseDatabase() {

        super();

        // Needed so that onOptionsItemSelected receives the help item.
        setHasOptionsMenu(true);
    }

    public void onCreate(Bundle savedInstanceState) {

        // The adapter uses the child fragment manager, so the page fragments belong to this
        // fragment.
        pagerAdapter = new BrowsePageAdapter(getChildFragmentManager());

        super.onCreate(savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_browse_database, container, false);

        navigation = (NavigationSeekBar)view.findViewById(R.id.navigationSeekBar1);
        viewPager = (BrowseViewPager)view.findViewById(R.id.browseViewPager1);

        int max = 0;
        int progress = 0;
        // The count and the position are read under resultLock so that they agree; with no
        // results, the seek bar gets 0 and 0.
        if (App.resultSet.getResults() != null) {
            synchronized (App.resultSet.resultLock) {
                max = App.resultSet.getResults().getCount();
                progress = App.filters.getCurrentPosition();
            }
        }

        navigation.updateSeekBar(max, progress);

        buttonSetFilters = (Button)view.findViewById(R.id.buttonSetFilters);
        // Only layouts that contain the button get the listener. It always replaces
        // frameLayoutMain, the single-pane frame, and the back stack entry makes back return to
        // browsing.
        if (buttonSetFilters != null)
            buttonSetFilters.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Log.i("abc", "Starting Filter Exchange");
                    FragmentFilters ff = new FragmentFilters();
                    FragmentManager fm = getFragmentManager();
                    fm.beginTransaction().addToBackStack(null).replace(R.id.frameLayoutMain,
                            ff, FragmentFilters.class.getName()).commit(); } });

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * The pager gets its adapter once its saved state is restored, so that older item gives way
     * to App.filters' position.
     */
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        int position = App.filters.getCurrentPosition();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(position);

        super.onViewStateRestored(savedInstanceState);
    }

    public void onPause() {
        App.resultSet.removeResultSetListener(this);
        App.filters.removeOnFilterChangedListener(this);
        if (navigation != null)
            navigation.setOnCustomSeekBarChangedListener(null);
        super.onPause();
    }

    /**
     * Refreshes the pages in case the results changed while the listeners were removed.
     */
    public void onResume() {
        PagerAdapter pa = viewPager.getAdapter();
        if (pa !=null)
            pa.notifyDataSetChanged();
        App.resultSet.addResultSetListener(this);
        App.filters.addOnFilterChangedListener(this);
        if (navigation != null) {
            navigation.setOnCustomSeekBarChangedListener(this);
            // The pager may have moved App.filters' position to fit fewer results.
            navigation.updateSeekBar(pagerAdapter.getCount(), App.filters.getCurrentPosition());
        }
        super.onResume();
    }

    @Override
    public void OnResultsChanged() {
        if (viewPager != null) {
            viewPager.getAdapter().notifyDataSetChanged();
            viewPager.setCurrentItem(App.filters.getCurrentPosition());
        }

        if (navigation != null) {
            synchronized (App.resultSet.resultLock) {
                navigation.updateSeekBar(App.resultSet.getResults().getCount(), App.filters.getCurrentPosition());
            }
        }
    }

    @Override
    public void OnFilterChanged(FilterTypes filterType) {

    }

    @Override
    public void OnIndexChanged(int index) {
        if (viewPager != null)
            viewPager.setCurrentItem(index);
        if (navigation != null)
            navigation.updateSeekBar(index);
    }

    @Override
    public void OnSeekBarChanged(int progress, boolean fromUser) {
        if (fromUser)
            App.filters.setCurrentIndex(progress);
    }

    /**
     * Returns true for every item, so any item that reaches this fragment counts as handled,
     * though only help does anything. Help opens with this fragment's class as the sender.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.menuItemHelp: {
                Intent intent = new Intent(getActivity(), ActivityHelp.class);
                intent.putExtra("sender", FragmentBrowseDatabase.class.getName());
                startActivity(intent);
                break;
            }
        }

        return true;
    }
}
