/*
 * Edits the navigation settings of the quest's current point: its title, text and image name, plus
 * four check boxes (enabled, hide unreached, show me and far/near). setupViews takes the point
 * from quest, wires the buttons, fields and check boxes, and sets the enabled panels and icons.
 * setupListeners fills the fields from the point and re-applies the hide-unreached box, so
 * setupViews must have assigned that field first. saveState writes the title and text back and
 * saves through QuestCache. loadQuest re-reads the current point after the superclass loads the
 * quest.
 */
package com.dorravia.walkquestbuilder.pointactivity;

import app.bridge.ImageNameGenerator;

import pointlisteners.PointCheckedChangeListener;

import pointlisteners.PointNavigationClickListener;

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

public class BuildPointNavigationActivity extends PhotoEditActivity {
	public static final int DEFAULT_INDEX = 0;
	public CheckBox navigationCheckBox;
	public CheckBox hideUnreachedCheckBox;
	public QuestPoint point;

	@Override
	public final int getLayoutId() {
		return R.layout.activity_navigation;
	}

	@Override
	public final String getCurrentImageName() {
		return point.getImageNavigation();
	}

	@Override
	public final String getNewImageName() {
		// An existing navigation image name is reused. Only when PrefsHelper finds it empty is a
		// name built from "nv_" and whole seconds minus a fixed offset; for example, 1717163400500
		// ms gives 1717163400 − 1717163283 = 117.
		String imageName = point.getImageNavigation();
		if (!PrefsHelper.isNotEmpty(imageName))
			imageName = ImageNameGenerator.generate("nv_", (System.currentTimeMillis() / 1000L) - 1717163283L);

		return imageName;
	}

	@Override
	public final void setupViews() {
		point = quest.getCurrentPoint();
		// menu buttons
		findViewById(R.id.legendButton).setOnClickListener(new PointNavigationClickListener(this, 0));
		findViewById(R.id.linkButton).setOnClickListener(new PointNavigationClickListener(this, 1));
		findViewById(R.id.saveButton).setOnClickListener(new PointNavigationClickListener(this, 2));

		// edit texts
		EditText titleText = findViewById(R.id.titleNavigationText);
		titleText.setOnFocusChangeListener(pendingAction);
		EditText navigationText = findViewById(R.id.navigationText);
		navigationText.setOnFocusChangeListener(pendingAction);
		TextView navigationTextLabel = findViewById(R.id.navigationTextLabel);
		ActivityUtils.bindCaption(null, navigationText, navigationTextLabel);

		// navigation check box
		boolean hasNavigation = point.hasNavigation();
		navigationCheckBox = findViewById(R.id.enableCheckBox);
		ActivityUtils.styleCheckBox(navigationCheckBox);
		ViewGroup vg = findViewById(R.id.pointPropertiesPanel);
		// The properties panel is enabled only while navigation is on, and the checkbox mirrors
		// that state.
		setViewGroupEnabled(vg, hasNavigation);
		navigationCheckBox.setChecked(hasNavigation);
		findViewById(R.id.navigationThoseImage).setVisibility(hasNavigation ? View.GONE : View.VISIBLE);

		// The four check boxes share PointCheckedChangeListener and are told apart by its number:
		// 0 enabled, 2 hide unreached, 1 show me, 3 far/near.
		navigationCheckBox.setOnCheckedChangeListener(new PointCheckedChangeListener(this, 0));

		// hide unreached check box
		hideUnreachedCheckBox = findViewById(R.id.hideUnreachedCheckBox);
		ActivityUtils.styleCheckBox(hideUnreachedCheckBox);
		vg = findViewById(R.id.showUnreachedPanel);
		// The show-unreached panel is usable only when navigation is on and hiding unreached
		// points is also set.
		setViewGroupEnabled(vg, point.hasNavigation() && point.getHideUnreachedNavigation());
		hideUnreachedCheckBox.setChecked(point.getHideUnreachedNavigation());

		hideUnreachedCheckBox.setOnCheckedChangeListener(new PointCheckedChangeListener(this, 2));

		// show me check box
		CheckBox showMeCheckBox = findViewById(R.id.showMeCheckBox);
		ActivityUtils.styleCheckBox(showMeCheckBox);
		showMeCheckBox.setChecked(point.getEnabledShowMeNavigation());
		showMeCheckBox.setOnCheckedChangeListener(new PointCheckedChangeListener(this, 1));

		// is far/near check box
		CheckBox isFarCheckBox = findViewById(R.id.farNearCheckBox);
		ActivityUtils.styleCheckBox(isFarCheckBox);
		isFarCheckBox.setChecked(point.getEnabledFarNearsNavigation());
		isFarCheckBox.setOnCheckedChangeListener(new PointCheckedChangeListener(this, 3));

		// update button icons
		QuestPoint	point = quest.getCurrentPoint();
		// replace legend button icon
		ImageView legendButton = findViewById(R.id.legendButton);
		legendButton.setImageResource(point != null && point.hasLegend() ? R.drawable.filled_map_legend_64 : R.drawable.unfilled_map_legend_64);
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
		EditText titleLegendText = findViewById(R.id.titleNavigationText);
		String original = point.getTitleNavigation();

		// An empty title shows the navigation_title_label string, and saveState turns that exact
		// string back into null, so an unset title stays unset after a round trip.
		if (PrefsHelper.isNotEmpty(original))
			titleLegendText.setText(original);
		else
			titleLegendText.setText(R.string.navigation_title_label);

		// update text
		EditText legendText = findViewById(R.id.navigationText);
		original = point.getTextNavigation();
		// A null navigation text is shown as an empty field.
		String title = original != null ? original : "";
		legendText.setText(title);

		// update label color
		TextView navigationTextLabel = findViewById(R.id.navigationTextLabel);
		int c;
		// The label is black when the point has navigation text and GREY_48 when it has none.
		if (PrefsHelper.isNotEmpty(original))
			c = R.color.BLACK;
		else
			c = R.color.GREY_48;
		navigationTextLabel.setTextColor(getResources().getColor(c));
		// update the image
		String imageName = point.getImageNavigation();
		loadImage(imageName);

		// Under Android's rules, setChecked fires the checkbox listener only when the state
		// actually changes.
		hideUnreachedCheckBox.setChecked(point.getHideUnreachedNavigation());
	}

	@Override
	public final void setCurrentImageName(String imageName) {
		point.setImageNavigation(imageName);
	}

	@Override
	public final void saveState() {
		// Outside build mode nothing is written, not even to the cache.
		if (!QuestCache.isBuildMode())
			return;
		// update the current point
		if (point == null)
			return;
		EditText edit = findViewById(R.id.titleNavigationText);
		String original = edit.getText().toString();
		String hint = getString(R.string.navigation_title_label);
		String title = null;
		// For example, "North gate" is stored, while an empty field or one still holding the
		// placeholder label stores null.
		if (!original.isEmpty() && !original.equals(hint))
			title = original;
		point.setTitleNavigation(title);
		// navigation text
		edit = findViewById(R.id.navigationText);
		original = edit.getText().toString();
		String text = null;
		// Text that PrefsHelper counts as empty is stored as null rather than as an empty string.
		if (PrefsHelper.isNotEmpty(original))
			text = original;
		point.setTextNavigation(text);

		// save the bundle to cache
		QuestCache.getInstance().saveCurrentQuest(this);
	}
}
