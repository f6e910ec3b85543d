/* Stand-in for the Google Maps SDK (see SupportMapFragment): a marker image. */
package com.google.android.gms.maps.model;

public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
