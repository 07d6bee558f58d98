/*
 * Hosts the frame editor surface with two buttons: replace, which offers two image sources, and
 * preview, which returns to the caller. The popup's first item opens the system content chooser,
 * and the returned image is turned into a thumbnail and written into the frame block at
 * Util.blockIndex through Util.replaceFrameBlock. The second item opens AlbumActivity, whose grid
 * screen does the replacement itself. Preview sets PreviewFrameActivity.REFRESH_ACTIVITY as the
 * result and finishes. Ad handling matches the other screens: load once, then resume, pause and
 * destroy inside try blocks.
 */
package com.fenvimex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.fenvimex.facebook.Util;
import com.fenvimex.util.Popup;
import com.fenvimex.util.Popup.PopupItemListener;
import com.fenvimex.util.Utils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

public class EditFrameActivity extends Activity implements OnClickListener, PopupItemListener
{
	/**
	 * Request code that onActivityResult matches to recognise the chooser's answer.
	 */
	private final static int SELECT_PHOTO = 100;
	
	private ImageButton replace;
	private ImageButton preview;
	AdView adView;
	
	/**
	 * Set just before the chooser starts and cleared at the end of onActivityResult, whatever the
	 * outcome.
	 */
	private boolean pickingPic = false;
	
	/**
	 * Passed to the Popup as its name and compared in onPopupItemSelect, so selections from this
	 * popup can be told apart.
	 */
	private String replacePopup = "ReplacePopup";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.edit_frame_layout);
		EditorSurface ed = (EditorSurface) findViewById(R.id.editorSurface);
		// Drawing the surface above the window with a transparent pixel format lets transparent
		// editor pixels show the views beneath.
		ed.setZOrderOnTop(true);
		ed.getHolder().setFormat(PixelFormat.TRANSPARENT);
		
		replace = (ImageButton) findViewById(R.id.replaceButton);
		preview = (ImageButton) findViewById(R.id.previewButton);
		
		replace.setOnClickListener(this);
		preview.setOnClickListener(this);
		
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

		super.onDestroy();
	}
	
	private void showReplacePopup()
	{
		Popup p = new Popup(this, replacePopup);
		p.setTitle("Select option to repalce");
		
		Bitmap icon = BitmapFactory.decodeResource(getResources(),R.drawable.phone_gallery);
		// onPopupItemSelect treats id 0 as the gallery and 1 as the album, so this append order
		// must match the ids the Popup hands back.
		p.append(icon, "Phone Gallery", "Replace with photos available on your phone.");
		
		icon = BitmapFactory.decodeResource(getResources(),R.drawable.facebook_icon);
		p.append(icon, "Facebook Album", "Replace with your facebook album photos.");
		
		p.setPopupListener(this);
		
		p.show();
	}
	
	private void resetButtons()
	{
		preview.setColorFilter(null);
		replace.setColorFilter(null);
	}

	@Override
	public void onPopupItemSelect(long itemId, String popupName)
	{
		try
		{
			if(popupName.equalsIgnoreCase(replacePopup))
			{					
				// Ids other than 0 and 1 match no case and are ignored.
				int val = (int)itemId;		  
				
				switch(val)
				{
					case 0: pickImage(); break;
					case 1: 
					{
						Intent intent = new Intent(EditFrameActivity.this, AlbumActivity.class);
						// This screen is not finished, so after the album screens close the user
						// comes back here.
						startActivity(intent);
					}
					break;
				}			
			}
		}
		catch(Throwable t)
		{

		}
	}
	
	public void pickImage()
	{		
		pickingPic = true;
		
		Intent imagesIntent = new Intent(Intent.ACTION_GET_CONTENT);
		imagesIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
		imagesIntent.setType("image/*");
		// createChooser wraps the GET_CONTENT intent so the user picks the source app each time.
		Intent openGalleryIntent = Intent.createChooser(imagesIntent, "Select Photo To Replace");
		openGalleryIntent.setFlags(Intent.FLAG_FROM_BACKGROUND);
		startActivityForResult(openGalleryIntent, SELECT_PHOTO);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		try
		{
			Utils.trace("Activity Resuly..1");
			// The branch runs if the request code matches or a pick is flagged as in progress.
			if(requestCode == SELECT_PHOTO || pickingPic)
			{
				Utils.trace("Activity Resuly..2");
				if(resultCode == RESULT_OK)
				{
					Utils.trace("Activity Resuly..3");
					// If data is null the call throws, and the catch skips the replacement;
					// pickingPic is still reset because that line sits after the try.
					final Uri selectedImage = data.getData();
					Utils.trace("Image ="+selectedImage.getPath());			
					Bitmap bitmap = Util.getThumbnail(this, selectedImage);
					boolean success = Util.replaceFrameBlock(this, bitmap, Util.blockIndex );
				    
				    if(success)
				    	Utils.trace("Its done.....Replaced...");
				}			
			}
			else
				Utils.trace("Activity Resuly..4");
		}
		catch(Throwable t)
		{
			
		}
		pickingPic = false;
	}
	
	@Override
	public void onClick(View v)
	{
		// Two separate checks rather than else-if; v can equal at most one of the buttons, so only
		// one branch runs.
		if(v == replace)
		{
			showReplacePopup();
		}
		if(v == preview)
		{
			// Finish activity and go back to preview and bind new pictures
			Intent returnIntent = new Intent();
			// The result code alone carries the refresh signal; the returned intent holds no
			// extras.
			setResult(PreviewFrameActivity.REFRESH_ACTIVITY, returnIntent);
			finish();
		}
	}
}
