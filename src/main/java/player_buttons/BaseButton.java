/*
 * Base for shape-drawn player buttons: each subclass returns its icon from getShape, which the
 * constructors call once and keep in outline, sharing that drawable's paint. onDraw strokes the
 * shape in the outline color and then fills it in the body color.
 */
package player_buttons;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.Button;

public abstract class BaseButton extends Button {
	ShapeDrawable outline;
	Shape shape;
	Paint paint = new Paint();
	
	final int colorOutline = Color.argb(255, 117,  76,  36);
	final int colorBody    = Color.argb(255, 216, 192, 160);
	
	int background = 0;
	
	int width = 48;
	int height = 48;
	int padding = 8;

	int r = 3;
	
	public BaseButton(Context context) {
		super(context);
		
		// A background of 0 is fully transparent, replacing the platform button background.
		this.setBackgroundColor(this.background);
		this.outline = this.getShape();
		this.paint = this.outline.getPaint();
		this.paint.setColor(this.colorBody);
		this.shape = this.outline.getShape();
	}
	
	public BaseButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	
		this.setBackgroundColor(this.background);
		this.outline = this.getShape();
		this.paint = this.outline.getPaint();
		this.paint.setColor(this.colorBody);
		this.shape = this.outline.getShape();
	}
	
	@Override
    protected void onDraw(Canvas canvas) {
		// paint is the drawable's own paint, so style and color must be set back to FILL and body
		// color before outline.draw fills with it; the fill, painted last, covers the stroke's
		// inner half.
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(colorOutline);
		paint.setStrokeWidth(4);
		
		// Re-read every frame because a subclass may replace outline after construction.
		shape = outline.getShape();
		shape.draw(canvas, paint);
		paint.setColor(colorBody);
		paint.setStyle(Paint.Style.FILL);
		
        outline.draw(canvas);
	}
	
	public abstract ShapeDrawable getShape();
}
