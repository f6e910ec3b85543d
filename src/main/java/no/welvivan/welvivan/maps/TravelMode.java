/*
 * Names four travel modes, in capitals like the server's "WALKING" steps.
 */
package no.welvivan.welvivan.maps;

public enum TravelMode {
    DRIVING,
    WALKING,
    BICYCLING,
    TRANSIT
}
