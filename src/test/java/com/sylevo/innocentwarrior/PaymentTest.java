/*
 * Tests the Payment module against AppTest's billing service, which opens a purchase screen for
 * any product and owns only what a test marks. buy builds the product JSON the page sends. answer
 * plays the purchase screen's reply by delivering it to onActivityResult, where CordovaActivity
 * hands it to the billing processor. Outcomes show as the page's last javascript: URL and as
 * counted log lines.
 */
package com.sylevo.innocentwarrior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sylevo.htoa.Payment;

import org.json.JSONException;
import org.junit.Test;

public class PaymentTest extends AppTest {
    /**
     * The request code the purchase screen is expected to use. answer must send the same code for
     * the billing processor to take the reply.
     */
    private static final int PURCHASE_SCREEN = 32459;

    /**
     * isConsume goes in as a bare JSON boolean, while the product id and the payload are quoted
     * strings.
     */
    private String buy(String productId, boolean isConsume, String payload) throws Exception {
        return call("Payment", "buy", "['{\"productId\":\"" + productId + "\",\"isConsume\":" + isConsume + ",\"developerPayload\":\"" + payload + "\"}']");
    }

    private void answer(int resultCode, Intent data) {
        // Delivers the reply straight to onActivityResult, without going through any started
        // screen.
        shadowOf(main).callOnActivityResult(PURCHASE_SCREEN, resultCode, data);
        idle();
    }

    @Test
    public void buyOpensThePurchaseScreenWhoseCancelReachesThePage() throws Exception {
        startMain(new Intent());
        buy("gem_100", true, "p1");
        assertEquals(PURCHASE_SCREEN, shadowOf(main).getLastIntentSenderRequest().requestCode);
        // A reply with RESPONSE_CODE 1 reaches the page as purchasedFailed, with the payload and
        // the code as strings.
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
        assertEquals("javascript: WG.Native.payment.purchasedFailed('p1','1')", page());

        buy("gem_100", true, "p2");
        // After the cancel a new buy reaches the service again, so there are two buy lines.
        assertEquals(2, logged("InAppBillingService", "buy gem_100"));
    }

    @Test
    public void onePurchaseAtATimeAndAnUnsignedOneFails() throws Exception {
        startMain(new Intent());
        buy("gem_100", true, "p1");
        // This buy comes while the first screen is still unanswered and never reaches the service,
        // so only one buy line is logged.
        buy("gem_200", true, "p2");
        assertEquals(1, logged("InAppBillingService", "buy "));

        // A signature that nothing verifies ends as purchasedFailed with 102, and the item is not
        // recorded as owned.
        answer(Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "unsigned")
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"gem_100\",\"purchaseToken\":\"t1\",\"developerPayload\":\"p1\"}"));
        assertEquals("javascript: WG.Native.payment.purchasedFailed('p1','102')", page());
        assertEquals("false", call("Payment", "isPurchased", "['{\"productId\":\"gem_100\"}']"));
        // A buy without isConsume and developerPayload throws JSONException.
        assertThrows(JSONException.class, () -> call("Payment", "buy", "['{\"productId\":\"gem_100\"}']"));
    }

    @Test
    public void consumePurchaseOnAnItemNotOwnedChangesNothing() throws Exception {
        startMain(new Intent());
        // Consuming an item that is not owned leaves it unpurchased.
        call("Payment", "consumePurchase", "['{\"productId\":\"gem_100\"}']");
        assertEquals("false", call("Payment", "isPurchased", "['{\"productId\":\"gem_100\"}']"));
    }

    @Test
    public void ownedConsumableIsConsumedAndBoughtAgainAndOwnedItemIsLeftAlone() throws Exception {
        // Both items are owned before the activity starts.
        billing.markOwned("gem_100");
        billing.markOwned("no_ads");
        startMain(new Intent());
        // Buying an owned consumable first consumes its token, "token." plus the id, and then buys
        // it again. Until that buy completes it reads as not purchased.
        buy("gem_100", true, "p1");
        assertEquals(1, logged("InAppBillingService", "consume token.gem_100"));
        assertEquals(1, logged("InAppBillingService", "buy gem_100"));
        assertEquals("false", call("Payment", "isPurchased", "['{\"productId\":\"gem_100\"}']"));
        answer(Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));

        // An owned non-consumable reads as purchased, and buying it again never reaches the
        // service.
        assertEquals("true", call("Payment", "isPurchased", "['{\"productId\":\"no_ads\"}']"));
        buy("no_ads", false, "p2");
        assertEquals(0, logged("InAppBillingService", "buy no_ads"));
    }

    @Test
    public void productPurchasedTellsThePageAndLogsRevenueFromItsListing() throws Exception {
        // Listed at 990000 micros, which addProduct turns into a price of 0.99 USD.
        billing.addProduct("gem_100", "100 gems", "USD", 990000);
        startMain(new Intent());
        Payment payment = (Payment) htoA.modules.get("Payment");
        buy("gem_100", true, "p1");
        // Called directly with null details, as if a purchase had been verified.
        payment.onProductPurchased("gem_100", null);
        assertEquals("javascript: WG.Native.payment.purchased('gem_100')", page());
        // The revenue comes from the listing: 990000 / 1e6 = 0.99 in USD, with the title and a
        // quantity of 1.
        assertEquals(1, logged("Singular", "revenue 0.99 USD gem_100 '100 gems' x1"));
        buy("gem_100", true, "p2");
        assertEquals(2, logged("InAppBillingService", "buy gem_100"));

        // An unlisted product still tells the page but logs no revenue, so the revenue count stays
        // at 1.
        payment.onProductPurchased("unlisted", null);
        assertEquals("javascript: WG.Native.payment.purchased('unlisted')", page());
        assertEquals(1, logged("Singular", "revenue"));
    }
}
