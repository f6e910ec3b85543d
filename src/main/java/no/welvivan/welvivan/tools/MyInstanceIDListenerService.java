package no.welvivan.welvivan.tools;

import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

/**
 * Class to handle PushNotification TokenRefresDetection
 * It does not need to be modified, but is mandatory to include for
 * pushNotifications to work at all
 *
 */
public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "MyInstanceIDLS";

    /**
     * Overrides special method which detects when the token is refreshed
     * For this application it will make a basic log comment, while also
     * using the static instance of the push notification class (PushNotifications)
     * to refresh pushnotification token and register at server.
     */
    @Override
    public void onTokenRefresh() {
        //TODO: Remove before release
        Log.d(TAG, "Refreshed InstanceID token");
        // A refreshed token is useless until the server has it. Re-registering here keeps push
        // delivery working after the refresh.
        PushNotifications.getInstance().refreshTokenAndReRegister();
    }
}
