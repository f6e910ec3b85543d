package no.welvivan.welvivan;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;

import no.welvivan.server.ReplacementServer;
import no.welvivan.welvivan.classes.Defibrillator;
import no.welvivan.welvivan.tools.SharedFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MapTest extends AppTest {

    /**
     * Relies on the click having put the map screen into R.id.layout, where map() looks for it.
     */
    private GoogleMap openMap() {
        click(R.id.btnMap);
        return map();
    }

    // The map given to the map screen shown
    private GoogleMap map() {
        Fragment maps = activity.fragmentManager.findFragmentById(R.id.layout);
        // The lambda can only capture effectively final locals, so the callback writes into a
        // one-element array instead.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) maps.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        // getMapAsync posts the callback to the main looper, so map[0] is filled only once that
        // posted task has run; without this step the method would return null.
        idle();
        return map[0];
    }

    // Lets the info panel's fade animations run
    private void animate() {
        // Advances the paused main looper's clock by two seconds so that delayed animation steps
        // actually run before visibility is checked.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void showsDefibrillatorsOnTheMap() {
        start();
        GoogleMap map = openMap();
        // One marker for each of the three defibrillators the replacement server serves, and the
        // first one is Oslo S at latitude 59.9110.
        assertEquals(3, map.markers.size());
        assertEquals(59.9110, map.markers.get(0).position.latitude, 1e-9);
        assertEquals(R.drawable.defibrillator_marker_small, map.markers.get(0).icon.resourceId);

        map.onMarkerClickListener.onMarkerClick(map.markers.get(0));
        animate();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.map_marker_info).getVisibility());
        assertEquals("Oslo S", text(R.id.marker_title));
        assertEquals("Jernbanetorget 1, 0154 Oslo", text(R.id.marker_address));
        assertEquals("I hovedhallen, ved billettautomatene", text(R.id.marker_description));
        // The third marker belongs to a private defibrillator, so its title is the
        // private_aed_text string and not a name.
        map.onMarkerClickListener.onMarkerClick(map.markers.get(2));
        animate();
        assertEquals(activity.getString(R.string.private_aed_text), text(R.id.marker_title));
        // A click anywhere on the map, not on a marker, hides the info panel again.
        map.onMapClickListener.onMapClick(new LatLng(59.9, 10.7));
        animate();
        assertEquals(View.GONE, activity.findViewById(R.id.map_marker_info).getVisibility());

        // Two fixes arrive, but the camera stays on the first one (59.92) at zoom 15.5, so later
        // fixes don't move it.
        map.onMyLocationChangeListener.onMyLocationChange(location(59.92, 10.75));
        map.onMyLocationChangeListener.onMyLocationChange(location(59.93, 10.76));
        assertEquals(59.92, map.camera.target.latitude, 1e-9);
        assertEquals(15.5f, map.camera.zoom, 0);

        // A second opening takes the defibrillators stored by the first
        click(R.id.btnMain);
        assertEquals(3, openMap().markers.size());
        // Only one "defibrillators" request appears across both openings, so the second opening
        // took its three markers from preferences.
        assertEquals(Collections.singletonList("defibrillators"), server.requests);
    }

    @Test
    public void noDefibrillatorsWithoutAnAnswer() {
        // With the server stopped, the map gets no markers and nothing is stored under
        // "defibrillators".
        server.stop();
        start();
        assertTrue(openMap().markers.isEmpty());
        assertNull(SharedFunctions.retrieveFromPreferences("defibrillators", Defibrillator[].class));
    }

    @Test
    public void answersAnAlarmAndShowsTheRouteToIt() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ReplacementServer.Account account = storeUser();
        start();
        // The first fix arrives after the start
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class)).simulateLocation(location(59.91, 10.75));
        finishTasks();
        AlarmTest.push("alarm", "Mann, 60 år, puster ikke");

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the first item of the alarm dialog's list, which is sent to the server as
        // "Hjertestarter" with the value "1".
        shadowOf(dialog).clickOnItem(0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        finishTasks();
        assertEquals(Collections.singletonMap("Hjertestarter", "1"), account.answer);

        // Answering the alarm switches the main layout to the map screen without a click on the
        // map button.
        assertTrue(activity.fragmentManager.findFragmentById(R.id.layout) instanceof MapsFragment);
        GoogleMap map = map();
        // One more than the three defibrillator markers, with an alarm active.
        assertEquals(4, map.markers.size());
        Polyline route = map.polylines.get(0);
        // The red route starts at the simulated fix (latitude 59.91) and ends at longitude 10.76.
        assertEquals(Color.RED, route.color);
        assertEquals(59.91, route.points.get(0).latitude, 1e-9);
        assertEquals(10.76, route.points.get(route.points.size() - 1).longitude, 1e-9);
    }

    @Test
    public void noRouteWithoutAPosition() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // An active alarm is stored but no fix is ever simulated, so the app has no position to
        // route from; it shows the GPS toast, draws no polyline and still adds the alarm's marker.
        store("activeAlarms", new no.welvivan.welvivan.classes.Alarm[]{new no.welvivan.welvivan.classes.Alarm("Hjertestans", 59.92, 10.76)});
        start();
        GoogleMap map = openMap();
        assertEquals(activity.getString(R.string.turnGPSOnAndReload), ShadowToast.getTextOfLatestToast());
        assertTrue(map.polylines.isEmpty());
        assertEquals(4, map.markers.size());
    }
}
