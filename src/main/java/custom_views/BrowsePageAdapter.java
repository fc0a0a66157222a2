/*
 * Supplies the pager with one FragmentData page per row of the shared App result set. Each page is
 * handed only its position, as an "index" int in its argument Bundle, and does its own lookup from
 * there. The row count is read under the result set's lock, and every page is reported as changed,
 * so a refresh rebuilds the pages instead of keeping the old ones.
 */
package custom_views;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import data_classes.DataRow;

import main.App;
import main.FragmentData;

public class BrowsePageAdapter extends FragmentStatePagerAdapter implements FragmentData.OnDoubleTapListener
{
	public int tag = 0;
	
///////////////////////////////////////////////////////////////////////////////
	public BrowsePageAdapter (FragmentManager fm)
	{
		super (fm);
	}

///////////////////////////////////////////////////////////////////////////////
	@Override
	public int getItemPosition (Object object) {
		// POSITION_NONE tells the pager that every existing page is out of date, so
		// notifyDataSetChanged destroys and recreates them against the current results.
		return POSITION_NONE;
	}

///////////////////////////////////////////////////////////////////////////////
	@Override
	public Fragment getItem (int position)
	{
		FragmentData fd = new FragmentData ();
		Bundle data = new Bundle ();
		// The fragment gets the position and nothing else; the row itself is not passed in here.
		data.putInt ("index", position);
		fd.setArguments (data);
		return fd;
	}

///////////////////////////////////////////////////////////////////////////////
	@Override
	public int getCount ()
	{
		// Stays 0 when there is no result set or no results yet, which gives an empty pager and no
		// getItem calls.
		int count = 0;
		if (App.resultSet != null && App.resultSet.getResults() != null)
		{
			synchronized (App.resultSet.resultLock)
			{
				count = App.resultSet.getResults().getCount();
			}
		}
		return count;
	}  

///////////////////////////////////////////////////////////////////////////////
	@Override
	public Object instantiateItem (ViewGroup container, int position)
	{
		return super.instantiateItem (container, position);
	}

///////////////////////////////////////////////////////////////////////////////
	@Override
	public void OnDoubleTap (DataRow dataRow)
	{
	}
}
