/*
 * Lets the user set where the current quest is located, by typing latitude, longitude and radius
 * or by using a map fragment. onCreate loads the quest header from QuestCache, fills the three
 * fields from it and wires the buttons; saveManualLocation writes the fields back to the header,
 * saves through QuestCache and re-targets the map. The map fragment is added right away if a
 * location permission is already held, otherwise after a granted result for request code 99. The
 * location button stays disabled while updateLocationButton re-polls every 250 ms, until the map
 * fragment reports a last known location.
 */
package com.dorravia.walkquestbuilder.questactivity;

import app.bridge.DeferredUiTask;

import insets.InsetsListener;

import app.telmetix.ui.ActivityClickListener;
import app.telmetix.ui.LocationPermissionClickListener;

import app.quest.map.QuestMapFragment;

import input.EditorActionListener;
import input.KeyPressListener;

import app.listeners.BuildLocationClickListener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;

public class BuildLocationActivity extends AppCompatActivity {
    public static final int NO_FLAG = 0;
    /**
     * Set once in onCreate, which finishes the activity when it is null, so the other methods read
     * and write it without null checks.
     */
    public QuestHeader questHeader;
    public ImageView locationButton;
    /**
     * Enabled only when the quest header has at least one point; see onCreate.
     */
    public ImageView doneButton;

