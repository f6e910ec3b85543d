/*
 * Geocoder outcome for a waypoint: matched, or no results found.
 */
package no.welvivan.welvivan.maps;

public enum GeocodedWaypointStatus {
    OK,
    ZERO_RESULTS
}
