/*
 * Latitude and longitude in degrees as public doubles, with no range check.
 */
package no.welvivan.welvivan.maps;

public class LatLng {
    public double lat;
    public double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
