/*
 * Runs each job of the app end to end under Robolectric. Each test opens the screen where a job
 * begins, presses its controls and passes results between activities through AppHost. It then
 * checks the started intents, the access token's permissions, the stored profile, the files
 * written and the pixels of the composed frame. Most tests start from previewScreen, which
 * composes the four Holiday photos into a 2 x 2 grid in frame one, using the Util statics that
 * AppTestBase resets before every test. The helpers turn frame pixels into touch points, read
 * images back from files and collect the texts a row shows.
 */
package com.fenvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.fenvimex.components.DatabaseHandler;
import com.fenvimex.components.JButtonNew;
import com.fenvimex.components.ListComponent;
import com.fenvimex.components.UserProfile;
import com.fenvimex.facebook.Util;
import com.fenvimex.util.Popup;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test for each job of the app, run from the screen where the job starts, with the Graph
 * stand-in serving Account.
 */
public class JobsTest extends AppTestBase {
	/**
	 * An opaque colour that matches none of Account's photo colours, so finding it in a cell
	 * proves that the replacement landed there.
	 */
	static final int ORANGE = 0xFFFF8000;

	/** Taps the surface at a point of the frame, given in the frame's own pixels. */
	static void tapFrame(EditorSurface surface, double frameX, double frameY) {
		// Treats the frame as 462 of its own pixels tall, scaled to fill the surface's height, and
		// 499 wide, centred across the surface.
		double scale = surface.getHeight() / 462.0;
		// Example: on a surface 924 high, scale is 2, so frame x 319 lands at width/2 - 499 + 638,
		// and frame y 282 lands at 564. The integer divisions drop any half pixel.
		tap(surface, (float) (surface.getWidth() / 2 - (int) (499 * scale) / 2 + frameX * scale),
				(float) (frameY * scale));
	}

	/** BitmapFactory.decodeFile would need java.io opened to Robolectric; a stream does not. */
	static Bitmap decode(File file) throws Exception {
		// Try-with-resources closes the stream even if decoding throws; BitmapFactory returns null
		// for data it cannot decode.
		try (FileInputStream in = new FileInputStream(file)) {
			return BitmapFactory.decodeStream(in);
		}
	}

	static int[] pixels(Bitmap bitmap) {
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies the pixels row by row with a stride of one full width, so pixel (x, y) is at
		// index y * width + x.
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		return pixels;
	}

	/** The texts of the text views that a row shows, in order. */
	static List<String> shownTexts(View view) {
		List<String> texts = new ArrayList<String>();
		// A view that is not visible adds nothing, and its children are skipped as well.
		if (view.getVisibility() != View.VISIBLE)
			return texts;
		if (view instanceof TextView)
			texts.add(((TextView) view).getText().toString());
		// Walks the children depth first in order, so the texts come out in layout order.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts.addAll(shownTexts(((ViewGroup) view).getChildAt(i)));
		return texts;
	}

	/** Records the files that the media scanner is asked to scan. */
	public static class MediaStoreRecorder extends ContentProvider {
		/**
		 * A synchronized list, because call may add to it on another thread while waitFor reads it
		 * from the test thread.
		 */
		final List<String> scanned = Collections.synchronizedList(new ArrayList<String>());

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Each call is kept as method and argument joined by one space; the save test looks
			// for scan_file followed by the saved file's canonical path.
			scanned.add(method + " " + arg);
			return new Bundle();
		}

