package app.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.units.GlossaryAdapter;
import app.util.Logger;
import io.seldatra.statistics.R;

/**
 * The glossaries fragment shows all the glossaries in the course. The user could scroll up and down
 * to read the glossaries one by one.
 *
 * @see BaseFragment
 */
public class GlossariesFragment extends BaseFragment {
    /**
     * The recycler view for showing the glossaries.
     */
    private RecyclerView recyclerView;
    /**
     * The recycler view's adapter.
     */
    private GlossaryAdapter adapter;
    /**
     * The linear layout manager for managing the layout of the glossary list.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Constructs a new glossaries fragment.
     *
     * @return a new glossaries fragment.
     */
    public static GlossariesFragment newInstance() {
        GlossariesFragment fragment = new GlossariesFragment();

        // Set the arguments.
        Bundle args = new Bundle();
        // An empty bundle is still attached, so getArguments() returns non-null for this fragment.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.logCall();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Logger.logCall();

        // Get the root view of the fragment.
        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        // Set the list of glossaries.
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Use this setting to improve performance if you know that changes in content do not change
        // the layout size of the RecyclerView.
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Specify an adapter.
        adapter = new GlossaryAdapter(context);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.logCall();

        // Destroy any ad objects.
        if (adapter != null) {
            // A new adapter is created in each onCreateView, so the ads are released together with
            // each view.
            adapter.destroyAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Refresh the list.
        if (adapter != null) {
            // Rebinds every row, so changes made while the fragment was paused appear.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logCall();

        // Refresh the list.
        if (adapter != null) {
            // The adapter stays null until onCreateView has run, which is why this and the other
            // adapter calls check for null.
            adapter.notifyItemChanged(0);
        }
    }
}
