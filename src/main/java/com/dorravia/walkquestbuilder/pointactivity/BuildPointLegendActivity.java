/*
 * Edits the legend of the quest's current point: its title, text, image name and an on/off flag.
 * setupViews takes the point from quest and wires the menu buttons, the edit fields, the check box
 * and the button icons. setupListeners copies the point's values into the fields, and saveState
 * copies the fields back into the point and saves the quest through QuestCache. loadQuest re-reads
 * the current point after the superclass loads the quest. Every other method dereferences point,
 * so setupViews or loadQuest must set it first.
 */
package com.dorravia.walkquestbuilder.pointactivity;

import app.bridge.ImageNameGenerator;

import checklisteners.PointLegendCheckedChangeListener;

import pointlisteners.PointLegendClickListener;

import valvario.PhotoEditActivity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import ui.dialog.ActivityUtils;
import ui.dialog.PrefsHelper;

public class BuildPointLegendActivity extends PhotoEditActivity {
	public static final int DEFAULT_INDEX = 0;
	public CheckBox legendCheckBox;
	public QuestPoint point;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_legend;
	}

	@Override
	public final String getCurrentImageName() {
		return point.getImageLegend();
	}

	@Override
	public final String getNewImageName() {
		// An existing legend image name is reused. Only when PrefsHelper finds it empty is a name
		// built from "lg_" and whole seconds minus a fixed offset; for example, 1717163383000 ms
		// gives 1717163383 − 1717163283 = 100.
		String imageName = point.getImageLegend();
		if (!PrefsHelper.isNotEmpty(imageName))
			imageName = ImageNameGenerator.generate("lg_", (System.currentTimeMillis() / 1000L) - 1717163283L);
		return imageName;
	}

	@Override
	public final void setupViews() {
		point = quest.getCurrentPoint();
		// menu buttons
		findViewById(R.id.navigationButton).setOnClickListener(new PointLegendClickListener(this, 0));
		findViewById(R.id.linkButton).setOnClickListener(new PointLegendClickListener(this, 1));
		findViewById(R.id.saveButton).setOnClickListener(new PointLegendClickListener(this, 2));

		// edit texts
		EditText titleText = findViewById(R.id.titleLegendText);
		titleText.setOnFocusChangeListener(pendingAction);
		EditText legendText = findViewById(R.id.legendText);
		legendText.setOnFocusChangeListener(pendingAction);
		TextView legendTextLabel = findViewById(R.id.legendTextLabel);
		ActivityUtils.bindCaption(null, legendText, legendTextLabel);

		// legend check box
		boolean hasLegend = point.hasLegend();
		legendCheckBox = findViewById(R.id.enableCheckBox);
		ActivityUtils.styleCheckBox(legendCheckBox);
		ViewGroup vg = findViewById(R.id.pointPropertiesPanel);
		// The properties panel is enabled only while the point has a legend, and the checkbox
		// starts in the same state.
		setViewGroupEnabled(vg, hasLegend);
		legendCheckBox.setChecked(hasLegend);
		// The navigationThoseImage view is hidden when a legend exists and shown when it does not.
		findViewById(R.id.navigationThoseImage).setVisibility(hasLegend ? View.GONE : View.VISIBLE);

		legendCheckBox.setOnCheckedChangeListener(new PointLegendCheckedChangeListener(this, 1));
		// update button icons
		QuestPoint	point = quest.getCurrentPoint();
		// replace navigation button icon
		ImageView navigationButton = findViewById(R.id.navigationButton);
		navigationButton.setImageResource(point != null && point.hasNavigation() ? R.drawable.filled_legend_map_64 : R.drawable.unfilled_legend_map_64);
		// replace task button icon
		ImageView taskButton = findViewById(R.id.linkButton);
		taskButton.setImageResource(point != null && !point.isTaskOfPointUndefined() ? R.drawable.filled_task_64 : R.drawable.unfilled_task_64);
	}

	@Override
	public final void loadQuest() {
		super.loadQuest();
		point = quest.getCurrentPoint();
	}

	@Override
	public final void setupListeners() {
		if (point == null)
			return;

		// update title
		EditText titleLegendText = findViewById(R.id.titleLegendText);
		String original = point.getTitleLegend();

		// An empty title shows the legend_title_label string, and saveState turns that exact
		// string back into null, so an unset title stays unset after a round trip.
		if (PrefsHelper.isNotEmpty(original))
			titleLegendText.setText(original);
		else
			titleLegendText.setText(R.string.legend_title_label);

		// update text
		EditText legendText = findViewById(R.id.legendText);
		original = point.getTextLegend();
		// A null legend text is shown as an empty field.
		String title = original != null ? original : "";
		legendText.setText(title);

		// update label color
		TextView legendTextLabel = findViewById(R.id.legendTextLabel);
		int c;
		// The label is black when the point has legend text and GREY_48 when it has none.
		if (PrefsHelper.isNotEmpty(original))
			c = R.color.BLACK;
		else
			c = R.color.GREY_48;
		legendTextLabel.setTextColor(getResources().getColor(c));
		// image
		String imageName = point.getImageLegend();
		loadImage(imageName);
	}

	@Override
	public final void setCurrentImageName(String imageName) {
		point.setImageLegend(imageName);
	}

	@Override
	public final void saveState() {
		// Outside build mode nothing is written, not even to the cache.
		if (!QuestCache.isBuildMode())
			return;
		// update the current point
		if (point == null)
			return;
		EditText edit = findViewById(R.id.titleLegendText);
		String original = edit.getText().toString();
		String hint = getString(R.string.legend_title_label);
		String title = null;
		// For example, "Old mill" is stored, while an empty field or one still holding the
		// placeholder label stores null.
		if (!original.isEmpty() && !original.equals(hint))
			title = original;
		point.setTitleLegend(title);
		// legend text
		edit = findViewById(R.id.legendText);
		original = edit.getText().toString();
		String text = null;
		// Text that PrefsHelper counts as empty is stored as null rather than as an empty string.
		if (PrefsHelper.isNotEmpty(original))
			text = original;
		point.setTextLegend(text);

		// save the bundle to cache
		QuestCache.getInstance().saveCurrentQuest(this);
	}
}
