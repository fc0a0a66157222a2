/*
 * Animated busy indicator drawn on a transparent SurfaceView. A background thread moves a wave
 * offset and repaints a bar with rounded ends, where each pixel column blends two brown colors by
 * a cosine of its position. The thread is started when the surface is created and is stopped and
 * joined when it is destroyed. The view measures 20 pixels high. In the layout editor none of this
 * is set up.
 */
package custom_views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.WaltersEngineering.sermonorganizer.R;

public class WorkingBar extends SurfaceView
{
	/**
	 * MAX_R caps the corner radius in pixels; WAVE_LENGTH is the width in pixels of one brightness
	 * cycle and also the point at which offset wraps.
	 */
	final int MAX_R = 40, WAVE_LENGTH = 100;
	SurfaceHolder holder;
	Integer offset = 0;
	MyThread myThread;
	Paint paint;
	
/////////////////////////////////////////////////////////////////////////////////////
	public WorkingBar (Context context, AttributeSet attrs) {
		super (context, attrs);
		// Skipped in the layout editor so a preview starts no thread and does not touch the
		// surface.
		if (!this.isInEditMode ())
		{
			// make canvas transparent
			this.setZOrderOnTop (true);
	
			this.paint = new Paint ();
			this.paint.setStyle (Paint.Style.STROKE);
	
			this.holder = this.getHolder ();
			this.holder.setFormat (PixelFormat.TRANSPARENT);
			this.holder.addCallback (new SurfaceHolder.Callback ()
			{
				@Override
				public void surfaceCreated (SurfaceHolder holder) {
					// Create a new thread
					WorkingBar.this.myThread = new MyThread ();
					WorkingBar.this.myThread.start ();
				}
	
				@Override
				public void surfaceChanged (SurfaceHolder holder, int format, int width, int height) { }
	
				@Override
				public void surfaceDestroyed (SurfaceHolder holder)
				{
					// stop the thread and wait for it to finish
					WorkingBar.this.myThread.runOk = false;
					try {
						WorkingBar.this.myThread.join ();
					}
					catch (InterruptedException e) { }
					WorkingBar.this.myThread = null;
				}
			});
		}
	}

/////////////////////////////////////////////////////////////////////////////////////
// Thread with canvas drawing
// /////////////////////////////////////////////////////////////////////////////	   
	class MyThread extends Thread
	{
		public volatile boolean runOk = true;
		boolean test = false;

		MyThread () {
			this.setName ("Splash Bar Thread");
		}

