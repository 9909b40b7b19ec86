package io.seldatra.android;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.a_2;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.seldatra.statistics.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import m4.m_2;

import p8.j_2;

import util.AppInitializer;
import util.Logger;
import util.Premium;

import v0.b_2;

public class App extends b_2 {

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.trace();

        // FIREBASE
        Logger.d("firebaseApp: %s", d7.c_2.n(this));

        final com.google.firebase.remoteconfig.a_2 firebaseRemoteConfig = com.google.firebase.remoteconfig.a_2.j();
        firebaseRemoteConfig.r(new j_2.b_2().c());
        firebaseRemoteConfig.s(R.xml.remote_config_defaults);
        firebaseRemoteConfig.g(TimeUnit.HOURS.toSeconds(1)).b(task -> {
            boolean successful = task.o();
            Logger.d("successful: %b", successful);
            if (successful) {
                firebaseRemoteConfig.f();
            }
        });

        m_2.a(this, initializationStatus -> Logger.d("initializationStatus: %s", initializationStatus));

        n2.c_2.a(this);
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        firebaseAnalytics.b(getString(R.string.analytics_user_property_version_code), String.valueOf(43));

        AppInitializer.init(this);
        setupBilling(this);
    }

    private void setupBilling(final Context context) {
        Logger.trace();
        final a_2 billingClient = a_2
                .c(this)
                .b()
                .c((billingResult, purchases) -> Logger.d("billingResult: %s, purchases: %s", billingResult, purchases))
                .a();

        billingClient.f(new s1.c_2() {

            @Override
            public void a(com.android.billingclient.api.d_2 billingResult) {
                Logger.d("billingResult: %s", billingResult);
                int billingResponseCode = billingResult.b();
                Logger.d("billingResponseCode: %d", billingResponseCode);
                Logger.d("billingResponseMessage: %s", billingResult.a());
                if (billingResponseCode == 0) {
                    Boolean purchasedInapp = null;
                    Boolean purchasedSubs = null;

                    Purchase.a_2 purchasesResult = billingClient.d("inapp");
                    Logger.d("purchasesResult: %s", purchasesResult);

                    if (purchasesResult.c() == 0) {
                        purchasedInapp = false;

                        List<Purchase> purchasesList = purchasesResult.b();
                        Logger.d("purchasesList: %s", purchasesList);

                        if (purchasesList != null) {
                            for (Purchase purchase : purchasesList) {
                                Logger.d("purchase: %s", purchase);
                                ArrayList<String> skus = purchase.d();
                                Logger.d("skus: %s", skus);
                                for (String sku : skus) {
                                    switch (sku) {
                                        case "io.seldatra.statistics.inapp.premium":
                                        case "io.seldatra.statistics.inapp.premium.promo70":
                                            purchasedInapp = true;
                                            break;
                                    }
                                }
                                if (!purchase.e()) {
                                    s1.a_2 acknowledgePurchaseParams = s1.a_2
                                            .b()
                                            .b(purchase.b())
                                            .a();
                                    billingClient.a(acknowledgePurchaseParams,
                                            ackResult -> Logger.d("code: %d, message: %s", ackResult.b(), ackResult.a()));
                                }
                            }
                        }
                    }

                    purchasesResult = billingClient.d("subs");
                    Logger.d("purchasesResult: %s", purchasesResult);

                    if (purchasesResult.c() == 0) {
                        purchasedSubs = false;

                        if (purchasesResult.b() != null) {
                            for (Purchase purchase : purchasesResult.b()) {
                                Logger.d("purchase: %s", purchase);
                                ArrayList<String> skus = purchase.d();
                                Logger.d("skus: %s", skus);
                                for (String sku : skus) {
                                    switch (sku) {
                                        case "io.seldatra.statistics.subs.premium":
                                            purchasedSubs = true;
                                            break;
                                    }
                                }
                                if (!purchase.e()) {
                                    s1.a_2 acknowledgePurchaseParams = s1.a_2
                                            .b()
                                            .b(purchase.b())
                                            .a();
                                    billingClient.a(acknowledgePurchaseParams,
                                            ackResult -> Logger.d("code: %d, message: %s", ackResult.b(), ackResult.a()));
                                }
                            }
                        }
                    }

                    Logger.d("purchasedInapp: %s, purchasedSubs: %s", purchasedInapp, purchasedSubs);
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
            public void b() {
                Logger.trace();
            }
        });
    }
}
