/*
 * A seek bar used for navigation that shows positions as 1-based numbers while its bar stays
 * 0-based. Both update methods post their changes to the view's thread, so they can be called from
 * any thread.
 */
package main;

import android.content.Context;
import android.util.AttributeSet;

import custom_views.CustomSeekBar;

public class NavigationSeekBar extends CustomSeekBar
	{
	public NavigationSeekBar(Context context, AttributeSet attrs)
		{
        super(context, attrs);
		}
	
	@Override
	public void updateSeekBar(final int max, final int progress)
    	{
    	post(new Runnable() {
            @Override
            public void run()
            	{
            	// The range is 0 to max-1, so with max 10 and progress 0 the bar sits at its start
            	// and the labels read "1" and "10".
            	seekBar.setMax(max-1);
            	seekBar.setProgress(progress);
            	textViewProgress.setText(String.valueOf(progress+1));
            	textViewMax.setText(String.valueOf(max));
            	invalidate();
            	}
            });
    	} //End method//
	
	@Override
	public void updateSeekBar(final int position)
		{
		post(new Runnable()
			{
			@Override
			public void run()
				{
				seekBar.setProgress(position);
				// Only the position and its 1-based label change; the maximum stays as last set.
				textViewProgress.setText(String.valueOf(position+1));
				}
			});
		}
	}//End class//
