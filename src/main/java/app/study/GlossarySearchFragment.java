/*
 * Searches the glossary and lists the matches in a RecyclerView through a GlossaryAdapter. A
 * CursorLoader queries the glossary entries in DatabaseContract, using a filter URI when a query
 * is set and the full table otherwise, sorted by name regardless of case. Submitting text in the
 * SearchView stores the query and restarts the loader. onLoadFinished then hands the cursor and
 * the query to the adapter, and onLoaderReset clears them. Typing without submitting starts no
 * search.
 */
package app.study;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.model.GlossaryItem;
import app.ui.units.GlossaryAdapter;
import io.seldatra.android.database.DatabaseContract;
import io.seldatra.statistics.R;

/**
 * A GlossaryItem search fragment displays a list of results using RecyclerView.
 *
 */
public class GlossarySearchFragment extends BaseFragment implements
        SearchView.OnQueryTextListener, LoaderManager.LoaderCallbacks<Cursor> {

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private GlossaryAdapter adapter;
    private LoaderManager loaderManager;
    private SearchView searchView;
    /**
     * Null means no filter; onQueryTextSubmit turns an empty string into null, so onCreateLoader
     * picks the unfiltered URI.
     */
    private String query;

    public static GlossarySearchFragment newInstance() {
        Logger.trace();
        final GlossarySearchFragment fragment = new GlossarySearchFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    public GlossarySearchFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();
        loaderManager = LoaderManager.getInstance(this);
        // Loader id 0 is the only one used, and onQueryTextSubmit restarts the same id, so both
        // places must agree.
        loaderManager.initLoader(0, null, this);
        // query is still null at this point, so this restarts the loader with the unfiltered URI
        // and the full list loads before any search.
        onQueryTextSubmit(query);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Logger.trace();
        rootView = inflater.inflate(R.layout.fragment_tab_glossary, container, false);

        searchView = rootView.findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(this);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        final DividerItemDecoration decoration = new DividerItemDecoration(context, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(ContextCompat.getDrawable(context, R.drawable.divider));
        recyclerView.addItemDecoration(decoration);

        adapter = new GlossaryAdapter(context);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view's ads go with the view, even though the loader created in onCreate lives on.
        Logger.trace();
        // A new adapter is created in each onCreateView, so its ads go with the view.
        adapter.destroyAds();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace();
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        Logger.trace();
        // The current query travels with each cursor; it is null when the cursor holds the full
        // list.
        adapter.setCursor(data, query);
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        // Drops the adapter's cursor once the loader releases it, so the list keeps no reference
        // to data that is going away.
        adapter.setCursor(null, null);
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        Logger.value(query);
        this.query = TextUtils.isEmpty(query) ? null : query;
        loaderManager.restartLoader(0, null, this);
        // Returning true marks the submit as handled, so the SearchView does not run its default
        // action.
        return true;
    }

    @Override
    public boolean onQueryTextChange(final String query) {
        Logger.value(query);
        // Changes are only logged, so the results update on submit alone.
        return true;
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        Logger.debug("filter: %s", query);
        Uri uri;
        // For example, submitting "mean" builds a filter URI from that text, while an empty submit
        // leaves query null and loads every entry.
        if (query != null) {
            uri = DatabaseContract.GlossaryEntry.buildFilterUri(query);
        } else {
            uri = DatabaseContract.GlossaryEntry.CONTENT_URI;
        }
        // Rows are sorted by name with SQLite's NOCASE collation, so "alpha" comes before "Beta"
        // as if both were lower case.
        return new CursorLoader(context, uri, GlossaryItem.PROJECTION, null, null, "name COLLATE NOCASE");
    }

}
