/*
       Licensed to the Apache Software Foundation (ASF) under one
       or more contributor license agreements.  See the NOTICE file
       distributed with this work for additional information
       regarding copyright ownership.  The ASF licenses this file
       to you under the Apache License, Version 2.0 (the
       "License"); you may not use this file except in compliance
       with the License.  You may obtain a copy of the License at

         http://www.apache.org/licenses/LICENSE-2.0

       Unless required by applicable law or agreed to in writing,
       software distributed under the License is distributed on an
       "AS IS" BASIS, WITHOUT WARRANTIES OR CONDITIONS OF ANY
       KIND, either express or implied.  See the License for the
       specific language governing permissions and limitations
       under the License.
*/
package org.apache.cordova;

import java.util.ArrayList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.sylevo.htoa.GooglePlay;
import com.sylevo.htoa.HtoA;
import com.sylevo.htoa.Payment;

/**
 * This app's copy of Cordova's activity (framework 10.1.1), which replaces the framework's. Besides
 * Cordova's work it holds the context that the HtoA modules read, gives the page its HtoA bridge,
 * and hands activity results to the modules.
 */
public class CordovaActivity extends AppCompatActivity {
    public static String TAG = "CordovaActivity";

    // The running activity, read by the HtoA modules.
    public static Context mContext;

    // The webview for our app
    protected CordovaWebView appView;

    // Keep app running when pause is received. (default = true)
    protected boolean keepRunning = true;

    // Read from config.xml:
    protected CordovaPreferences preferences;
    protected String launchUrl;
    protected ArrayList<PluginEntry> pluginEntries;
    protected CordovaInterfaceImpl cordovaInterface;

    protected HtoA htoA;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        LOG.d(TAG, "CordovaActivity.onCreate()");
        // Set before anything else so modules built during this activity's life can read it; each
        // new instance replaces the previous one.
        mContext = this;
        // Preferences and launchUrl must be set here, before a subclass's loadUrl reads them.
        loadConfig();
        super.onCreate(savedInstanceState);
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        cordovaInterface = new CordovaInterfaceImpl(this);
        // Saved state exists only when the activity is recreated; a first start has none to
        // restore.
        if (savedInstanceState != null) {
            cordovaInterface.restoreInstanceState(savedInstanceState);
        }
    }

    protected void init() {
        // Runs once per activity, from the first loadUrl; every later call reuses appView.
        appView = new CordovaWebViewImpl(CordovaWebViewImpl.createEngine(this, preferences));
        appView.getView().setLayoutParams(new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(appView.getView());
        // Skips a second init of a view that is already set up.
        if (!appView.isInitialized()) {
            appView.init(cordovaInterface, pluginEntries, preferences);
        }
        // Needs the plugin manager that appView.init creates, so it must follow that call.
        cordovaInterface.onCordovaInit(appView.getPluginManager());

        // The page calls the modules through window.HtoA.
        htoA = new HtoA();
        ((WebView) appView.getView()).addJavascriptInterface(htoA, "HtoA");
    }

    protected void loadConfig() {
        ConfigXmlParser parser = new ConfigXmlParser();
        parser.parse(this);
        preferences = parser.getPreferences();
        // Extras of the starting intent are added to the preferences read from config.xml.
        preferences.setPreferencesBundle(getIntent().getExtras());
        launchUrl = parser.getLaunchUrl();
        pluginEntries = parser.getPluginEntries();
        // A static field, so a later parse replaces what other code reads from Config.
        Config.parser = parser;
    }

    /**
     * Load the url into the webview.
     */
    public void loadUrl(String url) {
        // The first call builds the web view and the HtoA bridge; until then appView and htoA are
        // null.
        if (appView == null) {
            init();
        }

        // If keepRunning
        this.keepRunning = preferences.getBoolean("KeepRunning", true);

        // keepRunning above is read again on every load, including each javascript: call sent to
        // the page.
        appView.loadUrlIntoView(url, true);
    }

    public FirebaseAnalytics getAnalytics() {
        return mFirebaseAnalytics;
    }

    public void finishApp() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.appView != null) {
            // An activity started for result may still need the page's timers.
            this.appView.handlePause(this.keepRunning || this.cordovaInterface.activityResultCallback != null);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (this.appView != null) {
            this.appView.handleResume(this.keepRunning);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this.appView != null) {
            this.appView.handleStop();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (this.appView != null) {
            this.appView.handleStart();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.appView != null) {
            appView.handleDestroy();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        // Capture requestCode here so that it is captured in the setActivityResultCallback() case.
        cordovaInterface.setActivityResultRequestCode(requestCode);
        super.startActivityForResult(intent, requestCode, options);
    }

    /**
     * Hands the result to Cordova's plugins, to billing for purchase screens, and, for the Play
     * Games sign-in screen, the signed-in account to the GooglePlay module.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        LOG.d(TAG, "Incoming Result. Request code = " + requestCode);
        // The framework, then Cordova's plugins, then the modules each see every result, whatever
        // its request code.
        super.onActivityResult(requestCode, resultCode, intent);
        cordovaInterface.onActivityResult(requestCode, resultCode, intent);

        // htoA is only set by init, so a result is expected only after a page was loaded; a module
        // that is not turned on is absent and skipped.
        Payment payment = (Payment) htoA.modules.get("Payment");
        if (payment != null) {
            // Billing gets every result, not only its own request code.
            payment.getBillingProcessor().handleActivityResult(requestCode, resultCode, intent);
        }
        GooglePlay googlePlay = (GooglePlay) htoA.modules.get("GooglePlay");
        if (googlePlay != null && requestCode == GooglePlay.PGRC_SIGN_IN) {
            // Bound to this activity, so the listener is dropped once the activity stops.
            GoogleSignIn.getSignedInAccountFromIntent(intent).addOnCompleteListener(this, task -> {
                if (task.isSuccessful()) {
                    googlePlay.firebaseAuthWithPlayGames(task.getResult());
                } else {
                    // Runs the page's failure handler as a javascript: URL in the web view.
                    loadUrl("javascript: WG.Native.social.loginFail()");
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Cordova's state goes into outState before the framework's own.
        cordovaInterface.onSaveInstanceState(outState);
        super.onSaveInstanceState(outState);
    }
}
