/*
 * Play/pause toggle: getShape returns a rounded triangle or two rounded bars depending on
 * showPlay, and showPlayIcon stores a rebuilt drawable and redraws. BaseButton's onDraw re-reads
 * outline each frame, so the replacement is picked up with no further calls. Each constructor
 * reapplies showPlay after super because the base call to getShape saw the field still false and
 * built the bars.
 */
package player_buttons;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;

public class PlayButton extends BaseButton {
	private boolean showPlay = true;
	
	public PlayButton(Context context) {
		super(context);
		// The base constructor built the shape before showPlay was set.
		showPlayIcon(showPlay);
	}
	
	public PlayButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Same reapplication as in the other constructor; without it an XML-inflated button would
		// show the bars.
		showPlayIcon(showPlay);
	}

	public void showPlayIcon(boolean value) {
		this.showPlay = value;
		
		// Carries the current fill color over to the new drawable, falling back to 0 when none
		// exists yet.
		int color = 0;
		
		if (this.outline != null)
			color = this.outline.getPaint().getColor();
		
		// this.shape is not updated here; onDraw reassigns it from outline before drawing.
		this.outline = getShape();
		this.paint = this.outline.getPaint();
		this.paint.setColor(color);
		invalidate();
	}
	
	@Override
	public ShapeDrawable getShape() {
		Path p = new Path();
		p.setFillType(Path.FillType.WINDING);
		
		if (this.showPlay) {
			// rounded triangle
			p.moveTo(padding, r + padding);
			// With the defaults the corner arcs lie in (8,8)-(14,14), at the tip ending on x 40
			// and y 24, and in (8,34)-(14,40); each 120° arc turns around one corner.
			p.addArc(new RectF(padding, 
					 padding, 
					 padding + r * 2, 
					 padding + r * 2), 180, 120);
			p.arcTo(new RectF(width - padding - r * 2, 
							  height / 2 - r, 
							  width - padding, 
							  height / 2 + r), 300, 120);
			p.arcTo(new RectF(padding, 
							  height - padding - r - r, 
							  padding + r + r, 
							  height - padding), 60, 120);
			p.close();
		} else {
			// two rounded bars
			p.moveTo(padding, padding + r);
			p.addArc(new RectF(padding * 1.5f, 
							   padding, 
							   padding * 1.5f + r * 2, 
							   padding + r * 2), 180, 90);
			
			p.arcTo(new RectF(width / 2 - padding / 2f - r * 2, 
					  padding, 
					  width / 2 - padding / 2f, 
					  padding + r * 2), 270, 90);
			
			p.arcTo(new RectF(width / 2 - padding / 2f - r * 2, 
					  height - padding - r * 2, 
					  width / 2 - padding / 2f, 
					  height - padding), 0, 90);
			
			p.arcTo(new RectF(padding * 1.5f, 
			  				  height - padding - r * 2, 
			  				  padding * 1.5f + r * 2, 
			  				  height - padding), 90, 90);
			
			p.lineTo(padding * 1.5f, padding + r);
			
			p.moveTo(width / 2 + padding / 2f, padding + r);
			
			p.addArc(new RectF(width / 2 + padding / 2f, 
							   padding, 
							   width / 2 + padding / 2f + r * 2, 
							   padding + r * 2), 180, 90);
			
			p.arcTo(new RectF(width - padding * 1.5f - r * 2, 
					  padding, 
					  width - padding * 1.5f, 
					  padding + r * 2), 270, 90);
			
			p.arcTo(new RectF(width - padding * 1.5f - r * 2, 
					  height - padding - r * 2, 
					  width - padding * 1.5f, 
					  height - padding), 0, 90);
			
			p.arcTo(new RectF(width / 2 + padding / 2f, 
			  				  height - padding - r * 2, 
			  				  width / 2 + padding / 2f + r * 2, 
			  				  height - padding), 90, 90);
			p.close();
		}
		
		// The 48 by 48 viewport matches the default width and height, so the path is drawn
		// unscaled.
		PathShape pathShape = new PathShape(p, 48, 48);
		ShapeDrawable shapeDrawable = new ShapeDrawable(pathShape);
		
		shapeDrawable.setBounds(0, 0, 48, 48);
		return shapeDrawable;
	}
}
