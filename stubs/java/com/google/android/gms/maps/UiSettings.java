/* Stand-in for the Google Maps SDK (see SupportMapFragment). */
package com.google.android.gms.maps;

public class UiSettings {
    public boolean allGesturesEnabled;

    public void setAllGesturesEnabled(boolean enabled) {
        allGesturesEnabled = enabled;
    }
}
