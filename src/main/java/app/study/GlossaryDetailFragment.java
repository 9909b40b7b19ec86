/*
 * Shows one glossary entry, taken from the inherited asset field, in two web views: the name
 * wrapped in bold markup, and the entry's HTML content below it. newInstance packs the entry and
 * its index into the arguments. onCreate casts the entry back and binds the host activity as a
 * SummaryHost, and onCreateView loads both web views. When the menu is built, the host is told to
 * show its header and navigation. Both web views are destroyed together with the view.
 */
package app.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import app.util.Logger;
import app.util.SummaryHost;
import app.model.GlossaryItem;
import io.seldatra.android.ui.CustomWebView;
import io.seldatra.statistics.R;

/**
 * A GlossaryItem details fragment, displays a glossary.
 */
public class GlossaryDetailFragment extends BaseFragment {

    private GlossaryItem glossary;

    private SummaryHost listener;

    /**
     * Both are created in onCreateView and destroyed in onDestroyView, whose null checks cover a
     * view torn down before they were found.
     */
    private CustomWebView nameView, contentView;

    public GlossaryDetailFragment() {
        // Required empty public constructor
    }

    public static GlossaryDetailFragment newInstance(final GlossaryItem asset, final int index) {
        Logger.debug("index: %d, glossary: %s", index, asset);
        final GlossaryDetailFragment fragment = new GlossaryDetailFragment();
        final Bundle args = new Bundle();
        // onCreate casts asset to GlossaryItem, so the object passed in here must be one or that
        // cast fails.
        args.putParcelable("args_asset_1", asset);
        args.putInt("args_index", index);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();
        glossary = (GlossaryItem) asset;
        // Container Activity must implement this interface
        listener = (SummaryHost) context;
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // glossary is set in onCreate, which runs before the menu is built, so it is not null
        // here.
        Logger.value(glossary.name);
        listener.setHeaderVisible(true);
        listener.setNavigationVisible(true);
    }

    @Override
    public View onCreateView(
            final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        Logger.trace();

        rootView = inflater.inflate(R.layout.fragment_glossary, container, false);

        nameView = rootView.findViewById(R.id.web_name);
        // The asset base URL lets relative links in the markup resolve against the app's bundled
        // assets, and a null MIME type makes WebView treat the data as text/html.
        nameView.loadDataWithBaseURL("file:///android_asset/", "<strong>" + glossary.name + "</strong></br>", null,
                null, null);

        contentView = rootView.findViewById(R.id.web_content);
        contentView.loadDataWithBaseURL("file:///android_asset/", glossary.content, null, null, null);

        return rootView;
    }

    @Override
    public void onDestroyOptionsMenu() {
        super.onDestroyOptionsMenu();
        Logger.value(glossary.name);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.trace();
        if (null != nameView) {
            nameView.destroy();
        }
        if (null != contentView) {
            contentView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
    }
}
