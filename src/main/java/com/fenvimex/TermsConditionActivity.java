/*
 * A terms gate: it shows the bundled tnc.html in a WebView until the user accepts, storing
 * acceptance as a flag in private preferences. If the terms were already accepted, or
 * Util.isGooglePlayBuild is set, it forwards straight to SplashActivity. Decline just closes the
 * screen, so the prompt returns on the next launch.
 */
package com.fenvimex;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import com.fenvimex.facebook.Util;

public class TermsConditionActivity extends Activity {
	WebView webView;
	Button accept, decline;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Both conditions must hold for the terms to appear. A Google Play build skips them even
		// when they were never accepted.
		if (!isTncAccepted(this) && !Util.isGooglePlayBuild) {
			setContentView(R.layout.tnc);
			webView = (WebView) findViewById(R.id.tncWebView);
			accept = (Button) findViewById(R.id.acceptBtn);
			decline = (Button) findViewById(R.id.declineBtn);

			webView.loadUrl("file:///android_asset/tnc.html");
			webView.getSettings().setJavaScriptEnabled(true);

			accept.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					tncAccepted(TermsConditionActivity.this);
					Intent intentHome = new Intent(
							TermsConditionActivity.this, SplashActivity.class);
					startActivity(intentHome);
					finish();

				}
			});
			decline.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();

				}
			});
		} else {
			Intent intentHome = new Intent(this, SplashActivity.class);
			startActivity(intentHome);
			finish();
		}
	}

	public void tncAccepted(Context context) {
		SharedPreferences settings = context.getSharedPreferences("MyArtTnC",
				Context.MODE_PRIVATE);
		Editor editor = settings.edit();
		editor.putBoolean("STATUS", true);
		// On commit the editor applies clear before any puts, whatever the call order, so STATUS
		// stays true while any other keys in this file are removed.
		editor.clear();
		editor.commit();
	}

	/**
	 * Any failure reads as not accepted, so the terms screen is shown again.
	 */
	public boolean isTncAccepted(Context context) {
		boolean status = false;
		try {
			SharedPreferences sp = context.getSharedPreferences("MyArtTnC",
					Context.MODE_PRIVATE);
			status = sp.getBoolean("STATUS", false);

		} catch (Throwable t) {
			status = false;
		}
		return status;
	}
}
