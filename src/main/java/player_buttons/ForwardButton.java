/*
 * Builds the forward icon: two rounded triangles pointing right, the second shifted right by half
 * an edge, returned as a 58 by 48 drawable for BaseButton to stroke and fill.
 */
package player_buttons;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;

public class ForwardButton extends BaseButton {

	public ForwardButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ShapeDrawable getShape() {
		double angle = Math.PI / 6; // 30 degree
		
		int l = this.height - this.padding * 2;	// edge length
		// Widening to 58 keeps the second triangle's tip, about 16 + 35.7 = 51.7, inside the
		// drawable's bounds.
		this.width = 58;
		
		float offsetx = l / 2;
		
		Path p = new Path();
		
		// Each 120° arc rounds one corner with radius r: top-left, the tip at padding + l·cos 30°
		// (about 35.7) on the vertical centre, then bottom-left; lineTo returns to the start.
		p.moveTo(padding, padding + r);
		p.arcTo(new RectF(padding, padding, padding + r*2, padding + r*2), 180, 120);
		p.arcTo(new RectF((float)(padding + l*Math.cos(angle) - r*2), height/2.0F - r, (float)(padding + l*Math.cos(angle)), height/2.0F + r), 300, 120);
		p.arcTo(new RectF(padding, height - padding - r*2, padding + r*2, height - padding), 60, 120);
		p.lineTo(padding, padding + r);
		
		p.moveTo(padding + offsetx, padding + r);
		p.arcTo(new RectF(padding + offsetx, padding, padding + offsetx + r*2, padding + r*2), 180, 120);
		p.arcTo(new RectF((float)(padding + offsetx + l*Math.cos(angle) - r*2), height/2.0F - r, (float)(padding + offsetx + l*Math.cos(angle)), height/2.0F + r), 300, 120);
		p.arcTo(new RectF(padding + offsetx, height - padding - r*2, padding + offsetx + r*2, height - padding), 60, 120);
		p.lineTo(padding + offsetx, padding + r);
		
		// close acts only on the current, second contour; the first already returned to its start
		// through lineTo.
		p.close();
		
		PathShape ps = new PathShape(p, width, height);
		ShapeDrawable sd = new ShapeDrawable(ps);
		sd.setBounds(0, 0, width, height);
		
		return sd;
	}

}
