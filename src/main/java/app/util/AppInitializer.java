package app.util;

import android.content.Context;

import io.seldatra.android.database.DatabaseHelper;

/**
 * Opens the course database, so the first start creates it.
 */
public final class AppInitializer {
    private AppInitializer() {
    }

    public static void init(Context context) {
        Logger.trace();
        DatabaseHelper.getInstance(context).getWritableDatabase();
    }
}
