/*
 * Robolectric tests of the profile screen. Changes to email, phone or password are first checked
 * locally and shown as toasts. They then go through a dialog that asks for phone and current
 * password before they reach the replacement server's account. Approval status and expiry date are
 * shown from the stored user. The course-proof photo goes through four stages: the storage
 * permission, the camera feature, a camera intent whose output file the MediaScanner provider
 * resolves, and a preview after the activity is recreated from saved state. The tests end by
 * checking the bytes that were uploaded.
 */
package no.welvivan.welvivan;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import no.welvivan.server.ReplacementServer;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.tools.SharedFunctions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileTest extends AppTest {

    // Confirms in the dialog the profile screen opened, with phone and current password
    private Dialog confirm(Dialog dialog, String phone, String password) {
        ((TextView) dialog.findViewById(R.id.txtPhoneNumber)).setText(phone);
        ((TextView) dialog.findViewById(R.id.txtPassword)).setText(password);
        // The same dialog is returned so the caller can check isShowing: it stays open on a wrong
        // password and closes on success.
        dialog.findViewById(R.id.btnConfirm).performClick();
        idle();
        return dialog;
    }

    private String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void editsProfileAndPassword() {
        ReplacementServer.Account account = storeUser();
        start();
        click(R.id.btnUser);
        assertEquals("Kari", text(R.id.firstname));
        assertEquals(PHONE, text(R.id.phone));
        assertEquals(activity.getString(R.string.userNotApproved), text(R.id.ProofStatus));
        assertEquals(activity.getString(R.string.noExpiryDate), text(R.id.ExpirationDate));

        // An email without "@" is rejected by a toast before any confirmation dialog opens.
        type(R.id.editEmail, "kari.example.no");
        click(R.id.lblUpdateBasis);
        assertEquals(activity.getString(R.string.invalidEmailMsg), toast());
        type(R.id.editEmail, "kari@nordmann.no");
        // Seven digits are rejected as a phone number; eight ("98765432") are accepted.
        type(R.id.phone, "9876543");
        click(R.id.lblUpdateBasis);
        assertEquals(activity.getString(R.string.error_invalid_phone), toast());
        type(R.id.phone, "98765432");
        click(R.id.lblUpdateBasis);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A wrong password keeps the dialog open, shows "Feil passord" and leaves the server's
        // phone number unchanged.
        assertTrue(confirm(dialog, PHONE, "feil").isShowing());
        assertEquals("Feil passord", toast());
        assertEquals(PHONE, account.phoneNumber);

        // The right password closes the dialog and updates both the stored user and the server
        // account. The hash is computed from the password together with the new phone, so a phone
        // change alone gives a new pwhash.
        assertFalse(confirm(dialog, PHONE, PASSWORD).isShowing());
        User stored = SharedFunctions.retrieveFromPreferences("user", User.class);
        assertEquals("98765432", stored.getPhoneNumber());
        assertEquals("kari@nordmann.no", account.email);
        assertEquals(hash(PASSWORD, "98765432"), account.pwhash);

        type(R.id.password, "nyttpassord");
        // A confirmation that doesn't match the new password is rejected locally.
        type(R.id.confirmPassword, "nytt");
        click(R.id.lblUpdatePassword);
        assertEquals(activity.getString(R.string.error_invalid_password), toast());
        type(R.id.confirmPassword, "nyttpassord");
        click(R.id.lblUpdatePassword);
        // Confirming now needs the new phone "98765432", because the old one was replaced above.
        assertFalse(confirm(ShadowDialog.getLatestDialog(), "98765432", PASSWORD).isShowing());
        assertEquals(hash("nyttpassord", "98765432"), account.pwhash);
    }

    @Test
    public void showsApproval() {
        // A user built with true and an expiry date is shown as approved, with that date as it was
        // stored.
        store("user", new User("Kari", "Nordmann", PHONE, "kari@example.no", "1", true, "2027-05-01"));
        start();
        click(R.id.btnUser);
        assertEquals(activity.getString(R.string.userApproved), text(R.id.ProofStatus));
        assertEquals("2027-05-01", text(R.id.ExpirationDate));
    }

    // Android asks the media scanner for the address of the photo's file before the camera starts
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String file, Bundle extras) {
            // The file path given as the call's argument comes back as a file Uri under
            // EXTRA_STREAM; the other methods are never used and return empty answers.
            Bundle scanned = new Bundle();
            scanned.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(file)));
            return scanned;
        }

        @Override
        public boolean onCreate() {
            // Returning true reports that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    /**
     * Native graphics mode makes Bitmap compress and decode work on real pixels, which the width
     * checks below need.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadsPhotoOfCourseProof() throws Exception {
        ReplacementServer.Account account = storeUser();
        start();
        click(R.id.btnUser);
        click(R.id.lblUpdateProof);
        // Without the storage permission, the first tap only asks for it with a toast.
        assertEquals(activity.getString(R.string.needWritingPermission), toast());

        // The user allows storage when the profile screen asks
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Simulates the user's answer to the permission request by handing the granted result
        // straight to the activity.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        click(R.id.lblUpdateProof);
        // With storage allowed but no camera feature reported, the app refuses with noCamSupport.
        assertEquals(activity.getString(R.string.noCamSupport), toast());

        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Registered under MediaStore.AUTHORITY so the media-scanner call made before the camera
        // starts reaches MediaScanner.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        click(R.id.lblUpdateProof);
        // The request code is kept to deliver the camera's result to the recreated activity below.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent camera = started.intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());

        // The camera writes its photo where it was asked to
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        // EXTRA_OUTPUT is the file Uri the app chose; a 40 by 30 JPEG written there stands for the
        // camera's photo.
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream file = new FileOutputStream(output.getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, file);
        }
        // Meanwhile the system ended the app, which is made again from its saved state
        activity = controller.recreate().get();
        shadowOf(activity).callOnActivityResult(started.requestCode, Activity.RESULT_OK, null);
        idle();
        Dialog preview = ShadowDialog.getLatestDialog();
        Bitmap shown = ((BitmapDrawable) ((ImageView) preview.findViewById(R.id.certificateImagePreview)).getDrawable()).getBitmap();
        // The preview is 30 wide, the photo's height, so the preview shows the photo with its
        // sides swapped.
        assertEquals(30, shown.getWidth());

        preview.findViewById(R.id.uploadImageConfirm).performClick();
        idle();
        assertEquals("Kursbeviset er lastet opp", toast());
        // The uploaded bytes decode 40 wide, so the upload keeps the photo as it was taken, not as
        // previewed.
        assertEquals(40, BitmapFactory.decodeByteArray(account.proof, 0, account.proof.length).getWidth());
    }
}
