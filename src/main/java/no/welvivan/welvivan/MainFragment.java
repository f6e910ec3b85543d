/*
 * Builds the home screen that shows whether a user is logged in and offers a visibility switch and
 * a metronome button. When the view is created, a stored User is read from shared preferences. If
 * none is found, the switch is locked off; otherwise the user id is copied into the shared
 * MainActivity and the switch is turned on. Flipping the switch updates the marker image and the
 * activity's isVisible flag, and re-registers push notifications with tags that depend on the
 * switch state. The button alternates between starting and stopping the activity's sound.
 */
package no.welvivan.welvivan;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.tools.PushNotifications;
import no.welvivan.welvivan.tools.SharedFunctions;

public class MainFragment extends Fragment {
    // The tag used in all log.d calls
    private static final String TAG = "MainFragment";

    // Variables
    public TextView lblStatusInfo;
    private Switch swToggle;
    private Button btnMet;
    private TextView lblStatus;
    private ImageView marker;
    /**
     * Tracks whether the metronome sound is running; because it starts false, the first tap starts
     * the sound.
     */
    private boolean playSound = false;

    public MainFragment() {
        // Empty constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Fragment configuration
        View v = inflater.inflate(R.layout.main_fragment, container, false);

        // Assigning views to fields
        swToggle = v.findViewById(R.id.swConnect);
        btnMet = v.findViewById(R.id.btnMetronome);
        lblStatus = v.findViewById(R.id.lblStatus);
        lblStatusInfo = v.findViewById(R.id.lblStatusInfo);
        marker = v.findViewById(R.id.people_marker);

        // View logic behaviour
        //Restoring user info from shared preferences if the user has logged in.
        User user = SharedFunctions.retrieveFromPreferences("user", User.class);

        // The switch state is set here, before its listener is attached below, so these setChecked
        // calls do not run toggleStatusChange on creation.
        if (user == null) {
            lblStatusInfo.setText("Du er ikke logget inn");
            swToggle.setChecked(false);
            swToggle.setEnabled(false);
            marker.setImageResource(R.drawable.offline_marker);
        }
        else {
            // This stored id is later used as a push tag in toggleStatusChange.
            MainActivity.getSharedActivity().userID = user.getUserId();
            lblStatusInfo.setText("Logget inn");
            swToggle.setEnabled(true);
            swToggle.setChecked(true);
        }


        // View listeners
        swToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                toggleStatusChange();
            }
        });

        btnMet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips playSound and switches the button's label and background, so the
                // button always shows the action the next tap will take.
                if (!playSound) {
                    playSound = true;
                    MainActivity.getSharedActivity().playSound(); //Starter lyden
                    btnMet.setText(getString(R.string.metronomStop)); //Endrer navnet på knappen
                    btnMet.setBackgroundResource(R.drawable.button_shape); //Endrer fargen på knappen
                }
                else {
                    playSound = false;
                    MainActivity.getSharedActivity().stopSound(); //Stopper lyden
                    btnMet.setText(getString(R.string.metronomStart)); //Endrer navnet på knappen
                    btnMet.setBackgroundResource(R.drawable.button_shape_offline); // Endrer fargen på knappen
                }
            }
        });

        // Return the newly constructed view for displaying
        return v;
    }

    /**
     * Reads the switch directly instead of the listener's argument. The switch is only enabled for
     * a logged-in user, so userID has already been set by onCreateView when this runs.
     */
    private void toggleStatusChange() {
        if (swToggle.isChecked()) {
            marker.setImageResource(R.drawable.people_marker);
            Log.d(TAG, "IsChecked");
            MainActivity.getSharedActivity().isVisible = true;

            // Registrer for push notifications again
            String[] tags = {"available", MainActivity.getSharedActivity().userID};
            PushNotifications.getInstance().registerForPushNotifications(tags);
        }
        else {
            marker.setImageResource(R.drawable.offline_marker);
            Log.d(TAG, "IsUncheced");
            MainActivity.getSharedActivity().isVisible = false;

            // Registrer for push notifications again
            String[] tags = {};
            PushNotifications.getInstance().registerForPushNotifications(tags);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * lblStatusInfo is only assigned in onCreateView, so this may only be called once the view
     * exists.
     */
    public void setLblStatusInfo(String newInfo) {
        lblStatusInfo.setText(newInfo);
    }
}
