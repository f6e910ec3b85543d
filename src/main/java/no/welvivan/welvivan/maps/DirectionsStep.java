/*
 * One part of a route with distance, duration, endpoints, instructions and path; the steps array
 * lets a step hold further sub-steps.
 */
package no.welvivan.welvivan.maps;

public class DirectionsStep {
    public Distance distance;
    public Duration duration;
    public LatLng endLocation;
    public String htmlInstructions;
    public EncodedPolyline polyline;
    public LatLng startLocation;
    public DirectionsStep[] steps;
    public String transitDetails; // TODO: Define object
    public TravelMode travelMode;
}
