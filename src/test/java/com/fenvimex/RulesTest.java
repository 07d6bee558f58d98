package com.fenvimex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvimex.components.DatabaseHandler;
import com.fenvimex.components.Drawing;
import com.fenvimex.components.UserProfile;
import com.fenvimex.facebook.Util;

import graph.GraphServer;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules, branches and error paths that the jobs rest on.
 */
public class RulesTest extends AppTestBase {

	@Test
	public void randomIndexesAreDistinctAndInRangeOrAllInOrderWhenPhotosAreFewerThanCells() {
		PreviewFrameActivity preview = Robolectric.buildActivity(PreviewFrameActivity.class).get();
		int[] picked = preview.getRandomIndex(9, 12);
		assertEquals(9, Arrays.stream(picked).filter(index -> index >= 0 && index < 12).distinct().count());
		assertArrayEquals(new int[] { 0, 1, 2 }, preview.getRandomIndex(16, 3));
	}

	@Test
	public void savedFileNameTakesOneMoreThanTheHighestNumberAndSkipsNamesWithoutOne()
			throws Exception {
		Method unique = PreviewFrameActivity.class.getDeclaredMethod("getUniqueFileName", File.class);
		unique.setAccessible(true);
		PreviewFrameActivity preview = Robolectric.buildActivity(PreviewFrameActivity.class).get();
		File folder = Files.createTempDirectory("art").toFile();
		assertEquals(Util.imagePrefix + "1.jpg", unique.invoke(preview, folder));
		for (String name : new String[] { "7.jpg", "2.jpg" })
			new File(folder, Util.imagePrefix + name).createNewFile();
		new File(folder, "Share.jpg").createNewFile();
		assertEquals(Util.imagePrefix + "8.jpg", unique.invoke(preview, folder));
		new File(folder, Util.imagePrefix + "Old.jpg").createNewFile();
		assertEquals(Util.imagePrefix + "8.jpg", unique.invoke(preview, folder));
	}

	@Test
	public void surfaceTapCountsCellsRowByRowAndATapOutsideClearsTheSelection() {
		Util.BLOCK_COUNT = 3;
		Util.UserFrame = new Drawing(app, R.drawable.frame_one, false);
		EditorSurface surface = new EditorSurface(app);
		// A surface of the frame's own size shows the frame unscaled, so frame pixels are surface pixels.
		surface.surfaceChanged(null, 0, 499, 462);
		surface.draw(new Canvas(Bitmap.createBitmap(499, 462, Bitmap.Config.ARGB_8888)));
		tap(surface, 118, 210);
		assertEquals(3, surface.getSelectedIndex());
		assertEquals(3, Util.blockIndex);
		tap(surface, 20, 20);
		assertEquals(-1, surface.getSelectedIndex());
		assertEquals(0, Util.blockIndex);
		assertFalse(new Drawing(app, -1, false).touched(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
	}

	@Test
	public void replacingACellWithoutAFrameFails() {
		assertFalse(Util.replaceFrameBlock(app, Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888), 0));
	}

	static UserProfile profile(String name) {
		UserProfile profile = new UserProfile();
		profile.setName(name);
		profile.setProfileImage(new byte[] { 1 });
		return profile;
	}

	@Test
	public void databaseKeepsOnlyTheLastProfile() {
		DatabaseHandler handler = new DatabaseHandler(app);
		SQLiteDatabase db = handler.getWritableDatabase();
		assertNull(handler.getProfile(db));
		handler.addProfile(db, profile("One"));
		handler.addProfile(db, profile("Two"));
		assertEquals(1, handler.getProfileCount(db));
		assertEquals("Two", handler.getProfile(db).getName());
	}

	@Test
	public void aPhotoThatFailsToDownloadLeavesItsCellEmptyAndTheOthersInPlace() throws Exception {
		ArrayList<String> urls = account.holidayUrls();
		urls.set(1, urls.get(1).replace("2.png", "missing.png"));
		Bitmap frame = shown((ImageView) previewScreen(urls).findViewById(R.id.previewImage));
		assertEquals(Color.RED, frame.getPixel(178, 179));
		assertEquals(Color.TRANSPARENT, frame.getPixel(319, 179));
		assertEquals(Color.BLUE, frame.getPixel(178, 282));
	}

	@Test
	public void photoUrlsAreReadAlbumByAlbumPastAFailedOneUntilFiftyAreHeld() throws Exception {
		byte[] photo = Files.readAllBytes(new File(account.folder, "Holiday/1.png").toPath());
		for (String album : new String[] { "a", "b", "c" }) {
			new File(account.folder, album).mkdir();
			for (int i = 0; i < 26; i++)
				Files.write(new File(account.folder, album + "/" + i + ".png").toPath(), photo);
		}
		final GraphServer graph = new GraphServer(account.folder);
		account.server.removeContext("/");
		account.server.createContext("/", exchange -> {
			if (exchange.getRequestURI().getPath().endsWith("Family/photos"))
				exchange.sendResponseHeaders(500, -1);
			else
				graph.handle(exchange);
			exchange.close();
		});
		signIn("user_photos");
		ProfileActivity profile = profileScreen();
		profile.findViewById(R.id.nextButton).performClick();
		AppHost.clickDialogRow(0);
		GridActivity grid = AppHost.next();
		((GridView) grid.findViewById(R.id.gridView1)).performItemClick(null, 0, 0);
		AppHost.returnResult(profile, grid);
		// Family fails; Holiday 4, a 26 and b 26 make 56; c is never read.
		assertEquals(56, AppHost.awaitStarted().getStringArrayListExtra("FBURLS").size());
	}

	@Test
	public void uploadWithPublishPermissionPostsAtOnceAndAFailedPostShowsTheErrorToast() throws Exception {
		signIn("user_photos", "publish_actions");
		PreviewFrameActivity preview = previewScreen(account.holidayUrls());
		account.server.stop(0);
		preview.findViewById(R.id.uploadButton).performClick();
		AppHost.clickDialogRow(1);
		assertNull(started());
		AppHost.waitFor(() -> "Upload error, Please try again !!!".equals(ShadowToast.getTextOfLatestToast()));
	}
}
