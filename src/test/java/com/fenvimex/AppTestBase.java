package com.fenvimex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.fenvimex.components.DatabaseHandler;
import com.fenvimex.components.UserProfile;
import com.fenvimex.facebook.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the app's tests share: the Graph stand-in serving Account, signed out, with a 2 x 2 grid in
 * frame one, and the steps that bring up a screen.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
	final Application app = RuntimeEnvironment.getApplication();
	Account account;

	@Before
	public void setUp() throws Exception {
		// Each test gets a new account folder and server, and tearDown stops the server again.
		account = new Account();
		AccessToken.setCurrentAccessToken(null);
		// Util's fields are static, so each test resets the ones the screens read: a 2 x 2 grid,
		// frame one, the first cell and no composed frame.
		Util.BLOCK_COUNT = 2;
		Util.currentFrameID = 0;
		Util.blockIndex = 0;
		Util.UserFrame = null;
	}

	@After
	public void tearDown() {
		// Stops the server at once. Without this, the server keeps serving after the test ends.
		account.server.stop(0);
	}

	static void signIn(String... permissions) {
		AccessToken.setCurrentAccessToken(new AccessToken(new HashSet<String>(Arrays.asList(permissions))));
	}

	String started() {
		// Takes the intent, so a second call reports the next start or null.
		Intent intent = shadowOf(app).getNextStartedActivity();
		return intent == null ? null : intent.getComponent().getShortClassName();
	}

	/** Taps the edit surface at a point of its own, as a finger would. */
	static void tap(EditorSurface surface, float x, float y) {
		// A down and an up at the same point make a tap with no movement.
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		surface.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	static Bitmap shown(ImageView view) {
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	ProfileActivity profileScreen() throws Exception {
		DatabaseHandler handler = new DatabaseHandler(app);
		UserProfile profile = new UserProfile();
		profile.setId("1001");
		profile.setName("Ada Lovelace");
		profile.setUserName("1001");
		// The profile is stored with the grey preview first. The tests then wait for the
		// downloaded picture to replace it.
		profile.setProfileImage(Util.getProfilePreview(app));
		handler.addProfile(handler.getWritableDatabase(), profile);
		return AppHost.start(new Intent(app, ProfileActivity.class).putExtra("DownloadProfile", true)
				.putExtra("FBUserName", "1001"));
	}

	/** The preview screen once it has composed the four Holiday photos into frame one, 2 x 2. */
	PreviewFrameActivity previewScreen(ArrayList<String> urls) throws Exception {
		final PreviewFrameActivity preview = AppHost.start(new Intent(app, PreviewFrameActivity.class)
				.putStringArrayListExtra("FBURLS", urls));
		final ImageView image = preview.findViewById(R.id.previewImage);
		// This compares identity, not equality. The preview must show the very bitmap that
		// UserFrame holds, which means composition has finished.
		AppHost.waitFor(() -> Util.UserFrame != null && shown(image) == Util.UserFrame.getBitmap());
		return preview;
	}
}
