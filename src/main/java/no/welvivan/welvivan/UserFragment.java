/*
 * Shows the signed-in user's stored profile, lets them edit their details and password, and lets
 * them upload a photo as proof. onCreateView binds the views, routes clicks to onClick, fills the
 * fields from the User saved in preferences and checks storage permission. Detail and password
 * edits are checked locally, then a confirm dialog asks for a password and phone number before an
 * HttpRequest task runs and its result is awaited. For proof, the camera writes to fileUri;
 * onActivityResult decodes and rotates that file for a preview dialog, whose upload sends the file
 * at fileUri.
 */
package no.welvivan.welvivan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import no.welvivan.welvivan.classes.HttpResponse;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.tools.HttpRequest;
import no.welvivan.welvivan.tools.SharedFunctions;

public class UserFragment extends Fragment implements View.OnClickListener {

    private EditText firstname, surename, phone, email, password, confirmPassword;
    private TextView updateUserInfo, updatePassword, updateProof, proofStatus, proofExpirationDate;
    private User user;
    /**
     * Request code given to startActivityForResult and checked in onActivityResult so other
     * results are ignored.
     */
    private int IMAGE_CAPTURE_REQUEST = 100;
    /**
     * Filled from the saved instance state in onActivityCreated.
     */
    private String firstnameStr, surenameStr, phoneStr, emailStr, proofExpirationDateStr;
    private boolean proofStatusBool;
    /**
     * Target file for the camera image, set in startCameraActivity and read by onActivityResult
     * and the upload button; saved and restored with instance state so it survives recreation
     * while the camera is open.
     */
    private Uri fileUri;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Every field is bound before initializeButtons and updateUserFields run, because both use
        // these views.
        View v = inflater.inflate(R.layout.user_fragment, container, false);

        firstname = v.findViewById(R.id.firstname);
        surename = v.findViewById(R.id.surename);
        phone = v.findViewById(R.id.phone);
        email = v.findViewById(R.id.editEmail);
        updateUserInfo = v.findViewById(R.id.lblUpdateBasis);
        password = v.findViewById(R.id.password);
        confirmPassword = v.findViewById(R.id.confirmPassword);
        updatePassword = v.findViewById(R.id.lblUpdatePassword);
        proofStatus = v.findViewById(R.id.ProofStatus);
        proofExpirationDate = v.findViewById(R.id.ExpirationDate);
        updateProof = v.findViewById(R.id.lblUpdateProof);

        initializeButtons(v);
        updateUserFields();

        // Sets the shared storageBool flag when write permission is already granted; otherwise the
        // flag is left as it is and the request goes to the activity. The proof button checks this
        // flag before opening the camera.
        if (ContextCompat.checkSelfPermission(MainActivity.getSharedActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            Log.d("UserFragment", "Obtaining permissions");
            MainActivity.getSharedActivity().getPermissions("write");
        } else {
            MainActivity.getSharedActivity().storageBool = true;
            Log.d("UserFragment", "Already have permissions");
        }

        return v;
    }

