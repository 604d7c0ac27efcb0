package com.igaworks.adpopcorn.pluslock.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;

/**
 * A ProgressBar's progress drawable: a ring whose arc, from the top clockwise, follows the level
 * (0 to 10000) that the ProgressBar sets, in a sweep of the given colours.
 */
public class RingProgressDrawable extends Drawable {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int[] colors = {0xffffffff, 0xffffffff};

	public RingProgressDrawable() {
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setColors(int[] colors) {
		this.colors = colors;
		invalidateSelf();
	}

	public void setStrokeWidth(float strokeWidth) {
		paint.setStrokeWidth(strokeWidth);
		invalidateSelf();
	}

	/**
	 * The arc's sweep in degrees for the current level.
	 */
	public float getSweepAngle() {
		// Example: level 2500 gives 90 degrees, a quarter of the ring.
		return 360f * getLevel() / 10000f;
	}

	@Override
	protected boolean onLevelChange(int level) {
		invalidateSelf();
		// True tells the caller that the look changed with the level.
		return true;
	}

	@Override
	public void draw(Canvas canvas) {
		// Insetting by half the stroke keeps the stroke inside the bounds instead of cut off at
		// the edges.
		float inset = paint.getStrokeWidth() / 2f;
		RectF oval = new RectF(getBounds());
		oval.inset(inset, inset);
		paint.setShader(new SweepGradient(oval.centerX(), oval.centerY(), colors, null));
		canvas.save();
		// The arc and the sweep gradient both start at three o'clock; turning by -90 degrees moves
		// both to the top.
		canvas.rotate(-90f, oval.centerX(), oval.centerY());
		canvas.drawArc(oval, 0f, getSweepAngle(), false, paint);
		canvas.restore();
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
		paint.setColorFilter(colorFilter);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}
}
