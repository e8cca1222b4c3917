/*
 * Sells the no-ads subscription. onStart connects a new BillingClient, and once setup succeeds,
 * showSellScreen requests the product details; when matching details arrive they are stored, the
 * price appears on the button and the button is enabled. A click launches the billing flow with
 * the stored details. Results come back through onPurchasesUpdated, which refreshes the cached
 * flag via Subscription, confirms with a toast and opens MainActivity, while cancellations and
 * errors each get their own toast.
 */
package de.melsatro.quoteoftheday;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class SubscriptionActivity extends AppCompatActivity implements PurchasesUpdatedListener {

    Button btnPurchase;
    TextView txtSku;
    TextView txtPrice;
    /**
     * This stays null until showSellScreen receives matching details, and the purchase button
     * stays unclickable until then.
     */
    private SkuDetails mSkuDetails;

    private BillingClient mBillingClient;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);

        txtSku = findViewById(R.id.txtBillingFragment_sku);
        txtPrice = findViewById(R.id.txtHint);
        btnPurchase = findViewById(R.id.btnBillingFragment_puchase);

    }


    @Override
    public void onStart() {
        super.onStart();


        // A new client is built and connected each time the activity starts.
        mBillingClient = BillingClient.newBuilder(this)
                .enablePendingPurchases().setListener(this).build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    showSellScreen();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {

            }
        });

        // The listener is set before setClickable(false) because setting a click listener makes
        // the button clickable again; the later call keeps it disabled until the product details
        // arrive.
        btnPurchase.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // This depends on mSkuDetails set by showSellScreen, which the button's clickable
                // state guards.
                final BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                        .setSkuDetails(mSkuDetails).build();

                final BillingResult responseCode = mBillingClient.launchBillingFlow(SubscriptionActivity.this, flowParams);

                // The result of the purchase itself arrives later in onPurchasesUpdated.
                responseCode.getResponseCode();

            }
        });

        btnPurchase.setClickable(false);

    }

    private void showSellScreen() {

        List<String> skuList = new ArrayList<> ();
        skuList.add(Subscription.SUBSCRIPTION_NO_ADS);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.SUBS);

        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {

                        // A non-OK response or a null list leaves the button disabled and without
                        // a price.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                String sku = skuDetails.getSku();
                                String price = skuDetails.getPrice();

                                // Only the no-ads product enables the button, so an unexpected SKU
                                // in the list has no effect.
                                if (Subscription.SUBSCRIPTION_NO_ADS.equals(sku)) {
                                    mSkuDetails = skuDetails;
                                    btnPurchase.setText(price);
                                    btnPurchase.setClickable(true);
                                }
                            }
                        }
                    }
                });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {

                // The refresh queries through the client created by Subscription.init, not this
                // activity's client, and writes the flag that MainActivity reads when it is
                // created again.
                Subscription.refreshSubscriptionStatus(this);
                Toast.makeText(this, getString(R.string.purchase_success), Toast.LENGTH_LONG).show();
                startActivity(new Intent(this, MainActivity.class));

            }
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancelling does not change the stored subscription flag.
            Toast.makeText(this, getString(R.string.purchase_canceled), Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(this, getString(R.string.purchase_error), Toast.LENGTH_LONG).show();
        }
    }


}
