package no.welvivan.welvivan.tools;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import no.welvivan.welvivan.MainActivity;
import no.welvivan.welvivan.R;
import no.welvivan.welvivan.classes.Alarm;

/**
 * Class for handling push notifications. Without this class push notifications will not work
 *
 */
public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "MyGcmListenerService";

    /**
     * When a push notification is received, this methid will handle the alarm
     * @param from sender ID
     * @param data a bundle of extra data with the push notification
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {
        // A push without "message", "latitude" or "longitude" leads to a NullPointerException
        // (Double.parseDouble(null) also throws one). The catch at the end logs it instead of
        // crashing.
        String message = data.getString("message");
        Log.i(TAG, "From: " + from);
        Log.i(TAG, "Message: " + message);
        Log.d(TAG, data.toString());
        try {
            // "location" is checked first, so a message containing both words is only handled as a
            // location request. Pushes arriving while the activity is not visible are ignored.
            if (message.contains("location") && MainActivity.getSharedActivity().getVisible()) {
                Log.i(TAG, "sending update");
                try {
                    // A thread can only have one Looper. Calling prepare again on a thread that
                    // already has one throws, and that is logged and ignored.
                    Looper.prepare();
                } catch (RuntimeException e) {
                    Log.d(TAG, "Failed to prepare looper");
                }
                MainActivity.getSharedActivity().displayLocation(true);
            } else if (message.contains("alarm") && MainActivity.getSharedActivity().getVisible()) {
                Log.d(TAG, "Alarm received");

                //Build the Alarm object from data in the push data
                Alarm alarm = new Alarm((data.getString("description") != null ? data.getString("description") : message),
                        Double.parseDouble(data.getString("latitude")),
                        Double.parseDouble(data.getString("longitude")));

                //retrieving and create a new array with element from previous array plus the new one
                Alarm[] oldList = SharedFunctions.retrieveFromPreferences("activeAlarms", Alarm[].class);
                Alarm[] finalList;

                // null means no alarms have been stored yet under this key.
                if (oldList == null) {
                    Log.d(TAG, "No active alarms. Initializing array");
                    finalList = new Alarm[]{alarm};
                } else {
                    Log.d(TAG, "Found active alarms. Adding to array: " + oldList);
                    // Arrays.asList returns a fixed-size list, so it is copied into an ArrayList
                    // before adding.
                    List<Alarm> alarms = new ArrayList<Alarm>(Arrays.asList(oldList));
                    alarms.add(alarm);
                    finalList = alarms.toArray(new Alarm[alarms.size()]);
                }
                // This overwrites the stored array with the old alarms plus the new one under the
                // same key.
                SharedFunctions.storeInPreferences(finalList, "activeAlarms");
                Log.d(TAG, "Storing alarms in preferences");

                //Displaying the alarm on the screen
                MainActivity.getSharedActivity().displayActiveAlarms();
                //Notifying the user of the alarm
                MainActivity.getSharedActivity().DialogNotify("Alarm", "Hjertestans i næheten", alarm);
                // sendNotification only acts on text containing "kart", which this fixed text
                // does.
                sendNotification("Trykk for å få til kart");
            }
        } catch (NullPointerException e) {
            // Definitely an error: log it, and prevent the app from crashing.
            Log.e(TAG, "Push not handled: " + data, e);
        }
    }

    /**
     * Creates a status notification, which will be automatically removed after the user taps on it
     * @param message the message to send in the notification
     */
    private void sendNotification(String message) {
        if (message.contains("kart")) {
            Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            Intent intent = new Intent(this, MainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // FLAG_ONE_SHOT lets the pending intent be used only once. CLEAR_TOP brings an
            // existing MainActivity to the front instead of stacking a new one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // Building the notification with all the different options (most self explanatory)
            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.logo)
                    .setContentTitle(getString(R.string.alarmTitle))
                    .setContentText(getString(R.string.alarmNotificationText))
                    .setVibrate(new long[]{0, 1000, 100})
                    .setAutoCancel(true)
                    .setSound(defaultSoundUri)
                    .setContentIntent(pendingIntent)
                    .setPriority(Notification.PRIORITY_MAX)
                    .setLights(Color.RED, 500, 500);

            // The builder above vibrates with the pattern 0 ms wait, 1000 ms on, 100 ms off, and
            // blinks red 500 ms on, 500 ms off.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Notification id 0 is fixed, so a new alarm notification replaces any earlier one
            // still showing.
            notificationManager.notify(0, notificationBuilder.build());
        }
    }
}
