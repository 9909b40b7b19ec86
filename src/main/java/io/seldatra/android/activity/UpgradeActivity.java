/*
 * Runs a purchase as a chain of callbacks. A tap connects the billing client; a successful
 * connection queries one product, whose type and id come from a remote config flag; a found
 * product launches the store's purchase flow; and the purchase listener marks premium for each
 * purchase in the purchased state. A failure before the purchase flow shows one unavailable
 * message in the status text. The client is built once, reused by later taps, and disconnected in
 * onDestroy.
 */
package io.seldatra.android.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.Logger;
import app.util.Premium;

import io.seldatra.statistics.R;

import java.util.Collections;
import java.util.List;

/**
 * The premium offer. Buy asks the store for the premium product and starts its purchase; only a
 * purchase that the store reports sets premium.
 */
public class UpgradeActivity extends AppCompatActivity {
    private TextView statusText;
    /**
     * Null until the first tap, then kept for later taps, the purchase listener and onDestroy.
     */
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        statusText = findViewById(R.id.status_text);
        findViewById(R.id.button_buy).setOnClickListener(view -> buy());
    }

    private void buy() {
        Logger.trace();
        // Built only on the first tap, so later taps reuse the same client and purchase listener.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(this)
                    .enablePendingPurchases()
                    .setListener(this::onPurchasesUpdated)
                    .build();
        }
        // Connecting is asynchronous, and the product query runs only from the setup callback
        // after the client reports OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.d("billingResult: %d %s", billingResult.getResponseCode(), billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryProduct();
                } else {
                    // Posted with runOnUiThread so the view is touched on the main thread,
                    // whatever thread delivers the callback.
                    runOnUiThread(() -> statusText.setText(R.string.purchases_unavailable));
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                runOnUiThread(() -> statusText.setText(R.string.purchases_unavailable));
            }
        });
    }

    private void queryProduct() {
        // The flag picks a subscription or a one-time product: true queries the subs id with
        // SkuType SUBS, false the inapp id with INAPP, so the type and the id always change
        // together.
        boolean subs = FirebaseRemoteConfig.getInstance().getBoolean(getString(R.string.remote_config_purchase_type_subs));
        SkuDetailsParams params = SkuDetailsParams.newBuilder()
                .setType(subs ? BillingClient.SkuType.SUBS : BillingClient.SkuType.INAPP)
                .setSkusList(Collections.singletonList(subs ? "io.seldatra.statistics.subs.premium" : "io.seldatra.statistics.inapp.premium"))
                .build();
        billingClient.querySkuDetailsAsync(params, (billingResult, skuDetailsList) -> runOnUiThread(() -> {
            // A non-OK result, a null list and an empty list all end in the unavailable message.
            // Otherwise the first result is used, since only one id was asked for.
            if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || skuDetailsList == null || skuDetailsList.isEmpty()) {
                statusText.setText(R.string.purchases_unavailable);
                return;
            }
            SkuDetails skuDetails = skuDetailsList.get(0);
            billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build());
        }));
    }

    /**
     * A non-OK result, such as a cancelled purchase, changes nothing. Purchases in any state but
     * PURCHASED, pending ones included, are skipped, so only a completed purchase sets premium.
     */
    private void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        Logger.d("billingResult: %d, purchases: %s", billingResult.getResponseCode(), purchases);
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null) {
            return;
        }
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Premium.getInstance().setPurchased(this, true);
                runOnUiThread(() -> statusText.setText(R.string.purchase_done));
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guards the case where Buy was never tapped and no client exists.
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
