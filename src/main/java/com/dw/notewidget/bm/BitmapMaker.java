package com.dw.notewidget.bm;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

/**
 * Draws the widget's solid colour and picture backgrounds at an alpha, with rounded corners when
 * asked.
 */
public class BitmapMaker
{
	public Bitmap drawSolidColor(int alpha, int color, boolean rounded)
	{
		// the widget's 2:1 shape
		Bitmap b = Bitmap.createBitmap(240, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		return getRoundedCornerBitmap(b, alpha, rounded);
	}

	public Bitmap getRoundedCornerBitmap(Bitmap bitmap, int alpha, boolean rounded)
	{
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		float radius = rounded ? bitmap.getHeight() / 8f : 0;
		canvas.drawRoundRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), radius, radius, paint);
		// keeps the picture only where the shape was drawn
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		paint.setAlpha(alpha);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
