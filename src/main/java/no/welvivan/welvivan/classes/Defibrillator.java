/*
 * Holds one defibrillator's owning organisation, address, description and coordinates, with
 * getters only, so values stay fixed after construction; HttpResponse carries an array of these.
 */
package no.welvivan.welvivan.classes;

public class Defibrillator {

    private String corporation;
    private String address;
    private String description;
    private double latitude;
    private double longitude;

    /**
     * The coordinates arrive as boxed Double and are unboxed into primitive fields, so a null
     * latitude or longitude throws NullPointerException.
     */
    public Defibrillator(String corporation, String address, String description, Double latitude, Double longitude){
        this.corporation = corporation;
        this.address = address;
        this.description = description;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public String getCorporation() {
        return corporation;
    }

    public String getAddress() {
        return address;
    }

    public String getDescription() {
        return description;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

}