    /**
     * Reloads the User stored under key "user" and copies it into the views; if nothing is stored,
     * the views keep their current text. The cancel button also calls this to throw away unsaved
     * edits.
     */
    private void updateUserFields() {
        user = SharedFunctions.retrieveFromPreferences("user", User.class);
        if (user != null) {
            firstname.setText(user.getFirstName());
            surename.setText(user.getLastName());
            phone.setText(user.getPhoneNumber());
            email.setText(user.getEmail());
            // Only approved users show an expiry value; otherwise both labels get fixed
            // placeholder strings.
            if (user.isApproved()) {
                proofStatus.setText(getString(R.string.userApproved));
                proofExpirationDate.setText(user.getExpires());
            } else {
                proofStatus.setText(getString(R.string.userNotApproved));
                proofExpirationDate.setText(getString(R.string.noExpiryDate));
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("firstName", user.getFirstName());
        outState.putString("sureName", user.getLastName());
        outState.putString("phoneNumber", user.getPhoneNumber());
        outState.putString("email", user.getEmail());
        outState.putBoolean("approved", user.isApproved());
        outState.putString("expires", user.getExpires());
        outState.putParcelable("fileUri", fileUri);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            firstnameStr = savedInstanceState.getString("firstName");
            surenameStr = savedInstanceState.getString("sureName");
            phoneStr = savedInstanceState.getString("phoneNumber");
            emailStr = savedInstanceState.getString("email");
            proofStatusBool = savedInstanceState.getBoolean("approved");
            proofExpirationDateStr = savedInstanceState.getString("expires");
            // Restoring fileUri here lets onActivityResult find the photo even if the fragment was
            // rebuilt while the camera was open.
            fileUri = savedInstanceState.getParcelable("fileUri");
        } catch (NullPointerException e){
            Log.d("UserFragment", "Nullpointer");
        }
    }

    /**
     * Registers this fragment as the listener for four views; onClick tells them apart by view id.
     */
    public void initializeButtons(View v) {
        View signOutButton = v.findViewById(R.id.signOutButton);
        View lblUpdateBasis = v.findViewById(R.id.lblUpdateBasis);
        View lblUpdatePassword = v.findViewById(R.id.lblUpdatePassword);
        View lblUpdateProof = v.findViewById(R.id.lblUpdateProof);

        signOutButton.setOnClickListener(this);
        lblUpdateBasis.setOnClickListener(this);
        lblUpdatePassword.setOnClickListener(this);
        lblUpdateProof.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.signOutButton:
                MainActivity.getSharedActivity().logOutAction();
                break;

            case R.id.lblUpdateBasis:
                // Checks run in order: empty fields, then email format, then phone format. The
                // first failure shows its toast and stops, and the confirm dialog opens only when
                // all pass.
                if (TextUtils.isEmpty(firstname.getText()) || TextUtils.isEmpty(surename.getText()) ||
                        TextUtils.isEmpty(phone.getText()) || TextUtils.isEmpty(email.getText())) {
                    MainActivity.getSharedActivity().makeToast(R.string.missingInformation);
                } else if (!SharedFunctions.isEmailValid(email.getText().toString())) {
                    MainActivity.getSharedActivity().makeToast(R.string.invalidEmailMsg);
                } else if (!SharedFunctions.isPhoneValid(phone.getText().toString())) {
                    MainActivity.getSharedActivity().makeToast(R.string.error_invalid_phone);
                } else {
                    presentConfirmUserDialog(v.getId());
                }
                break;

            case R.id.lblUpdatePassword:
                // Both password fields must be filled and match exactly before confirmation is
                // asked for.
                if (TextUtils.isEmpty(password.getText()) || TextUtils.isEmpty(confirmPassword.getText())) {
                    MainActivity.getSharedActivity().makeToast(R.string.notFilledMsg);
                } else if (!password.getText().toString().equals(confirmPassword.getText().toString())) {
                    MainActivity.getSharedActivity().makeToast(R.string.error_invalid_password);
                } else {
                    presentConfirmUserDialog(v.getId());
                }
                break;

            case R.id.lblUpdateProof:
                // Without storage permission the camera is not started, because the photo is
                // written to external storage.
                if (MainActivity.getSharedActivity().storageBool) {
                    MainActivity.getSharedActivity().makeToast(R.string.takePicture);
                    startCameraActivity();
                } else {
                    MainActivity.getSharedActivity().makeToast(R.string.needWritingPermission);
                }
                break;
        }
    }

