package com.dorravia.walkquestbuilder.pointactivity;

import download.ErrorListener;

import tasks.ProgressRunnable;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;

import app.quest.map.PointsMapFragment;

import callbacks.BackPressCallback;
import input.EditorActionListener;
import input.KeyPressListener;
import pointlisteners.PointsClickListener;
import pointlisteners.PointsRunnable;
import pointlisteners.PointsSwitchListener;

import insets.InsetsListener;

import android.Manifest;
import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.telmetix.ui.LocationPermissionClickListener;

import com.dorravia.walkquestbuilder.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;

import ui.dialog.ActivityUtils;
import ui.dialog.LevelDialog;
import ui.dialog.SelectionListener;

/**
 * Point editor screen with a map fragment. Points are added after the current one or edited in
 * place, and the quest is saved to QuestCache after each change.
 */
public class BuildPointsActivity extends AppCompatActivity implements ErrorListener {
	public static final int DEFAULT_INDEX = 0;
	public Quest quest;
	public TextView pointCountView;
	public boolean isEditing;
	public boolean isLocked;
	public long lastTapTime = 0L;
	public boolean hideCurrentIndex;
	public ImageView locateButton;

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		int orientation = getResources().getConfiguration().orientation;
		// Nothing is set up outside portrait. onResume then finds no points_main and returns
		// early, and onStart requests portrait.
		if (orientation != Configuration.ORIENTATION_PORTRAIT)
			return;
		EdgeToEdge.enable(this);
		setContentView(R.layout.activity_points);
		ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), new InsetsListener(3));
		// keep the keyboard hidden
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.TAN_DARK));

		// get the quest object
		QuestCache questCache = QuestCache.getInstance();
		quest = questCache.getCurrentQuest(this);
		if (quest == null)
			finish();

		// check if location permissions are granted
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
				ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			// Location permission has not been granted.
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
					!= PackageManager.PERMISSION_GRANTED) {
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
					new AlertDialog.Builder(this)
							.setTitle("Location Permission Needed")
							.setMessage("This app needs the Location permission, please accept to use location functionality")
							.setPositiveButton("OK", new LocationPermissionClickListener(this, 1))
							.create()
							.show();
				} else {
					// We do not have the permission..
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 99);
				}
			}
			// Without permission, both the map and the back-press callback are skipped here.
			return;
		}
		addMapFragment(savedInstanceState);
		// handle back press
		BackPressCallback callback = new BackPressCallback(this, 0);
		getOnBackPressedDispatcher().addCallback(this, callback);
	}

	@Override
	public final void onResume() {
		Log.d("com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity", "onResume");
		super.onResume();

		LinearLayout main = findViewById(R.id.points_main);
		// Null when onCreate stopped before setContentView, for example outside portrait.
		if (main == null)
			return;

		// set the background
		int c = QuestCache.isSpecialMode() ? R.color.ICE_BLUE : R.color.TAN;
		main.setBackgroundColor(getResources().getColor(c));
		// buttons at the top
		// point count
		pointCountView = findViewById(R.id.current_count);
		pointCountView.setOnClickListener(new PointsClickListener(this, 0));
		// events messages
		findViewById(R.id.events_button).setOnClickListener(new PointsClickListener(this, 5));
		// navigation and legend buttons
		findViewById(R.id.navigationButton).setOnClickListener(new PointsClickListener(this, 6));
		findViewById(R.id.legendButton).setOnClickListener(new PointsClickListener(this, 7));
		findViewById(R.id.linkButton).setOnClickListener(new PointsClickListener(this, 8));
		findViewById(R.id.saveButton).setOnClickListener(new PointsClickListener(this, 9));
		// add the set distance listener
		EditText pointText = findViewById(R.id.point_radius);
		pointText.setOnKeyListener(new KeyPressListener(this, 0));
		pointText.setOnEditorActionListener(new EditorActionListener(this, 0));
		// add files button
		findViewById(R.id.add_files_button).setOnClickListener(new PointsClickListener(this, 10));
		// set up the on/off
		SwitchCompat toggle = findViewById(R.id.onoffswitch);
		// style the toggle switch
		int onColor = getResources().getColor(R.color.PERSIAN_PINK);
		int offColor = getResources().getColor(R.color.PERSIAN_LIGHT3);
		Drawable thumbDrawable = toggle.getThumbDrawable();
		// Both states use the same color, so the thumb is always onColor and the track always
		// offColor, whether checked or not.
		int[][] states = new int[][] {
			new int[] { android.R.attr.state_checked}, // checked state
			new int[] {}
		};
		int[] thumbColors = new int[] {
				onColor,
				onColor
		};
		ColorStateList thumbColorStateList = new ColorStateList(states,thumbColors);

		DrawableCompat.setTintList(thumbDrawable, thumbColorStateList);

		Drawable trackDrawable = toggle.getTrackDrawable();
		int[] trackColors = new int[] {
				offColor,
				offColor
		};
		ColorStateList trackColorStateList = new ColorStateList(states,trackColors);

		DrawableCompat.setTintList(trackDrawable, trackColorStateList);

		toggle.setChecked(isEditing);
		toggle.setOnCheckedChangeListener(new PointsSwitchListener(this, 0));
		// locate me button
		locateButton = findViewById(R.id.locate_me_button);
		locateButton.setOnClickListener(new PointsClickListener(this, 11));
		// The button is reset to disabled and grey on every resume. updateLocationButton turns it
		// yellow once the map has a location.
		locateButton.setEnabled(false);
		locateButton.setImageResource(R.drawable.ic_grading_grey_64);

		updateLocationButton();

		findViewById(R.id.locationSettings).setOnClickListener(new PointsClickListener(this, 1));
		// previous points and next points buttons
		findViewById(R.id.back_point).setOnClickListener(new PointsClickListener(this, 2));
		findViewById(R.id.forward_point).setOnClickListener(new PointsClickListener(this, 3));
		// lock button
		findViewById(R.id.lockButton).setOnClickListener(new PointsClickListener(this, 4));

		updateEditMode();
		// update the points labels and text field display
		refreshPointInfo();

		// load the quest header when not in build mode
		if (!QuestCache.isBuildMode()) {
			// Outside build mode the quest header is loaded by the quest's global ID.
			Quest quest = QuestCache.getInstance().loadCurrentQuest(this);
			new QuestServerRequest(4).load(this, quest.getHeader().getGlobalID());
		}
	}

	@Override
	public final void onStart() {
		Log.d("com.dorravia.walkquestbuilder.pointactivity.BuildPointsActivity", "onStart");
		super.onStart();
		// keep portrait orientation
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	/******************** helpers **************************************/

	public final void saveQuestAndExit() {
		QuestCache questCache = QuestCache.getInstance();
		// update the header number of points
		questCache.loadQuestWithHeader(this).setNumPoints(quest.getNumPoints());
		questCache.saveHeaders(this);
		// save the last updated quest to cache
		questCache.saveCurrentQuest(this);
		finish();
	}

	public final void updateLocationButton() {
		PointsMapFragment fragment = null;
		FragmentManager fm = getSupportFragmentManager();
		Fragment f = fm.findFragmentById(R.id.map_fragment);
		if (f instanceof PointsMapFragment)
			fragment = (PointsMapFragment)f;

		Location location = null;
		if (fragment != null) {
			if (fragment.map != null && fragment.lastLocation != null)
				location = new Location(fragment.lastLocation);
		}

		if (location != null) {
			locateButton.setEnabled(true);
			locateButton.setImageResource(R.drawable.ic_grading_yellow_64);
		} else {
			// Without a location, PointsRunnable 0 is posted on this thread's looper after 250 ms,
			// and the button stays disabled. A destroyed screen posts nothing more.
			if (isDestroyed()) return;
			Handler handler = new Handler();
			handler.postDelayed(new PointsRunnable(this, 0), 250L);
		}
	}

	/**
	 * Shows at most one warning, for the first other point that is too close. Identity comparison
	 * skips the point itself.
	 */
	public final void warnIfOverlapping(QuestPoint point) {
		int n = quest.getNumPoints();
		if (n <= 0)
			return;
		for (QuestPoint p : quest.getQuestPoints()) {
			if (point == p)
				continue;
			float distance = QuestPoint.getDistance(p.getLat(), p.getLng(),
					point.getLat(), point.getLng());
			// too close if the distance is less than 10 or the radii (plus 5) overlap
			if (distance < 10 || (distance < point.getRad() + p.getRad() + 5)) {
				// show warning
				LevelDialog warnDlg = new LevelDialog();
				SelectionListener src = null;
				int name = R.string.accidental_warning_dlg_warning;
				int message = R.string.accidental_warning_point_dlg_message;
				int warnImageId = R.drawable.data_sharing_64;
				int level = 10;
				warnDlg.configure(this, src, name, message, warnImageId, level);
				warnDlg.showDialogForLevel();
				break;
			}
		}

	}

	/**
	 * Called with null from the permission callback so that the fragment is added then.
	 */
	public final void addMapFragment(Bundle savedInstanceState) {
		if (findViewById(R.id.map_fragment) != null) {
			// However, if we're being restored from a previous state,
			// then we don't need to do anything and should return or else
			// we could end up with overlapping fragments.
			if (savedInstanceState != null) {
				return;
			}
			PointsMapFragment mapFragment = new PointsMapFragment();
			// add the fragment to the map container
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction fc = fragmentManager.beginTransaction();
			fc.add(R.id.map_fragment, mapFragment);
			fc.commit();
		}
	}

	public final void showPointOnMap(QuestPoint previousPoint) {
		PointsMapFragment mapFragment = (PointsMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		if (mapFragment != null) {
			mapFragment.updatePoint(previousPoint);
		}
	}

	/**
	 * Parses lat, lng and radius from the fields. If not editing, it inserts a new point after the
	 * current one; if editing, it updates the current point in place. Invalid numbers leave the
	 * quest unchanged.
	 */
	public final void savePoint() {
		// hide the keyboard
		ActivityUtils.hideKeyboard(this);

		// is editing not allowed
		if (QuestCache.isSpecialMode())
			return;
		// create the point from current
		double lat, lng, radius;
		try {
			String s = ((EditText)findViewById(R.id.location_lat)).getText().toString();
			lat = Double.parseDouble(s);

			s = ((EditText)findViewById(R.id.location_lng)).getText().toString();
			lng = Double.parseDouble(s);

			s = ((EditText)findViewById(R.id.point_radius)).getText().toString();
			radius = Double.parseDouble(s);
			// Example: 0.5 becomes 0.999999 and 25 stays 25. 0.1, zero, negatives and NaN all
			// become 10.
			if (radius > 0.1)
				radius = Math.max(0.999999, radius);
			else
				radius = 10;
		} catch (NumberFormatException e) {
			System.out.println("Could not parse " + e);
			return;
		}

		// get the previous point or new one
		QuestPoint point;
		if (isEditing)
			point = quest.getCurrentPoint();
		else
			point = new QuestPoint();

		// When editing and there is no current point, nothing is saved.
		if (point == null) {
			return;
		}
		// set lat and lng
		point.setLat(lat);
		point.setLng(lng);
		point.setRad(radius);
		// Read before insertPointAfterCurrent runs, and passed to the map update.
		QuestPoint previousPoint = quest.getCurrentPoint();
		// insert point forward from the current if not editing
		if (!isEditing) {
			quest.insertPointAfterCurrent(point);
			// display warning if too close to a previous point
			warnIfOverlapping(point);
		}
		// save the bundle to cache
		QuestCache.getInstance().saveCurrentQuest(this);
		// update the point number and zero index
		refreshPointInfo();
		// update the map
		showPointOnMap(previousPoint);
	}

	/**
	 * Refreshes the counter, the fields, the 1-based index and the button icons from the quest.
	 */
	public final void refreshPointInfo() {
		// update the point counter string
		String pointInfoStr = getString(R.string.points_label, quest.getNumPoints());
		pointCountView.setText(pointInfoStr);
		// update the lat and lng and radius
		QuestPoint point = quest.getCurrentPoint();
		if (point != null) {
			((EditText)findViewById(R.id.location_lat)).setText(String.valueOf(point.getLat()));
			((EditText)findViewById(R.id.location_lng)).setText(String.valueOf(point.getLng()));
			((EditText)findViewById(R.id.point_radius)).setText(String.valueOf(point.getRad()));
		} else if (quest.getNumPoints() == 0) {
			((EditText)findViewById(R.id.point_radius)).setText(String.valueOf(10.0));
		}
		// update the zero based point indicator
		int	 n = quest.getIndCurPoint();
		// -1 hides the index and greys both arrows. Example: with 5 points at index 4 the display
		// reads "5", back is green and forward is grey.
		if (hideCurrentIndex || quest.getNumPoints() == 0)
			n = -1;
		pointInfoStr = "";
		if (n >= 0)
			pointInfoStr = String.valueOf(n + 1);
		((TextView)findViewById(R.id.curr_point)).setText(pointInfoStr);
		// forward and back buttons enabled
		((ImageView)findViewById(R.id.back_point))
				.setImageResource(n > 0 ?
						R.drawable.ic_previous_green_84 :
						R.drawable.ic_previous_grey_84);
		// forward is enabled when not at the last point
		((ImageView)findViewById(R.id.forward_point))
				.setImageResource(n >= 0 && quest.getNumPoints() > 0 && n < quest.getNumPoints() -1 ?
						R.drawable.ic_next_green_84 :
						R.drawable.ic_next_grey_84);
		// replace navigation button icon
		QuestPoint	point1 = quest.getCurrentPoint();
		ImageView navigationButton = findViewById(R.id.navigationButton);
		navigationButton.setImageResource(point1 != null && point1.hasNavigation() ? R.drawable.filled_legend_map_64 : R.drawable.unfilled_legend_map_64);
		// replace legend button icon
		ImageView legendButton = findViewById(R.id.legendButton);
		legendButton.setImageResource(point1 != null && point1.hasLegend() ? R.drawable.filled_map_legend_64 : R.drawable.unfilled_map_legend_64);
		// replace task button icon
		ImageView taskButton = findViewById(R.id.linkButton);
		taskButton.setImageResource(point1 != null && !point1.isTaskOfPointUndefined() ? R.drawable.filled_task_64 : R.drawable.unfilled_task_64);
	}

	/**
	 * Recurses into nested groups, but only non-group children get an alpha, so nesting does not
	 * stack the dimming. Disabled TextViews use 0.6 and other views 0.4.
	 */
	public static void setChildrenEnabled(ViewGroup vg, Boolean enabled) {
		for (int i = 0; i < vg.getChildCount(); i++) {
			View child = vg.getChildAt(i);
			child.setEnabled(enabled);
			if (child instanceof ViewGroup) {
				setChildrenEnabled((ViewGroup)child, enabled);
			} else {
				float alpha = 1.0f;
				if (child instanceof TextView) {
					if (!enabled)
						alpha = 0.6f;
				} else {
					if (!enabled)
						alpha = 0.4f;
				}
				child.setAlpha(alpha);
			}
		}
	}
	public final void setPanelEnabled(int id) {
		LinearLayout panel = findViewById(id);
		// The panel is enabled only while the screen is not locked.
		setChildrenEnabled(panel, !isLocked);
	}

	public final void updateEditMode() {
		// set the lock button color
		Button lock = findViewById(R.id.lockButton);
		int c = isLocked ? R.color.PERSIAN_PINK : R.color.DODGER_BLUE;
		lock.setTextColor(getResources().getColor(c));
		// update the enabled state of any edit control based on isLocked
		setPanelEnabled(R.id.points_panel);
		setPanelEnabled(R.id.pointsPanel);
		setPanelEnabled(R.id.locationPanel);
		// update the map fragment
		PointsMapFragment fragment = (PointsMapFragment)getSupportFragmentManager().findFragmentById(R.id.map_fragment);
		if (fragment != null) {
			// The map fragment follows the lock state, and its overlays are cleared on every mode
			// change.
			fragment.pending = isLocked;
			fragment.clearOverlays();
		}
	}

	// implement the permissions callback
	@Override
	public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode != 99)
			return;
		// add the map and the back-press callback once fine location is granted
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED
				&& ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
						== PackageManager.PERMISSION_GRANTED) {
			addMapFragment(null);
			getOnBackPressedDispatcher().addCallback(this, new BackPressCallback(this, 0));
		}
	}

	/******************** ErrorListener interface ***********************************/

	@Override
	public final void onConnectionError() {
		// runOnUiThread runs the task immediately when already on the UI thread and posts it
		// otherwise.
		runOnUiThread(new PointsRunnable(this, 1));
	}

	@Override
	public final void onStatusChanged(int status) {
		runOnUiThread(new ProgressRunnable(this, status, 1));
	}
}
