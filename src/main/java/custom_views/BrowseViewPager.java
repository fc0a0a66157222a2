/*
 * Pager whose constructors both install a page listener that writes each newly selected page index
 * into the shared App filters as the current index, so code reading that index follows the user's
 * swipes.
 */
package custom_views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import main.App;

public class BrowseViewPager extends ViewPager
{
	public int tag = 0;

////////////////////////////////////////////////////////////////////////////////
	public BrowseViewPager (Context context) {
		super (context);
		initialize ();
	}

////////////////////////////////////////////////////////////////////////////////
	public BrowseViewPager (Context context, AttributeSet attrs) {
		super (context, attrs);
		initialize ();
	}

////////////////////////////////////////////////////////////////////////////////
	void initialize ()
	{
		setOnPageChangeListener (new OnPageChangeListener () {

			@Override
			public void onPageScrolled (int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected (int ndx) {
				// Runs when a different page becomes the selected one; scroll offsets and scroll
				// state changes are ignored.
				App.filters.setCurrentIndex (ndx);
			}

			@Override
			public void onPageScrollStateChanged (int state) {
			}			
		});
	}
}