    /**
     * viewId picks which request the confirm button sends: lblUpdateBasis sends a profile update,
     * and any other id sends a password change.
     */
    private void presentConfirmUserDialog(final int viewId) {
        final Dialog confirmDialog = new Dialog(getContext());
        confirmDialog.setContentView(R.layout.confirm_dialog);
        confirmDialog.setTitle(getString(R.string.confirmPassword));

        Button btnConfirm, btnCancel;
        EditText txtPassword, txtPhoneNumber;

        btnConfirm = confirmDialog.findViewById(R.id.btnConfirm);
        btnCancel = confirmDialog.findViewById(R.id.btnCancel);
        txtPhoneNumber = confirmDialog.findViewById(R.id.txtPhoneNumber);
        txtPassword = confirmDialog.findViewById(R.id.txtPassword);

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new User takes the edited text fields but copies id, approval and expiry
                // from the stored user, so those values pass through unchanged.
                if (viewId == R.id.lblUpdateBasis) {
                    User newUserDetails = new User(firstname.getText().toString(),
                            surename.getText().toString(), phone.getText().toString(),
                            email.getText().toString(), user.getUserId(), user.isApproved(),
                            user.getExpires());
                    AsyncTask updateUser = HttpRequest.userUpdateRequest(txtPassword.getText().toString(),
                            txtPhoneNumber.getText().toString(), newUserDetails);
                    try {
                        // get() blocks until the task ends. On status "OK" the new details replace
                        // the stored user and the dialog closes; the server message is shown
                        // either way. Any exception is logged and the dialog stays open for
                        // another try.
                        HttpResponse response = (HttpResponse) updateUser.get();
                        if (response.getStatus().equals("OK")) {
                            SharedFunctions.storeInPreferences(newUserDetails, "user");
                            confirmDialog.dismiss();
                        }
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        Log.d("UserFragment", e.getLocalizedMessage());
                    }
                } else {
                    // Sends the confirming password, the new password and the confirming phone
                    // number; nothing is stored locally on success, and only the dialog closes.
                    AsyncTask updatePassword = HttpRequest.updatePasswordRequest(txtPassword.getText().toString(),
                            password.getText().toString(), txtPhoneNumber.getText().toString());
                    try {
                        HttpResponse response = (HttpResponse) updatePassword.get();
                        if (response.getStatus().equals("OK")) {
                            confirmDialog.dismiss();
                        }
                        Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();

                    } catch (Exception e) {
                        Log.d("UserFragment", e.getLocalizedMessage());
                    }
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel reverts the form: detail edits are reloaded from preferences, and both
                // password fields are cleared.
                if (viewId == R.id.lblUpdateBasis) {
                    updateUserFields();
                } else {
                    password.setText("");
                    confirmPassword.setText("");
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    private void startCameraActivity() {
        // Without a camera feature, a toast is shown and no file path is created.
        if (getContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // The file name uses day, month, year, hour, minute and second, so two captures in the
            // same second get the same name.
            String imageName = new SimpleDateFormat("ddMMyyyy_HHmmss").format(new Date()) + ".PNG";

            // The cache directory's full path is used as a child of the external storage root;
            // mkdirs creates any missing folders, and its result is not checked.
            File imagesFolder = new File(Environment.getExternalStorageDirectory().toString(),
                    MainActivity.getSharedActivity().getCacheDir().toString());
            imagesFolder.mkdirs();
            fileUri = Uri.fromFile(new File(imagesFolder.toString(), imageName));

            // EXTRA_OUTPUT tells the camera app to write the full image to fileUri, which is why
            // onActivityResult reads the file instead of the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            startActivityForResult(intent, IMAGE_CAPTURE_REQUEST);
        } else {
            MainActivity.getSharedActivity().makeToast(R.string.noCamSupport);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful capture for this fragment's request code leads to a preview; a
        // cancelled capture does nothing.
        if (requestCode == IMAGE_CAPTURE_REQUEST) {
            if (resultCode == Activity.RESULT_OK) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Decodes the saved file, then rotates it 90 degrees with filtering, so width and
                // height swap: a 4000x3000 image becomes 3000x4000 for display.
                Bitmap photo = BitmapFactory.decodeFile(fileUri.getPath(), options);
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                Bitmap rotatedBitmap = Bitmap.createBitmap(photo, 0, 0,
                        photo.getWidth(), photo.getHeight(), matrix, true);
                presentImagePreview(rotatedBitmap);
            }
        }
    }

    private void presentImagePreview(final Bitmap photo) {
        Button uploadButton, cancelButton;
        ImageView imageView;
        final Dialog previewDialog = new Dialog(getContext());
        previewDialog.setTitle(getString(R.string.confirmPicture));
        previewDialog.setContentView(R.layout.image_preview);

        imageView = previewDialog.findViewById(R.id.certificateImagePreview);
        uploadButton = previewDialog.findViewById(R.id.uploadImageConfirm);
        cancelButton = previewDialog.findViewById(R.id.uploadImageCancel);

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uploads the file at fileUri, not the rotated preview bitmap, together with the
                // phone number currently typed in the form. get() blocks until the response
                // arrives, and the dialog closes whether the upload succeeds or throws.
                AsyncTask uploadImage = HttpRequest.uploadImageRequest(phone.getText().toString(),
                        fileUri);
                try {
                    HttpResponse response = (HttpResponse) uploadImage.get();
                    Toast.makeText(getContext(), response.getMessage(), Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                    Log.d("UserFragment", e.getLocalizedMessage());
                }
                previewDialog.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling only closes the preview; the captured file stays where the camera
                // wrote it.
                previewDialog.dismiss();
            }
        });

        imageView.setImageBitmap(photo);
        previewDialog.show();
    }
}
