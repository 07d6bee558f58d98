/*
 * Builds a photo-collage frame from a list of image URLs passed in the starting intent, then lets
 * the user edit, share, save or post the result. onCreate starts a worker thread that picks up to
 * BLOCK_COUNT squared photos at random, downloads each one, tiles them row by row into the frame's
 * window and paints the frame artwork on top. The finished bitmap goes into the shared
 * Util.UserFrame, and two Handlers bring the result and the progress-dialog dismissal back to the
 * UI thread. Save to Phone writes a numbered JPEG through an AsyncTask, and posting first asks for
 * publish permission when the current token lacks it.
 */
package com.fenvimex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.fenvimex.components.Drawing;
import com.fenvimex.facebook.Util;
import com.fenvimex.util.FrameMap;
import com.fenvimex.util.MediaScannerNotifier;
import com.fenvimex.util.Popup;
import com.fenvimex.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Random;

public class PreviewFrameActivity extends Activity implements View.OnClickListener,
		Popup.PopupItemListener {

	/**
	 * Request code for EditFrameActivity, checked in onActivityResult to know that the preview
	 * must be redrawn.
	 */
	public static int REFRESH_ACTIVITY = 141180;

	AdView adView;
	private ImageButton edit, upload, share;
	private ImageView previewImage;
	/**
	 * Window origin, window size and tile size in frame-bitmap pixels; processFrame replaces these
	 * start values from FrameMap for Util.currentFrameID and keeps them only if that lookup
	 * throws.
	 */
	private int fX = 259, fY = 304, fW = 674, fH = 496, bWidth = 169,
			bHeight = 124;
	private ProgressDialog progressDialog;
	private Bitmap bmp = null;
	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Parallel arrays filled by processFrame: indexes holds the chosen positions in imageUrls and
	 * url holds the URL at each position, in drawing order.
	 */
	private String url[];
	private int indexes[];
	/**
	 * Stays null until uploadPermissionRequest runs, so onActivityResult checks it before
	 * forwarding.
	 */
	CallbackManager publishCallbackManager;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.preview_layout);
		previewImage = (ImageView) findViewById(R.id.previewImage);
		edit = (ImageButton) findViewById(R.id.editButton);
		upload = (ImageButton) findViewById(R.id.uploadButton);
		share = (ImageButton) findViewById(R.id.shareButton);
		edit.setOnClickListener(this);
		upload.setOnClickListener(this);
		share.setOnClickListener(this);
		// Without the FBURLS extra nothing is composed, no progress dialog is created and the
		// preview keeps whatever the layout shows.
		if (getIntent().getStringArrayListExtra("FBURLS") == null) {
		} else {
			imageUrls = getIntent().getStringArrayListExtra("FBURLS");
			Utils.trace("PreviewFrameActivity............................");
			for (int i = 0; i < imageUrls.size(); i++) {
				Utils.trace("Item " + i + " =" + imageUrls.get(i));
			}
			// The dialog is shown before the worker starts and is dismissed only through hidePBar,
			// which the worker's finally block always signals.
			progressDialog = new ProgressDialog(PreviewFrameActivity.this);
			progressDialog
					.setMessage("Designing frame, it might take moments !!!");
			progressDialog.setCancelable(false);
			progressDialog.show();
			frameMap = new FrameMap();
			// Shows the bare frame artwork while the tiles download.
			previewImage.setImageResource(frameMap.frameID[Util.currentFrameID]);
			processFrame();
		}
		loadAds();
	}

	/**
	 * Initialize Ad Blocks
	 */
	private void loadAds() {
		try {
			adView = (AdView) findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();
			// Ads load only when Util.hideAds is false; any failure, such as a missing ad view, is
			// swallowed so the screen still works.
			if (Util.hideAds == false) {
				adView.loadAd(adRequest);
			}
		} catch (Throwable v) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// adView stays null if loadAds threw before assigning it, so the lifecycle calls are
		// wrapped the same way.
		try {
			adView.resume();
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			adView.pause();
		} catch (Throwable e) {
		}
	}

	@Override
	protected void onDestroy() {
		try {
			adView.destroy();
		} catch (Throwable e) {
		}
		super.onDestroy();
	}

	/**
	 * Both Handlers are created during construction on the main thread, so handleMessage runs
	 * there; the worker thread only sends messages because views must be touched on the UI thread.
	 */
	Handler hidePBar = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				progressDialog.dismiss();
			} catch (Throwable tt) {
			}
		}
	};
	/**
	 * Reads Util.UserFrame rather than bmp, so it also shows changes made in EditFrameActivity
	 * when called again after returning.
	 */
	Handler PreviewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				Utils.trace("Showing Preview ");
				previewImage
						.setImageBitmap(Util.UserFrame.getBitmap());

			} catch (Throwable t) {
				Utils.trace("Showing Preview issue " + t);
			}

		}
	};

	/**
	 * All downloading and drawing happens on a plain background thread; any exception stops
	 * composing, but the dialog is still dismissed.
	 */
	private void processFrame() {
		Thread t = new Thread() {
			@Override
			public void run() {

				try {
					Bitmap frameBmp = null;
					Bitmap composedBmp = null;
					try {

						Utils.trace("Step -1");
						frameMap = new FrameMap();
						fX = frameMap.mapValues[Util.currentFrameID].X;
						fY = frameMap.mapValues[Util.currentFrameID].Y;
						fW = frameMap.mapValues[Util.currentFrameID].W;
						fH = frameMap.mapValues[Util.currentFrameID].H;

						Utils.trace("Frame W , H =  = " + fW + " , " + fH);
						// Integer division gives the tile size, so a remainder is left unfilled:
						// with W 674 and a BLOCK_COUNT of 4, bWidth is 168 and 2 columns at the
						// right stay empty.
						bWidth = frameMap.mapValues[Util.currentFrameID].W
								/ Util.BLOCK_COUNT;
						bHeight = frameMap.mapValues[Util.currentFrameID].H
								/ Util.BLOCK_COUNT;
					} catch (Throwable k) {
						Utils.trace("Issue here  : " + k);

					}
					Utils.trace("ImageUrls Size = " + imageUrls.size());
					// Asks for one distinct photo per grid cell; with fewer URLs than cells every
					// URL is used once and the trailing cells stay empty.
					indexes = getRandomIndex((Util.BLOCK_COUNT * Util.BLOCK_COUNT),
							imageUrls.size());
					url = new String[indexes.length];
					for (int k = 0; k < url.length; k++) {
						url[k] = imageUrls.get(indexes[k]);
					}
					Utils.trace("Processig Image");
					InputStream inputStream = getResources()
							.openRawResource(
									frameMap.frameID[Util.currentFrameID]);
					frameBmp = BitmapFactory.decodeStream(inputStream);
					inputStream.close();
					Utils.trace("FRAME = " + frameBmp.getWidth() + " , "
							+ frameBmp.getHeight());
					// A mutable copy is needed for the Canvas; frameBmp is kept untouched so it
					// can be painted again over the tiles.
					composedBmp = frameBmp.copy(frameBmp.getConfig(), true);
					// Create a canvas with the background picture
					Utils.trace("NEW FRAME = " + composedBmp.getWidth() + " , "
							+ composedBmp.getHeight());
					Canvas c = new Canvas(composedBmp);

					Paint paint = new Paint();
					int X = fX;
					int Y = fY;

					int count = 0;
					Utils.trace("Url Length is " + url.length);
					Utils.trace("Block Width is " + bWidth);
					Utils.trace("Block Height is " + bHeight);
					for (int index = 0; index < url.length; index++) {
						Utils.trace("Url " + index + " = " + url[index]);
						// Photos are fetched one after another on this thread, so the total wait
						// grows with the number of tiles.
						URL link = new URL(url[index]);
						HttpURLConnection urlConnection = (HttpURLConnection) link
								.openConnection();
						Bitmap tile = null;

						try {
							InputStream in = new BufferedInputStream(
									urlConnection.getInputStream());
							Bitmap photo = BitmapFactory.decodeStream(in);

							tile = Bitmap.createScaledBitmap(
									photo, bWidth,
									bHeight, false);
							Utils.trace("BV = " + tile.getWidth() + " , "
									+ tile.getHeight());
						} catch (Throwable e) {
							Utils.trace("At " + index + " issue " + e);
						}
						// A failed download or decode leaves tile null, yet X still advances
						// below, so later tiles keep their grid cells and the gap stays at its own
						// cell.
						urlConnection.disconnect();
						if (tile != null) {
							c.drawBitmap(tile, X, Y, new Paint());
						}
						// Moves to the next cell and wraps rows: with BLOCK_COUNT 3, after the
						// third tile count is 3, so X returns to fX and Y grows by bHeight.
						X = X + bWidth;
						count++;
						if (count > 0 && count % Util.BLOCK_COUNT == 0) {
							count = 0;
							X = fX;
							Y = Y + bHeight;
						}
					}
					Utils.trace("all Image received");
					Utils.trace("Actual = " + frameBmp.getWidth() + " , " + frameBmp.getHeight());
					// The frame is drawn last and covers the tiles, so photos show only where the
					// frame artwork is transparent.
					c.drawBitmap(frameBmp, 0, 0, new Paint());
					bmp = composedBmp;

					Utils.trace("Image Wiriting Done");
					
					// Util.UserFrame is the shared result that the edit, share, save and upload
					// paths read later.
					Util.UserFrame = new Drawing(PreviewFrameActivity.this, -1,false);
					Util.UserFrame.setBitmap(bmp);
					Utils.trace("Its Done");
					PreviewHandler.sendMessage(PreviewHandler.obtainMessage());
					
				} catch (Throwable t) {

					Utils.trace("Process Issue = " + t);
				} finally {

					hidePBar.sendMessage(hidePBar.obtainMessage());
				}
			}
		};
		t.start();
	}

	private FrameMap frameMap;

	/**
	 * Returns indexes into a list of size range: when arraySize is at least range it returns
	 * 0..range-1 in order (9 cells, 5 URLs gives [0,1,2,3,4]); otherwise it draws arraySize
	 * distinct random values, for example 9 out of 0..19. The retry loop always ends because range
	 * exceeds arraySize, so unused values remain; range 0 yields an empty array.
	 */
	public int[] getRandomIndex(int arraySize, int range) {
		int[] indexes = null;
		if (arraySize >= range) {
			indexes = new int[range];
			for (int index = 0; index < range; index++) {
				indexes[index] = index;
			}
			return indexes;
		} else {
			Random randomGenerator = new Random();
			indexes = new int[arraySize];
			for (int index = 0; index < indexes.length; index++) {
				// Unfilled slots are set to -1 because the default 0 would make isDuplicate reject
				// index 0 before it was ever chosen.
				indexes[index] = -1;
			}
			int j = 0;
			while (j != indexes.length) {
				int index = randomGenerator.nextInt(range);
				if (!isDuplicate(indexes, index)) {
					indexes[j] = index;
					j++;
				}
			}
			return indexes;
		}
	}

	/**
	 * Linear scan; fine for the small cell counts used here.
	 */
	private boolean isDuplicate(int[] indexes, int index) {
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] == index) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		if (v == edit) {
			Intent intent = new Intent(PreviewFrameActivity.this,
					EditFrameActivity.class);
			startActivityForResult(intent, REFRESH_ACTIVITY);
		}
		if (v == upload) {
			showUploadPopup();
		}
		if (v == share) {
			Util.ShareFrame(PreviewFrameActivity.this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// LoginManager's publish-permission result arrives here and must be passed to the callback
		// manager, or onSuccess in uploadPermissionRequest never runs.
		if (publishCallbackManager != null)
			publishCallbackManager.onActivityResult(requestCode, resultCode,
					data);
		// Redraws after editing whatever resultCode comes back.
		if (requestCode == REFRESH_ACTIVITY) {
			Utils.trace("Needs to refresh");
			try {
				PreviewHandler.sendMessage(PreviewHandler.obtainMessage());
			} catch (Throwable jj) {
			}
		}
	}
	String uploadPopup = "UploadPopup";
	private void showUploadPopup() {
		Popup p = new Popup(this, uploadPopup);
		String title = "Select upload destination.";
		p.setTitle(title);
		Bitmap icon;
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.sdcard);
		p.append(icon, "Save to Phone", "Save to phone's memory card");
		icon = BitmapFactory.decodeResource(getResources(), R.drawable.facebook_icon);
		p.append(icon, "Upload to Facebook", "Upload to faceook album.");
		p.setPopupListener(this);
		p.show();
	}
	
	/**
	 * Writes already-encoded JPEG bytes under the app directory on external storage and returns
	 * false only when opening or writing the file fails; failures of mkdir or createNewFile are
	 * ignored and surface at the FileOutputStream instead.
	 */
	private boolean saveAsyncByteImage(Context mContext, byte[] imageData, int quality) {
		String newFileName = "Art.jpg";
		File appDir = new File(Environment.getExternalStorageDirectory(),
				Util.appDirectory);
		try {
			if (!appDir.exists()) {
				appDir.mkdir();
			}
			// Falls back to Art.jpg if numbering throws.
			newFileName = getUniqueFileName(appDir);
		} catch (Throwable t) {
		}

		File imageFile = new File(
				Environment.getExternalStorageDirectory(), Util.appDirectory
						+ File.separator + newFileName);
		try {
			imageFile.createNewFile();
		} catch (Throwable t) {
		}

		try (FileOutputStream fileOutputStream = new FileOutputStream(
				imageFile)) {
			InputStream ios = new ByteArrayInputStream(imageData);
			BufferedOutputStream bos = new BufferedOutputStream(
					fileOutputStream);
			// Copies in 1024-byte chunks from the in-memory array through the buffered stream.
			byte[] buffer = new byte[1024]; // set buffer size
			while (true) {
				int ch = ios.read(buffer);
				if (ch == -1)
					break;
				bos.write(buffer, 0, ch);
			}
			bos.flush();
			bos.close();
			System.gc();
			Utils.trace("File Create File Writing Done......");
			try {
				// Tells the media scanner about the new file so it can appear in gallery apps; a
				// scan failure does not fail the save.
				new MediaScannerNotifier(
						mContext, imageFile.toString(), null);
			} catch (Throwable tt) {
				Utils.trace("Scanning issue   = " + tt);
			}

		} catch (Throwable e) {
			Utils.trace("File Create  Issue1 =" + e);
			e.printStackTrace();
			return false;
		}
		return true;
	}

	
	/**
	 * Picks one more than the highest number already used after the prefix: files prefix3.jpg and
	 * prefix7.jpg give prefix8.jpg, and no numbered files give prefix1.jpg. If listing fails, for
	 * example listFiles returns null, the plain prefix.jpg name is returned.
	 */
	private String getUniqueFileName(File appDir) {
		String newFileName = Util.imagePrefix + ".jpg";

		try {
			int img = 1;

			File[] files = appDir.listFiles(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String fName) {

					// Matches the prefix anywhere in the name, which is why the number is taken
					// from just after the prefix's position.
					return (fName.indexOf(Util.imagePrefix) != -1);
				}
			});

			for (int i = 0; i < files.length; i++) {
				String fileName = files[i].getName();
				// A matching name without a number between the prefix and the extension is skipped.
				int nextNumber;
				try {
					String val = fileName.substring(fileName.indexOf(Util.imagePrefix)
							+ Util.imagePrefix.length(),
							fileName.lastIndexOf('.'));
					Utils.trace("Detected File name   = " + val);
					nextNumber = Integer.parseInt(val) + 1;
				} catch (NumberFormatException | IndexOutOfBoundsException e) {
					continue;
				}
				if (nextNumber > img) {
					img = nextNumber;
				}
			}
			newFileName = Util.imagePrefix + img + ".jpg";
		} catch (Throwable t) {

		}
		return newFileName;
	}

 private void uploadImage() {
		Bundle params = new Bundle();
		params.putString("method", "photos.upload");

		try {
			Bitmap bm = Util.UserFrame.getBitmap();
			Bitmap iBmp = bm.copy(bm.getConfig(), true);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			iBmp.compress(Bitmap.CompressFormat.JPEG, Util.qualityLevel, baos);
			byte[] b = baos.toByteArray();
			params.putByteArray("picture", b);
			params.putString("name", "MyArt");
			params.putString("message", "Uploading through MyArt!!!");

		} catch (Throwable t) {
			Utils.trace("Upload Issue " + t);
		}

	}


 /**
  * Posts the current frame as a JPEG to the user's photos via the Graph API; a progress dialog is
  * reused or created here because the no-URL path in onCreate never made one.
  */
 public void uploadImage(String textToShare) {
	 if(progressDialog == null){
		 progressDialog = new ProgressDialog(this);
	 }
	 progressDialog.setMessage("Uploading picture to facebook, Please wait !!!");
	 progressDialog.setCancelable(false);
	 progressDialog.show();
		Bitmap bm = Util.UserFrame.getBitmap();
		// Compresses a mutable copy so the shared Util.UserFrame bitmap itself is only read.
		Bitmap iBmp = bm.copy(bm.getConfig(), true);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		iBmp.compress(Bitmap.CompressFormat.JPEG, Util.qualityLevel, baos);
		byte[] b = baos.toByteArray();
		Bundle params = new Bundle();
		params.putByteArray("source", b);
		params.putString("message", textToShare);
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/photos/", params, HttpMethod.POST,
                new GraphRequest.Callback() {
            public void onCompleted(GraphResponse response) {
            	if(progressDialog != null){
            		progressDialog.dismiss();
            	}
                Log.d("FACEBOOK", response.toString());
                try {
                	Utils.trace("Facebook-Example Response: " + response.toString());
                	final String src = response.toString();
                	runOnUiThread(new Runnable() {
            			@Override
            			public void run() {
                        	// Success is decided only by whether the response text contains
                        	// post_id; any other response is shown as an error.
                        	if(src.indexOf("post_id") != -1){
                        		Toast.makeText(PreviewFrameActivity.this, "Uploaded !!!", Toast.LENGTH_LONG).show();
                    	    }else{
                    	    	Toast.makeText(PreviewFrameActivity.this, "Upload error, Please try again !!!", Toast.LENGTH_LONG).show();
                    	    }
            		}
            	});
				} catch (Throwable e) {
					Utils.trace("Upload Error in response " + e.toString());
					e.printStackTrace();
				}
            }
		});
		request.executeAsync();
	}

 
	
 @Override
 public void onPopupItemSelect(long itemId, String popupName) {
	 // Only reacts to selections from the popup built in showUploadPopup.
	 if(popupName.equalsIgnoreCase(uploadPopup)){
		int c = (int) itemId;
		switch (c) {
		case 0:
			try {
				// Compression runs on the calling thread; only the file write is moved to
				// SavePhotoTask.
				Bitmap bm = Util.UserFrame.getBitmap();
				Bitmap iBmp = bm.copy(bm.getConfig(), true);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				iBmp.compress(Bitmap.CompressFormat.JPEG, Util.qualityLevel, baos);
				byte[] b = baos.toByteArray();
				new SavePhotoTask().execute(b);
			} catch (Throwable t) {
				Utils.trace("Issue Saving Image " + t.toString());
			}
			break;
		case 1:
			// Uploads right away if the current token already has publish_actions. Otherwise, or
			// when signed out, it asks for that permission first, and the upload then starts from
			// the login callback.
			if (AccessToken.getCurrentAccessToken() != null
					&& AccessToken.getCurrentAccessToken().getPermissions().contains("publish_actions")){
				uploadImage("Uploading through MyArt !!!");
			}else{
				uploadPermissionRequest();
			}
			break;
		}
	}	
}

	/**
	 * Creates a fresh callback manager and registers it before asking for publish_actions; on
	 * success the upload starts from the callback, while cancel or error only show a toast.
	 */
	private void uploadPermissionRequest(){
		publishCallbackManager = CallbackManager.Factory.create();
		LoginManager.getInstance().registerCallback(publishCallbackManager,
	            new FacebookCallback<LoginResult>() {
	                @Override
	                public void onSuccess(LoginResult loginResult) {
	                	uploadImage("Uploading through MyArt !!!");
	                }

	                @Override
	                public void onCancel() {
	                	Toast.makeText(getApplicationContext(), "Canceled", Toast.LENGTH_SHORT).show();
	                }

	                @Override
	                public void onError(FacebookException error) {
	                	Toast.makeText(getApplicationContext(), "Error "+error.getMessage(), Toast.LENGTH_SHORT).show();
	                }
	            });
		ArrayList<String> permissions = new ArrayList<String>();
        permissions.add("publish_actions");
        LoginManager.getInstance().logInWithPublishPermissions(this, permissions);
	}
	
	 /**
	  * Does the file write for Save to Phone off the UI thread, and tells the user when it fails.
	  * The JPEG compression has already happened on the caller's thread.
	  */
	 class SavePhotoTask extends AsyncTask<byte[], String, String> {
	        @Override
	        protected String doInBackground(byte[]... jpeg) {
	            return saveAsyncByteImage(PreviewFrameActivity.this, jpeg[0], Util.qualityLevel) ? null
	                    : "Save error, Please try again !!!";
	        }

	        @Override
	        protected void onPostExecute(String error) {
	            if (error != null)
	                Toast.makeText(PreviewFrameActivity.this, error, Toast.LENGTH_LONG).show();
	        }
	    }

}
