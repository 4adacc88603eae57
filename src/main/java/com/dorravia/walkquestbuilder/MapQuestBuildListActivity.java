/*
 * Shows the quest map screen. It lays out edge to edge with window insets, colours the status bar
 * by quest mode, and adds a MapFragment only when a location permission is held. In landscape it
 * hides the status bar on creation and again each time the window regains focus. Without
 * permission it shows a rationale dialog or requests fine location with request code 99, and
 * onRequestPermissionsResult adds the map after a grant.
 */
package com.dorravia.walkquestbuilder;

import quest.callbacks.BaseActivity;

import insets.InsetsListener;

import app.telmetix.ui.ActivityActionClickListener;
import app.telmetix.ui.ActivityClickListener;
import app.telmetix.ui.LocationPermissionClickListener;
import app.telmetix.ui.MapFragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.dorravia.walkquestlib.questdata.QuestCache;

public class MapQuestBuildListActivity extends BaseActivity {
    public static final int ZERO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation != 1) {
            // Flag 4 is the full-screen system UI flag, applied only when not in portrait.
            getWindow().getDecorView().setSystemUiVisibility(4);
        }
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_quest_map);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.map_container), new InsetsListener(2));

        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.quest_blue));
        findViewById(R.id.status_container).setBackgroundColor(getResources().getColor(QuestCache.isSpecialMode() ? R.color.quest_yellow : R.color.quest_green));
        TextView label = findViewById(R.id.text_label);
        if (label != null) {
            label.setOnClickListener(new ActivityClickListener(this, 2, label));
        }
        findViewById(R.id.attempts_button).setOnClickListener(new ActivityActionClickListener(this, 0));
        // The map is withheld only when both fine and coarse location are denied; a coarse grant
        // alone lets it show.
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    new AlertDialog.Builder(this).setTitle("Location Permission Needed").setMessage("This app needs the Location permission, please accept to use location functionality").setPositiveButton("OK", new LocationPermissionClickListener(this, 0)).create().show();
                } else {
                    ActivityCompat.requestPermissions(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 99);
                }
            }
            // Returns without a map, which is added later by onRequestPermissionsResult or by a
            // later onCreate once permission exists.
            return;
        }
        showMapFragment(savedInstanceState);
    }

    public final void showMapFragment(Bundle savedInstanceState) {
        // Skipping when state is restored prevents a second map fragment from joining the one the
        // fragment manager restores.
        if (findViewById(R.id.fragment_map_container) != null && savedInstanceState == null) {
            MapFragment mapFragment = new MapFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_map_container, mapFragment).commit();
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 99) {
            return;
        }
        // An empty result array, as on a cancelled request, or a denial leaves the screen without
        // a map.
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            return;
        }
        if (ContextCompat.checkSelfPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            // Passing null makes sure the fragment is added.
            showMapFragment(null);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getResources().getConfiguration().orientation != 1) {
            // Set again because the full-screen flag can be cleared while other windows hold
            // focus.
            getWindow().getDecorView().setSystemUiVisibility(4);
        }
    }
}
