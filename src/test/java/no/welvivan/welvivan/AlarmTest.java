/*
 * Tests alarms received by push, the alarm panel, location reporting, permission answers and push
 * token refresh. push builds a message bundle with fixed coordinates and hands it to the listener
 * service on a thread of its own, then runs the main-looper work it caused. storedAlarms and
 * assertShows read what the app kept and displays. Tests combine stored preferences, simulated
 * locations and permission answers with the replacement server's account record to check results
 * end to end.
 */
package no.welvivan.welvivan;

import android.Manifest;
import android.app.NotificationManager;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;

import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import no.welvivan.server.ReplacementServer;
import no.welvivan.welvivan.classes.Alarm;
import no.welvivan.welvivan.tools.GPSTracker;
import no.welvivan.welvivan.tools.MyGcmListenerService;
import no.welvivan.welvivan.tools.MyInstanceIDListenerService;
import no.welvivan.welvivan.tools.SharedFunctions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AlarmTest extends AppTest {

    // A push message, handed to the listener service on a thread of its own, as Android does
    static void push(String message, String description) throws Exception {
        Bundle data = new Bundle();
        data.putString("message", message);
        data.putString("description", description);
        data.putString("latitude", "59.92");
        data.putString("longitude", "10.76");
        MyGcmListenerService service = Robolectric.setupService(MyGcmListenerService.class);
        // Delivery off the main thread checks the UI-thread hand-offs. join and then idle make
        // sure everything the service posted has run before asserting.
        Thread receiver = new Thread(() -> service.onMessageReceived("gcm", data));
        receiver.start();
        receiver.join();
        idle();
    }

    private static Alarm[] storedAlarms() {
        return SharedFunctions.retrieveFromPreferences("activeAlarms", Alarm[].class);
    }

    private void assertShows(String description, boolean previous, boolean next) {
        assertEquals(description, text(R.id.cardiac_arrest_description));
        // Previous and next are enabled only when an alarm exists on that side.
        assertEquals(previous, activity.findViewById(R.id.cardiac_arrest_previous).isEnabled());
        assertEquals(next, activity.findViewById(R.id.cardiac_arrest_next).isEnabled());
    }

    @Test
    public void alarmReachesOnlyAnAvailableResponder() throws Exception {
        storeUser();
        start();
        push("alarm", "Mann, 60 år, puster ikke");
        // One push stores one alarm and shows it with both arrows disabled, plus a dialog and one
        // notification.
        assertEquals(1, storedAlarms().length);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardiac_arrest).getVisibility());
        assertShows("Mann, 60 år, puster ikke", false, false);
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        NotificationManager notifications = activity.getSystemService(NotificationManager.class);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());

        // Switching off makes the user unavailable, so the second alarm is neither stored nor
        // notified and both counts stay at one.
        click(R.id.swConnect);
        finishTasks();
        push("alarm", "Kvinne, 45 år");
        assertEquals(1, storedAlarms().length);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void panelStepsThroughAndDismissesAlarms() {
        // Three alarms are stored directly, so the panel is tested without a push.
        store("activeAlarms", new Alarm[]{new Alarm("A", 59.91, 10.75), new Alarm("B", 59.92, 10.76), new Alarm("C", 59.93, 10.77)});
        start();
        activity.displayActiveAlarms();
        idle();
        assertShows("A", false, true);
        click(R.id.cardiac_arrest_next);
        assertShows("B", true, true);
        click(R.id.cardiac_arrest_next);
        assertShows("C", true, false);
        click(R.id.cardiac_arrest_previous);
        assertShows("B", true, true);
        click(R.id.cardiac_arrest_previous);
        assertShows("A", false, true);

        click(R.id.cardiac_arrest_next);
        // Dismissing B, the alarm shown after one step, leaves A and C. The panel returns to A,
        // and C becomes index 1.
        click(R.id.cardiac_arrest_cancel);
        assertShows("A", false, true);
        assertEquals("C", storedAlarms()[1].getDescription());
        click(R.id.cardiac_arrest_cancel);
        click(R.id.cardiac_arrest_cancel);
        // Dismissing the last alarm hides the panel and removes the stored list.
        assertEquals(View.GONE, activity.findViewById(R.id.cardiac_arrest).getVisibility());
        assertNull(storedAlarms());
    }

    @Test
    public void reportsOwnLocation() throws Exception {
        ReplacementServer.Account account = storeUser();
        start();
        // The start asks for location, and the user allows it
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);
        // The map, opened before the answer, made the tracker while location was refused
        ReflectionHelpers.setStaticField(GPSTracker.class, "ourInstance", ReflectionHelpers.callConstructor(GPSTracker.class));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Delivers a granted answer as the system would. With locationBool then true, GPS updates
        // start.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        LocationManager locationManager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(locationManager).simulateLocation(location(59.91, 10.75));
        finishTasks();
        // The first fix reaches the server as "latitude,longitude".
        assertEquals("59.91,10.75", account.position);

        // A location push asks for one fresh fix, which the next simulated location answers.
        push("location", null);
        shadowOf(locationManager).simulateLocation(location(59.95, 10.75));
        finishTasks();
        assertEquals("59.95,10.75", account.position);
    }

    @Test
    public void permissionAnswersAreKept() {
        start();
        // Refused before, a permission is explained and asked for again
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        activity.getPermissions("write");
        assertEquals(activity.getString(R.string.needWritingPermission), ShadowToast.getTextOfLatestToast());
        // Each request first shows an explaining toast when a rationale is due.
        assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.getPermissions("location");
        assertEquals(activity.getString(R.string.needLocation), ShadowToast.getTextOfLatestToast());
        assertEquals(0, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A refusal keeps the flag false and repeats the explanation.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.locationBool);
        assertEquals(activity.getString(R.string.needLocation), ShadowToast.getTextOfLatestToast());
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertFalse(activity.storageBool);
        assertEquals(activity.getString(R.string.needWritingPermission), ShadowToast.getTextOfLatestToast());

        // A later grant sets the flag, so each request code is tracked on its own.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.locationBool);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(activity.storageBool);
    }

    @Test
    public void tokenRefreshRegistersTheTagsAgain() throws Exception {
        String userId = storeUser().userId;
        start();
        // Switching off and on again leaves the user available with tags registered before the
        // refresh.
        click(R.id.swConnect);
        click(R.id.swConnect);
        finishTasks();
        String token = NotificationHub.registeredToken;

        // A refreshed token must be registered again with the same tags.
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        finishTasks();
        assertNotEquals(token, NotificationHub.registeredToken);
        assertArrayEquals(new String[]{"available", userId}, NotificationHub.registeredTags);
    }
}
