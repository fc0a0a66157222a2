/*
 * Base for a seek bar widget built entirely in code: a SeekBar across the top with a progress
 * label below it on the left and a max label below it on the right. Only changes made by the user
 * reach the registered listener, so progress set from code does not call back. Subclasses decide
 * how the bar and labels are refreshed through the two updateSeekBar forms.
 */
package custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.WaltersEngineering.sermonorganizer.R;

public abstract class CustomSeekBar extends RelativeLayout
{
	protected SeekBar seekBar;
	protected TextView textViewProgress;
	protected TextView textViewMax;
	/**
	 * Callback for user-driven progress changes; it is registered through
	 * setOnCustomSeekBarChangedListener, and while it is null nobody is told.
	 */
	public interface OnCustomSeekBarChangedListener {
		public void OnSeekBarChanged (int progress, boolean fromUser);
	}
	OnCustomSeekBarChangedListener listener = null;
	protected Context context;

	// ////////////////////////////////////////////////////////////////////////////
	public CustomSeekBar (final Context context, AttributeSet attrs)
	{
		super (context, attrs);

		this.context = context;
		
		this.setPadding (15, 0, 15, 0);
		
		this.seekBar = new SeekBar (context);
		this.seekBar.setThumb (this.getResources().getDrawable (R.drawable.thumb));
		this.seekBar.setProgressDrawable (getResources().getDrawable (R.drawable.seek_bar_progress));
		// The ids give the BELOW rules for the two labels an anchor; without them the labels could
		// not be placed under the bar.
		this.seekBar.setId (R.id.phone_seekbar);
		
		this.textViewProgress = new TextView (context);
		this.textViewProgress.setId (R.id.phone_seekbar_progress);
		this.textViewProgress.setSingleLine ();
		
		this.textViewMax = new TextView (context);
		this.textViewMax.setId (R.id.phone_seekbar_max);
		this.textViewMax.setSingleLine ();

		
		// The bar fills the full width along the top edge of the layout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams (LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule (RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
		seekBar.setPadding (10, 0, 10, 0);
		seekBar.setLayoutParams (params);
		addView (seekBar);
		
		// Progress label sits under the bar, flush left; the max label below mirrors it on the
		// right.
		params =
			new RelativeLayout.LayoutParams ( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule (RelativeLayout.BELOW, R.id.phone_seekbar);
		params.addRule (RelativeLayout.ALIGN_PARENT_LEFT);
		textViewProgress.setLayoutParams (params);
		addView (textViewProgress);
		textViewProgress.setTextSize (14.0F);
		
		params =
				new RelativeLayout.LayoutParams (LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.addRule (RelativeLayout.BELOW, R.id.phone_seekbar);
		params.addRule (RelativeLayout.ALIGN_PARENT_RIGHT);
		textViewMax.setLayoutParams (params);
		addView (textViewMax);
		textViewMax.setTextSize (14.0F);
		
		this.seekBar.setOnSeekBarChangeListener (new SeekBar.OnSeekBarChangeListener ()
		{
			@Override
			public void onStartTrackingTouch (SeekBar pSeekBar) { }

			@Override
			public void onStopTrackingTouch (SeekBar pSeekBar) { }

			@Override
			public void onProgressChanged (SeekBar pSeekBar, int progress, boolean fromUser)
			{
				// Changes made through setProgress arrive with fromUser false and are dropped
				// here, so a subclass moving the bar does not echo back to the listener.
				if (fromUser)
				{
					if (listener != null)
					{
						// Reads the progress back from the bar; at this point it holds the same
						// value as the progress argument.
						listener.OnSeekBarChanged (pSeekBar.getProgress(), fromUser);
					}
				}
			}
		});
	}

	/**
	 * Passes straight to the inner SeekBar; the labels are not touched here.
	 */
	public void setMax (int max) {
		this.seekBar.setMax (max);
	}
	
	public int getMax () {
		return this.seekBar.getMax();
	}
	
	public int getProgress () {
		return this.seekBar.getProgress();
	}
	
	public void setOnCustomSeekBarChangedListener (OnCustomSeekBarChangedListener listener)
	{
		this.listener = listener;
	}

	/**
	 * Left to subclasses: move the bar to a new position alone, or set the max and the position
	 * together.
	 */
	public abstract void updateSeekBar (int progress);

	public abstract void updateSeekBar (int max, int progress);

}
