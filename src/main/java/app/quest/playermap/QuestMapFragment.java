/*
 * Runs the player's quest map: it draws each visible quest point as a pin or a ring, follows the
 * device location and moves the player from point to point. Location fixes arrive through
 * locationCallback into handleLocationUpdate, which tints the far/near indicator of the host
 * QuestMapActivity and lets the current point react. Reaching a point opens its legend, opens a
 * help dialog that leads to its task, or advances straight to the next point. The markers table,
 * the resumed and transitioning flags and the open dialog together decide whether a point may
 * open. The quest is loaded in onViewCreated, location and camera setup wait in onResume until
 * googleMap is set, and the quest and camera position are saved on pause.
 */
package app.quest.playermap;

import com.dorravia.walkquestbuilder.loader.QuestServerRequest;

import app.telmetix.ui.MapReadyCallback;

import app.quest.map.LocationUpdateHandler;

import app.puzzle.TilePuzzleActivity;

import ui.dialog.FeedbackController;
import ui.dialog.LevelDialog;
import ui.dialog.PrefsHelper;
import ui.dialog.SelectionListener;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.googlemaps.QuestMapActivity;
import com.dorravia.walkquestlib.pointactivity.PointLegendActivity;
import com.dorravia.walkquestlib.questactivity.TaskOfQuestAnswerActivity;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestPoint;
import com.dorravia.walkquestlib.questdata.QuestPoint.ShowType;
import com.dorravia.walkquestlib.questdata.TaskOfPoint;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoMirrorActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoPuzzleActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoReverseActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoRotateActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointPhotoShiftActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointQuestionActivity;
import com.dorravia.walkquestlib.taskactivity.TaskOfPointVariantsActivity;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import static com.dorravia.walkquestlib.questdata.QuestPoint.ShowType.HIDE;

public class QuestMapFragment extends Fragment implements SelectionListener {

    public FusedLocationProviderClient fusedLocationClient;
    public Location lastLocation;

    public Quest quest = null;
    /**
     * True between onResume and onPause; a point only opens automatically while this is true.
     */
    public boolean resumed = false;
    /**
     * Set by advanceToNextPoint and cleared at the end of showPointStatus; while it is set,
     * reaching a point does not open it until the step finishes.
     */
    public boolean transitioning = false;
    public GoogleMap googleMap = null;

    public final LevelDialog dialogHelper = new LevelDialog();

    public final MapReadyCallback mapReadyCallback = new MapReadyCallback(this, 3);
    public final LocationUpdateHandler locationCallback = new LocationUpdateHandler(this, 2);

    /**
     * Makes initLocationView position the camera only once per fragment instance, so later resumes
     * keep whatever view the player has.
     */
    public boolean locationViewInitialized = false;

    public Circle currentCircle;
    public static final int INITIAL_STATE = 0;
    /**
     * Maps each drawn QuestPoint to its Marker or Circle. It is null until refreshMarkers first
     * runs, and handleLocationUpdate does nothing while it is null.
     */
    public HashMap markers;
    public FeedbackController feedback;

