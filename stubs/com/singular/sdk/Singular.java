package com.singular.sdk;

import android.util.Log;

/**
 * Stand-in for the Singular SDK (not served here): logs the revenue and user id it is given.
 */
public class Singular {
    private static final String TAG = "Singular";

    public static void revenue(String currency, double amount, String productSKU, String productName,
                               String productCategory, int productQuantity, double productPrice) {
        Log.i(TAG, "revenue " + amount + " " + currency + " " + productSKU + " '" + productName + "' x" + productQuantity);
    }

    public static void setCustomUserId(String customId) {
        Log.i(TAG, "customUserId " + customId);
    }

    public static void unsetCustomUserId() {
        Log.i(TAG, "customUserId unset");
    }
}
