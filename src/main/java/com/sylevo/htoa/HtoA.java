package com.sylevo.htoa;

import android.webkit.JavascriptInterface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.R;
import org.json.JSONArray;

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

    /**
     * The page's entry point: calls the named module's public method that takes as many
     * parameters as the JSON array holds, each value as text or as a boolean, and returns the
     * result as text, or null for a void method. A failing method's exception reaches the caller.
     */
    @JavascriptInterface
    public String call(String module, String method, String params) throws Exception {
        Object target = modules.get(module);
        JSONArray values = new JSONArray(params);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method) && candidate.getParameterCount() == values.length()) {
                Object[] args = new Object[values.length()];
                for (int i = 0; i < args.length; i++) {
                    args[i] = candidate.getParameterTypes()[i] == boolean.class ? values.getBoolean(i) : values.getString(i);
                }
                try {
                    Object result = candidate.invoke(target, args);
                    return candidate.getReturnType() == void.class ? null : String.valueOf(result);
                } catch (InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        }
        throw new NoSuchMethodException(module + "." + method);
    }
}