    /**
     * All three launchers are set up as field initializers because AndroidX requires registration
     * before the fragment is started; each result handler is given this fragment.
     */
    public final ActivityResultLauncher taskLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),new MapEventHandler(this,0));

    public final ActivityResultLauncher answerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),new MarkerEventHandler(this));

    public final ActivityResultLauncher legendLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),new MapEventHandler(this,1));


    /**
     * reacts to a new quester location: updates the far/near indicator and the current point
     */
    public static void handleLocationUpdate(QuestMapFragment fragment, Location location) {
        // Runs for every location fix; nothing happens until both the quest and the markers table
        // exist.
        Quest quest = fragment.quest;
        if (quest != null && fragment.markers != null) {
            QuestPoint currentPoint = quest.getCurrentPoint();
            if (currentPoint != null) {
                if (fragment.getActivity() != null) {
                    if (currentPoint.isInit() && currentPoint.enabledFarNearsNavigation()) {
                        float prevDistance = fragment.quest.getDistanceFromPrevPointToCurrent();
                        float distance = QuestPoint.getDistance(location.getLatitude(), location.getLongitude(),
                                currentPoint.getLat(), currentPoint.getLng());
                        QuestMapActivity activity = (QuestMapActivity) fragment.getActivity();
                        // Ratio of the current distance to the distance between the previous and
                        // the current point; the added 0.1 keeps the division finite when the two
                        // points coincide.
                        float ratio = distance / (prevDistance + 0.1F);
                        View indicator = activity.farNearIndicator;
                        if (indicator != null) {
                            if (indicator.getVisibility() != View.VISIBLE) {
                                activity.farNearIndicator.setVisibility(View.VISIBLE);
                            }
                            // red when close to the point, blue when far from it
                            int color = 0xFF0000FF;
                            // Colour bands by ratio: at 4/3 or more the colour stays 0xFF0000FF.
                            // Between 1 and 4/3, red fades in up to 128, so 1.1667 gives red 64
                            // and 1.0 gives 0xFF8000FF. Between 2/3 and 1, red climbs from 128 to
                            // 255 on top of 0xFF8000FF. Below 2/3, red is full and blue fades, so
                            // 0.3333 gives blue 127 and 0 gives 0xFFFF0000. Neighbouring bands
                            // meet at the same colour.
                            if (!(ratio >= 1.3333334F)) {
                                if (ratio >= 1.0F) {
                                    color = 0xFF0000FF
                                            | Math.min((int) ((1.0F - (ratio - 1.0F) / 0.33333334F) * 128.0F), 128) << 16;
                                } else {
                                    int channel;
                                    int base;
                                    if (ratio >= 0.6666667F) {
                                        channel = Math.min((int) ((1.0F - (ratio - 0.6666667F) / 0.33333334F) * 127.0F), 127)
                                                << 16;
                                        base = 0xFF8000FF;
                                    } else {
                                        channel = Math.min((int) (ratio * 255.0F / 0.6666667F), 255);
                                        base = 0xFFFF0000;
                                    }
                                    color = channel | base;
                                }
                            }
                            activity.farNearColorView.setBackgroundColor(color);
                        }
                    } else {
                        // Points without far/near navigation, or no longer in their init state,
                        // hide the indicator.
                        QuestMapActivity activity = (QuestMapActivity) fragment.getActivity();
                        View indicator = activity.farNearIndicator;
                        if (indicator != null && indicator.getVisibility() != View.GONE) {
                            activity.farNearIndicator.setVisibility(View.GONE);
                        }
                    }
                }
                boolean canOpenPoint;
                // If any of these conditions fails, the fix only restyles the marker and plays
                // feedback, and the point is not opened.
                if (fragment.resumed && !fragment.transitioning) {
                    Dialog dialog = fragment.dialogHelper.dialog;
                    if (dialog == null || !dialog.isShowing()) {
                        canOpenPoint = true;
                    } else {
                        canOpenPoint = false;
                    }
                } else {
                    canOpenPoint = false;
                }
                // Read before questerLocationChanged, so a point opens only when it was not
                // already reached before this fix.
                boolean reached = currentPoint.isReached();
                // When the point reports a change, its marker is restyled for the new show type,
                // and feedback 1 (outside) or 0 (inside) plays.
                if (currentPoint.questerLocationChanged(location.getLatitude(), location.getLongitude(), canOpenPoint)) {
                    fragment.updateMarker(currentPoint, currentPoint.getShowType(true));
                    if (currentPoint.isOutside()) {
                        fragment.feedback.playFeedback(1);
                    } else {
                        fragment.feedback.playFeedback(0);
                        // On arrival, the first point, a solved point, or a point with an
                        // undefined task advances at once. Otherwise a legend opens, or a help
                        // dialog opens whose request code 40 later reaches onSelected and opens
                        // the task.
                        if (canOpenPoint && !reached) {
                            if (!currentPoint.isFirst() && !currentPoint.isSolved()) {
                                if (currentPoint.hasLegend()) {
                                    fragment.openLegend();
                                    return;
                                }
                                if (!currentPoint.isTaskOfPointUndefined()) {
                                    Context context = fragment.getContext();
                                    fragment.dialogHelper.configure(context, fragment,
                                            R.string.help, 2131820764,
                                            2131165364, 40);
                                    fragment.dialogHelper.showDialogForLevel();
                                    return;
                                }
                            }
                            fragment.advanceToNextPoint(true);
                        }
                    }
                }
            }
        }
    }

    /**
     * circle color for the given show type
     */
    public static int markerColor(ShowType type) {
        // HIDE and any other unlisted type throw, so callers filter HIDE out before asking for a
        // colour, as refreshMarkers and updateMarker do.
        switch (type) {
            case CURRENT_INSIDE:
                return -65344;
            case CURRENT_OUTSIDE:
                return -65536;
            case POSTPONED:
                return -28608;
            case SOLVED:
                return -8388353;
            case SOLVED_FIRST:
                return -16727809;
            default:
                throw new AssertionError("QuestMapFragment".concat("getMarkerColor: showType is bad"));
        }
    }

    /**
     * marker hue for the given show type
     */
    public static float markerHue(ShowType type) {
        // Covers the same cases as markerColor and gives hues in degrees for
        // BitmapDescriptorFactory.defaultMarker; HIDE throws here too.
        switch (type) {
            case CURRENT_INSIDE:
                return 315.0F;
            case CURRENT_OUTSIDE:
                return 0.0F;
            case POSTPONED:
                return 30.0F;
            case SOLVED:
                return 270.0F;
            case SOLVED_FIRST:
                return 195.0F;
            default:
                throw new AssertionError("QuestMapFragment".concat("getMarkerColor: showType is bad"));
        }
    }

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.map2_fragment, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The quest is loaded before the map is requested, because initLocationView asserts it is
        // non-null and the marker code reads it without checks.
        quest = QuestCache.getInstance().loadCurrentQuest(getContext());
        feedback = FeedbackController.getInstance(getContext());
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(
                R.id.google_map_fragment);
        if(mapFragment != null)
            mapFragment.getMapAsync(mapReadyCallback);
    }

    @Override
    public final void onPause() {
        super.onPause();
        resumed = false;
        // Location updates stop while paused; a null client lets onResume's initLocation ask again.
        if(fusedLocationClient != null) {
            fusedLocationClient.removeLocationUpdates(locationCallback);
            fusedLocationClient = null;
        }
        // Progress and the camera target are saved only when a quest is loaded; the three values
        // are read back by initLocationView.
        if(quest != null) {
            QuestCache.getInstance().saveCurrentQuest(getContext());
            if(googleMap != null) {
                PrefsHelper.get(getContext()).putDouble("LAST_LAT",
                        googleMap.getCameraPosition().target.latitude);
                PrefsHelper.get(getContext()).putDouble("LAST_LNG",
                        googleMap.getCameraPosition().target.longitude);
                PrefsHelper.get(getContext()).putDouble("LAST_ZOOM",
                        googleMap.getCameraPosition().zoom);
            }
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        resumed = true;
        // Both calls use googleMap, so before the map is ready a resume only sets the flag.
        if(googleMap != null) {
            initLocation();
            initLocationView();  //set camera position
        }
    }

    public final void onPointClicked() {
        // Checked in this order, so a quest at its start shows the start help and never reaches
        // the solved or current-point branches; quest must be non-null here.
        if(quest.isStart()) {
            Context context = getContext();
            dialogHelper.configure(context, null,
                    R.string.help,  R.string.description_start_start,
                    R.drawable.ic_help_2, 10);
            dialogHelper.showDialogForLevel();
        } else if(quest.isSolved()) {
            openFinalAnswer();
        } else {
            QuestPoint point = quest.getCurrentPoint();
            if (point == null)
                return;
            // Points that are init, awakened or solved only show their status. Other states go on
            // to the legend, the task or, when the task is undefined, the next point.
            if (point.isInit() || point.isAwakened() || point.isSolved()) {
                showPointStatus(true);
            } else {
                if(point.hasLegend())
                    openLegend();
                else {
                    if (point.isTaskOfPointUndefined()) {
                        advanceToNextPoint(true);
                    } else {
                        openTask();
                    }
                }
            }
        }
    }

    @Override
    public final void onSelected(int requestCode) {
        // Code 40 comes from the arrival dialog in handleLocationUpdate. Code 90 opens the final
        // answer first, then stops location updates and finishes the host activity.
        if(requestCode == 40) {
            openTask();
        } else if(requestCode == 90) {
            openFinalAnswer();
            if(fusedLocationClient != null) {
                fusedLocationClient.removeLocationUpdates(locationCallback);
                fusedLocationClient = null;
            }
            if (getActivity() != null) {
                getActivity().finish();
            }
        }
    }

    @SuppressLint("MissingPermission")  //checked in initLocation function
    public final void initLocation() {
        // A live client means updates are already registered; returning here keeps repeated
        // resumes from adding a second registration.
        if(fusedLocationClient != null)
            return;
        // Either fine or coarse permission is enough. With neither, no client is created, so a
        // later resume tries again.
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.d("QuestMapFragment", "initLocation: has not the Location permission");
            return;
        }

        FragmentActivity activity = getActivity();
        int highAccuracy = Priority.PRIORITY_HIGH_ACCURACY;
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);

        // The builder's 100 ms interval is replaced by 2000 ms, while updates may still come every
        // 100 ms when fixes arrive faster. Delivery on the main looper lets the handler touch
        // views and the map directly.
        LocationRequest.Builder builder = new LocationRequest.Builder(highAccuracy, 100L);
        builder.setWaitForAccurateLocation(false);
        builder.setIntervalMillis(2000L);
        builder.setMinUpdateIntervalMillis(100L);
        LocationRequest request = builder.build();
        fusedLocationClient.requestLocationUpdates(
                request, locationCallback, Looper.getMainLooper());

        // googleMap must be set here; onResume only calls this after checking it.
        googleMap.setMyLocationEnabled(true);
    }

    public final void initLocationView() {
        if(locationViewInitialized)
            return;
        locationViewInitialized = true;
        Log.d("QuestMapFragment", "initLocationView");
        if(quest == null)
            throw new AssertionError();

        // At the quest start the camera goes to the current point, or to the first point if there
        // is none, at zoom 17. Otherwise the camera saved in onPause is restored.
        if(quest.isStart()) {
            QuestPoint currentPoint = quest.getCurrentPoint();
            if(currentPoint == null)
                currentPoint = quest.getFirstPoint();
            if(currentPoint != null)
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                        new LatLng(currentPoint.getLat(),
                                currentPoint.getLng()), 17));
        } else {    //restore the last saved camera position
            double lat = PrefsHelper.get(getContext()).getDouble("LAST_LAT");
            double lng = PrefsHelper.get(getContext()).getDouble("LAST_LNG");
            double zoom = PrefsHelper.get(getContext()).getDouble("LAST_ZOOM");
            // A saved value of 1e10 or more counts as not saved, and the camera falls back to the
            // current or first point at zoom 17.
            if(lat >= 1e10 || lng >= 1e10 || zoom >= 1e10) {
                QuestPoint curPoint = quest.getCurrentPoint();
                if(curPoint == null)
                    curPoint = quest.getFirstPoint();
                if(curPoint != null)
                    googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                            new LatLng(curPoint.getLat(),
                                    curPoint.getLng()), 17));
            } else {
                googleMap.moveCamera(
                        CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lng),
                                (float) zoom));
            }
        }
    }

    public final void refreshMarkers() {
        if(quest == null || googleMap == null) {     /* retry until quest and map are ready */
            new Handler().postDelayed(new DelayedActionRunnable
                    (this,4), 100); //gap run task
            return;
        }
        // Every existing pin and ring is removed from the map before the table is rebuilt, so a
        // refresh leaves no stale shapes.
        if(markers != null) {
            for(Map.Entry<QuestPoint, Object> entry : (Set<Map.Entry<QuestPoint, Object>>) markers.entrySet()) {
                if(entry.getValue() != null) {
                    Object v = entry.getValue();
                    if(v instanceof Marker) {
                        ((Marker) v).remove();
                    } else {
                        ((Circle) v).remove();
                    }
                }
            }
        }
        markers = null;

        if(currentCircle != null) {
            currentCircle.remove();
            currentCircle = null;
        }

        //start creating markers
        markers = new HashMap();

        ArrayList<QuestPoint> questPoints = quest.getQuestPoints();
        QuestPoint curPoint = quest.getCurrentPoint();
        boolean isSolved = quest.isSolved();
        for(QuestPoint point : questPoints) {
            // Only the current point gets the current styling, and only while the quest is
            // unsolved. Points whose show type is HIDE stay off the map and out of the table.
            ShowType showType = point.getShowType(point == curPoint && !isSolved);
            if(showType != HIDE) {
                createMarker(point, showType, markers);
            }
        }
    }

    /**
     * The table value is a Marker or a Circle, depending on pointerIsMarker at creation
     * time. updateMarker relies on this to tell the kind apart.
     */
    public final void createMarker(QuestPoint point, final ShowType showType, HashMap m) {
        Object entry;
        // Pins sit at zIndex 110, above rings at 100, and each shape carries its point as its tag.
        if(point.pointerIsMarker()) {
            MarkerOptions options = new MarkerOptions();
            options.position(new LatLng(point.getLat(), point.getLng()));
            options.zIndex(110);
            options.icon(BitmapDescriptorFactory.defaultMarker(markerHue(showType)));
            entry = googleMap.addMarker(options);
            ((Marker) entry).setTag(point);
        } else { //ring
            int color = markerColor(showType);
            CircleOptions options = new CircleOptions();
            options.center(new LatLng(point.getLat(), point.getLng()));
            options.radius(point.getRad());
            options.zIndex(100);
            // An opaque colour becomes fill alpha 0x60 and stroke alpha 0x40, while its RGB bits
            // are kept.
            options.fillColor(0x60FFFFFF & color);
            options.strokeColor(color & 0x40FFFFFF); //quarter alpha
            entry = googleMap.addCircle(options);
            ((Circle) entry).setTag(point);
        }
        m.put(point, entry);
    }

    public final void updateMarker(final QuestPoint point, final ShowType showType) {
        if(currentCircle != null) {
            currentCircle.remove();
            currentCircle = null;
        }
        // Four cases follow. With no shape yet, one is created unless the type is HIDE. HIDE drops
        // the shape. A change between pin and ring rebuilds it. Otherwise it is restyled in place.
        // markers must already exist.
        final Object entry = markers.get(point);
        if(entry == null) {
            if(showType == HIDE)
                return;
            else {
                createMarker(point, showType, markers);
                return;
            }
        }
        boolean isMarkerOld = entry instanceof Marker,
                isMarkerNew = point.pointerIsMarker();
        if(showType == HIDE) {
            markers.remove(point);

            if (isMarkerOld)
                ((Marker) entry).remove();
            else
                ((Circle) entry).remove();

        } else {
            if(isMarkerOld != isMarkerNew) {  //delete old and create new
                markers.remove(point);
                if(isMarkerOld)
                    ((Marker)entry).remove();
                else
                    ((Circle)entry).remove();
                createMarker(point, showType, markers);
                return;
            }

            if(isMarkerOld) {
                ((Marker)entry).setIcon(BitmapDescriptorFactory.defaultMarker(
                        markerHue(showType)));
            }  else {
                int color = markerColor(showType);
                ((Circle)entry).setFillColor(0x60FFFFFF & color);
                ((Circle)entry).setStrokeColor(color & 0x40FFFFFF);
            }

        }
    }

    /**
     * delete previous point and go to next
     */
    public final void advanceToNextPoint(boolean isQuiet) {
        // The resolve event carries the index of the point being left, so it is sent before
        // gotoNextPoint moves on.
        if(isQuiet) {
            sendQuestEvent(quest.getIndCurPoint(), "resolve_pnt");
        }
        transitioning = true;
        QuestPoint prevPoint = quest.getCurrentPoint();
        boolean isSolved = prevPoint.isSolved();
        QuestPoint newPoint = quest.gotoNextPoint(isQuiet);
        // Finish state means there is no next point or the same point came back. A finish on an
        // already solved point returns at once. A quiet finish marks the point solved before it is
        // redrawn.
        boolean isFinishState = newPoint == null || newPoint == prevPoint;
        if(isFinishState && isSolved)
            return;
        if(isFinishState && isQuiet)
            prevPoint.setStatus(QuestPoint.Status.SOLVED);
        updateMarker(prevPoint, prevPoint.getShowType(false));

        // With a new point, both markers are restyled, the host activity's progress text and solve
        // button refresh, and follow-up action 1 runs 100 ms later. A null next point instead
        // triggers action 2 and a finish event.
        if(!isFinishState) {
            updateMarker(newPoint, newPoint.getShowType(true));

            if(getActivity() != null) {
                ((QuestMapActivity) getActivity()).updateProgressText();
                ((QuestMapActivity) getActivity()).updateSolveButton();
            }

            new Handler().postDelayed(new DelayedActionRunnable
                    (this,1), 100); //gap run task

        } else {
            if(newPoint == null) {    //it is finish!
                if(getActivity() != null) {
                    ((QuestMapActivity) getActivity()).updateProgressText();
                    ((QuestMapActivity) getActivity()).updateSolveButton();
                }
                new Handler().postDelayed(new DelayedActionRunnable
                        (this,2), 100); //gap run task

                sendQuestEvent(quest.getIndCurPoint(), "finish");
            }
        }
    }

    /**
     * Moves the camera to the current point and explains its state in a help dialog. An unsolved
     * init point with navigation instead schedules action 0 and returns with transitioning still
     * set; every other path that finds a current point clears it.
     */
    public final void showPointStatus(boolean zoomToCurrent) {
        QuestPoint currentPoint = quest.getCurrentPoint();
        if(currentPoint == null)
            return;

        // The first move is skipped for an unreached point that hides navigation. Such a point is
        // only zoomed to when QuestMapActivity.tapSetsLocation is set.
        if(!currentPoint.isInit() || !currentPoint.isHideUnreachedNavigation()) {
            // The zoom is only a minimum: 19 after a tap, 7.5 otherwise. A hidden-navigation init
            // point only moves when tapSetsLocation is set, to at least 19 or 17.
            moveCamera(zoomToCurrent? 19 : 7.5f);
        }
        if(QuestMapActivity.tapSetsLocation && currentPoint.isInit()
                && currentPoint.isHideUnreachedNavigation())
            moveCamera(zoomToCurrent? 19 : 17);

        // Dialog timeouts are shorter after a tap (zoomToCurrent) than otherwise: 10 against 30
        // for an awakened point, and 10 against 20 for others.
        if(currentPoint.isSolved()) {
            Context context = getContext();

            dialogHelper.configure(context, null,
                    R.string.help,  R.string.description_start_complete,
                    R.drawable.ic_help, 10);
            dialogHelper.showDialogForLevel();
        } else {
            if (currentPoint.isInit() && currentPoint.hasNavigation()) {
                new Handler().postDelayed(new DelayedActionRunnable
                        (this,0), 100); //gap run task
                return;
            } else {
                if (currentPoint.isAwakened()) {
                    int timeoutCount = zoomToCurrent ? 10 : 30;

                    Context context = getContext();

                    dialogHelper.configure(context, null,
                            R.string.help, R.string.description_start_arrived,
                            R.drawable.ic_help, timeoutCount);
                    dialogHelper.showDialogForLevel();
                } else {
                    int timeoutCount = zoomToCurrent ? 10 : 20;

                    Context context = getContext();

                    dialogHelper.configure(context, null,
                            R.string.help,  R.string.description_start_intermediate,
                            R.drawable.ic_help, timeoutCount);
                    dialogHelper.showDialogForLevel();
                }
            }
        }
        transitioning = false;
    }

    public final void moveCamera(float minZoom) {
        QuestPoint currentPoint = quest.getCurrentPoint();
        if(currentPoint == null)
            currentPoint = quest.getFirstPoint();
        double centerLat = currentPoint.getLat(),
                centerLng = currentPoint.getLng();

        // The zoom never goes below the current level: with the camera at 15 and minZoom 19 it
        // animates to 19, and at 20 it stays at 20. Tilt and bearing are reset to 0.
        float maxZoom = Math.max(googleMap.getCameraPosition().zoom, minZoom);
        // Position of the map
        CameraPosition googlePlex = new CameraPosition(
                new LatLng(centerLat, centerLng), maxZoom, 0.0F, 0.0F);

        // Animate to the position defined by googlePlex
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(googlePlex),
                null);
    }

    public final void sendQuestEvent(final int showMapIndex, String action) {
        if(quest == null)
            return;

        // Sends the stored token, the quest UID, the action and the index as text; with no quest
        // loaded, nothing is sent.
        new QuestServerRequest(4).sendEvent(PrefsHelper.get(
                getContext()).getToken(),
                quest.getUID(), action, String.valueOf(showMapIndex));
    }

    public final void openLegend() {
        Intent intent = new Intent(getActivity(), PointLegendActivity.class);
        legendLauncher.launch(intent);
    }

    /**
     * start activity with the task
     */
    public final void openTask() {
        Intent intent = null;
        // Puzzle tasks clear their saved puzzle state before the launch. An unlisted task type
        // leaves intent null, and nothing is launched.
        switch (quest.getCurrentPoint().getTaskOfPoint().getTaskType()) {
            case QUESTION:
                intent = new Intent(getActivity(), TaskOfPointQuestionActivity.class);
                break;
            case VARIANTS:
                intent = new Intent(getActivity(), TaskOfPointVariantsActivity.class);
                break;
            case PHOTO_SHIFT:
                resetShiftPuzzleState();
                intent = new Intent(getActivity(), TaskOfPointPhotoShiftActivity.class);
                break;
            case PHOTO_PUZZLE:
                resetJigsawPuzzleState();
                intent = new Intent(getActivity(), TaskOfPointPhotoPuzzleActivity.class);
                break;
            case PHOTO_ROTATE:
                resetTilePuzzleState();
                intent = new Intent(getActivity(), TaskOfPointPhotoRotateActivity.class);
                break;
            case PHOTO_REVERSE:
                resetTilePuzzleState();
                intent = new Intent(getActivity(), TaskOfPointPhotoReverseActivity.class);
                break;
            case PHOTO_MIRROR:
                resetTilePuzzleState();
                intent = new Intent(getActivity(), TaskOfPointPhotoMirrorActivity.class);
                break;
            default:
                break;
        }
        if(intent == null)
            return;

        taskLauncher.launch(intent);
    }

    private void resetShiftPuzzleState() {
        FragmentActivity activity = getActivity();
        int defaultGridSize = TaskOfPointPhotoShiftActivity.DEFAULT_GRID_SIZE;
        // The rows and columns are overwritten with Integer.MAX_VALUE and the indexes with the
        // text NULL; putInt takes the value before the key.
        PrefsHelper.get(activity).putInt(Integer.MAX_VALUE, "SHIFT_ROWS");
        PrefsHelper.get(activity).putInt(Integer.MAX_VALUE, "SHIFT_COLUMNS");
        PrefsHelper.get(activity).putString("SHIFT_INDEXES", "NULL");
    }

    private void resetTilePuzzleState() {
        TilePuzzleActivity.resetState(getActivity());
    }

    private void resetJigsawPuzzleState() {
        PrefsHelper.get(getContext()).putString("PUZZLE_INDEXES", "NULL");
    }

    public final void openFinalAnswer() {
        // Counts final-answer openings. Integer.MAX_VALUE is treated as no count, so that case
        // stores 1, and a stored 2 becomes 3.
        int finalNumber = PrefsHelper.get(getContext()).getInt("FINAL_NUMBER");
        if(finalNumber != Integer.MAX_VALUE)
            finalNumber++;
        else
            finalNumber = 1;
        PrefsHelper.get(getContext()).putInt(finalNumber, "FINAL_NUMBER");

        // The answer activity starts only when the quest has a task whose answer passes
        // PrefsHelper.hasText. It uses startActivity, so no result comes back to this fragment.
        if(quest.getTaskOfQuest() != null && PrefsHelper.hasText(quest.getTaskOfQuest().getAnswer())
        ) {
            Intent intent = new Intent(getActivity(), TaskOfQuestAnswerActivity.class);
            startActivity(intent);
        }
    }

}
