/*
 * Passes straight through to login; finishing keeps this screen off the back stack, so Back never
 * returns here.
 */
package com.fenvimex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the login screen and closes.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, LoginActivity.class));
		finish();
	}
}
