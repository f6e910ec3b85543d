/*
 * Runs a registration form. When its button is tapped, the form disables the button, validates
 * every field and marks each invalid one with an error. The last invalid field in the form's order
 * is focused. When all fields pass, a User built from the inputs and the password are sent as a
 * registration request, and the code blocks until the result arrives. The server's message is
 * shown as a toast. On an "OK" status the button is rewired to open the login screen and the info
 * text changes; on any other status an error is set on the password field.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import no.welvivan.welvivan.classes.HttpResponse;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.tools.HttpRequest;
import no.welvivan.welvivan.tools.SharedFunctions;

public class NewUserFragment extends Fragment {
    // Input fields of the registration form
    private EditText mFirstnameView;
    private EditText mSurenameView;
    private EditText mPhoneView;
    private EditText mEmailView;
    private EditText mPasswordView;
    private EditText mPasswordConfirmView;

    private View mLoginFormView;
    private View mProgressView;

    private TextView mIsRegistered;

    public Button registerBrukerButton;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Fragment configuration
        View v = inflater.inflate(R.layout.new_user_fragment, container, false);

        // Assigning views to fields
        mFirstnameView = v.findViewById(R.id.editFirstname);
        mSurenameView = v.findViewById(R.id.editSurename);
        mPhoneView = v.findViewById(R.id.editPhone);
        mEmailView = v.findViewById(R.id.editEpost);
        mPasswordView = v.findViewById(R.id.editPassword);
        mPasswordConfirmView = v.findViewById(R.id.editPasswordConfirm);
        mIsRegistered = v.findViewById(R.id.textView);
        registerBrukerButton = v.findViewById(R.id.registrer_bruker_button);

        // View logic behaviour
        registerBrukerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        mLoginFormView = v.findViewById(R.id.login_form);
        mProgressView = v.findViewById(R.id.login_progress);

        // Return the newly constructed view for displaying
        return v;
    }

    public void attemptRegister() {

        // Disabling the button prevents a second submission while validation or the request runs;
        // every path below turns it back on.
        registerBrukerButton.setEnabled(false);

        // Reset errors.
        mFirstnameView.setError(null);
        mSurenameView.setError(null);
        mPhoneView.setError(null);
        mEmailView.setError(null);
        mPasswordView.setError(null);
        mPasswordConfirmView.setError(null);

        // Store values at the time of the registration attempt.
        String firstname = mFirstnameView.getText().toString();
        String surename = mSurenameView.getText().toString();
        String phone = mPhoneView.getText().toString();
        String email = mEmailView.getText().toString();
        String password = mPasswordView.getText().toString();
        String passwordConfirm = mPasswordConfirmView.getText().toString();

        // The checks do not stop at the first failure, so every invalid field gets its own error.
        // focusView ends on the last failing field in the order first name, surname, phone, email,
        // password, confirmation. For example, an empty first name combined with mismatched
        // passwords focuses the confirmation field.
        boolean cancel = false;
        View focusView = null;

        // Check for a valid firstname
        if (TextUtils.isEmpty(firstname)) {
            mFirstnameView.setError(getString(R.string.notFilledMsg));
            focusView = mFirstnameView;
            cancel = true;
        }

        // Check for a valid surename
        if (TextUtils.isEmpty(surename)) {
            mSurenameView.setError(getString(R.string.notFilledMsg));
            focusView = mSurenameView;
            cancel = true;
        }

        // Check for a valid phone number
        if (TextUtils.isEmpty(phone)) {
            mPhoneView.setError(getString(R.string.notFilledMsg));
            focusView = mPhoneView;
            cancel = true;
        }
        else if (phone.length() != 8) {
            mPhoneView.setError(getString(R.string.tooShortPhoneNr));
            focusView = mPhoneView;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email) || !SharedFunctions.isEmailValid(email)) {
            mEmailView.setError(getString(R.string.invalidEmailMsg));
            focusView = mEmailView;
            cancel = true;
        }

        // Check for a valid password.
        if (TextUtils.isEmpty(password) || !SharedFunctions.isPasswordValid(password)) {
            mPasswordView.setError(getString(R.string.error_invalid_password));
            focusView = mPasswordView;
            cancel = true;
        }

        // Check if the passwords match
        if (!SharedFunctions.arePasswordsEqual(password, passwordConfirm)) {
            mPasswordConfirmView.setError(getString(R.string.unlikePasswordMsg));
            focusView = mPasswordConfirmView;
            cancel = true;
        }

        // Every branch that sets cancel also sets focusView, so focusView is non-null here.
        if (cancel) {
            // There was an error; don't attempt registration and focus the last
            // checked form field with an error.
            focusView.requestFocus();
            registerBrukerButton.setEnabled(true);

        }
        else {

            // The password is not stored in the User and is passed to the request separately.
            User user = new User(firstname, surename, phone, email);

            // Make the user registration request
            AsyncTask<Void, Void, HttpResponse> task = HttpRequest.registerUserRequest(user, password);

            // task.get() blocks the calling thread, here the button's click handler, until the
            // request finishes. The finally block turns the button back on whether the request
            // succeeded, returned an error status or threw.
            try {
                HttpResponse result = task.get();
                String message = result.getMessage();
                // The server message is shown for both success and failure statuses.
                Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                // Manage the responseStatus
                if (result.getStatus().equals("OK")) {
                    // Let the button lead to the login screen
                    changeButtonFunction(registerBrukerButton);
                    changeTextField(mIsRegistered);
                }
                else {
                    // Has to be changed
                    mPasswordView.setError("Noe gikk galt, prøv igjen");
                    mPasswordView.requestFocus();

                }
            }
            catch (Exception e) {
                // A failed or interrupted wait, or a null result or status, ends up here and is
                // shown to the user as its localized message.
                e.printStackTrace();
                Toast.makeText(getContext(), e.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            }
            finally {
                // Set the button to be clickable
                registerBrukerButton.setEnabled(true);
            }
        }
    }

    /**
     * Replaces the button's text and its registration listener, so later taps open the login
     * screen instead of registering again. The new fragment replaces R.id.layout through the
     * activity's shared fragmentManager, and the transaction is not added to the back stack.
     */
    public void changeButtonFunction(Button b) {
        b.setText("Registering fullført!");
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Fragment fragment = new LoginFragment();
                MainActivity.getSharedActivity().fragmentManager.beginTransaction()
                        .replace(R.id.layout, fragment)
                        .commit();
            }
        });
    }

    public void changeTextField(TextView t) {
        t.setText("Du vil motta en e-post med videre forklaring");
    }
}
