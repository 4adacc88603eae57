// Stand-in for Google Play services' CircleOptions; the stand-in map draws nothing, so it keeps no radius, width or z-index.
package com.google.android.gms.maps.model;

public final class CircleOptions {
    LatLng center;
    int strokeColor = 0xff000000;
    int fillColor;

    public CircleOptions center(LatLng center) {
        this.center = center;
        return this;
    }

    public CircleOptions radius(double radius) {
        return this;
    }

    public CircleOptions strokeWidth(float width) {
        return this;
    }

    public CircleOptions strokeColor(int color) {
        this.strokeColor = color;
        return this;
    }

    public CircleOptions fillColor(int color) {
        this.fillColor = color;
        return this;
    }

    public CircleOptions zIndex(float zIndex) {
        return this;
    }
}
