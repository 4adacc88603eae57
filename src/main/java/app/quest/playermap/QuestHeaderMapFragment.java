/*
 * Draws the current quest's start position on a map as a pin and a ring whose radius comes from
 * the quest header. The header is read from the quest cache when the view is created, and the
 * embedded map fragment is then asked for its map with the callback field. Once googleMap has been
 * set, each resume redraws both shapes through updateStartMarker. The shapes switch to the solved
 * styling as soon as the loaded quest has any solved point.
 */
package app.quest.playermap;

import app.telmetix.ui.MapReadyCallback;

import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.dorravia.walkquestlib.R;
import com.dorravia.walkquestlib.questdata.Quest;
import com.dorravia.walkquestlib.questdata.QuestCache;
import com.dorravia.walkquestlib.questdata.QuestHeader;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class QuestHeaderMapFragment extends Fragment {


    public QuestHeader header;
    public GoogleMap googleMap = null;

    /**
     * Passed to getMapAsync in onViewCreated; googleMap stays null until something assigns it, and
     * until then onResume draws nothing.
     */
    public final MapReadyCallback mapReadyCallback = new MapReadyCallback(this, 4);

    public Marker startMarker;
    public Circle startCircle;

    @Override
    public final View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.header_map_fragment, container, false);
    }
    @Override
    public final void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The header is read before the map is requested, so it is in place whenever drawing
        // starts; a null header leaves the map without start shapes.
        header = QuestCache.getInstance().getCurrentHeader(getContext());


        SupportMapFragment mapFragment = (SupportMapFragment)getChildFragmentManager().findFragmentById(R.id.google_map_fragment_1);
        if(mapFragment != null) {
            mapFragment.getMapAsync(mapReadyCallback);
        }
    }
    @Override
    public final void onResume() {
        Log.d("QuestHeaderMapFragment", "onResume");

        super.onResume();
        if(googleMap != null && getActivity() != null) {
            updateStartMarker();
        }
    }
    public final void updateStartMarker() {
        // Callers must check googleMap and the activity first, as onResume does; otherwise this
        // throws AssertionError.
        if(googleMap == null || getActivity() == null)
            throw new AssertionError("QuestHeaderMapFragment" + "initPointers: mQuest==null");

        // Old shapes are removed first, so repeated resumes replace the pin and ring rather than
        // stacking new ones.
        if(startMarker != null)
            startMarker.remove();
        if(startCircle != null)
            startCircle.remove();
        if(header == null)
            return;

        Quest quest = QuestCache.getInstance().loadCurrentQuest(getContext());
        // Solved means at least one point is solved. A null quest counts as unsolved, which gives
        // hue 30 and the yellow colour resource.
        boolean isSolved = quest != null && quest.getNumSolvedPoints() > 0;

        float markerHue = isSolved ? 195.0F : 30.0F;

        MarkerOptions options;
        options = new MarkerOptions();
        options.position(new LatLng(header.getLat(), header.getLng()));
        options.zIndex(110);
        options.icon(BitmapDescriptorFactory.defaultMarker(markerHue));
        startMarker = googleMap.addMarker(options);

        Resources resources = getResources();
        int color;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ResourcesCompat.getColor(resources,
                    R.color.colorYellow, null);
            int solvedColor = ResourcesCompat.getColor(resources,
                    R.color.colorSolved, null);
            if(isSolved)
                color = solvedColor;
        } else {
            color = resources.getColor(R.color.colorYellow);
            int solvedColor = resources.getColor(R.color.colorSolved);
            if(isSolved)
                color = solvedColor;
        }

        CircleOptions options1 = new CircleOptions();
        options1.center(new LatLng(header.getLat(), header.getLng()));
        options1.radius(header.getRad());
        options1.zIndex(100);
        // The masks keep the RGB bits and cap alpha: an opaque colour (alpha 0xFF) gets fill alpha
        // 0x60. The ring sits at zIndex 100, under the pin at 110.
        options1.fillColor(0x60FFFFFF & color);
        options1.strokeColor(color & 0x40FFFFFF); //quarter alpha
        startCircle = googleMap.addCircle(options1);

    }

}
