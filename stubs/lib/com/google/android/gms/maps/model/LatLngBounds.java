// Stand-in for Google Play services maps LatLngBounds: the rectangle between a south-west and a
// north-east corner.
package com.google.android.gms.maps.model;

public final class LatLngBounds {
    public final LatLng southwest;
    public final LatLng northeast;

    public LatLngBounds(LatLng southwest, LatLng northeast) {
        // No check that south lies below north, which the library enforces.
        this.southwest = southwest;
        this.northeast = northeast;
    }
}
