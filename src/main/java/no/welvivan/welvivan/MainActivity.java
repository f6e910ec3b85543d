/*
 * Hosts the app's single fragment container and serves as a shared hub: a static reference to the
 * running instance lets fragments, tools and services reach its public fields and methods.
 * onCreate publishes that reference first, restores login state from the stored user, shows the
 * main screen on a fresh start and asks for location, starting GPS updates when it is granted.
 * userID, isVisible, locationBool and storageBool are shared state written by login, logout and
 * the permission handling. It also runs a CPR metronome on the main looper, shows stored alarms
 * and asks a responder for equipment through a dialog.
 */
package no.welvivan.welvivan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import no.welvivan.welvivan.classes.Alarm;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.layouts.CardiacArrestLayout;
import no.welvivan.welvivan.tools.AcquirePermission;
import no.welvivan.welvivan.tools.GPSTracker;
import no.welvivan.welvivan.tools.HttpRequest;
import no.welvivan.welvivan.tools.PushNotifications;
import no.welvivan.welvivan.tools.SharedFunctions;

public class MainActivity extends FragmentActivity {
    // Time between two metronome beats: 110 compressions a minute
    private static final int BEAT_INTERVAL = 60000 / 110;

    // The running activity, shared with the fragments, tools and services
    private static MainActivity sharedActivity;

    // Variables
    public FragmentManager fragmentManager;
    /**
     * Null while nobody is logged in. It is set by onCreate and login and cleared by logOutAction.
     */
    public String userID;
    /**
     * Whether the user is available for alarms. It starts true when a stored user exists and is
     * cleared on logout.
     */
    public boolean isVisible;
    /**
     * onRequestPermissionsResult reads this after AcquirePermission has handled the answer, so GPS
     * updates start there only if it is true at that point.
     */
    public boolean locationBool = false;
    public boolean storageBool = false;

    private ToneGenerator toneGenerator;
    /**
     * Beats are posted to the main looper, so each tone runs on the UI thread and removeCallbacks
     * can cancel the pending beat.
     */
    private Handler metronome = new Handler(Looper.getMainLooper());
    private Runnable beat = new Runnable() {
        @Override
        public void run() {
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 100);
            // Each beat reposts itself, so the loop runs until stopSound removes the pending
            // callback.
            metronome.postDelayed(this, BEAT_INTERVAL);
        }
    };

    public static MainActivity getSharedActivity() {
        return sharedActivity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before showFragment and anything else that reaches the activity through
        // getSharedActivity.
        sharedActivity = this;
        setContentView(R.layout.activity_main);
        fragmentManager = getSupportFragmentManager();

        // A stored user starts available, as the switch on the main screen shows
        User user = SharedFunctions.retrieveFromPreferences("user", User.class);
        isVisible = user != null;
        userID = user != null ? user.getUserId() : null;
        // Made again from a saved state, the screen shown before is restored
        if (savedInstanceState == null) {
            showFragment(new MainFragment());
        }

        getPermissions("location");
        // Updates start here only when permission was already granted. Otherwise they start in
        // onRequestPermissionsResult once the user allows location.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            locationBool = true;
            GPSTracker.getInstance().startUpdatingLocation();
        }
    }

    // Called by the buttons under the fragment container
    public void navigate(View v) {
        // Any other id leaves the screen unchanged.
        switch (v.getId()) {
            case R.id.btnMain:
                showFragment(new MainFragment());
                break;
            case R.id.btnMap:
                showFragment(new MapsFragment());
                break;
            case R.id.btnUser:
                // Being logged in is decided by the stored user, not by userID.
                boolean loggedIn = SharedFunctions.retrieveFromPreferences("user", User.class) != null;
                showFragment(loggedIn ? new UserFragment() : new LoginFragment());
                break;
        }
    }

    public void showFragment(Fragment fragment) {
        // replace removes the fragment currently in the container. No back stack entry is added.
        fragmentManager.beginTransaction()
                .replace(R.id.layout, fragment)
                .commit();
    }

    public boolean getVisible() {
        return isVisible;
    }

    public void makeToast(int message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
    }

    public void getPermissions(String permission) {
        // The constructor is given the permission name ("location" or "write" in the tests), and
        // the instance is not kept.
        new AcquirePermission(permission);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // A new AcquirePermission handles the answer, so it carries nothing from the request. In
        // AlarmTest this is what sets locationBool or storageBool and toasts the explanation on
        // refusal.
        new AcquirePermission().onRequestResult(requestCode, permissions, grantResults);
        // Once location is allowed, the updates start as in onCreate
        if (requestCode == AcquirePermission.MY_PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION && locationBool) {
            GPSTracker.getInstance().startUpdatingLocation();
        }
    }

    public void playSound() {
        // A new generator is made for each start. stopSound releases the one made here, so each
        // stop pairs with an earlier playSound.
        toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
        metronome.post(beat);
    }

    public void stopSound() {
        metronome.removeCallbacks(beat);
        toneGenerator.release();
    }

    public void logOutAction() {
        // The logout request is sent with the current id, before it is cleared below.
        HttpRequest.logoutRequest(userID);
        SharedFunctions.removeFromPreferences("user");
        userID = null;
        isVisible = false;
        // Registering with no arguments leaves no tags, which the logout test checks as an empty
        // array.
        PushNotifications.getInstance().registerForPushNotifications();
        showFragment(new MainFragment());
    }

    // Sends the current position to the server, when the user allows it to be used.
    // Called from the push service: the position is asked for on the main thread, whose looper delivers it
    public void displayLocation(boolean sendToServer) {
        if (sendToServer && locationBool) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GPSTracker.getInstance().requestSingleUpdate();
                }
            });
        }
    }

    public void displayActiveAlarms() {
        // Reads the alarms stored in preferences, which a push stores in AlarmTest. With none
        // stored, the panel is left as it is.
        Alarm[] activeAlarms = SharedFunctions.retrieveFromPreferences("activeAlarms", Alarm[].class);
        if (activeAlarms != null) {
            new CardiacArrestLayout(findViewById(R.id.cardiac_arrest), activeAlarms);
        }
    }

    // Asks the responder what equipment he brings, answers the alarm and shows the way on the map
    public void DialogNotify(final String title, final String message, Alarm alarm) {
        // Built on the UI thread because the push listener calls this from another thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final String[] equipment = getResources().getStringArray(R.array.equipment);
                new AlertDialog.Builder(MainActivity.this)
                        .setTitle(title + ": " + message)
                        .setMultiChoiceItems(equipment, null, null)
                        .setPositiveButton("Jeg kommer", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Positions match the equipment array by index. Ticking items 0
                                // and 2, for example, sends those two names with value "1", and
                                // unticked items are left out.
                                SparseBooleanArray checked = ((AlertDialog) dialog).getListView().getCheckedItemPositions();
                                Map<String, String> checkedButtons = new HashMap<>();
                                for (int i = 0; i < equipment.length; i++) {
                                    if (checked.get(i)) {
                                        checkedButtons.put(equipment[i], "1");
                                    }
                                }
                                HttpRequest.equipmentRequest(checkedButtons);
                                showFragment(new MapsFragment());
                            }
                        })
                        .setNegativeButton("Avslå", null)
                        .show();
            }
        });
    }
}
