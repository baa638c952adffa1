package com.sylevo.htoa;

import org.apache.cordova.CordovaActivity;

/**
 * Ad module for the page; it holds the activity like its siblings and offers no calls yet.
 */
public class Admob {
    private CordovaActivity cordovaActivity;

    public Admob() {
        // Reads whichever activity last ran CordovaActivity.onCreate; a context that is not one
        // fails this cast.
        cordovaActivity = ((CordovaActivity)CordovaActivity.mContext);
    }
}
