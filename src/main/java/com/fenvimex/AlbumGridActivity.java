/*
 * Fetches the photos of the album chosen in AlbumActivity and shows them as a grid; tapping one
 * replaces the current frame block and closes the screen. onCreate reads "AlbumPosition" and
 * LoadImages shows a spinner, then readImageUrls sends an asynchronous Graph request whose
 * callback fills imageUrl with each photo's "source" URL. The callback signals ImageGridHandler,
 * and loadImage starts a worker thread that downloads and decodes each URL in order and posts
 * every bitmap to AddImage. After the last image, ShowGrid forwards to ResetDialog, which
 * dismisses the spinner. The handlers are created during construction with no Looper argument, so
 * they run on the main thread, and only that thread changes gridAdapter.albums.
 */
package com.fenvimex;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.fenvimex.facebook.Util;
import com.fenvimex.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumGridActivity extends Activity
{
	private GridAdapter gridAdapter;
	private GridView gridView;
	/**
	 * Only satisfies the ArrayAdapter constructor; GridAdapter overrides getCount, so the grid
	 * size comes from its bitmap list instead.
	 */
	private ArrayList<String> emptyList = new ArrayList<String>();
	/**
	 * Written by the Graph callback and read by the download thread; it is cleared at each
	 * response and again in release.
	 */
	ArrayList<String> imageUrl = new ArrayList<String>();
	private ProgressDialog dialog;
	AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.album_grid_layout);

		gridView = (GridView) findViewById(R.id.albumGridView);
		// The adapter is attached empty so the grid exists before any bitmap arrives; AddImage
		// grows it one image at a time.
		gridAdapter = new GridAdapter(this, emptyList);
		gridView.setAdapter(gridAdapter);
		dialog = new ProgressDialog(this);

		try 
		{
			Bundle extras = getIntent().getExtras();		
			// With no extras this throws before LoadImages, so no request is sent and no spinner
			// is shown; the error is only traced.
			int position = extras.getInt("AlbumPosition");
			LoadImages(position);
		}
		catch(Throwable t)
		{
			Utils.trace("Lafda "+t);
		}
		
		gridView.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{		
				try
				{
					Utils.trace("1 Item Clicked ", " = " + position + " , " + id );
					// Bitmaps are appended in download order, so position indexes the image built
					// from imageUrl at that index; Util.blockIndex picks the frame block to
					// overwrite.
					boolean success = Util.replaceFrameBlock(AlbumGridActivity.this, gridAdapter.albums.get(position), Util.blockIndex );
					
					if(success)
						Utils.trace("Its done.....Replaced...");
					
					// Finish activity and go back to preview			
					AlbumGridActivity.this.finish();
					// release runs again from onDestroy; clearing lists that are already empty
					// does nothing, so the double call is harmless.
					release();
				}
				catch(Throwable t)
				{
					Utils.trace("Issue Replacing "+t);
				}
			}
		});
		
		loadAds();
	}
	
	private void loadAds()
	{
		try
		{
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
		// Clearing the bitmap list before super.onDestroy drops the adapter's references to the
		// decoded images.
		release();
		super.onDestroy();
	}

	private void release()
	{
		try
		{
			Utils.trace("Releasing...........");
			gridAdapter.albums.clear();
			imageUrl.clear();
		}
		catch(Throwable t)
		{

		}
	}

	private void LoadImages(int position)
	{		
		dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialog.setCancelable(false);
		dialog.setMessage("Please Wait, Processing...");
		// The dialog cannot be cancelled, so it closes only when a ResetDialog message arrives.
		dialog.show();
		
		readImageUrls(position);
	}

	private void readImageUrls(int position) 
	{
		GraphRequest.Callback callback = new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				// Runs after the request finishes. A failed request adds no URL and a JSON error
				// leaves imageUrl partly filled, but the handler is still signalled so the spinner is
				// always dismissed.
				JSONObject jso = response.getJSONObject();
				// Clearing first keeps a repeated callback from adding the same URLs twice.
				imageUrl.clear();
				Log.i("ImageReponse", String.valueOf(jso));
				JSONArray jArray;

				try 
				{
					jArray = jso == null ? null : jso.getJSONArray("data");
					if (jArray != null) 
					{
						for (int i = 0; i < jArray.length(); i++) 
						{
							JSONObject photo = jArray.getJSONObject(i);
							String urls = photo.getString("source");
							
							imageUrl.add(urls);
						}
					}
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}	

				ImageGridHandler.sendMessage(ImageGridHandler.obtainMessage());
			}
		};	

		// The path is the album id for this position plus "/photos", and the fields parameter asks
		// only for each photo's source URL.
		GraphRequest req = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(),Util.albumId.get(position) + "/photos", callback);
		Bundle parameters = new Bundle();
		parameters.putString("fields", "source");
		req.setParameters(parameters);
		req.executeAsync();
	}

	Handler ImageGridHandler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg) 
		{
			// The spinner from LoadImages is still showing; only its message changes before the
			// downloads start.
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setCancelable(false);
			dialog.setMessage("Please Wait, Loading images...");
			
			loadImage();
		}
	};

	public void loadImage()
	{

		try
		{
			Thread t = new Thread()
			{	   
			    @Override 
			    public void run() 
			    {
			    	try
			    	{
			    		// For example, three URLs produce three AddImage messages and then one
			    		// ShowGrid message, in that order on the main queue.
			    		for(int i=0; i < imageUrl.size(); i++)
						{			    	
							URL url = new URL(imageUrl.get(i));
							// Each bitmap travels in its own message, so the next decode cannot
							// overwrite one that the AddImage handler has not added yet.
							InputStream content = (InputStream) url.getContent();
							Bitmap bitmap = BitmapFactory.decodeStream(content);
							content.close();
							AddImage.sendMessage(AddImage.obtainMessage(0, bitmap));
		    					    		    			   
		    				sleep(50);
		    				Utils.trace("Image #  "+i+" Loaded");
						}
			    		
			    		ShowGrid.sendMessage(ShowGrid.obtainMessage());
			    	}
			    	catch(Throwable r)
			    	{
			    		// A failure stops the remaining downloads; images already posted stay in
			    		// the grid, and the spinner is still dismissed.
			    		ResetDialog.sendMessage(ResetDialog.obtainMessage());
			    		Utils.trace("Issue Loading "+r);
			    	}
			    }			
			};
			
			t.start();
		}
		catch(Throwable t)
		{	
			// This catch covers creating or starting the thread; errors inside run are handled by
			// the catch within the thread.
			ResetDialog.sendMessage(ResetDialog.obtainMessage());
			Utils.trace("Issue "+t);
		}
	}

	private Handler AddImage = new Handler() 
	{ 
	    @Override 
	    public void handleMessage(Message msg) 
	    { 
	    	Utils.trace("I Received Image..........");
	    	
	    	// Runs on the main thread, so the download thread never touches the adapter list
	    	// directly.
	    	gridAdapter.albums.add((Bitmap) msg.obj);
	    	gridView.setAdapter(gridAdapter);
	    	gridAdapter.notifyDataSetChanged();	    	
	    	gridAdapter.notifyDataSetInvalidated();	    	
	    } 
	};
	
	private Handler ShowGrid = new Handler() 
	{         
	    @Override 
	    public void handleMessage(Message msg) 
	    {	 
	    	// ShowGrid only forwards to ResetDialog, so a successful load and a failed one close
	    	// the spinner the same way.
	    	ResetDialog.sendMessage(ResetDialog.obtainMessage());
	    }
	};
	
	private Handler ResetDialog = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			dialog.dismiss();
		}
	};

	public class GridAdapter extends ArrayAdapter<String>
	{
		private final Activity			context;
		public ArrayList<Bitmap>	albums	= new ArrayList<Bitmap>();

		public GridAdapter(Activity context, ArrayList<String> lv)
		{
			super(context, R.layout.grid_list_image, lv);

			this.context = context;
		}

		public void append(Bitmap album)
		{
			albums.add(album);
		}
		
		@Override
		public int getCount()
		{
			// Counts the bitmaps rather than the list given to the constructor, which stays empty.
			return albums.size();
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
					rowView = inflater.inflate(R.layout.grid_list_image, null);
					// configure view holder
					ViewHolder viewHolder = new ViewHolder();

					viewHolder.albumImage = (ImageView) rowView.findViewById(R.id.grid_icon);	
					rowView.setTag(viewHolder);
					rowView.setPadding(0, 10, 0, 10);
				}

				// fill data
				ViewHolder holder = (ViewHolder) rowView.getTag();
				// Each bitmap is passed through Util.updateProfileImage before it is shown; the
				// cell's ImageView is reused through the holder.
				holder.albumImage.setImageBitmap(Util.updateProfileImage(albums.get(position)));				
			}
			catch (Throwable t)
			{
				
			}

			return rowView;
		}

		class ViewHolder
		{
			public ImageView	albumImage;
		}
	}
}
