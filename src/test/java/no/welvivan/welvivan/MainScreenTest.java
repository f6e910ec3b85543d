/*
 * Tests the main screen: navigation between fragments, the availability switch and the metronome.
 * shown reads the fragment in the container, and marker reads which drawable the people marker was
 * made from. Each test starts the activity, sometimes after storing a user, and checks the screen,
 * the availability flag and the push tags.
 */
package no.welvivan.welvivan;

import android.widget.ImageView;
import android.widget.Switch;

import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainScreenTest extends AppTest {

    private Object shown() {
        return activity.fragmentManager.findFragmentById(R.id.layout);
    }

    private int marker() {
        return shadowOf(((ImageView) activity.findViewById(R.id.people_marker)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startsOnTheMainScreenAndReachesTheOthers() {
        start();
        assertTrue(shown() instanceof MainFragment);
        assertEquals("Du er ikke logget inn", text(R.id.lblStatusInfo));
        assertFalse(activity.findViewById(R.id.swConnect).isEnabled());
        click(R.id.btnMap);
        assertTrue(shown() instanceof MapsFragment);
        click(R.id.btnUser);
        assertTrue(shown() instanceof LoginFragment);

        // Storing a user and starting again stands for a new launch after login.
        storeUser();
        start();
        assertEquals("Logget inn", text(R.id.lblStatusInfo));
        // A stored user starts available, so the switch is on.
        assertTrue(((Switch) activity.findViewById(R.id.swConnect)).isChecked());
        assertTrue(activity.getVisible());
        click(R.id.btnUser);
        assertTrue(shown() instanceof UserFragment);
    }

    @Test
    public void switchMakesTheUserAvailableForAlarms() throws Exception {
        String userId = storeUser().userId;
        start();
        click(R.id.swConnect);
        // Switching off drops the push tags and shows the offline marker once the registration
        // task has finished.
        finishTasks();
        assertFalse(activity.isVisible);
        assertEquals(R.drawable.offline_marker, marker());
        assertArrayEquals(new String[0], NotificationHub.registeredTags);

        click(R.id.swConnect);
        finishTasks();
        assertTrue(activity.isVisible);
        assertEquals(R.drawable.people_marker, marker());
        assertArrayEquals(new String[]{"available", userId}, NotificationHub.registeredTags);
    }

    @Test
    public void metronomeBeatsAtCprPaceUntilStopped() {
        start();
        click(R.id.btnMetronome);
        // Advancing the looper clock 60 seconds fires every beat due, one every 545 ms starting at
        // zero, which is about 110.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(60));
        int beats = ShadowToneGenerator.getPlayedTones().size();
        assertTrue("beats a minute: " + beats, beats >= 100 && beats <= 120);
        assertEquals(activity.getString(R.string.metronomStop), text(R.id.btnMetronome));

        click(R.id.btnMetronome);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofSeconds(10));
        // No beat is added after stopping, so removeCallbacks caught the pending one.
        assertEquals(beats, ShadowToneGenerator.getPlayedTones().size());
        assertEquals(activity.getString(R.string.metronomStart), text(R.id.btnMetronome));
    }
}
