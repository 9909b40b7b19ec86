/*
 * Builds a pager over the assets passed in the intent bundle, opens it at the given index, and
 * lets its pages control the activity through SummaryHost: the up button, the Shuffle item, the
 * action bar and the previous/next bar. Next moves forward one page and finishes the activity
 * after the last page, while Previous only steps back. The adapter is closed in onDestroy.
 */
package io.seldatra.android.activity;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import app.model.Asset;
import app.ui.units.ContentPagerAdapter;
import app.util.SummaryHost;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;

import java.util.ArrayList;

/**
 * Pages the assets of one Navigator destination, opened at the bundle's index.
 */
public class ViewPagerActivity extends AppCompatActivity implements SummaryHost {
    private ViewPager viewPager;
    private ContentPagerAdapter adapter;
    private View navigation;
    /**
     * Cached so that setMenuEnabled rebuilds the menu only when the value really changes.
     */
    private boolean menuEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_pager);

        Bundle args = getIntent().getBundleExtra("args_intent_extra");
        String title = args.getString("args_title");
        if (title != null) {
            setTitle(title);
        }
        ArrayList<Asset> items = args.getParcelableArrayList("args_assets");
        adapter = new ContentPagerAdapter(this, getSupportFragmentManager(),
                (Navigator.Destination) args.getSerializable("args_destination"), items,
                (Asset) args.getParcelable("args_asset_1"), args.getString("args_query"));

        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        // ViewPager clamps an index outside the pages to the nearest valid page.
        viewPager.setCurrentItem(args.getInt("args_index"));

        navigation = findViewById(R.id.navigation);
        // On page 0 this asks for -1, which ViewPager clamps to 0, so Previous does nothing there
        // and never finishes the activity.
        findViewById(R.id.button_previous).setOnClickListener(view -> viewPager.setCurrentItem(viewPager.getCurrentItem() - 1));
        findViewById(R.id.button_next).setOnClickListener(view -> next());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        adapter.close();
    }

    @Override
    public void setHomeEnabled(boolean enabled) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enabled);
        }
    }

    @Override
    public void setMenuEnabled(boolean enabled) {
        if (menuEnabled != enabled) {
            menuEnabled = enabled;
            // invalidateOptionsMenu makes the system call onPrepareOptionsMenu again, which reads
            // the cached flag to show or hide Shuffle.
            invalidateOptionsMenu();
        }
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        if (getSupportActionBar() != null) {
            if (visible) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
    }

    @Override
    public void setNavigationVisible(boolean visible) {
        // GONE rather than INVISIBLE, so the bar also gives up its space in the layout.
        navigation.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void next() {
        // With 5 pages, next from page 3 goes to 4. From page 4, next is 5, which is not below 5,
        // so the activity finishes.
        int next = viewPager.getCurrentItem() + 1;
        if (next < adapter.getCount()) {
            viewPager.setCurrentItem(next);
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(Menu.NONE, R.id.action_shuffle, Menu.NONE, R.string.action_shuffle)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Pages enable the menu while the options menu is created, so Shuffle is shown or hidden here.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_shuffle).setVisible(menuEnabled);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_shuffle) {
            // Shuffling is left to the adapter; the current page index is not changed here.
            adapter.reshuffle();
            return true;
        }
        // The up arrow turned on by setHomeEnabled arrives as android.R.id.home and closes the
        // pager.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
