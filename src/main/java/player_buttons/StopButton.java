/*
 * Builds the stop icon: a square from padding to size minus padding (8 to 40 with the defaults)
 * with corners of radius r, as a 48 by 48 drawable for BaseButton to stroke and fill.
 */
package player_buttons;

import android.content.Context;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;

public class StopButton extends BaseButton {

	public StopButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ShapeDrawable getShape() {
		Path p = new Path();
		p.addRoundRect(new RectF(padding, padding, width - padding, height - padding),
					   r, r, Path.Direction.CCW);
		PathShape ps = new PathShape(p, 48, 48);
		ShapeDrawable sd = new ShapeDrawable(ps);
		sd.setBounds(0, 0, 48, 48);
		
		return sd;
	}
}
