/*
 * Adds one borderless button per TABS entry to the tabs row and swaps the matching fragment into
 * the container when a button is tapped. A tab's index ties together its button, its TABS string
 * and its highlight, so the order of TABS is the order on screen. The dashboard is shown only on a
 * fresh start; after recreation the fragment manager restores the earlier fragment. The search
 * action opens the glossary list through Navigator.
 */
package io.seldatra.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.study.DashboardFragment;
import app.study.FlashcardsFragment;
import app.study.GlossariesFragment;
import app.study.LessonListFragment;
import app.study.TopicListFragment;
import app.util.Logger;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;

/**
 * The launcher: a row of tabs over the container, the dashboard first.
 */
public class MainActivity extends AppCompatActivity {
    /**
     * Each string resource both labels a button and picks its fragment in showTab, and a resource
     * with no case there opens the dashboard.
     */
    private static final int[] TABS = {R.string.section_dashboard, R.string.section_lessons, R.string.section_practice,
            R.string.section_flashcards, R.string.section_glossary};

    private LinearLayout tabs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace();
        setContentView(R.layout.activity_main);

        tabs = findViewById(R.id.tabs);
        for (int i = 0; i < TABS.length; i++) {
            // The index is copied into a final local so that each click listener keeps its own
            // tab.
            final int tab = i;
            Button button = new Button(this, null, android.R.attr.borderlessButtonStyle);
            button.setText(TABS[i]);
            button.setTextColor(ContextCompat.getColor(this, R.color.light));
            button.setAllCaps(false);
            button.setTextSize(12);
            button.setOnClickListener(view -> showTab(tab));
            // A width of 0 with weight 1 gives every button an equal share of the row.
            tabs.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
        if (savedInstanceState == null) {
            showTab(0);
        }
    }

    private void showTab(int tab) {
        Logger.d("tab: %d", tab);
        Fragment fragment;
        // The switch is on the resource id, not the index, so reordering TABS keeps each label
        // with its fragment.
        switch (TABS[tab]) {
            case R.string.section_lessons:
                fragment = LessonListFragment.newInstance();
                break;
            case R.string.section_practice:
                fragment = TopicListFragment.newInstance();
                break;
            case R.string.section_flashcards:
                fragment = FlashcardsFragment.newInstance();
                break;
            case R.string.section_glossary:
                fragment = GlossariesFragment.newInstance();
                break;
            default:
                fragment = DashboardFragment.newInstance();
                break;
        }
        // Buttons were added in TABS order, so child i belongs to tab i; the chosen button is
        // fully opaque and the others are dimmed to 60 percent.
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == tab);
            tabs.getChildAt(i).setAlpha(i == tab ? 1f : 0.6f);
        }
        // replace removes the previous tab's fragment, so every tap builds a new instance and
        // never reuses an old one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_search, Menu.NONE, R.string.action_search)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_search) {
            // Search opens the glossary list as its own destination, titled with the glossary
            // section name.
            Navigator.startDestinationActivity(this, Navigator.Destination.ACTIVITY_VIEW_GLOSSARY_LIST, null, null, null,
                    false, 0, getString(R.string.section_glossary));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
