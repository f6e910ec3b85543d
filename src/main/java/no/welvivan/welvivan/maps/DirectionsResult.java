package no.welvivan.welvivan.maps;

// Object models to map to Google's JSON structure.
public class DirectionsResult {
    /**
     * Both arrays stay null until assigned; there are no empty defaults.
     */
    public GeocodedWaypoint[] geocodedWaypoints;
    public DirectionsRoute[] routes;
}
