/*
 * Draws its shape twice on each draw, filled first and then outlined, using its own two
 * anti-aliased paints and ignoring the paint ShapeDrawable passes to onDraw.
 */
package com.igaworks.adbrixtracersdk.cpe.common;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape filled with one colour and outlined with another, the outline dashed if asked.
 */
public class CustomShapeDrawable extends ShapeDrawable {
	private Paint fillPaint;
	private Paint strokePaint;

	public CustomShapeDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth) {
		this(shape, fillColor, strokeColor, strokeWidth, false);
	}

	public CustomShapeDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth, boolean dashed) {
		super(shape);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(fillColor);
		strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(strokeWidth);
		strokePaint.setColor(strokeColor);
		// Each dash is twice the stroke width and each gap is one width, so a width of 3 gives 6
		// px dashes with 3 px gaps.
		if (dashed)
			strokePaint.setPathEffect(new DashPathEffect(new float[] { strokeWidth * 2, strokeWidth }, 0));
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		// The fill goes first so the outline is drawn on top of it.
		shape.draw(canvas, fillPaint);
		shape.draw(canvas, strokePaint);
	}
}
