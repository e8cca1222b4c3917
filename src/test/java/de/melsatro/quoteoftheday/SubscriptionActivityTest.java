/*
 * Robolectric tests for SubscriptionActivity's buy screen against the BillingClient in this
 * document, whose callbacks run on the main looper. open checks the queried price on the button;
 * openAndBuy clicks it and idles the looper so onPurchasesUpdated runs, after which the toast,
 * stored subscription and next activity are checked.
 */
package de.melsatro.quoteoftheday;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionActivityTest {

    @Before
    public void storeUnpaid() {
        // The purchase is static in BillingClient, so it is cleared to start each test unpaid.
        BillingClient.setPurchaseForTest(null);
    }

    private SubscriptionActivity open() {
        SubscriptionActivity activity = Robolectric.buildActivity(SubscriptionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class)).setup().get();
        // The button shows the price the SKU query returned for no_ad_abo.
        assertEquals("0.99 €", ((Button) activity.findViewById(R.id.btnBillingFragment_puchase)).getText().toString());
        return activity;
    }

    private SubscriptionActivity openAndBuy() {
        SubscriptionActivity activity = open();
        activity.findViewById(R.id.btnBillingFragment_puchase).performClick();
        // Delivers the posted purchase result: USER_CANCELED when no purchase is set, OK with the
        // set purchase otherwise.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void cancelledFlowSaysSo() {
        SubscriptionActivity activity = openAndBuy();
        assertEquals(activity.getString(R.string.purchase_canceled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseMarksTheUserSubscribedAndOpensTheApp() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        BillingClient.setPurchaseForTest(new Purchase("{\"productId\":\"no_ad_abo\",\"purchaseState\":0}"));
        SubscriptionActivity activity = openAndBuy();
        assertEquals(activity.getString(R.string.purchase_success), ShadowToast.getTextOfLatestToast());
        assertTrue(Subscription.hasSubscribed(activity));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void billingErrorSaysSo() {
        SubscriptionActivity activity = open();
        // Calls the listener directly with code 6, which is neither OK (0) nor USER_CANCELED (1).
        activity.onPurchasesUpdated(new BillingResult(6), null);
        assertEquals(activity.getString(R.string.purchase_error), ShadowToast.getTextOfLatestToast());
    }
}
