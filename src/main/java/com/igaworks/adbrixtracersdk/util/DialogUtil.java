/*
 * Draws a bitmap into a new width by height ARGB_8888 bitmap whose corners are cut round, with the
 * radius converted by CPEConstant.calculateDpSize.
 */
package com.igaworks.adbrixtracersdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.igaworks.adbrixtracersdk.cpe.CPEConstant;

public class DialogUtil {
	/**
	 * The bitmap scaled to width x height with 13 dp rounded corners.
	 */
	public static Bitmap getRoundedCornerBitmap(Context context, Bitmap bitmap, int width, int height) {
		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		float round = CPEConstant.calculateDpSize(context, 13);
		canvas.drawRoundRect(new RectF(0, 0, width, height), round, round, paint);
		// SRC_IN keeps the bitmap's pixels only where the rounded rectangle was just painted, so
		// the corners outside it stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// A null source rect takes the whole bitmap and stretches it to fill the output, so its
		// aspect ratio is not kept.
		canvas.drawBitmap(bitmap, null, new Rect(0, 0, width, height), paint);
		return output;
	}
}
