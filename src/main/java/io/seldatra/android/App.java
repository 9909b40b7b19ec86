/*
 * Application entry point that starts the app's services once per process, then reconciles the
 * premium flag with Play Billing. onCreate initializes Firebase, starts a remote config fetch, and
 * sets up Mobile Ads and Analytics. It then runs AppInitializer and finally setupBilling.
 * setupBilling connects a BillingClient; once setup succeeds it queries in-app and subscription
 * purchases and acknowledges any unacknowledged ones. The combined result is written to Premium
 * only if both queries succeeded.
 */
package io.seldatra.android;

import android.app.Application;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.ads.MobileAds;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import app.util.AppInitializer;
import app.util.Logger;
import app.util.Premium;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.trace();

        // FIREBASE
        Logger.d("firebaseApp: %s", FirebaseApp.initializeApp(this));

        final FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Uses default settings from an empty builder; the XML defaults supply values until a
        // fetched config is activated.
        firebaseRemoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
        firebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // Fetched values may be up to one hour, 3600 seconds, old. They take effect only through
        // activate, which runs only on success, so a failed fetch leaves the defaults or
        // previously active values.
        firebaseRemoteConfig.fetch(TimeUnit.HOURS.toSeconds(1)).addOnCompleteListener(task -> {
            boolean successful = task.isSuccessful();
            Logger.d("successful: %b", successful);
            if (successful) {
                firebaseRemoteConfig.activate();
            }
        });

        MobileAds.initialize(this, initializationStatus -> Logger.d("initializationStatus: %s", initializationStatus));

        n2.c_2.a(this);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The version code property is set from a fixed literal, not read from package info.
        firebaseAnalytics.setUserProperty(getString(R.string.analytics_user_property_version_code), String.valueOf(43));

        AppInitializer.init(this);
        setupBilling(this);
    }

    private void setupBilling(final Context context) {
        Logger.trace();
        // Pending purchases are enabled. The purchase update listener only logs; premium state is
        // decided in onBillingSetupFinished.
        final BillingClient billingClient = BillingClient
                .newBuilder(this)
                .enablePendingPurchases()
                .setListener((billingResult, purchases) -> Logger.d("billingResult: %s, purchases: %s", billingResult, purchases))
                .build();

        billingClient.startConnection(new BillingClientStateListener() {

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Logger.d("billingResult: %s", billingResult);
                int billingResponseCode = billingResult.getResponseCode();
                Logger.d("billingResponseCode: %d", billingResponseCode);
                Logger.d("billingResponseMessage: %s", billingResult.getDebugMessage());
                // 0 is BillingClient.BillingResponseCode.OK; any other setup result leaves Premium
                // untouched.
                if (billingResponseCode == 0) {
                    // These are three-state flags: null means the query did not return OK, false
                    // means it did but found no premium SKU, and true means one was found.
                    Boolean purchasedInapp = null;
                    Boolean purchasedSubs = null;

                    // queryPurchases returns its result directly, so both queries run one after
                    // the other on this callback.
                    Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases("inapp");
                    Logger.d("purchasesResult: %s", purchasesResult);

                    if (purchasesResult.getResponseCode() == 0) {
                        purchasedInapp = false;

                        List<Purchase> purchasesList = purchasesResult.getPurchasesList();
                        Logger.d("purchasesList: %s", purchasesList);

                        if (purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                                Logger.d("purchase: %s", purchase);
                                ArrayList<String> skus = purchase.getSkus();
                                Logger.d("skus: %s", skus);
                                // Either in-app SKU listed here counts as premium; any other SKU
                                // is ignored for the flag but is still acknowledged below.
                                for (String sku : skus) {
                                    switch (sku) {
                                        case "io.seldatra.statistics.inapp.premium":
                                        case "io.seldatra.statistics.inapp.premium.promo70":
                                            purchasedInapp = true;
                                            break;
                                    }
                                }
                                // Every unacknowledged purchase in the list is acknowledged,
                                // whatever its SKU; the outcome is only logged.
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                            .newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                            ackResult -> Logger.d("code: %d, message: %s", ackResult.getResponseCode(), ackResult.getDebugMessage()));
                                }
                            }
                        }
                    }

                    purchasesResult = billingClient.queryPurchases("subs");
                    Logger.d("purchasesResult: %s", purchasesResult);

                    // Same handling as the in-app block, except that only the one subscription SKU
                    // counts.
                    if (purchasesResult.getResponseCode() == 0) {
                        purchasedSubs = false;

                        if (purchasesResult.getPurchasesList() != null) {
                            for (Purchase purchase : purchasesResult.getPurchasesList()) {
                                Logger.d("purchase: %s", purchase);
                                ArrayList<String> skus = purchase.getSkus();
                                Logger.d("skus: %s", skus);
                                for (String sku : skus) {
                                    switch (sku) {
                                        case "io.seldatra.statistics.subs.premium":
                                            purchasedSubs = true;
                                            break;
                                    }
                                }
                                if (!purchase.isAcknowledged()) {
                                    AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams
                                            .newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,
                                            ackResult -> Logger.d("code: %d, message: %s", ackResult.getResponseCode(), ackResult.getDebugMessage()));
                                }
                            }
                        }
                    }

                    Logger.d("purchasedInapp: %s, purchasedSubs: %s", purchasedInapp, purchasedSubs);
                    // Premium is written only when both queries answered OK, so a failed query
                    // keeps the stored flag. For example, an in-app premium purchase with a failed
                    // subscription query gives true and null, and nothing is written.
                    if (purchasedInapp != null && purchasedSubs != null) {
                        boolean purchased = purchasedInapp || purchasedSubs;
                        Logger.d("purchased: %b", purchased);

                        Premium
                                .getInstance()
                                .setPurchased(
                                        context,
                                        purchased);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnection is only logged here.
                Logger.trace();
            }
        });
    }
}
