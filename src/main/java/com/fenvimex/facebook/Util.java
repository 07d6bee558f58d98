package com.fenvimex.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;

import com.fenvimex.components.Drawing;
import com.fenvimex.util.FrameMap;
import com.fenvimex.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

/**
 * State that the screens share, and the helpers that several of them use. UserFrame holds the
 * composed frame that the preview, edit, save, upload and share paths all read.
 */
public class Util
{
	public static boolean hideAds = false;
	public static boolean isGooglePlayBuild = false;
	public static ArrayList<String> albumName = new ArrayList<String>();
	public static ArrayList<String> albumId = new ArrayList<String>();
	public static int blockIndex = 0;
	public static int currentFrameID = 0;
	/**
	 * Cells per side: replaceFrameBlock splits the frame's window into BLOCK_COUNT by BLOCK_COUNT
	 * cells.
	 */
	public static int BLOCK_COUNT = 1;
	public static Drawing UserFrame;
	public static String name = "";
	public static String myId = "";
	public static String username = "";
	public static int IMAGE_SOURCE_INDEX = 0;
	public static String appDirectory = "MyArt";
	public static String imagePrefix = "MyArt";
	/**
	 * JPEG quality from 0 to 100, used when ShareFrame writes the frame.
	 */
	public static int qualityLevel = 90;

	private static final int PROFILE_SIZE = 150;
	private static final int THUMBNAIL_SIZE = 480;

	/**
	 * Keeps copies of the album names and ids, in the same order, for the album screens.
	 */
	public static void saveInCache(ArrayList<String> names, ArrayList<String> ids)
	{
		// These are copies, so later changes to the caller's lists don't reach the cache. Entry i
		// of each list belongs together.
		albumName = new ArrayList<String>(names);
		albumId = new ArrayList<String>(ids);
	}

	/**
	 * PNG bytes of a plain grey picture, kept with the profile until the real picture arrives.
	 */
	public static byte[] getProfilePreview(Context context)
	{
		Bitmap preview = Bitmap.createBitmap(PROFILE_SIZE, PROFILE_SIZE, Bitmap.Config.ARGB_8888);
		preview.eraseColor(Color.LTGRAY);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality argument of 100 has no effect.
		preview.compress(Bitmap.CompressFormat.PNG, 100, stream);
		return stream.toByteArray();
	}

	public static Bitmap updateProfileImage(Bitmap bitmap)
	{
		return Bitmap.createScaledBitmap(bitmap, PROFILE_SIZE, PROFILE_SIZE, true);
	}

	/**
	 * Decodes the picked image and scales it down, keeping its shape, so its longer side is at most
	 * THUMBNAIL_SIZE.
	 */
	public static Bitmap getThumbnail(Context context, Uri uri) throws IOException
	{
		InputStream input = context.getContentResolver().openInputStream(uri);
		Bitmap bitmap = BitmapFactory.decodeStream(input);
		input.close();
		// For example, 1920 x 1080 gives 480 / 1920 = 0.25, so the result is 480 x 270. Smaller
		// images are returned as decoded and are never enlarged.
		double scale = THUMBNAIL_SIZE * 1.0 / Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (scale >= 1)
			return bitmap;
		return Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
				(int) (bitmap.getHeight() * scale), true);
	}

	/**
	 * Draws the bitmap into cell index of the frame's window, counting row by row as
	 * PreviewFrameActivity.processFrame lays the cells out, then draws the frame art over it again.
	 */
	public static boolean replaceFrameBlock(Context context, Bitmap bitmap, int index)
	{
		try
		{
			FrameMap frameMap = new FrameMap();
			FrameMap.MapValues window = frameMap.mapValues[currentFrameID];
			// Integer division drops the remainder. A 283-wide window in 2 columns gives 141-pixel
			// cells and leaves one pixel column uncovered.
			int blockWidth = window.W / BLOCK_COUNT;
			int blockHeight = window.H / BLOCK_COUNT;
			// Canvas needs a mutable bitmap. Drawing on a copy also leaves UserFrame unchanged if
			// a later step throws.
			Bitmap frame = UserFrame.getBitmap().copy(Bitmap.Config.ARGB_8888, true);
			Canvas canvas = new Canvas(frame);
			// Cells count row by row. With BLOCK_COUNT 2, index 3 is column 3 % 2 = 1 and row 3 /
			// 2 = 1.
			canvas.drawBitmap(Bitmap.createScaledBitmap(bitmap, blockWidth, blockHeight, false),
					window.X + (index % BLOCK_COUNT) * blockWidth,
					window.Y + (index / BLOCK_COUNT) * blockHeight, new Paint());
			InputStream art = context.getResources().openRawResource(frameMap.frameID[currentFrameID]);
			// The art is drawn after the photo so that it stays on top of the photo's edges.
			canvas.drawBitmap(BitmapFactory.decodeStream(art), 0, 0, new Paint());
			art.close();
			UserFrame.setBitmap(frame);
			return true;
		}
		catch (Throwable t)
		{
			// Any failure, out-of-memory included, is only logged, and callers get false.
			Utils.trace("Replace issue " + t);
			return false;
		}
	}

	/**
	 * Writes the frame as a JPEG into the app's folder and opens the share chooser with it.
	 */
	public static void ShareFrame(Activity activity)
	{
		try
		{
			File dir = new File(Environment.getExternalStorageDirectory(), appDirectory);
			dir.mkdirs();
			// The file name is fixed, so each share overwrites the file from the one before.
			File file = new File(dir, "Share.jpg");
			FileOutputStream out = new FileOutputStream(file);
			UserFrame.getBitmap().compress(Bitmap.CompressFormat.JPEG, qualityLevel, out);
			out.close();
			Intent share = new Intent(Intent.ACTION_SEND);
			share.setType("image/jpeg");
			share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			activity.startActivity(Intent.createChooser(share, "Share frame"));
		}
		catch (Throwable t)
		{
			Utils.trace("Share issue " + t);
		}
	}
}
