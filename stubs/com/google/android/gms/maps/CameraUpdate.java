// Stand-in for Google Play services' CameraUpdate: a move of the stand-in GoogleMap's camera.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final CameraPosition position;
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(CameraPosition position, LatLngBounds bounds, int padding) {
        this.position = position;
        this.bounds = bounds;
        this.padding = padding;
    }

    /** The camera after this update on a map of the given size in pixels. */
    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) return position;
        // Web Mercator: the world is 256 px wide at zoom 0 and doubles with each level.
        double lngSpan = (bounds.northeast.longitude - bounds.southwest.longitude) / 360.0;
        double latSpan = (mercator(bounds.northeast.latitude) - mercator(bounds.southwest.latitude)) / (2 * Math.PI);
        double zoomX = Math.log(Math.max(1, width - 2 * padding) / 256.0 / lngSpan) / Math.log(2);
        double zoomY = Math.log(Math.max(1, height - 2 * padding) / 256.0 / latSpan) / Math.log(2);
        float zoom = (float) Math.min(zoomX, zoomY);
        double centerLat = Math.toDegrees(Math.atan(Math.sinh((mercator(bounds.northeast.latitude) + mercator(bounds.southwest.latitude)) / 2)));
        LatLng center = new LatLng(centerLat, bounds.getCenter().longitude);
        return new CameraPosition(center, zoom, current.tilt, current.bearing);
    }

    private static double mercator(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }
}
