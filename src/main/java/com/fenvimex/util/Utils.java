/*
 * Logs only in debug builds, under one tag, and crops bitmaps to a circle. getRoundedBitmap draws
 * a circular mask first and then draws the picture through it.
 */
package com.fenvimex.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;

import com.fenvimex.BuildConfig;

/**
 * Debug logging and bitmap helpers.
 */
public class Utils
{
	private static final String TAG = "FenviMex";

	public static void trace(String message)
	{
		if (BuildConfig.DEBUG)
			Log.d(TAG, message);
	}

	public static void trace(String message, String value)
	{
		if (BuildConfig.DEBUG)
			Log.d(TAG, message + value);
	}

	/**
	 * Cuts the largest centred circle out of the bitmap; outside it the result is transparent.
	 */
	public static Bitmap getRoundedBitmap(Context context, Bitmap bitmap)
	{
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// With SRC_IN, the picture's pixels are kept only where the circle was already drawn, so
		// everything outside stays transparent; drawing the circle afterwards would not mask
		// anything.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		// These offsets centre the picture. For example, a 200 x 100 bitmap gives size 100 and is
		// drawn at (-50, 0), so its middle square fills the output.
		canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
		return output;
	}
}
