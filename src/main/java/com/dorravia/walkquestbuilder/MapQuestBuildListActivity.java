package com.dorravia.walkquestbuilder;

import base.BaseActivity;

import compat.PermissionUtils;

import display.EdgeToEdgeHelper;

import insets.InsetsListener;
import insets.ViewHelper;

import app.telmetix.ui.ActivityActionClickListener;
import app.telmetix.ui.ActivityClickListener;
import app.telmetix.ui.LocationPermissionClickListener;
import app.telmetix.ui.MapFragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.TextView;

import androidx.fragment.app.a0_2;
import androidx.fragment.app.a_2;

import com.dorravia.walkquestlib.questdata.QuestCache;

public class MapQuestBuildListActivity extends BaseActivity {
    public static final int ZERO_FLAG = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResources().getConfiguration().orientation != 1) {
            getWindow().getDecorView().setSystemUiVisibility(4);
        }
        EdgeToEdgeHelper.enable(this);
        setContentView(R.layout.activity_quest_map);
        ViewHelper.setInsetsListener(findViewById(R.id.map_container), new InsetsListener(2));

        getWindow().setStatusBarColor(PermissionUtils.getColor(this, R.color.quest_blue));
        findViewById(R.id.status_container).setBackgroundColor(getResources().getColor(QuestCache.isSpecialMode() ? R.color.quest_yellow : R.color.quest_green));
        TextView label = findViewById(R.id.text_label);
        if (label != null) {
            label.setOnClickListener(new ActivityClickListener(this, 2, label));
        }
        findViewById(R.id.attempts_button).setOnClickListener(new ActivityActionClickListener(this, 0));
        if (PermissionUtils.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0 && PermissionUtils.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION") != 0) {
            if (PermissionUtils.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") != 0) {
                if (PermissionUtils.shouldShowRationale(this, "android.permission.ACCESS_FINE_LOCATION")) {
                    new AlertDialog.Builder(this).setTitle("Location Permission Needed").setMessage("This app needs the Location permission, please accept to use location functionality").setPositiveButton("OK", new LocationPermissionClickListener(this, 0)).create().show();
                } else {
                    PermissionUtils.requestPermission(this, new String[]{"android.permission.ACCESS_FINE_LOCATION"}, 99);
                }
            }
            return;
        }
        showMapFragment(savedInstanceState);
    }

    public final void showMapFragment(Bundle savedInstanceState) {
        if (findViewById(R.id.fragment_map_container) != null && savedInstanceState == null) {
            MapFragment mapFragment = new MapFragment();
            a0_2 manager = x();
            a_2 transaction = new a_2(manager);
            transaction.e(R.id.fragment_map_container, mapFragment, null, 1);
            transaction.d(false);
        }
    }

    @Override
    public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != 99) {
            return;
        }
        if (grantResults.length <= 0 || grantResults[0] != 0) {
            return;
        }
        if (PermissionUtils.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0) {
            showMapFragment(null);
        }
    }

    @Override
    public final void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && getResources().getConfiguration().orientation != 1) {
            getWindow().getDecorView().setSystemUiVisibility(4);
        }
    }
}
