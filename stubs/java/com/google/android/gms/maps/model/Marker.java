/* Stand-in for the Google Maps SDK (see SupportMapFragment): a marker on the map. */
package com.google.android.gms.maps.model;

public class Marker {
    public final LatLng position;
    public final BitmapDescriptor icon;

    public Marker(LatLng position, BitmapDescriptor icon) {
        this.position = position;
        this.icon = icon;
    }
}
