/*
 * Lists album names from Util.albumName in a full-screen list with a banner ad below. Tapping a
 * row opens AlbumGridActivity with the row index as the "AlbumPosition" extra and closes this
 * screen. The ad view is loaded once in onCreate, then its resume, pause and destroy calls follow
 * the activity lifecycle. Each ad call sits in its own try block, so a missing or failing ad view
 * never stops the screen.
 */
package com.fenvimex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fenvimex.facebook.Util;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class AlbumActivity extends Activity
{
	AdView adView;
	private ListView listview;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content, so
		// this call must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.albums_layout);
		
		listview = (ListView) findViewById(R.id.albumListView);
		listview.setDrawingCacheEnabled(false);

		// init attaches the click listener and the adapter before the ad is requested, so a
		// failure in loadAds cannot leave the list empty.
		init();		

		loadAds();
	}
	
	private void loadAds()
	{
		try
		{
			// If the layout has no view with id ad, findViewById returns null and the call below
			// throws; the empty catch keeps onCreate going, and the lifecycle methods catch the
			// same case.
			adView = (AdView) this.findViewById(R.id.ad);
			AdRequest adRequest = new AdRequest.Builder().build();

			// Start loading the ad in the
			// background.
			if (!Util.hideAds)
				adView.loadAd(adRequest);
		}
		catch(Throwable t)
		{

		}
	}

	@Override
	protected void onResume()
	{
		try
		{
			// adView can be null or have no ad loaded (hideAds set); the try keeps either case
			// from skipping super.onResume, which Android requires.
			adView.resume();
		}
		catch (Throwable t)
		{

		}

		super.onResume();
	}

	@Override
	protected void onPause()
	{
		try
		{
			adView.pause();
		}
		catch (Throwable t)
		{

		}

		super.onPause();
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			adView.destroy();
		}
		catch (Throwable t)
		{

		}

		super.onDestroy();
	}
	
	private void init()
	{
		try
		{
			listview.setOnItemClickListener(new OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{		
					Intent intent = new Intent(AlbumActivity.this, AlbumGridActivity.class);
					// The row index is used by AlbumGridActivity to look up Util.albumId, so
					// Util.albumName and Util.albumId must hold albums in the same order.
					intent.putExtra("AlbumPosition", position);
					startActivity(intent);
					// Finishing removes this list from the back stack, so when the grid screen
					// finishes the user returns to the screen that opened the list.
					finish();
				}
			});
			
			AlbumAdapter adapter = new AlbumAdapter(this, Util.albumName);
			// The field and the list given to the superclass are the same Util.albumName object,
			// so the row count (from the superclass) and the row text (read from albums in
			// getView) stay in step.
			adapter.albums = Util.albumName;
			listview.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			adapter.notifyDataSetInvalidated();
		}
		catch(Throwable t)
		{

		}
	}

	public class AlbumAdapter extends ArrayAdapter<String>
	{
		private final Activity			context;
		public ArrayList<String>	albums	= new ArrayList<String>();

		public AlbumAdapter(Activity context, ArrayList<String> lv)
		{
			super(context, R.layout.list_row, lv);

			this.context = context;
		}

		public void append(String album)
		{
			albums.add(album);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			View rowView = convertView;

			try
			{
				// reuse views
				if (rowView == null)
				{
					LayoutInflater inflater = context.getLayoutInflater();
					rowView = inflater.inflate(R.layout.list_row, null);
					// configure view holder
					ViewHolder viewHolder = new ViewHolder();

					viewHolder.albumName = (TextView) rowView.findViewById(R.id.firstLine);					

					rowView.setTag(viewHolder);
					// setPadding takes pixels, so rows get 10 px above and below whatever the
					// screen density.
					rowView.setPadding(0, 10, 0, 10);
				}

				// fill data
				ViewHolder holder = (ViewHolder) rowView.getTag();
				// If inflation or binding throws, the catch returns rowView as it stands, which
				// for a fresh row may be null.
				holder.albumName.setText(albums.get(position));				
			}
			catch (Throwable t)
			{

			}

			return rowView;
		}

		/**
		 * Cached in the row's tag so a recycled row reaches its TextView without another
		 * findViewById.
		 */
		class ViewHolder
		{
			public TextView	albumName;
		}
	}
}
