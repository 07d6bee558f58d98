/*
 * Shows the signed-in user's greeting and round profile picture, lets the user choose a grid size
 * and a frame, then gathers photo URLs from their albums and opens the preview screen with them.
 * onCreate first restores the stored profile from the database, then starts an async profile
 * picture download whose result is saved back and drawn through picHandler. Start opens the
 * grid-size popup, which sets Util.BLOCK_COUNT and opens GridActivity. Its result starts getAlbum,
 * which lists the albums, and then readImageUrls chains one photos request per album. The
 * callbacks share imageUrl, albumId and startAlbumIndex, and processFrameHandler ends the chain by
 * dismissing the progress dialog and launching PreviewFrameActivity.
 */
package com.fenvimex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.internal.ImageDownloader;
import com.facebook.internal.ImageRequest;
import com.facebook.internal.ImageResponse;
import com.facebook.login.LoginManager;
import com.fenvimex.components.DatabaseHandler;
import com.fenvimex.components.UserProfile;
import com.fenvimex.facebook.Util;
import com.fenvimex.util.Popup;
import com.fenvimex.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends Activity implements Popup.PopupItemListener,
		View.OnClickListener {
	/**
	 * Request code that onActivityResult compares against to recognise the result coming back from
	 * GridActivity.
	 */
	public static int FRAME_SELECTION_REQUEST = 1980;

	private ArrayList<String> albumName = new ArrayList<String>();
	private ArrayList<String> albumId = new ArrayList<String>();
	/**
	 * Cap checked by readImageUrls before each further album. One album's page is added whole, so
	 * 40 URLs held plus a 20-photo album gives 60.
	 */
	private final int MAX_IMAGE = 50;

	/**
	 * Filled by the album callbacks and cleared at the start of each getAlbum response. It is
	 * passed to the preview as "FBURLS".
	 */
	private ArrayList<String> imageUrl = new ArrayList<String>();
	private ImageView profileImage;
	private TextView userName, warningLabel;
	private Button logoutButton;
	private Button startButton;
	private Bitmap profileBmp;
	ProgressDialog progressDialog = null;
	/**
	 * selectionPopup is the name given to the Popup, and onPopupItemSelect compares it to route
	 * that popup's selections.
	 */
	private String profileUrl = "",selectionPopup="selectionPopup",imageHandlerUrl="";
	AdView adView;

	private Handler readImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

		}

	};
	/**
	 * Created during construction on the main thread, so the default constructor binds it to that
	 * thread's Looper. handleMessage therefore runs there even when the message is sent from a
	 * network callback, which lets it dismiss the dialog and start the activity.
	 */
	private Handler processFrameHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			updateProgressBar(false);

			try {
				Utils.trace("Processing frame.........");
				Intent intent = new Intent(ProfileActivity.this,
						PreviewFrameActivity.class);
				intent.putStringArrayListExtra("FBURLS", imageUrl);
				startActivity(intent);
			} catch (Throwable t) {
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.profile_layout);
		this.profileImage = (ImageView) findViewById(R.id.profileImage);
		this.userName = (TextView) findViewById(R.id.userName);
		this.warningLabel = (TextView) findViewById(R.id.warningLabel);

		// Read the user name from the bundle.
		try {
			// Without extras getExtras returns null and the following calls throw, so the catch
			// skips both the database restore and the download.
			Bundle extras = getIntent().getExtras();
			extras.getBoolean("DownloadProfile");
			String UserName=extras.getString("FBUserName");
			// Read profile from database and load it into the image view.
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(this);
			SQLiteDatabase mDB = mDatabaseHandler.getWritableDatabase();
			mDatabaseHandler.getProfileCount(mDB);
			UserProfile profile = mDatabaseHandler.getProfile(mDB);
			mDB.close();
			// The stored profile is shown first so a picture is visible while the fresh one
			// downloads.
			restoreProfile(profile);
			loadProfileImage(UserName);

		} catch (Throwable t) {
			Utils.trace("Error Loading Profile","=" + t);
		}

		this.logoutButton = (Button) findViewById(R.id.logoutButton);
		this.startButton = (Button) findViewById(R.id.nextButton);

		this.startButton.setOnClickListener(this);

		// The label only reflects whether a Facebook token exists. onClick logs out and finishes
		// for either label.
		String buttonText = (AccessToken.getCurrentAccessToken() == null) ? "Login"
				: "Logout";
		logoutButton.setText(buttonText);
		logoutButton.setOnClickListener(this);
		loadAds();

	}

	/**
	 * Each show creates a new dialog and overwrites the reference, so a hide dismisses only the
	 * most recent one.
	 */
	private void updateProgressBar(boolean show) {
		if (show) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Please Wait, Processing...");
			progressDialog.setCancelable(false);
			progressDialog.show();
		} else {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
		}
	}

	private void loadAds() {
		try {
			adView = (AdView) this.findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();
			// The request is built either way; Util.hideAds only decides whether it is loaded.
			if (!Util.hideAds) {
				adView.loadAd(adRequest);
			}

		} catch (Throwable t) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Any failure here, such as adView never being set by loadAds, is swallowed so the
			// lifecycle call still completes.
			adView.resume();
		} catch (Throwable t) {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		try {
			adView.pause();
		} catch (Throwable t) {
		}

	}

	/** Called before the activity is destroyed. */
	@Override
	protected void onDestroy() {
		try {
			adView.destroy();
		} catch (Throwable t) {

		}

		super.onDestroy();
	} // onDestroy

	public void loadProfileImage(String UserName) {
		getPic(UserName);
	}

	/**
	 * The Util fields set here are read later by processResponse to rebuild the stored record. A
	 * null profile or image throws, and the catch leaves the views unchanged.
	 */
	public void restoreProfile(UserProfile profile) {

		try {
			Util.myId = profile.getId();
			Util.name = profile.getName();
			Util.username=profile.getUserName();
			byte[] byteArray = profile.getProfileImage();
			profileBmp = BitmapFactory.decodeByteArray(byteArray, 0,
					byteArray.length);
			profileBmp=Util.updateProfileImage(profileBmp);
			userName.setText("Hi " + Util.name + ",");
			profileImage.setImageBitmap(Utils.getRoundedBitmap(
					getApplicationContext(), profileBmp));
		} catch (Throwable t) {

		}

	}

	/**
	 * The order of the five entries defines itemId: 0 to 3 are the grid sizes and 4 is Cancel.
	 */
	private void showSelectionPopup() {
		Popup popup=new Popup(this,selectionPopup);
		popup.setTitle("Select number of images.");
		Bitmap bullet = BitmapFactory.decodeResource(getResources(),
				R.drawable.bullet);
		popup.append(bullet,"1 x 1 ","Single image in a frame");
		
		bullet = BitmapFactory.decodeResource(getResources(),
				R.drawable.bullet);
		popup.append(bullet,"2 x 2 ","Four images in  a frame");
		
		bullet = BitmapFactory.decodeResource(getResources(),
				R.drawable.bullet);
		popup.append(bullet,"3 x 3 ","Nine images in  a frame");
		
		bullet = BitmapFactory.decodeResource(getResources(),
				R.drawable.bullet);
		popup.append(bullet,"4 x 4 ","Sixteen images in  a frame");
		
		bullet = BitmapFactory.decodeResource(getResources(),
				R.drawable.bullet);
		popup.append(bullet,"Cancel","Go back");
		popup.setPopupListener(this);
		popup.show();
	}

	@Override
	public void onPopupItemSelect(long itemId, String popupName) {
		if (popupName.equalsIgnoreCase(selectionPopup)) {
			int index = (int) itemId;
			// Index n maps to BLOCK_COUNT n+1, so "3 x 3" at index 2 gives 3. Cancel at index 4
			// matches no case and does nothing here.
			switch (index) {
			case 0:
				Util.BLOCK_COUNT=1;
				showGrid();
				break;
			case 1:
				Util.BLOCK_COUNT=2;
				showGrid();
				
				break;
			case 2:
				Util.BLOCK_COUNT=3;
				showGrid();
				break;
			case 3:
				Util.BLOCK_COUNT=4;
				showGrid();
				break;
				
			}
		}

	}
	private void showGrid(){
		ProgressDialog p = new ProgressDialog(this);
		p.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		p.show();
		Intent intent = new Intent(ProfileActivity.this, GridActivity.class);
		// The chosen frame comes back in onActivityResult under FRAME_SELECTION_REQUEST.
		startActivityForResult(intent, FRAME_SELECTION_REQUEST);
		p.dismiss();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Utils.trace("Result i got is requestCode=" + requestCode
				+ "  resultCode=" + resultCode);

		if (requestCode == FRAME_SELECTION_REQUEST) {

			// Null data, as when GridActivity finishes without setting result data, starts nothing
			// and shows no dialog.
			if (data == null) {
				Utils.trace("Data is null");
				
			} else {
				// A missing FrameID reads as 0.
				int frameID=data.getIntExtra("FrameID", 0);
				Utils.trace("Frame ID i received is = " + frameID);
				Util.currentFrameID=frameID;
				startProcessing(frameID);
			}

		}
	}

	/**
	 * The dialog stays up until processFrameHandler runs or getAlbum's callback fails and hides
	 * it.
	 */
	private void startProcessing(int frameID) {
		updateProgressBar(true);
		getAlbum();

	}

	@Override
	public void onClick(View v) {
		if (v == this.startButton) {
			showSelectionPopup();
		}
		// The checks are independent ifs, but a view can only match one button.
		if (v == this.logoutButton) {

			LoginManager.getInstance().logOut();
			finish();
		}

	}

	/**
	 * Picks one URL per photo entry: the size variant at Util.IMAGE_SOURCE_INDEX if present, else
	 * the first. With that index at 2 and only two variants, index 0 is used. The outer loop
	 * checks the cap before each photo, so at most MAX_IMAGE URLs are added.
	 */
	public void parseImageUrlResponse(String response) throws JSONException {
		Utils.trace("Facebook-Example................Response: "
				+ response);
		JSONArray jArray = new JSONObject(response).getJSONArray("data");

		for (int i = 0; i < jArray.length() && imageUrl.size() < MAX_IMAGE; i++) {
			JSONArray images = jArray.getJSONObject(i).getJSONArray("images");
			Utils.trace("Index  " + i + " ==========================");

			// This inner loop only logs each variant's dimensions.
			for (int j = 0; j < images.length() && imageUrl.size() < MAX_IMAGE; j++) {
				JSONObject image = images.getJSONObject(j);
				Utils.trace("Values ", 
						" width = "
						+ image.getString("width") + " height = "
						+ image.getString("height"));
				image.getString("source");
			}

			String myUrl = "";
			// Prefer the configured image size, fall back to the first one.
			if (images.length() > Util.IMAGE_SOURCE_INDEX) {
				JSONObject image = images
						.getJSONObject(Util.IMAGE_SOURCE_INDEX);
				Utils.trace("Values  width = " + image.getString("width")
						+ " height = " + image.getString("height"));
				myUrl = image.getString("source");
			} else {
				myUrl = images.getJSONObject(0).getString("source");
			}
		
				imageUrl.add(myUrl);
			

		}

	}

	private void setErrorMsg(final String msg) {
		try {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					warningLabel.setText(msg);
				}
			});
		} catch (Throwable t) {

		}

	}

	/**
	 * Requests a 480x480 profile picture asynchronously; the result arrives in processResponse.
	 */
	private void getPic(String UserName) {
		ImageRequest request = new ImageRequest.Builder(
				getApplicationContext(),
				ImageRequest.getProfilePictureUri(UserName, 480, 480))
				.setAllowCachedRedirects(true).setCallerTag(this)
				.setCallback(new ImageRequest.Callback() {
					@Override
					public void onCompleted(ImageResponse response) {
						processResponse(response);
					}
				}).build();

		ImageDownloader.downloadAsync(request);
	}

	/**
	 * On an error or a missing bitmap nothing is stored, and the restored image stays on screen.
	 */
	private void processResponse(ImageResponse response) {
		Bitmap responseImage = response.getBitmap();
		Exception error = response.getError();
		if (error == null
				&& responseImage != null) {
			profileBmp = responseImage;
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			responseImage
					.compress(Bitmap.CompressFormat.PNG, 100, stream);
			byte[] byteArray = stream.toByteArray();
			UserProfile profile = new UserProfile();
			profile.setId(Util.myId);
			profile.setName(Util.name);
			profile.setUserName(Util.username);
			profile.setProfileImage(byteArray);
			DatabaseHandler mDatabaseHandler = new DatabaseHandler(this);
			SQLiteDatabase mDB = mDatabaseHandler.getWritableDatabase();
			// The record is built from the Util fields that restoreProfile set.
			mDatabaseHandler.addProfile(mDB, profile);
			mDB.close();
			// Drawing goes through picHandler so the view update runs on the main thread.
			picHandler.sendMessage(picHandler.obtainMessage());
		}
	}

	Handler picHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			profileBmp = Util.updateProfileImage(profileBmp);
			profileImage.setImageBitmap(Utils.getRoundedBitmap(
					getApplicationContext(), profileBmp));
		}
	};

	private void getAlbum() {
			GraphRequest.Callback callback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse graphResponse) {
					try {

						// Clearing on each response keeps a repeated Start from adding to the URLs
						// of the previous run.
						imageUrl.clear();
						albumName.clear();
						albumId.clear();
						JSONObject json = graphResponse.getJSONObject();
						JSONArray jsonArray = json.getJSONArray("data");

						for (int i = 0; i < jsonArray.length(); i++) {
							Utils.trace("Values  Name = "
								+ jsonArray
										.getJSONObject(i).getString("name")
								+ " ID = "
								+ jsonArray.getJSONObject(i).getString("id"));
							String aName = jsonArray.getJSONObject(i).getString(
									"name");
							String aId = jsonArray.getJSONObject(i).getString(
									"id");
							albumName.add(aName);
							albumId.add(aId);

						}

						Util.saveInCache(albumName, albumId);
						processAlbumNames();
					} catch (Throwable t) {
						updateProgressBar(false);
					}
				}
			};
			GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken
					.getCurrentAccessToken(),
					"me/albums", callback);

			Bundle parameters = new Bundle();
			// The fields parameter limits the response to the id and name read above.
			parameters.putString("fields", "id,name");
			req.setParameters(parameters);
		
			req.executeAsync();

	}

	private void processAlbumNames() {
		// Reset so each run starts at the first album.
		startAlbumIndex = 0;
		readImageUrls();

	}

	/**
	 * Index of the album whose photos are requested next; the callback advances it before
	 * recursing.
	 */
	int startAlbumIndex = 0;

	// Reads photo URLs album by album until MAX_IMAGE are collected or the albums run out.
	private void readImageUrls() {
		
		try {
			Bundle parameters = null;
			GraphRequest.Callback callback = new GraphRequest.Callback() {
				@Override
				public void onCompleted(GraphResponse graphResponse) {
					
					JSONObject jso = graphResponse.getJSONObject();
					Log.i("ImageReponse", String.valueOf(jso));
					try {
						// A failed request yields no JSON and counts as an album with zero photos.
						JSONArray jArray = jso == null ? null : jso.getJSONArray("data");

						if (jArray != null) {
							for (int i = 0; i < jArray.length(); i++) {
								String urls = jArray.getJSONObject(i)
										.getString("source");
								imageUrl.add(urls);
							}
						}

					} catch (JSONException e) {

						e.printStackTrace();
						updateProgressBar(false);
					}

					// Fetch the next album only while fewer than MAX_IMAGE URLs are held and
					// albums remain. Otherwise hand the collected URLs to the preview step. A
					// failed request or a parse failure still reaches this check, so the chain
					// continues with the next album.
					if (imageUrl.size() < MAX_IMAGE
							&& startAlbumIndex < albumId.size()) {
						startAlbumIndex++;
						readImageUrls();

					} else {
						processFrameHandler.sendMessage(processFrameHandler
								.obtainMessage());
					}

				}
			};

			// With two albums, the call at index 0 requests album 0. Its callback moves to 1 and
			// requests album 1, and that callback moves to 2. This check then fails because 2 is
			// not below 2, so the else hands off. With no albums the first call goes straight to
			// the preview with an empty list.
			if (imageUrl.size() < MAX_IMAGE
					&& startAlbumIndex < albumId.size()) {

				GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken
						.getCurrentAccessToken(), albumId.get(startAlbumIndex)
						+ "/photos", callback);

				parameters = new Bundle();
				// Only the source field is read from each photo.
				parameters.putString("fields", "source");
				req.setParameters(parameters);
				req.executeAsync();
			} else {
				processFrameHandler.sendMessage(processFrameHandler
						.obtainMessage());
			}

		} catch (Throwable t) {
		}

	}

}
