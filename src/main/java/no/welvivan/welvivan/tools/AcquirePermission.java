package no.welvivan.welvivan.tools;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import no.welvivan.welvivan.MainActivity;
import no.welvivan.welvivan.R;

/**
 * A class for getting permission from the user for
 * locations and writing to the external memory of the device.
 */
public class AcquirePermission {

    private static final String TAG = "AcquirePermission";

    /**
     * Request codes tell onRequestResult which request a result answers: 0 for location, 1 for
     * write. Only the location code is public.
     */
    public static final int MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 0;
    private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 1;

    private static String[] PERMISSIONS_LOCATION = { Manifest.permission.ACCESS_FINE_LOCATION };
    private static String[] PERMISSIONS_WRITE = { Manifest.permission.WRITE_EXTERNAL_STORAGE };


    /**
     * Requests the given permission if it has not been granted yet.
     * @param permission the permission to request, "location" or "write"
     */
    public AcquirePermission(String permission) {
        // checkPermission returns true while the permission is not yet granted, so a request is
        // made only then. Names are matched with contains(), and "location" is tested before
        // "write".
        if (checkPermission(permission)) {
            getPermission(permission);
        }
    }

    /**
     * Makes no request and checks nothing.
     */
    public AcquirePermission() {

    }
    /**
     * Check if the given permission is already granted.
     * @return true if the permission still has to be requested, false if it is already granted.
     */
    private boolean checkPermission(String permission) {
        // Starts true, so a name matching neither branch counts as not granted; getPermission then
        // does nothing for it.
        boolean check = true;
        if (permission.contains("location")) {
            check = ContextCompat.checkSelfPermission(MainActivity.getSharedActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
        } else if (permission.contains("write")) {
            check = ContextCompat.checkSelfPermission(MainActivity.getSharedActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        }
        return check;
    }

    /**
     * This method will get an request permission from the user to write on the external storage
     * of the device and to get access to the location of the user.
     */
    private void getPermission(String permission) {
        // shouldShowRequestPermissionRationale is true when the user refused before. Both branches
        // still request; the rationale case only adds a toast first. requestPermissions returns at
        // once, and the answer arrives later through the activity's permission result callback.
        if (permission.contains("location")) {
            // Should we show an explanation?
            boolean showLocationRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getSharedActivity(),
                    android.Manifest.permission.ACCESS_FINE_LOCATION);
            if (!showLocationRationale) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), PERMISSIONS_LOCATION,
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
                // The callback method gets the result of the request.
            } else {
                // Refused before: explain why, then ask again
                MainActivity.getSharedActivity().makeToast(R.string.needLocation);
                ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), PERMISSIONS_LOCATION,
                        MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
            }
        } else if (permission.contains("write")) {
            boolean showWriteRationale = ActivityCompat.shouldShowRequestPermissionRationale(MainActivity.getSharedActivity(),
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!showWriteRationale) {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), PERMISSIONS_WRITE,
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                // The callback method gets the result of the request.
            } else {
                // Refused before: explain why, then ask again
                MainActivity.getSharedActivity().makeToast(R.string.needWritingPermission);
                ActivityCompat.requestPermissions(MainActivity.getSharedActivity(), PERMISSIONS_WRITE,
                        MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
            }
        }
    }

    /**
     * requestCode is the value passed to requestPermissions above; other codes are ignored. Only
     * grantResults[0] is read because each request asks for one permission. Denial and
     * cancellation both set the flag on the shared activity to false.
     */
    public void onRequestResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {

        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION: {
                Log.i(TAG, "Received response for location permissions request.");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission has been granted.
                    MainActivity.getSharedActivity().locationBool = true;
                }
                else {
                    // If request is cancelled, the result arrays are empty.
                    // Permission was denied or request was cancelled, so warn the user.
                    MainActivity.getSharedActivity().makeToast(R.string.needLocation);
                    MainActivity.getSharedActivity().locationBool = false;
                }
                break;
            }
            case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
                Log.i(TAG, "Response for write permission");
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // Permission has been granted.
                    MainActivity.getSharedActivity().storageBool = true;
                } else {
                    // If request is cancelled, the result arrays are empty.
                    // Permission was denied or request was cancelled, so warn the user.
                    MainActivity.getSharedActivity().makeToast(R.string.needWritingPermission);
                    MainActivity.getSharedActivity().storageBool = false;
                }
                break;
            }
        }
    }
}