		/**
		 * Returning true lets setupContentProvider finish registering the recorder.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * The remaining provider methods do nothing; only call is recorded.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void termsPageShowsUntilAcceptedThenLaunchGoesToSplash() throws Exception {
		Activity terms = AppHost.launch();
		// The first launch shows the terms page loaded from the bundled asset.
		assertEquals("file:///android_asset/tnc.html",
				shadowOf((WebView) terms.findViewById(R.id.tncWebView)).getLastLoadedUrl());
		assertTrue(new String(terms.getAssets().open("tnc.html").readAllBytes()).contains("Terms"));
		terms.findViewById(R.id.declineBtn).performClick();
		assertTrue(terms.isFinishing());
		// Declining only closes the page and starts nothing.
		assertNull(started());

		// Launching again shows the terms again, because they have not been accepted yet.
		terms = AppHost.launch();
		assertTrue(terms.findViewById(R.id.acceptBtn).performClick());
		assertTrue(terms.isFinishing());
		assertEquals(".SplashActivity", started());

		// A third launch finishes at once and goes to the splash screen, so the acceptance is kept
		// between launches.
		assertTrue(AppHost.launch().isFinishing());
		assertEquals(".SplashActivity", started());
	}

	@Test
	public void splashOpensLogin() throws Exception {
		// The splash screen has finished by the time setup returns.
		assertTrue(AppHost.start(new Intent(app, SplashActivity.class)).isFinishing());
		assertEquals(".LoginActivity", started());
	}

	@Test
	public void signInStoresTheProfileAndOpensTheProfileScreen() throws Exception {
		LoginActivity login = AppHost.start(new Intent(app, LoginActivity.class));
		View start = login.findViewById(R.id.startButton);
		// The start button stays hidden until sign-in succeeds.
		assertEquals(View.INVISIBLE, start.getVisibility());
		login.findViewById(R.id.loginButton).performClick();
		// Builds the activity that login asked for and hands its result back to login.
		AppHost.returnResult(login, AppHost.next());
		// Sign-in asks only for user_photos.
		assertEquals(Collections.singleton("user_photos"), AccessToken.getCurrentAccessToken().getPermissions());
		assertEquals(View.VISIBLE, start.getVisibility());
		// awaitStarted is used rather than started(), because the intent appears only after the
		// app's work off the main thread ends.
		assertEquals("1001", AppHost.awaitStarted().getStringExtra("FBUserName"));
		DatabaseHandler handler = new DatabaseHandler(app);
		UserProfile stored = handler.getProfile(handler.getReadableDatabase());
		assertEquals("Ada Lovelace", stored.getName());
		// The stored profile holds image bytes that decode, not an empty array.
		assertNotNull(BitmapFactory.decodeByteArray(stored.getProfileImage(), 0, stored.getProfileImage().length));

		start.performClick();
		assertEquals(ProfileActivity.class.getName(), AppHost.awaitStarted().getComponent().getClassName());
	}

	@Test
	public void profileShowsNameAndDownloadedPictureAndLogsOut() throws Exception {
		signIn("user_photos");
		// profileScreen stores the grey preview picture, so the magenta pixel can only come from
		// the download.
		ProfileActivity profile = profileScreen();
		assertEquals("Hi Ada Lovelace,", ((TextView) profile.findViewById(R.id.userName)).getText().toString());
		final ImageView picture = profile.findViewById(R.id.profileImage);
		// Waits until the downloaded magenta picture replaces the grey preview on screen.
		AppHost.waitFor(() -> shown(picture).getPixel(75, 75) == Color.MAGENTA);
		DatabaseHandler handler = new DatabaseHandler(app);
		byte[] stored = handler.getProfile(handler.getReadableDatabase()).getProfileImage();
		// The database now holds the downloaded picture instead of the grey preview.
		assertEquals(Color.MAGENTA, BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(5, 5));

		profile.findViewById(R.id.logoutButton).performClick();
		assertNull(AccessToken.getCurrentAccessToken());
		assertTrue(profile.isFinishing());
	}

	@Test
	public void gridAndFrameChoiceGatherTheAlbumsPhotosForThePreview() throws Exception {
		signIn("user_photos");
		ProfileActivity profile = profileScreen();
		profile.findViewById(R.id.nextButton).performClick();
		assertEquals("Select number of images.", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		AppHost.clickDialogRow(4);
		// Row 4 of the popup opens no screen.
		assertNull(started());

		profile.findViewById(R.id.nextButton).performClick();
		// Row 2 picks a 3 x 3 grid and opens the frame grid.
		AppHost.clickDialogRow(2);
		assertEquals(3, Util.BLOCK_COUNT);
		GridActivity grid = AppHost.next();
		((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 5, 0);
		assertTrue(grid.isFinishing());
		AppHost.returnResult(profile, grid);
		// Picking grid item 5 sets the frame that replaceFrameBlock and the preview use.
		assertEquals(5, Util.currentFrameID);
		Intent preview = AppHost.awaitStarted();
		assertEquals(PreviewFrameActivity.class.getName(), preview.getComponent().getClassName());
		List<String> urls = preview.getStringArrayListExtra("FBURLS");
		// Family's 2 photos followed by Holiday's 4 give 6 addresses, so index 5 is Holiday/4.png.
		assertEquals(6, urls.size());
		assertTrue(urls.get(5).endsWith("/files/Holiday/4.png"));
		assertEquals(Arrays.asList("Family", "Holiday"), Util.albumName);
		assertEquals(Arrays.asList("Family", "Holiday"), Util.albumId);
	}

	@Test
	public void previewDrawsEachPhotoIntoItsCellUnderTheFrame() throws Exception {
		Bitmap frame = shown((ImageView) previewScreen(account.holidayUrls()).findViewById(R.id.previewImage));
		// Frame one's window starts at 108, 128 and is 283 x 206, so a 2 x 2 cell is 141 x 103.
		assertEquals(Color.RED, frame.getPixel(178, 179));
		// These points are cell centres. For example, 108 + 141 + 70 = 319 for the second column
		// and 128 + 103 + 51 = 282 for the second row.
		assertEquals(Color.GREEN, frame.getPixel(319, 179));
		assertEquals(Color.BLUE, frame.getPixel(178, 282));
		assertEquals(Color.WHITE, frame.getPixel(319, 282));
		// A point outside the window shows the frame art's own colour, not a photo.
		assertEquals(0xFF8B1A1A, frame.getPixel(20, 20));
	}


	@Test
	public void saveToPhoneWritesTheNextNumberedJpegAndScansIt() throws Exception {
		final MediaStoreRecorder mediaStore = Robolectric.setupContentProvider(MediaStoreRecorder.class, "media");
		File folder = new File(Environment.getExternalStorageDirectory(), Util.appDirectory);
		folder.mkdirs();
		// Because MyArt3.jpg already exists, the save has to pick number 4.
		new File(folder, Util.imagePrefix + "3.jpg").createNewFile();
		PreviewFrameActivity preview = previewScreen(account.holidayUrls());
		preview.findViewById(R.id.uploadButton).performClick();
		// Row 0 of the upload popup saves to the phone.
		AppHost.clickDialogRow(0);
		final File saved = new File(folder, Util.imagePrefix + "4.jpg");
		AppHost.waitFor(() -> mediaStore.scanned.contains("scan_file " + saved.getCanonicalPath()));
		int pixel = decode(saved).getPixel(178, 179);
		// JPEG is lossy, so the red cell is checked within a tolerance rather than for the exact
		// colour.
		assertTrue(Color.red(pixel) > 200 && Color.green(pixel) < 50 && Color.blue(pixel) < 50);
	}

	@Test
	public void uploadAsksForPublishPermissionThenPostsTheFrame() throws Exception {
		signIn("user_photos");
		PreviewFrameActivity preview = previewScreen(account.holidayUrls());
		preview.findViewById(R.id.uploadButton).performClick();
		AppHost.clickDialogRow(1);
		// Row 1 asks for publishing permission first; handing back that activity's result lets the
		// upload go ahead.
		AppHost.returnResult(preview, AppHost.next());
		assertEquals(new HashSet<String>(Arrays.asList("user_photos", "publish_actions")),
				AccessToken.getCurrentAccessToken().getPermissions());
		AppHost.waitFor(() -> "Uploaded !!!".equals(ShadowToast.getTextOfLatestToast()));
		Bitmap uploaded = decode(new File(account.folder, "uploads/photo1.jpg"));
		assertEquals(Util.UserFrame.getBitmap().getWidth(), uploaded.getWidth());

		AccessToken.setCurrentAccessToken(null);
		preview.findViewById(R.id.uploadButton).performClick();
		AppHost.clickDialogRow(1);
		// When signed out, the same row starts the SDK's login screen instead of uploading.
		assertEquals(FacebookActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shareOpensTheChooserWithTheFrameAsJpeg() throws Exception {
		previewScreen(account.holidayUrls()).findViewById(R.id.shareButton).performClick();
		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent as EXTRA_INTENT.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		// The stream is a file URI, so its path points at the JPEG that ShareFrame wrote.
		Bitmap shared = decode(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()));
		assertEquals(Util.UserFrame.getBitmap().getHeight(), shared.getHeight());
	}


	@Test
	public void editSelectsTheTappedCellAndReplacesItFromTheGallery() throws Exception {
		final PreviewFrameActivity preview = previewScreen(account.holidayUrls());
		preview.findViewById(R.id.editButton).performClick();
		EditFrameActivity edit = AppHost.next();
		EditorSurface surface = edit.findViewById(R.id.editorSurface);
		// Sends the surface its size callback so it can draw the frame.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.TRANSPARENT, surface.getWidth(),
				surface.getHeight());
		Bitmap before = AppHost.picture(surface);
		tapFrame(surface, 319, 282);
		// The bottom-right cell of a 2 x 2 grid is row 1, column 1, so its index is 1 * 2 + 1 = 3,
		// which matches replaceFrameBlock's index / BLOCK_COUNT and index % BLOCK_COUNT.
		assertEquals(3, Util.blockIndex);
		int x = surface.getWidth() / 2, y = (int) (282 * surface.getHeight() / 462.0);
		assertEquals(Color.WHITE, before.getPixel(x, y));
		// The checked point is white before the tap and different after it, so the tap redraws the
		// surface there.
		assertNotEquals(Color.WHITE, AppHost.picture(surface).getPixel(x, y));

		edit.findViewById(R.id.replaceButton).performClick();
		// Row 0 opens a picker; its result carries the orange file's URI.
		AppHost.clickDialogRow(0);
		Intent picker = shadowOf(app).getNextStartedActivity();
		Uri orange = Uri.fromFile(Account.photo(new File(account.folder, "orange.png"), ORANGE));
		shadowOf(edit).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(orange));
		assertEquals(ORANGE, Util.UserFrame.getBitmap().getPixel(319, 282));
		// Only cell 3 changes; cell 0 keeps its red photo.
		assertEquals(Color.RED, Util.UserFrame.getBitmap().getPixel(178, 179));

		edit.findViewById(R.id.previewButton).performClick();
		AppHost.returnResult(preview, edit);
		// The preview redraws from the edited frame once the edit screen's result comes back.
		AppHost.waitFor(() -> shown((ImageView) preview.findViewById(R.id.previewImage)).getPixel(319, 282) == ORANGE);
	}

	@Test
	public void replaceFromAFacebookAlbumPhoto() throws Exception {
		signIn("user_photos");
		previewScreen(account.holidayUrls());
		Util.saveInCache(new ArrayList<String>(Arrays.asList("Family", "Holiday")),
				new ArrayList<String>(Arrays.asList("Family", "Holiday")));
		// Cell 1 is the top-right cell, around frame point 319, 179.
		Util.blockIndex = 1;
		EditFrameActivity edit = AppHost.start(new Intent(app, EditFrameActivity.class));
		edit.findViewById(R.id.replaceButton).performClick();
		AppHost.clickDialogRow(1);
		AlbumActivity albums = AppHost.next();
		ListView list = albums.findViewById(R.id.albumListView);
		assertEquals("Holiday", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// Row 0 is Family, whose 2 photos are yellow then cyan.
		list.performItemClick(null, 0, 0);
		AlbumGridActivity photos = AppHost.next();
		final GridView grid = photos.findViewById(R.id.albumGridView);
		AppHost.waitFor(() -> grid.getAdapter().getCount() == 2);
		grid.performItemClick(null, 1, 1);
		// Grid item 1 is the cyan photo, and it now fills cell 1 while cell 0 stays red.
		assertEquals(Color.CYAN, Util.UserFrame.getBitmap().getPixel(319, 179));
		assertEquals(Color.RED, Util.UserFrame.getBitmap().getPixel(178, 179));
		assertTrue(photos.isFinishing());

		account.server.stop(0);
		photos = AppHost.start(new Intent(app, AlbumGridActivity.class).putExtra("AlbumPosition", 1));
		AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// After the failure the progress dialog closes and the grid is left empty.
		assertEquals(0, ((GridView) photos.findViewById(R.id.albumGridView)).getAdapter().getCount());
	}

	@Test
	public void controlsReportTheClickedRowAndDrawTheirCaption() throws Exception {
		PreviewFrameActivity preview = AppHost.start(new Intent(app, PreviewFrameActivity.class));
		Bitmap edit = AppHost.picture(preview.findViewById(R.id.editButton));
		// The edit button draws its caption in white.
		assertTrue(Arrays.stream(pixels(edit)).anyMatch(pixel -> pixel == Color.WHITE));
		JButtonNew green = new JButtonNew(preview, Robolectric.buildAttributeSet()
				.addAttribute(R.attr.contentText, "Go").addAttribute(R.attr.textColor, "#FF00FF00").build());
		green.layout(0, 0, 100, 60);
		// The textColor attribute reaches the caption, so green pixels appear.
		assertTrue(Arrays.stream(pixels(AppHost.picture(green))).anyMatch(pixel -> pixel == Color.GREEN));

		Bitmap icon = BitmapFactory.decodeResource(app.getResources(), R.drawable.bullet);
		final String[] clicked = new String[1];
		ListComponent list = new ListComponent(preview);
		list.append(icon, "One", "first row");
		list.append(icon, "Two", "second row");
		list.setListItemListener((id, text) -> clicked[0] = "list " + id);
		list.performItemClick(null, 1, 1);
		assertEquals("list 1", clicked[0]);
		// A click both reports the row id and stores it as the selection.
		assertEquals(1, list.getSelected());
		list.append(icon, "Three", "");
		View row = list.getAdapter().getView(2, null, list);
		// Reusing the third row's view for row 0 shows its description again.
		assertEquals(Arrays.asList("One", "first row"), shownTexts(list.getAdapter().getView(0, row, list)));
		// A row with an empty description shows only its title.
		assertEquals(Arrays.asList("Three"), shownTexts(list.getAdapter().getView(2, row, list)));

		Popup popup = new Popup(preview, "Choice");
		popup.append(icon, "One", "first row");
		popup.append(icon, "Two", "second row");
		popup.setPopupListener((id, name) -> clicked[0] = name + " " + id);
		popup.show();
		AppHost.clickDialogRow(1);
		// The popup reports its own title with the clicked row, then closes.
		assertEquals("Choice 1", clicked[0]);
		assertTrue(!popup.isShowing());
	}


}
