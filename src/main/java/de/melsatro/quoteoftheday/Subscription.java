/*
 * Keeps a cached "no ads" subscription flag in a SharedPreferences file named after the app_name
 * string. init replaces the static instance and connects a new BillingClient; when setup succeeds,
 * refreshSubscriptionStatus queries the owned subscriptions and writes the flag. hasSubscribed
 * reads only the cached flag, so it returns the last stored value, or false before any refresh.
 * refreshSubscriptionStatus uses the static instance, so init has to run before it.
 */
package de.melsatro.quoteoftheday;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

import org.json.JSONObject;

public class Subscription implements PurchasesUpdatedListener {

    private static final String TAG = Subscription.class.getSimpleName();
    /**
     * This is replaced each time init runs, and refreshSubscriptionStatus always queries through
     * the latest instance.
     */
    private static Subscription subscription;

    /**
     * SubscriptionActivity uses this same product id both to request the product details and to
     * match the result.
     */
    public static String SUBSCRIPTION_NO_ADS = "no_ad_abo";

    private BillingClient mBillingClient;

    public static Subscription init(Context context) {
        subscription = new Subscription(context);
        return subscription;
    }

    private Subscription(final Context context) {
        mBillingClient = BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The refresh runs only after successful setup. A failed setup leaves the
                    // cached flag as it was.
                    refreshSubscriptionStatus(context);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

    }

    /**
     * Any exception, such as a missing resource, yields false, which means ads are shown.
     */
    public static boolean hasSubscribed(Context context) {
        try {
            SharedPreferences shp = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
            return shp.getBoolean(SUBSCRIPTION_NO_ADS, false);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setSubscribed(Context context, boolean isSubscribed) {
        SharedPreferences shp = context.getSharedPreferences(context.getResources().getString(R.string.app_name), Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = shp.edit();
        ed.putBoolean(SUBSCRIPTION_NO_ADS, isSubscribed);
        ed.commit();
    }

    public static void refreshSubscriptionStatus(Context context) {

        try {
            // If init has not run or the query throws, control goes to the catch below and the
            // stored flag stays unchanged.
            Purchase.PurchasesResult purchasesResult = subscription.mBillingClient.queryPurchases(BillingClient.SkuType.SUBS);
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            // Only purchases with the no-ads SKU touch the flag. If none is returned, nothing is
            // written.
            for (Purchase purchase : purchases) {
                String sku = purchase.getSku();

                if (sku.equals(SUBSCRIPTION_NO_ADS)) {
                    JSONObject purchaseObject = new JSONObject(purchase.getOriginalJson());
                    int purchaseState = purchaseObject.getInt("purchaseState");
                    // In the original JSON a state of 0 means purchased
                    if (purchaseState == 0) {
                        setSubscribed(context, true);
                    } else {
                        setSubscribed(context, false);
                    }
                }
            }

        } catch (Exception e) {
            // Errors are only logged, and the caller is not told that the refresh failed.
            Log.e(TAG, e.toString());

        }

    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }
}
