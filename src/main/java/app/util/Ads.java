/*
 * Puts a banner ad into a container and pauses the banners it holds; the ad unit id is read from
 * remote config under the key named by a string resource.
 */
package app.util;

import android.content.Context;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.statistics.R;

/**
 * Banner ads in a container view.
 */
public final class Ads {
    private Ads() {
    }

    /**
     * Replaces what the container holds with a banner for the remote-config ad unit.
     */
    public static void loadBanner(Context context, FirebaseRemoteConfig remoteConfig, FrameLayout container) {
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(remoteConfig.getString(context.getString(R.string.remote_config_banner_ad_unit)));
        // Clearing the container first keeps a single banner in it when loadBanner is called
        // again.
        container.removeAllViews();
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void pauseBanner(FrameLayout container) {
        // Only AdView children are paused; other views in the container are left as they are.
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof AdView) {
                ((AdView) container.getChildAt(i)).pause();
            }
        }
    }
}
