// Stand-in for Google Play services' BitmapDescriptor: a marker picture, which the stand-in map does not draw.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
}
