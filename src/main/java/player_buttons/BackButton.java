/*
 * Builds the back icon: two rounded triangles side by side, the second shifted right by half an
 * edge, then mirrored so both tips point left. BaseButton's constructor calls getShape and draws
 * the result, and this override widens the width field to 58 so the pair fits.
 */
package player_buttons;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.util.AttributeSet;

public class BackButton extends BaseButton {

	public BackButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public ShapeDrawable getShape() {
		double angle = Math.PI / 6; // 30 degree

		// With the inherited height 48 and padding 8, l is 32; width is widened inside this call,
		// so it is already 58 when the PathShape below uses it.
		int l = this.height - this.padding * 2; // edge length
		this.width = 58;

		// l / 2 is integer division before conversion, so offsetx is 16.0.
		float offsetx = l / 2;

		Path p = new Path();

		p.moveTo(padding, padding + r);
		p.arcTo(new RectF(padding, padding, padding + r * 2,
				padding + r * 2), 180, 120);
		// The tip corner sits at padding + l·cos 30°, about 8 + 27.7 = 35.7, on the vertical
		// centre; each 120° arc turns the outline around one corner.
		p.arcTo(new RectF((float) (padding + l * Math.cos(angle) - r * 2),
				height / 2.0F - r,
				(float) (padding + l * Math.cos(angle)),
				height / 2.0F + r), 300, 120);
		p.arcTo(new RectF(padding, height - padding - r * 2, padding + r * 2,
				height - padding), 60, 120);
		p.lineTo(padding, padding + r);

		p.moveTo(padding + offsetx, padding + r);
		p.arcTo(new RectF(padding + offsetx, padding, padding + offsetx + r * 2,
				padding + r * 2), 180, 120);
		p.arcTo(new RectF((float) (padding + offsetx + l * Math.cos(angle) - r
				* 2), height / 2.0F - r, (float) (padding + offsetx + l
				* Math.cos(angle)), height / 2.0F + r), 300, 120);
		p.arcTo(new RectF(padding + offsetx, height - padding - r * 2, padding
				+ offsetx + r * 2, height - padding), 60, 120);
		p.lineTo(padding + offsetx, padding + r);

		// mirror horizontally so the arrows point backwards
		Matrix m = new Matrix();
		// Together these map x to width - x, so the outer tip near 51.7 lands near 6.3.
		m.preTranslate(width, 0);
		m.preScale(-1, 1);

		p.transform(m);
		p.close();

		PathShape ps = new PathShape(p, width, height);
		ShapeDrawable sd = new ShapeDrawable(ps);
		sd.setBounds(0, 0, width, height);

		return sd;
	}

}
