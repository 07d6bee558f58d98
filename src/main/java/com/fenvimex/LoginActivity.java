/*
 * Handles Facebook login with the "user_photos" read permission and shows the start button only
 * while an access token exists. Tapping start with a token, or a successful login, fetches the
 * user's "me/" Graph node. The name and id are stored in Util statics and saved through
 * DatabaseHandler, then ProfileActivity opens with DownloadProfile set to true. A banner ad and an
 * interstitial are also managed here, and closing the interstitial finishes this activity.
 */
package com.fenvimex;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.fenvimex.components.DatabaseHandler;
import com.fenvimex.components.UserProfile;
import com.fenvimex.facebook.Util;
import com.fenvimex.util.Utils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends Activity implements View.OnClickListener {
    private LoginButton loginButton;
    CallbackManager callbackManager;
    InterstitialAd mInterstitialAd;
    private Handler showHomePageHandler = new Handler() {
        public void handleMessage(Message msg) {
        }
    };

    /**
     * Exposes the live instance through a static field, assigned in onCreate.
     */
    public static LoginActivity loginUI;
    private Button startButton;
    private TextView statusLabel;

    /**
     * INVISIBLE hides the button but keeps its space in the layout.
     */
    public void checkButtonsStatus() {
        if (AccessToken.getCurrentAccessToken() != null) {
            startButton.setVisibility(View.VISIBLE);
        } else {
            startButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application ID must be set before sdkInitialize runs.
        FacebookSdk.setApplicationId("YOUR_FACEBOOK_APP_ID");
        FacebookSdk.sdkInitialize(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.login_layout);
        loginButton = (LoginButton) findViewById(R.id.loginButton);
        startButton = (Button) findViewById(R.id.startButton);
        statusLabel = (TextView) findViewById(R.id.statusLabel);
        List<String> permissionNeeds = new ArrayList<>();
        permissionNeeds.add("user_photos");
        loginButton.setReadPermissions(permissionNeeds);
        loginUI = this;
        checkButtonsStatus();
        showHomePageHandler.sendMessageDelayed(showHomePageHandler
                .obtainMessage(), 2000);
        startButton.setOnClickListener(this);
        // The callback manager is created here and used by onActivityResult, so this must run in
        // onCreate before any login result can arrive.
        setLoginChecker();
        loadAds();
    }

    AdView adView;

    private void loadAds() {
        try {
            adView = (AdView) findViewById(R.id.ad);
            AdRequest adRequest = new AdRequest.Builder().build();
            if (Util.hideAds == false)
                adView.loadAd(adRequest);
            initIntAd();
        } catch (Throwable e) {

        }

    }

    /**
     * Only sets up the interstitial; onResume requests it whenever it is not yet loaded.
     */
    private void initIntAd() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId("YOUR_AD_UNIT_ID");
            mInterstitialAd.setAdListener(new IntAddListener());
        } catch (Throwable e) {
        }


    }

    private void loadIntAd() {
        try {
            AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
            mInterstitialAd.loadAd(adRequestBuilder.build());

        } catch (Throwable e) {

        }

    }

    protected void onResume() {
        checkButtonsStatus();

        try {
            adView.resume();
        } catch (Throwable e) {

        }
        try {
            // If mInterstitialAd is null, the exception is swallowed and no request is made.
            if (mInterstitialAd.isLoaded() == false) {
                loadIntAd();
            }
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

    public void onBackPressed() {
        // The default back handling runs first, then an already loaded interstitial is shown. If
        // that throws, the activity is finished directly.
        super.onBackPressed();
        try {
            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
            }

        } catch (Throwable e) {
            finish();
        }
    }

    public void onClick(View v) {
        if (v == startButton) {
            // An existing token skips login. Otherwise LoginManager starts a login, and its result
            // reaches the callback registered in setLoginChecker.
            if (AccessToken.getCurrentAccessToken() != null) {
                getProfileDetails();
            } else {
                List<String> permissionNeeds = new ArrayList<>();
                permissionNeeds.add("user_photos");
                LoginManager.getInstance().logInWithReadPermissions(this, permissionNeeds);
            }
        }
    }

    class IntAddListener extends AdListener {

        /**
         * Closing the interstitial that back press showed ends this activity.
         */
        public void onAdClosed() {
            LoginActivity.this.finish();
        }

        public void onAdLoaded() {
        }
    }

    private void setLoginChecker() {
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getProfileDetails();
                        checkButtonsStatus();
                    }

                    @Override
                    public void onCancel() {
                        checkButtonsStatus();
                    }

                    @Override
                    public void onError(FacebookException error) {
                        checkButtonsStatus();
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        // Forwarding the result is what delivers login outcomes to the registered
        // FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void getProfileDetails() {
        GraphRequest req = GraphRequest.newGraphPathRequest(
                AccessToken.getCurrentAccessToken(), "me/",
                new ProfileDetailCallback());
        req.executeAsync();
    }

    private String updateText = "";
    /**
     * Updates statusLabel from updateText on the thread that owns this handler.
     */
    Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            try {
                statusLabel.setText(updateText);
            } catch (Throwable t) {

            }
        }
    };

    class ProfileDetailCallback implements GraphRequest.Callback {
        @Override
        public void onCompleted(GraphResponse response) {

            JSONObject jso = response.getJSONObject();
            try {
                // getString throws JSONException when a key is missing, so these checks abort
                // before any Util field is written. A null response object ends in the Throwable
                // catch.
                jso.getString("name");

                jso.getString("id");

                Util.name = jso.getString("name");
                Util.myId = jso.getString("id");
                // The Facebook id is also used as the username.
                Util.username = Util.myId;

                UserProfile prof = new UserProfile();
                prof.setId(Util.myId);
                prof.setName(Util.name);
                prof.setUserName(Util.username);

                prof.setProfileImage(Util.getProfilePreview(LoginActivity.this));
                DatabaseHandler dBase = new DatabaseHandler(LoginActivity.this);
                SQLiteDatabase db = dBase.getWritableDatabase();
                dBase.addProfile(db, prof);
                dBase.close();
                Utils.trace("Running Thread");

                // startActivity is posted to the UI thread because this callback may arrive off
                // it.
                runOnUiThread(new Runnable() {
                    public void run() {
                        Intent intent = new Intent(LoginActivity.this,
                                ProfileActivity.class);
                        intent.putExtra("DownloadProfile", true);
                        intent.putExtra("FBUserName", Util.username);
                        startActivity(intent);
                    }
                });

            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

    }

}
