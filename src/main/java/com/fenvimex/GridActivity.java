/*
 * Lets the user pick a frame from a grid of thumbnails and returns the chosen position to the
 * calling activity, with a banner ad shown underneath. Tapping a thumbnail puts its position in
 * the result intent as "FrameID" and closes the screen. The last thumbnail does not return
 * anything.
 */
package com.fenvimex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.fenvimex.facebook.Util;
import com.fenvimex.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class GridActivity extends Activity {

	/**
	 * The grid position doubles as the frame ID returned to the caller, so this order must match
	 * the IDs the caller expects.
	 */
	private int[] thumbs = new int[] { R.drawable.frame_one_thumb,
			R.drawable.frame_two_thumb, R.drawable.frame_three_thumb,
			R.drawable.frame_four_thumb, R.drawable.frame_five_thumb,
			R.drawable.frame_six_thumb, R.drawable.frame_seven_thumb,
			R.drawable.frame_eight_thumb, R.drawable.frame_nine_thumb,
			R.drawable.frame_ten_thumb, R.drawable.frame_eleven_thumb,
			R.drawable.frame_twelve_thumb, R.drawable.frame_thirteen_thumb,
			R.drawable.frame_forteen_thumb, R.drawable.frame_last_thumb };

	private GridView gridview;
	AdView adView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.frame_selection_layout);
		prepareGrid();
		loadAds();
	}

	/**
	 * The ad is requested only when Util.hideAds is false. Failures are swallowed, so adView can
	 * remain null.
	 */
	private void loadAds() {
		try {
			adView = (AdView) this.findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();
			if (Util.hideAds == false)
				adView.loadAd(adRequest);
		} catch (Throwable e) {

		}

	}

	/**
	 * The try blocks guard the ad calls in case adView was never found.
	 */
	protected void onResume() {
		try {
			adView.resume();
		} catch (Throwable e) {

		}

		super.onResume();
	}

	protected void onPause() {
		try {
			adView.pause();
		} catch (Throwable e) {

		}

		super.onPause();
	}

	protected void onDestroy() {
		try {
			adView.destroy();
		} catch (Throwable e) {

		}

		super.onDestroy();
	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		/**
		 * Items are identified by position alone, so getItem and getItemId return placeholders.
		 */
		public int getCount() {
			return thumbs.length;
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		// create a new ImageView for each item referenced by the Adapter
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView;
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.effact_grid_image, null);
				imageView = (ImageView) convertView.findViewById(R.id.gridImage);
				imageView.setImageResource(thumbs[position]);
			} else {
				imageView = (ImageView) convertView.findViewById(R.id.gridImage);
			}

			// The resource is set on every call because a recycled convertView still shows the
			// image of another position.
			imageView.setImageResource(thumbs[position]);

			return convertView;
		}
	}

	private void prepareGrid() {
		gridview = (GridView) findViewById(R.id.gridView1);
		gridview.setAdapter(new ImageAdapter(this));
		gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v,
					int position, long id) {
				Utils.trace("1 Item Clicked ", " = " + position + " , " + id);
				// With the 15 thumbnails listed, positions 0 to 13 return a result and position 14
				// does nothing. ProfileActivity.FRAME_SELECTION_REQUEST is passed as the result
				// code.
				if (position < thumbs.length - 1) {
					Intent returnIntent = new Intent();
					returnIntent.putExtra("FrameID", position);
					setResult(ProfileActivity.FRAME_SELECTION_REQUEST,
							returnIntent);
					finish();
				}

			}
		});
	}

}
