/*
 * Registers the device for push notifications with a notification hub, through one instance
 * created when the class loads. The constructor builds the hub from a hub name and listen
 * connection string chosen by the debug flag, using the shared main activity, so that activity
 * must exist before the class is first used. registerForPushNotifications saves the tags and
 * starts a background task. refreshTokenAndReRegister clears the cached registration id and reruns
 * that task with the saved tags. The task fetches a GCM token when none is cached, stores it in
 * preferences under "regID", then registers it with the hub; failures are only logged.
 */
package no.welvivan.welvivan.tools;

import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.microsoft.windowsazure.messaging.NotificationHub;

import java.io.IOException;

import no.welvivan.welvivan.MainActivity;
import no.welvivan.welvivan.R;

public class PushNotifications {

    /**
     * Built during class initialization, so the hub is created with whatever
     * MainActivity.getSharedActivity() returns at that moment.
     */
    private static PushNotifications ourInstance = new PushNotifications();

    private static final String TAG = "PushNotifications";

    private NotificationHub hub;
    /**
     * Tags from the last registerForPushNotifications call, reused by refreshTokenAndReRegister;
     * null until that call has run.
     */
    private String[] tags;
    /**
     * Cached token shared with the background task; null tells the task to request a new one.
     */
    private String registrationId;
    /**
     * Chooses between the development and distribution values in hubName and
     * hubListenConnectionString; the constructor sets it false before building the hub.
     */
    private boolean isBeingDebugged;

    private PushNotifications() {
        isBeingDebugged = false;
        hub = new NotificationHub(this.hubName(), this.hubListenConnectionString(), MainActivity.getSharedActivity());
    }

    public static PushNotifications getInstance() {
        return ourInstance;
    }

    private String hubName() {
        return isBeingDebugged ? "respons-development" : "respons-distribution";
    }

    private String hubListenConnectionString() {
          return isBeingDebugged ? "Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<DEV_LISTEN_ACCESS_KEY>" : "Endpoint=sb://notifications.example/;SharedAccessKeyName=DefaultListenSharedAccessSignature;SharedAccessKey=<LIVE_LISTEN_ACCESS_KEY>";
    }

    public void refreshTokenAndReRegister() {
        // Clearing the id makes the task request a fresh token instead of re-registering the old
        // one.
        this.registrationId = null;
        new RegisterForPushNotifications(this).execute(this.tags);
    }

    public void registerForPushNotifications(String... tags) {
        this.tags = tags;
        new RegisterForPushNotifications(this).execute(tags);
    }

    /**
     * Static so it keeps no hidden link to the outer object; it reads and writes the singleton's
     * fields through the explicit reference instead.
     */
    private static class RegisterForPushNotifications extends AsyncTask<String, Void, Void> {

        private PushNotifications pushNotification;

        public RegisterForPushNotifications(PushNotifications pushNotification) {
            this.pushNotification = pushNotification;
        }

        @Override
        protected Void doInBackground(String... params) {

            // The token request is network I/O, which is why it runs in doInBackground rather than
            // on the UI thread.
            if( pushNotification.registrationId == null ) {
                Log.d(TAG, "No registration ID found. Refreshing...");
                InstanceID instanceID = InstanceID.getInstance(MainActivity.getSharedActivity());
                try {
                    pushNotification.registrationId = instanceID.getToken(MainActivity.getSharedActivity().getResources().getString(R.string.gcmSenderId),
                            "GCM", null);
                    Log.d(TAG, "Refreshed registration ID");
                } catch (IOException e) {
                    // On failure registrationId stays null, so the registration block below is
                    // skipped.
                    Log.d(TAG, "Failed to complete token refresh: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            // An empty token is treated the same as no token.
            if( pushNotification.registrationId != null && !pushNotification.registrationId.equals("") )
            {
                // Saved as JSON through storeInPreferences, so it must be read back with
                // retrieveFromPreferences("regID", String.class).
                SharedFunctions.storeInPreferences(pushNotification.registrationId, "regID");
                if( pushNotification.isBeingDebugged )
                    Log.d(TAG, "Debugger found. Using dev hub");
                else
                    Log.d(TAG, "Using live hub");

                try {
                    Log.d(TAG, "Registering for push notifications");
                    pushNotification.hub.register(pushNotification.registrationId, params);
                    Log.d(TAG, "Registered for push notifications successfully");
                } catch (Exception e) {
                    Log.d(TAG, "Exception on register attempt: " + e.getLocalizedMessage());
                    e.printStackTrace();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }
}
