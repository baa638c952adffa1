package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Play Store's billing service that the billing library binds to (no machine here
 * has the Play Store); the start and the tests register it for the library's bind intent. It
 * answers unpaid: billing is supported, nothing is owned, and a buy intent opens a purchase screen
 * that whoever stands for the player answers (a cancel, or a purchase that no key signed),
 * whatever the product. It lists the details of the products it was given.
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    private static final String TAG = "InAppBillingService";
    private static final int OK = 0;
    private static final int BILLING_UNAVAILABLE = 3;
    private static final int ITEM_NOT_OWNED = 8;

    private final Context context;
    private final Map<String, JSONObject> products = new HashMap<>();
    private final Map<String, JSONObject> owned = new HashMap<>();

    public InAppBillingService(Context context) {
        this.context = context;
    }

    public void addProduct(String productId, String title, String currency, long priceMicros) throws JSONException {
        products.put(productId, new JSONObject().put("productId", productId).put("type", "inapp")
                .put("title", title).put("description", title).put("price", priceMicros / 1e6 + " " + currency)
                .put("price_currency_code", currency).put("price_amount_micros", priceMicros));
    }

    /**
     * Only a test's own call marks a product owned, as if it had been bought before.
     */
    public void markOwned(String productId) throws JSONException {
        owned.put(productId, new JSONObject().put("productId", productId).put("purchaseToken", "token." + productId)
                .put("purchaseState", 0).put("purchaseTime", System.currentTimeMillis()));
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return OK;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        ArrayList<String> details = new ArrayList<>();
        for (String productId : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            if (products.containsKey(productId)) {
                details.add(products.get(productId).toString());
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", OK);
        response.putStringArrayList("DETAILS_LIST", details);
        return response;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Log.i(TAG, "buy " + sku + " for " + packageName + " payload " + developerPayload);
        Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                .putExtra("productId", sku).putExtra("developerPayload", developerPayload);
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", OK);
        response.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen, PendingIntent.FLAG_IMMUTABLE));
        return response;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            for (JSONObject purchase : owned.values()) {
                data.add(purchase.toString());
                // Every signature is empty in this stub, whereas Google Play returns a signature
                // of each purchase's data.
                signatures.add("");
            }
        }
        Bundle response = new Bundle();
        response.putInt("RESPONSE_CODE", OK);
        response.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        response.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return response;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        boolean consumed = owned.values().removeIf(purchase -> purchase.optString("purchaseToken").equals(purchaseToken));
        Log.i(TAG, "consume " + purchaseToken + (consumed ? "" : ": not owned"));
        return consumed ? OK : ITEM_NOT_OWNED;
    }

    // Not offered by this stand-in: the library then uses the calls above.

    @Override
    public int stub(int apiVersion, String packageName, String type) {
        return BILLING_UNAVAILABLE;
    }

    @Override
    public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, java.util.List<String> oldSkus, String newSku, String type, String developerPayload) {
        return null;
    }

    @Override
    public Bundle getBuyIntentExtraParams(int apiVersion, String packageName, String sku, String type, String developerPayload, Bundle extraParams) {
        return null;
    }

    @Override
    public Bundle getPurchaseHistory(int apiVersion, String packageName, String type, String continuationToken, Bundle extraParams) {
        return null;
    }

    @Override
    public int isBillingSupportedExtraParams(int apiVersion, String packageName, String type, Bundle extraParams) {
        return BILLING_UNAVAILABLE;
    }
}
