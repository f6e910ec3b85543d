package no.welvivan.welvivan.tools;

import android.app.AlertDialog;
import android.app.Service;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import no.welvivan.welvivan.MainActivity;
import no.welvivan.welvivan.R;

/**
 * A class for tracking the location of the device, using both GPS and data connection
 * to find the best location, which is sent to the server together with the user ID.
 */
public class GPSTracker {

    private boolean isGPSEnabled = false;
    private boolean isNetworkEnabled = false;
    /**
     * Set true only in startUpdatingLocation when a provider is enabled, and never set back to
     * false.
     */
    private boolean canGetLocation = false;

    private Location location;

    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters
    /**
     * requestLocationUpdates takes milliseconds: 1000 * 60 = 60,000 ms.
     */
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60; // 1 minute

    protected LocationManager locationManager;
    private LocationListener locationListener;

    /** The only instance of the GPSTracker class,
     * to ensure that only one instance is ever made */
    private static GPSTracker ourInstance = new GPSTracker();
    public static GPSTracker getInstance() { return ourInstance; }

    // Private constructor
    private GPSTracker() {
        Log.d("GPSTracker","GPSTracker");

        // Made even without the permission, so that the updates can start once it is given
        locationListener = new MyLocationListener();

        locationManager = (LocationManager) MainActivity.getSharedActivity()
                .getSystemService(Service.LOCATION_SERVICE);

        // locationBool is read only once, here; a permission granted later does not repeat or undo
        // this toast.
        if (!MainActivity.getSharedActivity().locationBool){
            MainActivity.getSharedActivity().makeToast(R.string.needLocationMissingPermission);
        }
    }





    /**
     * Starts updating the current location of the user when requested,
     * and subsequently when the user moves for 10 meters and it has been 60 seconds since last location update.
     */
    public void startUpdatingLocation(){
        Log.d("GPSTracker", "startUpdatingLocation");
        // isGpsAvailable() also refreshes isGPSEnabled and isNetworkEnabled, so the checks below
        // see the current provider state. A missing location permission makes
        // requestLocationUpdates throw SecurityException, which is caught below and skips the
        // remaining steps.
        try {

            // getting GPS status
            if (isGpsAvailable()) {
                // Permission to get location has already been given / is not needed.
                this.canGetLocation = true;

                // if GPS Enabled get lat/long using GPS Services
                if (isGPSEnabled) {

                    // Both providers share one listener, so location holds whichever fix arrived
                    // last.
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER,
                            MIN_TIME_BW_UPDATES,
                            MIN_DISTANCE_CHANGE_FOR_UPDATES,
                            locationListener);
                    Log.d("GPS Enabled", "GPS Enabled");
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                        Log.d("GPS Enabled", "Location is " + location);

                    }

                }

                // Fall back to the Network Provider if no location was found
                if (isNetworkEnabled){
                    // Network updates are registered only when GPS gave no last known location;
                    // with a cached GPS fix, only GPS updates run.
                    if (location == null) {

                        locationManager.requestLocationUpdates(
                                LocationManager.NETWORK_PROVIDER,
                                MIN_TIME_BW_UPDATES,
                                MIN_DISTANCE_CHANGE_FOR_UPDATES,
                                locationListener);
                        Log.d("Network", "Network");
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                            Log.d("Network", "Location is "+location);
                        }
                    }
                }
                else {
                    Log.d("Network", "No network enabled ");
                }
            } else {
                Log.d("GPSTracker", "No provider found");
            }

        } catch (SecurityException e) {
            Log.d("GPSTracker", "Exception in GPSTracker: " + e.getLocalizedMessage());
            e.printStackTrace();
        }
    }

    /**
     * Asks GPS only, for one fix delivered to the same listener, which also sends it to the
     * server. A null Looper means the callback runs on the calling thread's looper, so call this
     * from a thread that has one.
     */
    public void requestSingleUpdate() {
        if (isGpsAvailable() && isGPSEnabled) {
            try {
                locationManager.requestSingleUpdate(LocationManager.GPS_PROVIDER, locationListener, null);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Method for checking availability of GPS and data services
     * @return Boolean describing whether at least one of the above is available or not
     */
    private boolean isGpsAvailable() {

        // getting GPS status
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // getting network status
        isNetworkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

        // True when at least one of the two providers is enabled.
        if (!isGPSEnabled && !isNetworkEnabled) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns the location that the GPSTracker found
     * @return Location of the search
     */
    public Location returnLocation() {
        // Null until a last known location or an update arrives; stopUpdatingLocation does not
        // clear it.
        return location;
    }

    /**
     * Stop using GPS listener. Calling this function will stop
     * using GPS in your app
     * */
    public void stopUpdatingLocation(){
        Log.d("GPSTracker","stopUpdatingLocation");
        if (locationManager != null) {
            try {
                // One listener serves both providers, so this stops all updates; canGetLocation is
                // left unchanged.
                locationManager.removeUpdates(locationListener);
            } catch (SecurityException e) {
                Log.d("GPSTracker","Security exception thrown: "+e.getLocalizedMessage());
            }
        }
    }

    /**
     * checks is GPS/WIfi enabled
     * @return boolean
     * */
    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    /**
     * Function to show settings alert dialog
     * On pressing Settings button will lauch Settings Options
     * */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(MainActivity.getSharedActivity());

        // Setting Dialog Title
        alertDialog.setTitle("GPS is settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                MainActivity.getSharedActivity().startActivity(intent);
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.show();
    }



    /**
     * A class extending LocationListener, which overrides the necessary
     * methods when receiving a location and registering location status changes
     */
    private final class MyLocationListener implements LocationListener {


        /**
         * Every fix, whether from either provider or from requestSingleUpdate, is stored and sent
         * with the activity's userID. GPSTracker.this is needed because the parameter shadows the
         * field.
         */
        public void onLocationChanged(final Location location) {
            Log.d("GPSTracker", "Received new location. Lat: "+location.getLatitude()+", lng: "+location.getLongitude());
            GPSTracker.this.location = location;

            HttpRequest.locationRequest(MainActivity.getSharedActivity().userID, location);
        }

        /**
         * Provider changes are not tracked here; isGpsAvailable() rechecks the providers each time
         * it runs.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {}

        public void onProviderEnabled(String provider) {}

        public void onProviderDisabled(String provider) {}
    }
}
