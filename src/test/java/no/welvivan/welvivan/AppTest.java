/*
 * Base class for the app tests. Before each test a replacement server is started and every server
 * URL in SharedConstants is pointed at it, and after each test the server is stopped. start builds
 * MainActivity with a fresh GPSTracker singleton and runs it up to the resumed state. Other
 * helpers store preferences, make GPS locations, hash passwords, drain the main looper, wait for
 * AsyncTasks and drive views by id. Preferences must be stored before start so that onCreate reads
 * them.
 */
package no.welvivan.welvivan;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import no.welvivan.server.ReplacementServer;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.tools.GPSTracker;
import no.welvivan.welvivan.tools.SharedConstants;
import no.welvivan.welvivan.tools.SharedFunctions;

import static org.robolectric.Shadows.shadowOf;

// Runs the app as the phone would, against the replacement server
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Eight digits. The registration test shows that seven are refused.
     */
    protected static final String PHONE = "91234567";
    protected static final String PASSWORD = "hemmelig";

    protected ReplacementServer server;
    protected MainActivity activity;
    protected ActivityController<MainActivity> controller;

    @Before
    public void startServer() throws IOException {
        server = new ReplacementServer();
        pointAppAt(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static void pointAppAt(ReplacementServer server) {
        SharedConstants.serverApiUrl = server.url() + "api.php?";
        SharedConstants.serverRegUrl = server.url() + "reg.php?";
        SharedConstants.serverUserUrl = server.url() + "users/user_update_app.php?";
        SharedConstants.serverUploadUrl = server.url() + "users/last_opp.php?";
        SharedConstants.serverMapsUrl = server.url() + "maps/api/directions/json?";
    }

    // Each start is a new process: the GPSTracker singleton is made again, for this start's activity,
    // as it is once location is allowed
    protected void start() {
        controller = Robolectric.buildActivity(MainActivity.class);
        // The tracker is constructed while sharedActivity points at this activity with
        // locationBool true. The flag is then reset so that onCreate decides it again.
        ReflectionHelpers.setStaticField(MainActivity.class, "sharedActivity", controller.get());
        controller.get().locationBool = true;
        ReflectionHelpers.setStaticField(GPSTracker.class, "ourInstance", ReflectionHelpers.callConstructor(GPSTracker.class));
        controller.get().locationBool = false;
        // setup runs the lifecycle up to resumed, and idle then runs what onCreate posted.
        activity = controller.setup().get();
        idle();
    }

    // A user registered at the server and stored by the app, as after logging in
    protected ReplacementServer.Account storeUser() {
        ReplacementServer.Account account = server.register("Kari", "Nordmann", PHONE, "kari@example.no", hash(PASSWORD, PHONE));
        // Stored under "user", the key the app reads. Callers store it before start so that
        // onCreate restores it.
        store("user", new User(account.firstName, account.lastName, PHONE, account.email, account.userId, false, null));
        return account;
    }

    protected static void store(String name, Object value) {
        // commit writes synchronously, so the value is in place before the next step reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
                .edit().putString(name, new Gson().toJson(value)).commit();
    }

    // A fix from the device's GPS
    protected static Location location(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        return location;
    }

    protected static String hash(String password, String phone) {
        // Uses the same salt, order and algorithm as LoginFragment.attemptLogin, so registered
        // accounts match logins.
        return SharedFunctions.hash(SharedConstants.serverSalt + password + phone, "MD5");
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Runs what waits on the main thread, waits for the AsyncTasks it started, then runs what they left there
    protected static void finishTasks() throws Exception {
        idle();
        // SERIAL_EXECUTOR runs tasks one at a time in order, so once this empty task completes,
        // every task queued before it has finished. The wait fails after 10 seconds.
        FutureTask<Void> last = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(last);
        last.get(10, TimeUnit.SECONDS);
        // The second idle runs what those tasks posted back to the main thread.
        idle();
    }

    protected void click(int id) {
        activity.findViewById(id).performClick();
        // Idling after the click makes the work it posted run before the caller asserts.
        idle();
    }

    protected void type(int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
