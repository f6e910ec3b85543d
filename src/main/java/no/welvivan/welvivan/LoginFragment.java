/*
 * Builds the login form and logs a user in by phone number and password. onCreateView inflates the
 * layout, keeps both input fields, sends the login button to attemptLogin and switches the
 * new-user button to the registration fragment. attemptLogin salts and hashes the password, waits
 * for the login request and, on an OK status, stores the user, records the id and availability on
 * the shared activity, registers push tags and returns to the main screen. Any other status or an
 * exception is shown as a toast.
 */
package no.welvivan.welvivan;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import no.welvivan.welvivan.classes.HttpResponse;
import no.welvivan.welvivan.tools.HttpRequest;
import no.welvivan.welvivan.tools.PushNotifications;
import no.welvivan.welvivan.tools.SharedConstants;
import no.welvivan.welvivan.tools.SharedFunctions;

public class LoginFragment extends Fragment {
    // Input fields of the login form
    private EditText mPhoneView;
    private EditText mPasswordView;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Fragment configuration
        View v = inflater.inflate(R.layout.login_fragment, container, false);

        // Assigning views to fields
        mPhoneView = v.findViewById(R.id.phone);
        mPasswordView = v.findViewById(R.id.password);

        // View logic behaviour
        v.findViewById(R.id.login_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });
        v.findViewById(R.id.new_user_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Screen changes go through the shared activity, which replaces whatever sits in
                // the fragment container.
                MainActivity.getSharedActivity().showFragment(new NewUserFragment());
            }
        });

        // Return the newly constructed view for displaying
        return v;
    }

    /**
     * The fields are read when the button is clicked. The result is decided before this method
     * returns, because task.get() blocks until the request's AsyncTask finishes.
     */
    public void attemptLogin() {
        String phone = mPhoneView.getText().toString();
        String password = mPasswordView.getText().toString();

        // An empty field stops here before any request is built, so the server receives nothing in
        // that case.
        if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
            MainActivity.getSharedActivity().makeToast(R.string.notFilledMsg);
            return;
        }

        // Make the login request
        String pwHash = SharedFunctions.hash(SharedConstants.serverSalt + password + phone, "MD5");
        // The hash covers salt, then password, then phone, in that order, with MD5. AppTest.hash
        // builds the same string, so changing the order or the algorithm stops logins matching
        // accounts registered that way.
        AsyncTask task = HttpRequest.loginRequest(phone, pwHash);

        try {
            // The cast expects loginRequest's task to yield an HttpResponse. A failed request or a
            // wrong result type ends in the catch below.
            HttpResponse result = (HttpResponse) task.get();
            if (result.getStatus().equals("OK")) {
                // The stored user matters later: the user button picks UserFragment over
                // LoginFragment by checking it, and MainActivity.onCreate restores userID and
                // availability from it.
                SharedFunctions.storeInPreferences(result.getUser(), "user");
                MainActivity.getSharedActivity().userID = result.getUser_id();
                MainActivity.getSharedActivity().isVisible = true;
                // Registers the push tags "available" and the user id. logOutAction registers
                // again with no tags.
                PushNotifications.getInstance().registerForPushNotifications("available", result.getUser_id());
                MainActivity.getSharedActivity().showFragment(new MainFragment());
            }
            else {
                // Shows the server's own message, for example the wrong-password text the account
                // test expects.
                Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_LONG).show();
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
        }
    }
}
