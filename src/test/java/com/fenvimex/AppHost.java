package com.fenvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Android's part under Robolectric: sends the launcher intent, builds each activity that the app
 * starts, hands results back and runs the main thread while the app's background work goes on.
 */
public class AppHost {

	public static Activity launch() throws Exception {
		// The launcher activity is resolved from the manifest rather than named, so this follows
		// whatever activity the manifest declares.
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		return start(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
	}

	/** Builds the activity that the intent names and takes it through its start. */
	public static <T extends Activity> T start(Intent intent) throws Exception {
		@SuppressWarnings("unchecked")
		Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start, resume and visible, so the screen is
		// showing when this returns.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Starts the activity that the app asked for last, or returns null when it asked for none. */
	public static <T extends Activity> T next() throws Exception {
		// Taking the next started intent removes it, so each intent is started at most once.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return intent == null ? null : AppHost.<T>start(intent);
	}

	/** Waits until the app asks for an activity and returns its intent. */
	public static Intent awaitStarted() throws Exception {
		final Intent[] started = new Intent[1];
		waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Follows the activities that the app starts until one stays open. */
	public static Activity follow(Activity activity) throws Exception {
		Activity next;
		// Stops at the first screen that isn't finishing, or at a finishing screen that started
		// nothing.
		while (activity.isFinishing() && (next = next()) != null)
			activity = next;
		return activity;
	}

	/** Hands a finished activity's result back to the activity that started it for a result. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	/** Runs the main thread until the condition holds, or fails after ten seconds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Running the queued main-thread work on each turn lets results posted from background
			// threads arrive.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(10);
		}
	}

	/** Clicks a row of the dialog that shows last, such as a Popup. */
	public static void clickDialogRow(int row) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Assumes that the dialog's content view holds the ListView as its first child.
		ListView list = (ListView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		list.performItemClick(null, row, row);
	}

	/** What a view shows, drawn as the screen would draw it. */
	public static Bitmap picture(View view) {
		// The view needs a non-zero size, because Bitmap.createBitmap rejects a width or height of
		// 0.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}
}
