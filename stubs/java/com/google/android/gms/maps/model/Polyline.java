/* Stand-in for the Google Maps SDK (see SupportMapFragment): a line drawn on the map. */
package com.google.android.gms.maps.model;

import java.util.List;

public class Polyline {
    public final List<LatLng> points;
    public final int color;

    public Polyline(List<LatLng> points, int color) {
        this.points = points;
        this.color = color;
    }
}
