/*
 * Lists assessment units in a vertical RecyclerView backed by an AssessmentAdapter. A fresh
 * adapter is made in each onCreateView after the previous one's ads are destroyed, and the current
 * one's ads are destroyed in onDestroy. onResume asks the adapter to refresh so the shown progress
 * stays current. A configuration change rebinds only the first item.
 */
package app.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.Logger;
import app.ui.units.AssessmentAdapter;
import io.seldatra.statistics.R;

/**
 * A unit selection fragment.
 *
 */
public class TopicListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private AssessmentAdapter adapter;

    public static TopicListFragment newInstance() {
        final TopicListFragment fragment = new TopicListFragment();
        final Bundle args = new Bundle();
        // The arguments bundle is empty; this fragment reads nothing from it.
        fragment.setArguments(args);
        return fragment;
    }

    public TopicListFragment() {
        super();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
            final Bundle savedInstanceState) {
        Logger.trace();
        rootView = inflater.inflate(R.layout.fragment_recycle_view, container, false);

        recyclerView = rootView.findViewById(R.id.recycler_view);
        recyclerView.setHasFixedSize(true);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        if (null != adapter) {
            // A view recreated from the back stack replaces the adapter, so its ads go first.
            adapter.destroyAds();
        }
        adapter = new AssessmentAdapter(context);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.trace();
        // The adapter is null when no view was ever created, for example when the fragment is
        // destroyed before onCreateView.
        if (null != adapter) {
            adapter.destroyAds();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Update progress
        adapter.refresh();
    }

    @Override
    public void onConfigurationChanged(final Configuration configuration) {
        super.onConfigurationChanged(configuration);
        Logger.trace();
        if (null != adapter) {
            // Only position 0 is rebound; the other rows keep their current bindings.
            adapter.notifyItemChanged(0);
        }
    }
}
