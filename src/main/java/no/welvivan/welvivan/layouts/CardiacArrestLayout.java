package no.welvivan.welvivan.layouts;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

import no.welvivan.welvivan.R;
import no.welvivan.welvivan.classes.Alarm;
import no.welvivan.welvivan.tools.SharedFunctions;

/**
 * A class managing the cardiac arrest layout.
 * Has functionality of showing the different active cardiac arrest alarms, which is stored
 * in the list active alarms.
 */
public class CardiacArrestLayout implements View.OnClickListener {

    private final String TAG = CardiacArrestLayout.class.getSimpleName();

    private LinearLayout mView;
    private TextView mHeaderView;
    private TextView mDescriptionView;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private ImageButton mCancelButton;

    // Stores a list of the active alarms.
    private List<Alarm> mAlarms;
    // Stores that alarm which is currently shown in the description view.
    private Alarm mCurrentAlarm;
    // Used for locating the correct index for the next and previous alarms.
    private ListIterator<Alarm> mAlarmIterator;

    /**
     * The constructor for CardiacArrestLayout. It shows the given alarms immediately.
     * @param view the view to be manipulated
     * @param alarms the currently active cardiac arrest alarms
     */
    public CardiacArrestLayout(LinearLayout view, Alarm[] alarms) {
        Log.d(TAG, "Initializing CardiacArrestLayout");

        mView = view;
        // These ids must exist inside view; a missing one makes the setOnClickListener calls below
        // throw NullPointerException.
        mHeaderView = view.findViewById(R.id.cardiac_arrest_header);
        mDescriptionView = view.findViewById(R.id.cardiac_arrest_description);
        mPreviousButton = view.findViewById(R.id.cardiac_arrest_previous);
        mNextButton = view.findViewById(R.id.cardiac_arrest_next);
        mCancelButton = view.findViewById(R.id.cardiac_arrest_cancel);

        mPreviousButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mCancelButton.setOnClickListener(this);

        initializeWithAlarms(alarms);
        Log.d(TAG, "CardiacArrestLayout initialized!");
    }

    /**
     * Stores the active alarms if there are any to store and shows the first alarm in the list.
     * The view changes are posted onto the Main Thread,
     * which is required for the manipulation of view objects.
     * @param activeAlarms alarms to activate in the view
     */
    private void initializeWithAlarms(Alarm[] activeAlarms) {
        Log.d(TAG, "Initializing with alarms");
        // alarms must not be null. The list from Arrays.asList is fixed-size, so it is copied into
        // an ArrayList because removeAlarm needs remove().
        mAlarms = new ArrayList<>(Arrays.asList(activeAlarms));
        mAlarmIterator = mAlarms.listIterator();

        Log.d(TAG, "" + mAlarms.size());
        // The first alarm is shown only after the constructor has returned, when the main looper
        // runs this post.
        Handler refresh = new Handler(Looper.getMainLooper());
        refresh.post(new Runnable() {
            @Override
            public void run() {
                // The fresh iterator is at index 0, so tryPrevious always fails here and tryNext
                // shows the first alarm. With no alarms neither call shows anything, but the view
                // is still made visible.
                if (!tryPrevious()) {
                    tryNext();
                }
                mView.setVisibility(View.VISIBLE);
                mView.bringToFront();
            }
        });
    }

    /**
     * Puts the text of the given Alarm into the description view.
     * Also stores the new active alarm in mCurrentAlarm.
     * @param alarm the alarm to present
     */
    private void presentAlarm(Alarm alarm){
        mDescriptionView.setText(alarm.getDescription());
        mCurrentAlarm = alarm;
    }

    /**
     * Tries to see if there is a previous alarm in the list, and if so,
     * it called presentAlarm() and returns true.
     * @return boolean describing whether the alarm was presented or not
     */
    private boolean tryPrevious() {
        Log.d(TAG, "tryPrev");
        // The cursor sits just after the shown alarm, so previousIndex() is its index; above 0
        // means an earlier alarm exists. Example: [A, B, C] showing B, cursor 2. previous()
        // returns B, previous() returns A, and next() moves the cursor to 1, just after A.
        if (mAlarmIterator.previousIndex() > 0){
            mAlarmIterator.previous();
            presentAlarm(mAlarmIterator.previous());
            mAlarmIterator.next();

            // Previous stays enabled only while the shown alarm is not the first.
            mPreviousButton.setEnabled(mAlarmIterator.previousIndex() > 0);
            mNextButton.setEnabled(mAlarmIterator.hasNext());
            return true;
        }
        return false;
    }

    /**
     * Tries to see if there is a "next" alarm in the list, and if so,
     * it called presentAlarm() and returns true.
     * @return boolean describing whether the alarm was presented or not
     */
    private boolean tryNext(){
        Log.d(TAG, "tryNext");
        if (mAlarmIterator.hasNext()){
            // next() returns the alarm at the cursor and leaves the cursor just after it, which
            // keeps the invariant tryPrevious relies on.
            presentAlarm(mAlarmIterator.next());

            mNextButton.setEnabled(mAlarmIterator.hasNext());
            mPreviousButton.setEnabled(mAlarmIterator.previousIndex() > 0);
            return true;
        }
        return false;
    }

    /**
     * Removes the current Alarm from the list mAlarms, and presents the next alarm if it exist.
     * If the current Alarm was the only one, the layout is hidden.
     * If there are still alarms in the  list, they are stored into saved preferences.
     * If the list is empty, it is removed from saved preferences.
     * This method is called when a user declines an alarm.
     */
    private void removeAlarm() {
        // ArrayList.remove(Object) removes the first alarm that equals() the shown one.
        mAlarms.remove(mCurrentAlarm);
        // The list was changed directly, so the iterator has to be recreated
        mAlarmIterator = mAlarms.listIterator();
        mCurrentAlarm = null;

        // The new iterator starts at index 0, so tryPrevious fails and tryNext shows the first
        // remaining alarm. The layout is hidden only when the list is empty.
        if (!tryPrevious() && !tryNext()) {
            mView.setVisibility(View.GONE);
        }

        // An empty list deletes the "activeAlarms" entry rather than storing an empty array.
        if (mAlarms.isEmpty()) {
            SharedFunctions.removeFromPreferences("activeAlarms");
        }
        else {
            SharedFunctions.storeInPreferences(mAlarms.toArray(new Alarm[mAlarms.size()]), "activeAlarms");
        }
    }

    /**
     * Implemented by View.OnClickListener to react
     * appropriately to the various on-screen views.
     * @param view the view to be onClicked
     */
    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.cardiac_arrest_previous:

                tryPrevious();
                break;

            case R.id.cardiac_arrest_next:
                tryNext();
                break;

            case R.id.cardiac_arrest_cancel:
                removeAlarm();
                break;

            default:
                break;
        }
    }
}