    /**
     * Enables the location button once a QuestMapFragment sits in the poi_map container and holds
     * a non-null lastLocation. Otherwise it posts a DeferredUiTask built with this activity for
     * 250 ms later, so checks repeat about four times a second while waiting.
     */
    public final void updateLocationButton() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.poi_map);
        if (fragment instanceof QuestMapFragment) {
            QuestMapFragment questMapFragment = (QuestMapFragment) fragment;
            Location myLocation = questMapFragment.lastLocation;
            if (myLocation != null) {
                locationButton.setEnabled(true);
                locationButton.setImageResource(R.drawable.btn_location);
                // Returning here ends the polling: nothing more is scheduled once the button is
                // enabled.
                return;
            }
        }
        // try again later until the map fragment has a location or the screen is gone
        if (isDestroyed()) return;
        // The no-argument Handler binds to the calling thread's Looper, so this must run on a
        // thread that has one, such as the main thread used by onCreate.
        Handler handler = new Handler();
        Runnable runnable = new DeferredUiTask(this, 9);
        handler.postDelayed(runnable, 250);
    }

    /**
     * Adds a new QuestMapFragment only when the layout has a poi_map view; each call adds another
     * fragment, so the callers are the granted-permission paths in onCreate and
     * onRequestPermissionsResult.
     */
    public final void addMapFragment() {
        View fragment = findViewById(R.id.poi_map);
        if (fragment != null) {
            Fragment questMapFragment = new QuestMapFragment();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(R.id.poi_map, questMapFragment);
            // commit only schedules the transaction, so findFragmentById can still return null
            // just afterwards; updateLocationButton copes with that by polling again.
            transaction.commit();
        }
    }

    /**
     * All three fields are parsed before any setter runs, so one bad field leaves the header
     * untouched. For example latitude "12.5", longitude "" and radius "50" throws on the empty
     * longitude, and nothing is saved.
     */
    public final void saveManualLocation() {
        try {
            EditText etLatitude = findViewById(R.id.ed_latitude);
            EditText etLongitude = findViewById(R.id.ed_longitude);
            EditText etRadius = findViewById(R.id.ed_radius);

            double latitude = Double.parseDouble(etLatitude.getText().toString());
            double longitude = Double.parseDouble(etLongitude.getText().toString());
            double radius = Double.parseDouble(etRadius.getText().toString());

            questHeader.setLat(latitude);
            questHeader.setLng(longitude);
            questHeader.setRad(radius);

            // Marking the location as set by hand makes onCreate skip updateHeaderBounds next
            // time, so computed bounds do not overwrite the typed values.
            QuestCache.getInstance()
                    .getCurrentQuest(this)
                    .setLocationByHand(true);
            QuestCache.getInstance().saveHeaders(this);
            QuestCache.getInstance().saveCurrentQuest(this);

            // Re-targets the map so it shows the values just saved.
            refreshMapFragment();
        } catch (NumberFormatException e) {
            // The failure goes only to standard output, and the fields keep whatever the user
            // typed.
            System.out.println("Could not parse " + e);
        }
    }

    /**
     * String.valueOf turns a double such as 48.5 into "48.5", which Double.parseDouble in
     * saveManualLocation reads back to the same value.
     */
    public final void showLocationFields() {
        EditText etLatitude = findViewById(R.id.ed_latitude);
        EditText etLongitude = findViewById(R.id.ed_longitude);
        EditText etRadius = findViewById(R.id.ed_radius);

        etLatitude.setText(String.valueOf(questHeader.getLat()));
        etLongitude.setText(String.valueOf(questHeader.getLng()));
        etRadius.setText(String.valueOf(questHeader.getRad()));
    }

    /**
     * Asks the map to find its target only when the fragment exists, its map is ready and it is
     * still attached to an activity; otherwise it does nothing.
     */
    public final void refreshMapFragment() {
        FragmentManager fm = getSupportFragmentManager();
        QuestMapFragment questMapFragment = (QuestMapFragment) fm.findFragmentById(R.id.poi_map);
        if (questMapFragment != null) {
            if (questMapFragment.map != null) {
                if (questMapFragment.getActivity() != null) {
                    questMapFragment.findTargetLatLng();
                }
            }
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Outside portrait no content view is set and setup stops; onStart then requests portrait
        // orientation.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }

        EdgeToEdge.enable(this);
        setContentView(R.layout.build_location_screen);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.build_location_main), new InsetsListener(7));

        // Keeps the soft keyboard closed on entry, even though the screen holds text fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Window window = getWindow();
        window.setStatusBarColor(ContextCompat.getColor(this, R.color.appPrimary));

        questHeader = QuestCache.getInstance().loadQuestWithHeader(this);
        if (questHeader == null) {
            finish();
            return;
        }

        LinearLayout mainFrame = findViewById(R.id.main_frame_layout);
        int backgroundId;
        if (QuestCache.isSpecialMode()) {
            backgroundId = R.color.backgroundSpecial;
        } else {
            backgroundId = R.color.backgroundNormal;
        }
        mainFrame.setBackgroundColor(getResources().getColor(backgroundId));

        TextView tvBack = findViewById(R.id.tv_title);
        tvBack.setOnClickListener(new ActivityClickListener(this, 5, tvBack));

        findViewById(R.id.btn_save).setOnClickListener(new BuildLocationClickListener(this, 0));

        locationButton = findViewById(R.id.btn_location);
        locationButton.setOnClickListener(new BuildLocationClickListener(this, 1));
        // Disabled with the grey icon until updateLocationButton finds a location.
        locationButton.setEnabled(false);
        locationButton.setImageResource(R.drawable.btn_location_no);

        updateLocationButton();

        doneButton = findViewById(R.id.btn_next);
        doneButton.setOnClickListener(new BuildLocationClickListener(this, 2));
        // A header with zero points cannot be finished, so the done button stays disabled.
        if (questHeader.getNumPoints() == 0) {
            doneButton.setEnabled(false);
            doneButton.setImageResource(R.drawable.btn_done_no);
        } else {
            // activate done button and update quest header location if needed
            doneButton.setEnabled(true);
            doneButton.setImageResource(R.drawable.btn_done);
            // Bounds are recomputed from the points only when the location was not typed by hand;
            // this runs before showLocationFields, so the fields show the recomputed values.
            if (!QuestCache.getInstance().getCurrentQuest(this).getLocationByHand()) {
                QuestCache.updateHeaderBounds(this, questHeader);
            }
        }

        EditText etRadius = findViewById(R.id.ed_radius);
        etRadius.setOnKeyListener(new KeyPressListener(this, 1));
        etRadius.setOnEditorActionListener(new EditorActionListener(this, 1));

        findViewById(R.id.btn_apply).setOnClickListener(new BuildLocationClickListener(this, 3));

        showLocationFields();

        // Either fine or coarse permission is enough to show the map. Reaching the else branch
        // already means fine permission is not held.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) ==
                        PackageManager.PERMISSION_GRANTED) {
            addMapFragment();
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) !=
                PackageManager.PERMISSION_GRANTED) {
            // When Android asks for a rationale, a dialog is shown instead of requesting directly;
            // otherwise fine location is requested with code 99.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Location Permission Needed");
                alertDialog.setMessage("This app needs the Location permission, please accept to use " +
                        "location functionality");
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE,
                        "OK", new LocationPermissionClickListener(this, 2));
                alertDialog.show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                        99);
            }
        }
    }

    /**
     * Only request code 99 with a first result of granted adds the map. A denied or empty result
     * adds nothing, and updateLocationButton then keeps polling, because no QuestMapFragment
     * exists.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 99: {  // android.permission.ACCESS_FINE_LOCATION
                // grantResults can be empty when the permission request is interrupted, so its
                // length is checked before reading index 0.
                if (grantResults.length > 0 &&
                        grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) ==
                            PackageManager.PERMISSION_GRANTED) {
                        addMapFragment();
                    }
                    return;
                }
            }
        }
    }

    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildLocationActivity", "onStart");
        super.onStart();
        // Locks the screen to portrait, the only orientation in which onCreate builds the screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
}
