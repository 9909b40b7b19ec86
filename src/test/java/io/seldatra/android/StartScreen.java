/*
 * A Robolectric test used as a launcher: it starts MainActivity with native graphics, clicks the
 * tab whose label matches the requested name, and lets the main looper run. It then walks the
 * window's view tree for visible texts and draws the whole decor view into a bitmap before writing
 * it out. Two closing assertions check that the app's startup ran.
 */
package io.seldatra.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import app.util.Premium;

import io.seldatra.android.activity.MainActivity;
import io.seldatra.statistics.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The start command (see README): App starts, then MainActivity on the tab named by the "tab"
 * property (Dashboard by default). Prints the texts on screen and writes target/screen-TAB.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {
    @Test
    public void start() throws IOException {
        // Read as a JVM system property; a name matching no tab label leaves the activity on the
        // tab it opened on.
        String tab = System.getProperty("tab", "Dashboard");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ViewGroup tabs = activity.findViewById(R.id.tabs);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Every child of the tab strip is cast to TextView; the label match ignores case.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equalsIgnoreCase(tab)) {
                tabs.getChildAt(i).performClick();
            }
        }
        // Runs two seconds of main-looper time so posted work and animations finish before the
        // screen is captured.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);

        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("== " + tab + " ==\n" + texts);
        // The bitmap takes the decor view's laid-out size; a width or height of 0 would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and a missing target directory makes
        // FileOutputStream throw.
        File file = new File("target", "screen-" + tab + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getAbsolutePath());

        // App ran: its remote-config defaults are readable, and the absent store left it unpaid.
        assertEquals(50, FirebaseRemoteConfig.getInstance().getDouble(activity.getString(R.string.remote_config_show_rate_dialog)), 0);
        assertFalse(Premium.getInstance().isPremium(activity));
    }

    /**
     * Pre-order walk that skips any view not VISIBLE along with all of its children; TextView
     * subclasses such as buttons are included.
     */
    private static void collectTexts(View view, StringBuilder texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
