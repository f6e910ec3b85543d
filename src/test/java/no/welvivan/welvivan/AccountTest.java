/*
 * Tests logging in, registering and signing out through the real screens against the replacement
 * server. Helpers fill and submit the login form, read the stored user and read a field's error
 * text. Each test registers or stores an account, starts the activity, drives the buttons and
 * checks toasts, stored preferences, the server's records and the registered push tags.
 */
package no.welvivan.welvivan;

import android.widget.EditText;

import com.microsoft.windowsazure.messaging.NotificationHub;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import no.welvivan.server.ReplacementServer;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.tools.SharedFunctions;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class AccountTest extends AppTest {

    /**
     * The stored user is what the app treats as being logged in.
     */
    private User storedUser() {
        return SharedFunctions.retrieveFromPreferences("user", User.class);
    }

    private void logIn(String phone, String password) {
        type(R.id.phone, phone);
        type(R.id.password, password);
        click(R.id.login_button);
    }

    /**
     * Returns null when the field shows no error, so a comparison with an expected message fails
     * instead of throwing.
     */
    private String error(int id) {
        CharSequence error = ((EditText) activity.findViewById(id)).getError();
        return error == null ? null : error.toString();
    }

    @Test
    public void logsInWithPhoneAndPassword() throws Exception {
        // The account is registered with the same salted hash the app computes, so only the right
        // password matches.
        String userId = server.register("Kari", "Nordmann", PHONE, "kari@example.no", hash(PASSWORD, PHONE)).userId;
        start();
        click(R.id.btnUser);

        logIn(PHONE, "");
        assertEquals(activity.getString(R.string.notFilledMsg), ShadowToast.getTextOfLatestToast());
        // An empty password is refused on the phone, so the server records no request.
        assertTrue(server.requests.isEmpty());

        logIn(PHONE, "feil");
        assertEquals("Feil telefonnummer eller passord", ShadowToast.getTextOfLatestToast());
        // A refused login stores no user.
        assertNull(storedUser());

        logIn(PHONE, PASSWORD);
        assertEquals("Logget inn", text(R.id.lblStatusInfo));
        assertEquals(userId, activity.userID);
        assertEquals("Kari", storedUser().getFirstName());
        // Push registration runs in an AsyncTask, so the tags are checked only after finishTasks
        // has waited for it.
        finishTasks();
        assertArrayEquals(new String[]{"available", userId}, NotificationHub.registeredTags);
    }

    @Test
    public void registersANewUserWhoCanThenLogIn() {
        server.register("Kari", "Nordmann", PHONE, "kari@example.no", hash(PASSWORD, PHONE));
        start();
        click(R.id.btnUser);
        click(R.id.new_user_button);
        type(R.id.editFirstname, "Ola");
        type(R.id.editSurename, "Nordmann");
        type(R.id.editPhone, "9123456");
        type(R.id.editEpost, "ola.example.no");
        type(R.id.editPassword, "hemme");
        type(R.id.editPasswordConfirm, "hemmelig");
        click(R.id.registrer_bruker_button);
        // One click reports every invalid field: a 7-digit phone number, an address without '@', a
        // 5-letter password and a confirmation that differs.
        assertEquals(activity.getString(R.string.tooShortPhoneNr), error(R.id.editPhone));
        assertEquals(activity.getString(R.string.invalidEmailMsg), error(R.id.editEpost));
        assertEquals(activity.getString(R.string.error_invalid_password), error(R.id.editPassword));
        assertEquals(activity.getString(R.string.unlikePasswordMsg), error(R.id.editPasswordConfirm));
        // The client-side checks stop the form before any request.
        assertTrue(server.requests.isEmpty());

        // A phone number already taken is refused by the server
        type(R.id.editPhone, PHONE);
        type(R.id.editEpost, "ola@example.no");
        type(R.id.editPassword, "hemmelig");
        click(R.id.registrer_bruker_button);
        assertEquals("Telefonnummeret er allerede registrert", ShadowToast.getTextOfLatestToast());
        // The server's refusal is shown both as a toast and as an error on the password field.
        assertEquals("Noe gikk galt, prøv igjen", error(R.id.editPassword));

        type(R.id.editPhone, "98765432");
        click(R.id.registrer_bruker_button);
        // Success is shown on the button itself, and the next click leaves the form for the login
        // screen.
        assertEquals("Registering fullført!", text(R.id.registrer_bruker_button));
        click(R.id.registrer_bruker_button);
        logIn("98765432", "hemmelig");
        assertEquals("Logget inn", text(R.id.lblStatusInfo));
        assertEquals("Ola", storedUser().getFirstName());
    }

    @Test
    public void signsOut() throws Exception {
        ReplacementServer.Account account = storeUser();
        account.loggedIn = true;
        start();
        click(R.id.btnUser);
        // The system ends the app on the profile screen, and makes it again from its saved state
        activity = controller.recreate().get();
        click(R.id.signOutButton);
        finishTasks();
        // The server marks the account logged out, so logoutRequest ran with the id onCreate
        // restored from preferences after recreation.
        assertFalse(account.loggedIn);
        assertNull(storedUser());
        assertEquals("Du er ikke logget inn", text(R.id.lblStatusInfo));
        assertArrayEquals(new String[0], NotificationHub.registeredTags);
    }
}