		@Override
		public void run()
		{
			while (this.runOk && !interrupted())
			{
				// Moves the wave 2 pixels per frame and resets it to 0 once it passes 100, so
				// offset takes 51 values, 0 to 100, in each cycle, with a 10 ms sleep between
				// frames.
				WorkingBar.this.offset = WorkingBar.this.offset + 2;
				if (WorkingBar.this.offset > WorkingBar.this.WAVE_LENGTH) {
					WorkingBar.this.offset = 0;
				}
				if (isShown ())
				{
					Canvas canvas = WorkingBar.this.holder.lockCanvas ();
					// lockCanvas gives null when no surface is ready; the thread then ends for
					// good, and only a new surfaceCreated starts another.
					if (canvas == null) {
						return;
					}
					// The bar is filled first so the black outline is drawn on top of it.
					drawBar (canvas);
					drawBorder (canvas);
					WorkingBar.this.holder.unlockCanvasAndPost (canvas);
				}
				try {
					Thread.sleep (10);
				}
				catch (InterruptedException e) {
					break;
				}
			}
		}
	}

///////////////////////////////////////////////////////////////////////////////
	private void drawBorder (Canvas canvas)
	{
		int width = getWidth ();
		int height = getHeight ();
		
		// Radius is MAX_R but at most half the height, so at the 20 pixel height r becomes 10 and
		// the ends are half circles.
		float r = this.MAX_R;
		if (r > (height / 2)) {
			r = height / 2;
		}
		
		this.paint.setAlpha (255);
		this.paint.setColor(Color.BLACK);
		
		Path path = new Path ();
		path.reset ();
		path.moveTo (r, 0);
		// Clockwise from the top edge: top-right, bottom-right, bottom-left, top-left quarter
		// arcs. Each arcTo joins its start to the previous point with a straight line, which gives
		// the straight sides; right and bottom are inset by one pixel so the stroke stays inside
		// the view.
		path.arcTo (new RectF (width - r * 2 - 1, 0, width - 1, r * 2), 270, 90);
		path.arcTo (new RectF (width - r * 2 - 1, height - r * 2 - 1, width - 1, height - 1), 0, 90);
		path.arcTo (new RectF (0, height - r * 2 - 1, r * 2, height - 1), 90, 90);
		path.arcTo (new RectF (0, 0, r * 2, r * 2), 180, 90);
		path.close ();
		canvas.drawPath(path,  this.paint);
	}

/////////////////////////////////////////////////////////////////////////////////////
// Drawing method
// /////////////////////////////////////////////////////////////////////////////
	private void drawBar (Canvas canvas)
	{
		int width = getWidth ();
		int height = getHeight ();
		// Nothing is drawn before layout has given the view a size.
		if (width == 0 || height == 0) {
			return;
		}
		
		double r = this.MAX_R;
		if (r > (height / 2))
		{
			r = height / 2;
		}
		
		int fColor = this.getResources().getColor (R.color.brown_foreground);
		int bColor = this.getResources().getColor (R.color.brown_background);
		
		this.paint.setColor (fColor);
		
		int i = 0;
		while (i < (width - 1))
		{
			int alpha = getAlpha (i);
			
			// Alpha works as a 0 to 255 weight: each channel becomes foreground times w plus
			// background times 1 - w, so 255 gives pure foreground and about 128 gives an even
			// mix.
			float pctForg = alpha / 255.0F;
			float pctBack = 1.0F - pctForg;
			
			int red = (int) ((Color.red (fColor) * pctForg) + (Color.red (bColor) * pctBack));
			int grn = (int) ((Color.green (fColor) * pctForg) + (Color.green (bColor) * pctBack));
			int blu = (int) ((Color.blue (fColor) * pctForg) + (Color.blue (bColor) * pctBack));
			int color = Color.rgb (red, grn, blu);
			this.paint.setColor (color);
			
			// Columns within r of the left edge are trimmed to a circle. With r = 10 and i = 0,
			// angle is acos(1) = 0 and pos is 10, so the line shrinks to the middle; at i = 10,
			// pos is 0 and the line covers the full height.
			if (i <= r)
			{
				double angle = Math.acos ((r - i) / r);
				double pos = r - (r * Math.sin (angle));
				int iPos = (int) pos;
				canvas.drawLine (i, iPos, i, (int)(height - pos - 1), this.paint);
			}
			else if (i < (width - r))
			{
				// Columns between the two rounded ends span the whole height.
				canvas.drawLine (i, 0, i, height - 1, this.paint);
			}
			else
			{
				// The right end mirrors the left, measuring x back from width - r - 1.
				double angle = Math.acos ((i - (width - r - 1)) / r);
				double pos = r - (r * Math.sin (angle));
				int iPos = (int) pos;
				canvas.drawLine (i, iPos + 1, i, (int)(height - pos - 1), this.paint);
			}
			i += 1;
		}
	}

/////////////////////////////////////////////////////////////////////////////////////
	protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec)
	{
		int hSize = 20;
		setMeasuredDimension (widthMeasureSpec, hSize);
	}

/////////////////////////////////////////////////////////////////////////////////////
	private int getAlpha (int i)
	{
		// Turns the column into a phase of one wave length shifted by offset; cos times 127 plus
		// 128 ranges from 1 to 255. For example, a column equal to offset gives 255, and one half
		// a wave away gives 1.
		double pos = ((2 * Math.PI) * (i - this.offset)) / WAVE_LENGTH;
		double x = ((Math.cos (pos) * 127.0) + 128.0);
		return (int) x;
	}

}
