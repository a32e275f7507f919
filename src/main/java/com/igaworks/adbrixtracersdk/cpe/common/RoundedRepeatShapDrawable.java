/*
 * Draws its shape in up to three passes with its own paints: a solid fill, a repeating bitmap over
 * it, then an outline if one was made. The paint ShapeDrawable passes in is unused.
 */
package com.igaworks.adbrixtracersdk.cpe.common;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;

/**
 * A shape filled with a colour, then tiled with a bitmap, and outlined when strokeWidth > 0.
 */
public class RoundedRepeatShapDrawable extends ShapeDrawable {
	private Paint fillPaint;
	private Paint tilePaint;
	private Paint strokePaint;

	public RoundedRepeatShapDrawable(Shape shape, int fillColor, int strokeColor, int strokeWidth, Bitmap tile) {
		super(shape);
		fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		fillPaint.setColor(fillColor);
		tilePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// REPEAT on both axes covers the whole shape with copies of the bitmap, so the fill colour
		// shows only through the bitmap's transparent pixels.
		tilePaint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
		// A width of 0 or less leaves strokePaint null, and onDraw checks for that before drawing
		// the outline.
		if (strokeWidth > 0) {
			strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			strokePaint.setStyle(Paint.Style.STROKE);
			strokePaint.setStrokeWidth(strokeWidth);
			strokePaint.setColor(strokeColor);
		}
	}

	@Override
	protected void onDraw(Shape shape, Canvas canvas, Paint paint) {
		shape.draw(canvas, fillPaint);
		shape.draw(canvas, tilePaint);
		if (strokePaint != null)
			shape.draw(canvas, strokePaint);
	}
}
