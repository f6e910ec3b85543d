/*
 * Geocoding outcome for one waypoint: status, partial-match flag, place id and types.
 */
package no.welvivan.welvivan.maps;

public class GeocodedWaypoint {
    public GeocodedWaypointStatus geocoderStatus;
    public boolean partialMatch;
    public String placeId;
    public AddressType[] types;
}
