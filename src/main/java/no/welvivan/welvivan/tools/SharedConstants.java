/*
 * Base URLs for the server endpoints and the Directions API, each ending in "?" so query
 * parameters can be appended directly, plus a salt string.
 */
package no.welvivan.welvivan.tools;

public final class SharedConstants {
    public static String serverApiUrl = "http://www.service.example/api.php?";
    public static String serverRegUrl = "http://www.service.example/reg.php?";
    public static String serverUserUrl = "http://www.service.example/users/user_update_app.php?";
    public static String serverUploadUrl = "http://www.service.example/users/last_opp.php?";
    public static String serverMapsUrl = "https://maps.googleapis.com/maps/api/directions/json?";
    public static String serverSalt = "<SERVER_SALT>";
}
