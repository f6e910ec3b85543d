package no.welvivan.welvivan.classes;

import com.google.android.gms.maps.model.LatLng;

/**
 * A class for containing a cardiac arrest alarm received by push,
 * with what happened and where it happened
 */
public class Alarm {

    private String description;
    private double latitude;
    private double longitude;

    public Alarm(String description, double latitude, double longitude) {
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getDescription() {
        return description;
    }

    public LatLng getCoordinates() {
        return new LatLng(latitude, longitude);
    }
}
