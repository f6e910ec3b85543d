/*
 * Holds one route as its legs, in a public array.
 */
package no.welvivan.welvivan.maps;

public class DirectionsRoute {
    public DirectionsLeg[] legs;
}
