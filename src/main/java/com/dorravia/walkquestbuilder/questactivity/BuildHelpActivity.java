/*
 * Shows build help. One of two layouts is chosen from the HELP_ACTIVITY int extra, which defaults
 * to 1 when the intent or extra is absent. Value 10 selects the special-quest layout; otherwise
 * the general layout is used. Values 1 to 3 then set its instructions text, and any other value,
 * including 10, leaves the text as the layout defines it.
 */
package com.dorravia.walkquestbuilder.questactivity;

import app.telmetix.ui.ActivityActionClickListener;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.dorravia.walkquestbuilder.R;

/**
 * This class features detailed user help information on quest building.
 * The text shown is chosen by the HELP_ACTIVITY extra of the intent.
 */

public class BuildHelpActivity extends AppCompatActivity {

    /**
     * Value not used, just a place-holder
     */
    public static final int HELP_DEFAULT = 0;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Outside portrait the activity sets no layout.
        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            return;
        }
        Intent intent = getIntent();
        int helpId = (intent == null) ? 1 :
                intent.getIntExtra("HELP_ACTIVITY", 1);
        // Only 10 picks the special layout; every other value, including unknown ones, falls back
        // to the general help layout.
        int layoutId = (helpId == 10) ?
                R.layout.layout_help_special_quest :
                R.layout.layout_build_help;

        EdgeToEdge.enable(this);
        setContentView(layoutId);
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(R.id.coordinator_help), (v, insets) -> {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                    return insets;
                }
        );
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.custom_status_bar));

        // Cases 1 to 3 need a content_instructions view, which they look up in whichever layout
        // was set.
        switch (helpId) {
            case 1:
                TextView content_instructions = findViewById(R.id.content_instructions);
                content_instructions.setText(R.string.instructions_quest_title);
                break;
            case 2:
                content_instructions = findViewById(R.id.content_instructions);
                content_instructions.setText(R.string.about_app_and_welcome);
                break;
            case 3:
                content_instructions = findViewById(R.id.content_instructions);
                content_instructions.setText(R.string.instructions_main);
                break;
        }

        // Looked up whichever layout was chosen, so both layouts must define nav_quest_help, as
        // well as coordinator_help above.
        View coordinator = findViewById(R.id.nav_quest_help);
        coordinator.setOnClickListener(
                new ActivityActionClickListener(this, 1));
    }


    /**
     * Start method for this activity
     */
    @Override
    public final void onStart() {
        Log.d("com.dorravia.walkquestbuilder.questactivity.BuildHelpActivity", "onStart");
        super.onStart();
        // Portrait is requested on every start, matching the check in onCreate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

}
