/*
 * Static helpers for hashing, JSON storage in the main activity's private preferences, and form
 * input checks. Values are saved with Gson as JSON strings under a key, so a read must pass a
 * class that matches what was stored. PushNotifications uses storeInPreferences to keep its
 * registration id.
 */
package no.welvivan.welvivan.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import no.welvivan.welvivan.MainActivity;

public final class SharedFunctions {

    // Hashes the text with the given digest algorithm and returns it as lowercase hex
    public static String hash(String text, String algorithm) {
        String hashedText = "";
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            // The algorithm is looked up first, so an unknown algorithm returns "" after logging,
            // while null or empty text with a known algorithm throws IllegalArgumentException.
            if (text == null || text.length() == 0) {
                throw new IllegalArgumentException("String to hash cannot be null or zero length");
            }
            // getBytes() uses the platform default charset, so non-ASCII text can hash differently
            // across devices.
            digester.update(text.getBytes());
            byte[] hash = digester.digest();
            StringBuffer hexString = new StringBuffer();
            for (byte aHash : hash) {
                // Pads bytes below 0x10, for example 0x0a becomes "0a" rather than "a", so the
                // result is always two hex characters per digest byte.
                if ((0xff & aHash) < 0x10) {
                    hexString.append("0" + Integer.toHexString((0xFF & aHash)));
                } else {
                    hexString.append(Integer.toHexString(0xFF & aHash));
                }
            }
            hashedText = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            Log.d("SharedFunctions", e.getLocalizedMessage());
        }
        return hashedText;
    }

    public static void storeInPreferences(Object objectToStore, String objectName) {
        SharedPreferences settings = MainActivity.getSharedActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        // getClass() requires a non-null objectToStore and serializes by its runtime type.
        String json = gson.toJson(objectToStore, objectToStore.getClass());
        editor.putString(objectName, json);
        // commit writes synchronously, unlike the apply used in removeFromPreferences.
        editor.commit();
    }

    public static <T> T retrieveFromPreferences(String objectName, Class<T> classOfValue) {

        SharedPreferences settings = MainActivity.getSharedActivity().getPreferences(Context.MODE_PRIVATE);
        Gson gson = new Gson();
        T objectToReturn = null;
        // A missing key yields "", which Gson turns into null.
        String json = settings.getString(objectName, "");

        // Malformed JSON is swallowed, so callers get null for both absent and unreadable values.
        try {
            objectToReturn = gson.fromJson(json, classOfValue);
        }
        catch(JsonSyntaxException e){}

        return objectToReturn;
    }

    public static void removeFromPreferences(String name) {
        SharedPreferences preferences = MainActivity.getSharedActivity().getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(name);
        editor.apply();
    }

    public static boolean isPhoneValid(String phone) {
        boolean phoneValid = false;

        try {
            // Only used to reject non-numeric input; a sign passes, so "-1234567" counts as valid,
            // while "1234 5678" fails.
            Integer.parseInt(phone);
        } catch (NumberFormatException | NullPointerException e) {
            return phoneValid;
        }

        // Exactly eight characters, for example "12345678".
        if (phone.length() == 8) {
            phoneValid = true;
        }
        return phoneValid;
    }

    public static boolean isPasswordValid(String password) {
        // At least six characters; null throws NullPointerException.
        return password.length() > 5;
    }

    public static boolean isEmailValid(String email) {
        // Any string containing "@" passes, even "@" alone.
        return email.contains("@");
    }

    public static boolean arePasswordsEqual(String password1, String password2){
        // Case-sensitive; a null first argument throws NullPointerException.
        return password1.equals(password2);
    }
}
