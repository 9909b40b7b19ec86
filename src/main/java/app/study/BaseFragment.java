/*
 * A shared base for the study fragments. onCreate sets up the context, the default preferences and
 * the Firebase analytics and remote config, and reads the standard argument keys into protected
 * fields that subclasses use. Creating the options menu and changing the configuration both load a
 * banner ad into the adview container unless the user is premium; onPause pauses that banner.
 * Subclasses must call super.onCreate before they use these fields, and must set rootView in
 * onCreateView, because the ad methods read it.
 */
package app.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;
import app.model.Asset;
import app.util.Ads;
import app.util.Logger;
import app.util.Premium;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {
    protected FirebaseAnalytics analytics;
    protected FirebaseRemoteConfig remoteConfig;

    protected Context context;
    protected SharedPreferences preferences;
    protected Navigator.Destination destination;
    protected Asset asset;
    protected Asset secondAsset;
    protected boolean includeSubcategories;
    protected int index;
    protected View rootView;
    protected String title;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();

        // Without this, onCreateOptionsMenu would not be called, and that is where the banner
        // first loads.
        setHasOptionsMenu(true);
        context = requireContext();
        // The result is discarded; the call is made only so that it throws if the fragment is not
        // attached to an activity.
        requireActivity();
        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        // firebase
        analytics = FirebaseAnalytics.getInstance(context);
        remoteConfig = FirebaseRemoteConfig.getInstance();

        // get arguments
        Bundle arguments = getArguments();
        // With no arguments, these fields keep their defaults: null, false and 0.
        if (arguments != null) {
            destination = (Navigator.Destination) arguments.getSerializable("args_destination");
            asset = arguments.getParcelable("args_asset_1");
            secondAsset = arguments.getParcelable("args_asset_2");
            includeSubcategories = arguments.getBoolean("args_boolean");
            index = arguments.getInt("args_index");
            title = arguments.getString("args_title");
        }
        Logger.debug("title: %s", title);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        Logger.trace();

        // Loading here relies on the menu being created after onCreateView has set rootView.
        loadBannerAd();
    }

    private void loadBannerAd() {
        Logger.trace();

        // check if premium
        if (Premium.getInstance().isPremium(context)) { return; }

        // Layouts without an adview_container get no ad.
        FrameLayout adView = rootView.findViewById(R.id.adview_container);
        if (adView != null) {
            Ads.loadBanner(context, remoteConfig, adView);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace();

        // Pausing has no premium check; it runs whenever the container exists.
        FrameLayout adView = rootView.findViewById(R.id.adview_container);
        if (adView != null) {
            Ads.pauseBanner(adView);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
    }

    @Override
    public void onStart() {
        super.onStart();
        Logger.trace();
    }

    /**
     * Subclasses send click ids they don't handle here, where they are ignored.
     */
    @Override
    public void onClick(View view) {
        // intentionally empty
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.trace();

        // Loads the banner again after a configuration change.
        loadBannerAd();
    }

}
