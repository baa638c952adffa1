/*
 * Handles in-app purchases through a BillingProcessor and receives its callbacks as the billing
 * handler. buy starts a purchase, and the callbacks report the outcome to the page through loadUrl
 * calls into WG.Native.payment. developerPayload allows only one purchase at a time: buy fills it,
 * while a successful purchase or a billing error empties it. A successful purchase also logs
 * revenue to Singular from the product's listing details.
 */
package com.sylevo.htoa;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.singular.sdk.Singular;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.R;
import org.json.JSONException;
import org.json.JSONObject;

public class Payment implements BillingProcessor.IBillingHandler {
    private BillingProcessor billingProcessor;
    private CordovaActivity cordovaActivity;
    /**
     * Payload of the purchase in progress, or null when none is pending. buy ignores any request
     * while this is non-null.
     */
    private String developerPayload;

    public Payment() {
        cordovaActivity = ((CordovaActivity)CordovaActivity.mContext);
        // The license key comes from string resources. Passing this as the handler routes the
        // billing callbacks to the methods below.
        billingProcessor = new BillingProcessor(cordovaActivity, cordovaActivity.getString(R.string.htoa_payment_apiKey), this);
        billingProcessor.initialize();
    }

    @Override
    public void onProductPurchased(String productId, TransactionDetails details) {
        // The page is told about the purchase before the pending payload is cleared and before
        // revenue is logged.
        cordovaActivity.loadUrl("javascript: WG.Native.payment.purchased('" + productId + "')");
        developerPayload = null;

        SkuDetails sku = billingProcessor.getPurchaseListingDetails(productId);
        // Listing details can be null if the product has no listing; then no revenue is logged.
        if (sku != null) {
            // Revenue is logged with quantity 1, and the listing price is passed as both the price
            // and the revenue amount.
            Singular.revenue(sku.currency, sku.priceValue.doubleValue(), sku.productId, sku.title, "", 1, sku.priceValue.doubleValue());
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, Throwable error) {
        // Reports the payload of the failed purchase. If no buy was pending, string concatenation
        // sends the text null.
        cordovaActivity.loadUrl("javascript: WG.Native.payment.purchasedFailed('" + developerPayload + "','" + errorCode + "')");
        developerPayload = null;
    }

    @Override
    public void onBillingInitialized() {

    }

    /**
     * Expects productId, isConsume and developerPayload. An owned product that should be consumed
     * is consumed and bought again; a product not yet owned is bought.
     */
    public void buy(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String productId = json.getString("productId");
        Boolean isConsume = json.getBoolean("isConsume");
        String developerPayload = json.getString("developerPayload");
        if(this.developerPayload == null) {
            this.developerPayload = developerPayload;
            Boolean isPurchased = billingProcessor.isPurchased(productId);
            //컨슘 조건 아니고 이미 구매한 상태면 아무것도 하지 않음.
            if (isPurchased && isConsume) {
                // Consuming first releases ownership, so the following purchase of the same
                // productId can go through.
                billingProcessor.consumePurchase(productId);
                billingProcessor.purchase(cordovaActivity, productId, this.developerPayload);
            } else if (!isPurchased) {
                billingProcessor.purchase(cordovaActivity, productId, this.developerPayload);
            }
        }
    }

    public BillingProcessor getBillingProcessor() {
        return billingProcessor;
    }

    /**
     * Returns "true" or "false" as text for the page.
     */
    public String isPurchased(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String productId = json.getString("productId");
        return String.valueOf(billingProcessor.isPurchased(productId)); //리턴값은 string
    }

    public void consumePurchase(String arguments) throws JSONException {
        JSONObject json = new JSONObject(arguments);
        String productId = json.getString("productId");
        billingProcessor.consumePurchase(productId);
    }
}
