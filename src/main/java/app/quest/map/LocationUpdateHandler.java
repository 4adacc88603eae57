/*
 * Receives fused location fixes and routes each batch to one of three map fragments, chosen by the
 * mode integer given at construction. For the first two modes it records the newest fix in the
 * fragment's lastLocation. On the very first fix it centres the camera on the user, but only when
 * the fragment has no quest position of its own to show. For any other mode it stores the fix and
 * hands a copy to the player map's static handleLocationUpdate.
 */
package app.quest.map;

import android.location.Location;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.List;

public final class LocationUpdateHandler extends LocationCallback {
    // 0: QuestMapFragment, 1: PointsMapFragment, any other value: app.quest.playermap.QuestMapFragment
    public final int mode;
    /**
     * Cast to the fragment class picked by mode on every callback, so the fragment passed in must
     * match that mode or a ClassCastException is thrown.
     */
    public final Fragment target;

    public LocationUpdateHandler(Fragment fragment, int mode) {
        this.mode = mode;
        this.target = fragment;
    }

    public final void onLocationResult(final LocationResult locationResult)
    {
        switch (mode) {
            case 0:
                QuestMapFragment mf = (QuestMapFragment) target;
                if (!locationResult.getLocations().isEmpty()) {
                    List<Location> lis = locationResult.getLocations();
                    if (mf.map != null) {
                        Location lastLoc = mf.lastLocation;
                        // A batch can hold several fixes in time order; only the last one, the
                        // newest, is kept. Fixes that arrive while map is still null are dropped
                        // without updating lastLocation.
                        mf.lastLocation = lis.get(lis.size() - 1);
                        Log.i("QuestMapFragment", "Location: " + mf.lastLocation.getLatitude() + " " + mf.lastLocation.getLongitude());
                        // this will move camera to current position
                        if (mf.findTargetLatLng() == null) {
                            // The camera follows the user only once: lastLoc is null just before
                            // the first stored fix, so every later fix leaves the camera where it
                            // is.
                            if (lastLoc == null && mf.lastLocation != null) {
                                mf.moveCamera(mf.lastLocation.getLatitude(), mf.lastLocation.getLongitude());
                            }
                        }
                    }
                }

                break;
            case 1:
                PointsMapFragment mf2 = (PointsMapFragment) target;
                if (!locationResult.getLocations().isEmpty()) {
                    List<Location> lis = locationResult.getLocations();
                    if (mf2.map != null) {
                        Location lastLoc = mf2.lastLocation;
                        mf2.lastLocation = lis.get(lis.size() - 1);
                        Log.i("PointsMapFragment", "Location: " + mf2.lastLocation.getLatitude() + " " + mf2.lastLocation.getLongitude());

                        // this will move camera to current position
                        if (mf2.getTargetLatLng() == null) {
                            if (lastLoc == null && mf2.lastLocation != null) {
                                // Same first-fix rule as case 0, but with an explicit zoom of 15
                                // passed to this fragment's moveCamera.
                                mf2.moveCamera(mf2.lastLocation.getLatitude(), mf2.lastLocation.getLongitude(), 15);
                            }
                        }
                    }
                }

                break;
            default:
                // Unlike the two cases above, this path does not wait for a map and forwards every
                // non-empty batch.
                if (!locationResult.getLocations().isEmpty()) {
                    Location location = (Location) locationResult.getLocations().get(locationResult.getLocations().size() - 1);
                    app.quest.playermap.QuestMapFragment mf2b = (app.quest.playermap.QuestMapFragment) target;
                    mf2b.lastLocation = location;
                    Log.i("QuestMapFragment", "Location: " + mf2b.lastLocation.getLatitude() + " " + mf2b.lastLocation.getLongitude());
                    // Passes a copy, so later changes to lastLocation do not reach handleLocationUpdate.
                    app.quest.playermap.QuestMapFragment.handleLocationUpdate(mf2b, new Location(mf2b.lastLocation));
                }
        }
    }
}
