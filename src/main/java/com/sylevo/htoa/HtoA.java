package com.sylevo.htoa;

import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.R;

/**
 * Builds the named module table for JavaScript calls; only modules turned on by their string
 * resources are added.
 */
public class HtoA {
    /* java to Javascript */

    private CordovaActivity cordovaActivity;

    public Map<String, Object> modules;

    private Utility utility;
    private Admob admob;
    private Payment payment;
    private GooglePlay googlePlay;

    public HtoA() {
        cordovaActivity = ((CordovaActivity)CordovaActivity.mContext);
        modules = new HashMap<>();

        utility = new Utility();
        modules.put("Utility", utility);

        // The resource text must parse to true, ignoring case; anything else, including a missing
        // value, leaves the module out.
        if(Boolean.parseBoolean(cordovaActivity.getString(R.string.htoa_modules_payment))){
            payment = new Payment();
            modules.put("Payment", payment);
        }
        if(Boolean.parseBoolean(cordovaActivity.getString(R.string.htoa_modules_admob))){
            admob = new Admob();
            modules.put("Admob", admob);
        }
        if(Boolean.parseBoolean(cordovaActivity.getString(R.string.htoa_modules_googlePlay))){
            googlePlay = new GooglePlay();
            modules.put("GooglePlay", googlePlay);
        }
    }
}
