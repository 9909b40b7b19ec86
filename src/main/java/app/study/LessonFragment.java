/*
 * Shows one lesson in a web view and records reading progress for it. onCreate loads the lesson's
 * saved LessonRecord, creating and saving a fresh one on the first visit, and logs a view event to
 * Firebase Analytics. Time is measured from onResume to onPause and added to the record. Progress
 * is derived from that total against a fixed reading time. The menu steps the font size, which is
 * kept in shared preferences, and a side indicator follows the web view's scroll position. While
 * the tip flag is unset, each resume shows a highlight tip dialog after a short delay.
 */
package app.study;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.util.LocalRepository;
import app.util.Logger;
import app.model.Lesson;
import app.progress.LessonRecord;
import app.ui.dialogs.HighlightTipDialog;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.statistics.R;

/**
 * A lesson content fragment containing contents lesson activity layout.
 *
 */
public class LessonFragment extends BaseFragment {

    /**
     * Reading time in seconds that counts as a full read; getProgressPercent divides the stored
     * milliseconds by this value times 1000.
     */
    private final static float SECONDS_TO_READ = 50.0f;

    private Lesson lesson;

    /**
     * Set at the end of onResume and read in onPause, so each visible span is counted exactly
     * once.
     */
    private long startTime;

    private View scrollContainer;

    private ImageView scrollIndicator;

    private CustomWebView webView;

    private LessonRecord progress;

    public static LessonFragment newInstance(final Lesson model, final int index, final String title) {
        Logger.debug("lesson: %s", model);
        final LessonFragment fragment = new LessonFragment();
        final Bundle args = new Bundle();
        // onCreate casts asset to Lesson, so the model passed here must be one.
        args.putParcelable("args_asset_1", model);
        args.putString("args_title", title);
        args.putInt("args_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    public LessonFragment() {
        super();
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();
        lesson = (Lesson) asset;
        progress = LocalRepository.getLessonState(context, lesson.id);
        Logger.debug("State: %s", progress);
        // A first visit has no record yet, and saving a fresh one straight away gives later saves
        // in onPause a stored record to update.
        if (null == progress) {
            progress = new LessonRecord();
            progress.lessonId = this.lesson.id;
            LocalRepository.save(context, progress);
        }

        final Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, lesson.name);
        analytics.logEvent(getString(R.string.analytics_event_view_lesson),
                bundle);

    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        Logger.trace();
        inflater.inflate(R.menu.menu_lesson, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Logger.trace();
        rootView = inflater.inflate(R.layout.fragment_lesson, container, false);
        scrollContainer = rootView.findViewById(R.id.scroll_container);
        scrollIndicator = rootView.findViewById(R.id.scroll_indicator);
        webView = rootView.findViewById(R.id.web_content);
        // Font size is a user setting
        setFontSize(preferences.getInt("key_web_font_size", 16));
        webView.setScrollListener(new CustomWebView.ScrollListener() {
            @Override
            public void onScroll(final int l, final int t, final int oldL, final int oldT) {
                Logger.debug("scrollY: %d", t);
                // Percent of the scrollable range already passed: the scroll offset divided by
                // content height minus visible height. For example, t = 500 with 2500 of content
                // and 500 visible gives 500 / 2000 * 100 = 25.
                final float scrollPercent = ((float) t) / (webView.getMaxVerticalScroll() - webView
                        .getMeasuredHeight()) * 100f;
                // Maps that percent onto the track left after taking out the indicator's own
                // height, so at 100 percent the indicator sits flush with the bottom. With a 1000
                // high container and a 100 high indicator, 25 percent puts it at 900 / 100 * 25 =
                // 225.
                final float position =
                        ((((float) scrollContainer.getMeasuredHeight() - scrollIndicator.getMeasuredHeight()) / 100f))
                                * scrollPercent;
                Logger.debug("scrollPercent: %s", scrollPercent);
                scrollIndicator.setY(position);
            }
        });
        webView.loadContent(lesson.url, lesson.id);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.trace();
        if (null != webView) {
            webView.destroy();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        switch (id) {
            // Both font items come from menu_lesson, inflated in onCreateOptionsMenu.
            case R.id.action_font_increase:
                increaseFontSize();
                return true;
            case R.id.action_font_decrease:
                decreaseFontSize();
                return true;
        }

        // If we got here, the user's action was not recognized.
        // Invoke the superclass to handle it.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace();
        // Adds the span since onResume to the stored total, then derives the percent from the new
        // total before saving, so the two fields agree.
        progress.timeSpent += System.currentTimeMillis() - startTime;
        progress.progress = getProgressPercent();
        LocalRepository.save(context, progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();

        final boolean hasViewedTip = preferences.getBoolean("key_prefs_highlight_tip", false);
        Logger.debug("hasViewedHighlightTip: %b", hasViewedTip);

        if (!hasViewedTip) {
            // The check is repeated inside the runnable because the fragment can be detached
            // during the two second wait, in which case the dialog is skipped.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.trace();
                    if (null != context && null != preferences && isAdded()) {
                        final HighlightTipDialog dialog = HighlightTipDialog.newInstance();
                        // The flag is set only from the dialog's callback, and until that runs
                        // every resume schedules the tip again.
                        dialog.setCallback(() -> {
                            Logger.trace();
                            preferences.edit()
                                    .putBoolean("key_prefs_highlight_tip", true)
                                    .apply();
                                }
                        );
                        dialog.show(((Activity) context).getFragmentManager(), "HighlightTipDialog");
                    }
                }

            }, 2000);
        }
        // Reset on every resume, so time spent while paused is never counted.
        startTime = System.currentTimeMillis();
    }

    public float getProgressPercent() {
        // Stored milliseconds over 50 000, as a percent: 25 000 ms gives 50, and 60 000 ms gives
        // 120, which the next line cuts to 100.
        final float total = (progress.timeSpent / (SECONDS_TO_READ * 1000)) * 100;
        // Cap at 100 percent
        final float progress = total > 100 ? 100 : total;
        Logger.debug("total: %s", progress);
        return progress;
    }

    private void increaseFontSize() {
        Logger.trace();
        // Steps by one point from the web view's current size; that size matches the stored one
        // because setFontSize always writes both together.
        final int fontSize = webView.getSettings().getDefaultFontSize() + 1;
        setFontSize(fontSize);
    }

    private void decreaseFontSize() {
        Logger.trace();
        final int fontSize = webView.getSettings().getDefaultFontSize() - 1;
        setFontSize(fontSize);
    }

    private void setFontSize(final int fontSize) {
        Logger.value(fontSize);
        webView.getSettings().setDefaultFontSize(fontSize);
        // Storing the size here makes it carry over to the next lesson opened.
        preferences.edit().putInt("key_web_font_size", fontSize).apply();
    }

}
