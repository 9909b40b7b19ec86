package app.study;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.units.FlashcardAdapter;
import app.util.Logger;
import io.seldatra.statistics.R;

/**
 * The flashcards fragment shows all the flashcards in the course. The user could scroll up and down
 * to view the flashcards one by one.
 *
 * @see BaseFragment
 */
public class FlashcardsFragment extends BaseFragment {
    /**
     * The recycler view for showing the flashcards.
     */
    private RecyclerView recyclerView;
    /**
     * The recycler view's adapter.
     */
    private FlashcardAdapter adapter;
    /**
     * The bottom toolbar for filtering the list of flashcards by favourites.
     */
    private View bottomToolbar;
    /**
     * The favourite icon button.
     */
    private ImageView savedIcon;
    /**
     * The status text view for showing the status of the filtering.
     */
    private TextView savedStatusText;
    /**
     * The linear layout manager for managing the layout of the flashcard list.
     */
    private RecyclerView.LayoutManager layoutManager;

    /**
     * Constructs a new flashcards fragment.
     *
     * @return a new flashcards fragment.
     */
    public static FlashcardsFragment newInstance() {
        FlashcardsFragment fragment = new FlashcardsFragment();

        // Set the arguments.
        Bundle args = new Bundle();
        // An empty bundle is still attached, so getArguments() returns non-null for this fragment.
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Updates the state of the UI components based on the selected filter.
     */
    private void updateFilter() {
        // Each call advances the filter stored in savedIcon's tag, then passes the new state to
        // the adapter. The order is UNSET to EVERYTHING, EVERYTHING to SAVED_ONLY, SAVED_ONLY to
        // UNSAVED_ONLY, and UNSAVED_ONLY back to EVERYTHING. The icon and text describe the state
        // just set.
        Logger.logCall();

        // Get the filter.
        State state = (State) savedIcon.getTag();
        Logger.debug("state: %s", state);
        // A switch on a null enum throws NullPointerException, so the tag must be set before the
        // first call.
        switch (state) {
            case UNSET:
                savedIcon.setVisibility(View.VISIBLE);
                savedStatusText.setVisibility(View.VISIBLE);
                // Fall through to select the first filter.
            case UNSAVED_ONLY:
                savedIcon.setAlpha(0.5f);
                savedIcon.setImageResource(R.drawable.ic_favorite_border_white);
                savedStatusText.setText(context.getString(R.string.flashcards_selected_all));
                savedIcon.setTag(State.EVERYTHING);
                break;
            case EVERYTHING:
                savedIcon.setAlpha(1.0f);
                savedIcon.setImageResource(R.drawable.ic_favorite_white);
                savedStatusText.setText(context.getString(R.string.flashcards_selected_saved));
                savedIcon.setTag(State.SAVED_ONLY);
                break;
            case SAVED_ONLY:
                savedIcon.setAlpha(1.0f);
                savedIcon.setImageResource(R.drawable.ic_favorite_border_white);
                savedStatusText.setText(context.getString(R.string.flashcards_selected_unsaved));
                savedIcon.setTag(State.UNSAVED_ONLY);
                break;
            default:
                break;
        }
        adapter.setState((State) savedIcon.getTag());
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

        // Set the bottom toolbar.
        bottomToolbar = rootView.findViewById(R.id.bottom_toolbar);
        bottomToolbar.setVisibility(View.VISIBLE);
        // A click anywhere on the toolbar advances the filter by one step.
        bottomToolbar.setOnClickListener(this);

        // set the favourites icon.
        savedIcon = rootView.findViewById(R.id.icon_saved);
        savedIcon.setVisibility(View.GONE);
        // UNSET makes the first updateFilter call reveal the icon and status text and select
        // EVERYTHING.
        savedIcon.setTag(State.UNSET);

        // Set the status text view.
        savedStatusText = rootView.findViewById(R.id.saved_status_text);
        savedStatusText.setVisibility(View.GONE);

        // Set the list of flashcards.
        recyclerView = rootView.findViewById(R.id.recycler_view);

        // Use this setting to improve performance if you know that changes in content do not change
        // the layout size of the RecyclerView.
        recyclerView.setHasFixedSize(true);

        // Use a linear layout manager.
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);

        // Specify an adapter.
        adapter = new FlashcardAdapter(context);
        recyclerView.setAdapter(adapter);

        // Update the filter.
        updateFilter();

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
    public void onClick(View view) {
        Logger.logCall();

        // Get the view id.
        int id = view.getId();

        if (id == R.id.bottom_toolbar) {
            // Toggle the state of the favourites filter.
            updateFilter();
        } else {
            super.onClick(view);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.logCall();

        // Refresh the list.
        if (adapter != null) {
            // The adapter stays null until onCreateView has run.
            adapter.notifyItemChanged(0);
        }
    }

    public enum State {
        /**
         * UNSET exists only until the first updateFilter call. After that the tag cycles through
         * the other three states.
         */
        UNSET, EVERYTHING, SAVED_ONLY, UNSAVED_ONLY
    }
}
