/*
 * Seek bar that takes a length and position in milliseconds and shows both as minutes and seconds
 * beside the bar.
 */
package player_classes;

import android.content.Context;
import android.util.AttributeSet;

import custom_views.CustomSeekBar;

public class PlayerSeekBar extends CustomSeekBar {
	
	public PlayerSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void updateSeekBar(final int max, final int progress) {
		// post runs the update on the view's UI thread, so callers on other threads can use it.
		this.post(new Runnable() {
			
			@Override
			public void run() {
				seekBar.setMax(max);
				seekBar.setProgress(progress);

				textViewProgress.setText(convertToMinSec(progress));
				textViewMax.setText(convertToMinSec(max));
			}
		});
	}
	
	@Override
	public void updateSeekBar(int position) { }
	
	// formats milliseconds as m:ss
	private String convertToMinSec(int progress) {	
		// Example: 125000 gives min 2 and a remainder of 5000, so sec 5 and "2:05"; minutes are
		// not wrapped into hours.
		int min = progress / 60000;
		int sec = progress % 60000;
		sec = sec / 1000;
		
		String msg = String.valueOf(min) 
				+ ":" 
				+ String.format("%02d", sec);
		
		return msg;
	}
}
