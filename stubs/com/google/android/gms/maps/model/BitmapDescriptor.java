// Stand-in for Google Play services' BitmapDescriptor: remembers the marker hue it stands for.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
