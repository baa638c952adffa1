/*
 * Small helpers the page calls through HtoA.call. Each result is plain text: the device language,
 * connectivity as "true" or "false", a one-parameter analytics event, or closing the app.
 */
package com.sylevo.htoa;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import java.util.Locale;

import org.apache.cordova.CordovaActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class Utility {
    public String getLanguageInfo() {
        // Language code of the default locale, such as "en" for English.
        return Locale.getDefault().getLanguage();
    }

    public String isConnectedNetwork() {
        ConnectivityManager manager = (ConnectivityManager)CordovaActivity.mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = null;
        if(manager != null){
            info = manager.getActiveNetworkInfo();
        }
        // "true" only when an active network exists and reports connected. No connectivity manager
        // or no active network gives "false".
        return String.valueOf(info != null && info.isConnected());
    }

    /**
     * Logs one analytics event carrying a single string key/value pair taken from the JSON
     * arguments.
     */
    public void addLog(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String eventName = json.getString("eventName");
        String key = json.getString("key");
        String value = json.getString("value");
        Bundle params = new Bundle();
        params.putString(key, value);

        ((CordovaActivity)CordovaActivity.mContext).getAnalytics().logEvent(eventName, params);
    }

    public void finishApp(){
        ((CordovaActivity)CordovaActivity.mContext).finishApp();
    }
}
