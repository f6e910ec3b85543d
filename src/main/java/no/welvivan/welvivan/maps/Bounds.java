/*
 * Rectangular area given by its northeast and southwest corner coordinates.
 */
package no.welvivan.welvivan.maps;

public class Bounds {
    public LatLng northeast;
    public LatLng southwest;
}
