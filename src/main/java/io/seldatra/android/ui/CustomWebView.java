package io.seldatra.android.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that reports its scrolling and loads lesson pages from the assets.
 */
public class CustomWebView extends WebView {
    public interface ScrollListener {
        void onScroll(int l, int t, int oldL, int oldT);
    }

    private ScrollListener scrollListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * The height of the whole content, in pixels.
     */
    public int getMaxVerticalScroll() {
        return computeVerticalScrollRange();
    }

    /**
     * Loads the lesson page at the assets path url; the page alone tells the lesson, so id is
     * not needed to load it.
     */
    public void loadContent(String url, long id) {
        loadUrl("file:///android_asset/" + url);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldL, int oldT) {
        super.onScrollChanged(l, t, oldL, oldT);
        if (scrollListener != null) {
            scrollListener.onScroll(l, t, oldL, oldT);
        }
    }
}
