package app.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Whether the user bought premium. The flag lives in SharedPreferences and is set by the store's
 * answers only.
 */
public class Premium {
    private static final String KEY_PURCHASED = "key_premium_purchased";
    private static final Premium INSTANCE = new Premium();

    public static Premium getInstance() {
        return INSTANCE;
    }

    public boolean isPremium(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PURCHASED, false);
    }

    public void setPurchased(Context context, boolean purchased) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(KEY_PURCHASED, purchased).apply();
    }
}
