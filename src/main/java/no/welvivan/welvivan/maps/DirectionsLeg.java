/*
 * Holds one route leg as an array of DirectionsStep values, filled directly.
 */
package no.welvivan.welvivan.maps;

public class DirectionsLeg {
    public DirectionsStep[] steps;
}
