/*
 * Reads its arguments from the bundle stored under args_intent_extra, sets the title and the up
 * button, and on a fresh start asks Navigator to place the destination's fragment. After
 * recreation the fragment manager restores that fragment instead. Up just finishes the activity.
 */
package io.seldatra.android.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.model.Asset;

import io.seldatra.android.Navigator;
import io.seldatra.statistics.R;

/**
 * Shows one destination of Navigator in its container.
 */
public class ViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view);

        // The intent must carry this bundle, because args is used without a null check.
        Bundle args = getIntent().getBundleExtra("args_intent_extra");
        String title = args.getString("args_title");
        if (title != null) {
            setTitle(title);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        if (savedInstanceState == null) {
            Navigator.showFragment(getSupportFragmentManager(),
                    (Navigator.Destination) args.getSerializable("args_destination"),
                    (Asset) args.getParcelable("args_asset_1"), null,
                    args.getBoolean("args_boolean"), args.getInt("args_index"), title);
        }
    }

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }
}
