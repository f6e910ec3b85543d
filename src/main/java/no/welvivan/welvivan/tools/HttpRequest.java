package no.welvivan.welvivan.tools;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import no.welvivan.welvivan.MainActivity;
import no.welvivan.welvivan.R;
import no.welvivan.welvivan.classes.HttpResponse;
import no.welvivan.welvivan.classes.User;
import no.welvivan.welvivan.maps.DirectionsResult;

/**
 Class to handle HTTP POST and GET requests, only works for strings
 */
public class HttpRequest extends AsyncTask<Map<String, String>, Void, HttpResponse> {

    private ProgressDialog progressDialog;
    /**
     * Field initialisers run in the constructor, so the shared MainActivity must already exist
     * whenever a request object is created.
     */
    private String loadingMessage = MainActivity.getSharedActivity().getResources().getString(R.string.http_loading_message);
    private String loadingTitle;

    /**
     Creates a new http request
     @param loadingTitle a title for the progressDialog which will be shown while the request is run in the background
     */
    public HttpRequest(String loadingTitle) {
        this.loadingTitle = loadingTitle;
    }

    /**
     Executes the HttpRequest
     @param params a variable length Map with keys for "URL" and "Method", and an additional Map with information to send
     @return a HttpResponse object with the actual response from the server
     */
    @Override
    protected HttpResponse doInBackground(Map<String, String>... params) {

        // params[0] must hold the "URL" and "Method" keys, and params[1] the request parameters.
        // The static builders pass them in that order. A method other than "GET" or "POST" gets no
        // parameters and no body.
        String method = params[0].get("Method");
        HttpURLConnection connection = null;
        HttpResponse response;

        try {
            // For GET the parameters are appended straight onto this URL with no separator added.
            // The configured URL therefore has to end where the query string can begin.
            String urlString = params[0].get("URL");
            //if the method is GET, add the parameters to the URLstring
            if (method.equals("GET")) urlString = buildBody(urlString, params[1]);

            //Create URL connection
            URL url = new URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod(method);

            // Timeouts and caching are only set for POST. GET requests run with the connection's
            // default timeouts.
            if (method.equals("POST")) {
                //Allow outputs
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                //set connect timeout to 10000ms
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                //Set headers
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The method and request properties must all be set before this call, because they
                // cannot be changed once connected.
                connection.connect();

                //Taking the POST request parameters from #1 params
                String body = buildBody("", params[1]);

                //Write the POST body to an outputstream
                OutputStream os = connection.getOutputStream();
                // The body holds only URL-encoded characters, so the platform default charset used
                // by getBytes() produces plain ASCII.
                os.write(body.getBytes());
            }

            //Parse the output to the HttpResponse object
            Gson gson = new Gson();
            // getInputStream() sends the request and waits for the reply. A status of 400 or above
            // makes it throw, so server errors end up in the catch below.
            response = gson.fromJson(new InputStreamReader(connection.getInputStream()), HttpResponse.class);
            // Gson returns null when the reply is empty. Turning that into an exception gives it
            // the same error response as a network failure.
            if (response == null) throw new IOException("Empty response");

        } catch (Exception e) {
            // A failed host lookup is only recognised by the text of the exception message. This
            // runs on the background thread, so the toast has to be posted to the UI thread.
            if (e.getLocalizedMessage().contains("Unable to resolve host")) {
                // This means that there's no Internet connection
                MainActivity.getSharedActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getSharedActivity().makeToast(R.string.noInternett);
                    }
                });
            }
            // Every failure produces this same error object, so this task never returns null and
            // onPostExecute can always call toString() on the result.
            response = new HttpResponse("Error", "En feil skjedde. Prøv igjen");
        } finally {
            // Runs on success and failure alike, so the connection is always released.
            if (connection != null) connection.disconnect();
        }
        return response;
    }

    /**
     When the background task is finished it will hide the progressdialog and log the response
     @param httpResponse the response recieved from the http request
     */
    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        super.onPostExecute(httpResponse);
        // onPreExecute runs on the UI thread before doInBackground, so the dialog is already set
        // when this runs.
        progressDialog.dismiss();
        //TODO: remove in prduction
        Log.d("HttpRequest", httpResponse.toString());
    }

    /**
     Method required by superclass
     @param values progress of the background task
     */
    @Override
    protected void onProgressUpdate(Void... values) {
        super.onProgressUpdate(values);
    }

    /**
     When the request starts it will show the progressdialog
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // ProgressDialog needs an Activity context, which is why the shared activity is used
        // rather than an application context.
        progressDialog = ProgressDialog.show(MainActivity.getSharedActivity(), loadingTitle, loadingMessage);
    }

    /**
     Creates a URL parameter string to use in a request
     @param baseString string to start with
     @param parameters parameters to add to string
     @return string in a format that can be used in as body in a http request
     */
    public static String buildBody(String baseString, Map<String, String> parameters) {
        // Each entry becomes "key=value&", so the result always ends with "&". For example, base
        // "" with {request=login} gives "request=login&". The order of entries follows the map's
        // iteration order, which for a HashMap is not fixed. An empty map returns baseString
        // unchanged.
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            // encode() passes null through, and string concatenation turns it into the text
            // "null". A null value therefore is sent as "key=null".
            baseString = baseString + encode(param.getKey()) + "=" + encode(param.getValue()) + "&";
        }
        return baseString;
    }

    /**
     URL-encodes a single key or value, null is passed through unchanged
     @param value the text to encode
     @return the encoded text
     */
    private static String encode(String value) {
        if (value == null) return null;
        try {
            // UTF-8 is always supported on Java platforms, so the fallback below is not expected
            // to be reached.
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }

    /**
     * Method which creates a request for login
     *
     * @param phoneNumber a phone number in string format
     * @param pwHash      a hash of the password
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask loginRequest(String phoneNumber, String pwHash) {
        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverApiUrl);
        connectMap.put("Method", "GET");

        //Request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "login");
        parameters.put("telefonnr", phoneNumber);
        parameters.put("pwhash", pwHash);

        // The order of the execute arguments matters: connectMap becomes params[0] and parameters
        // becomes params[1].
        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_login_title)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for logging out
     *
     * @param user_id the id of the user which the system will be logging out
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask logoutRequest(String user_id) {

        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverApiUrl);
        connectMap.put("Method", "GET");

        //Request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "logout");
        parameters.put("user_id", user_id);

        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_logout_title)).execute(connectMap, parameters);
    }

    /**
     * Method to create a request for all defibrillators
     *
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask defibrillatorRequest() {
        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverApiUrl);
        connectMap.put("Method", "GET");

        //Request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "defibrillators");

        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_defibrillator_title)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for update of the current users location
     *
     * @param user_id  the id of the user who's location needs to be updated on the system
     * @param location a Location object with the coordinates which will be sent to the system
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask locationRequest(String user_id, Location location) {

        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverApiUrl);
        connectMap.put("Method", "GET");

        //Request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "location");
        parameters.put("user_id", user_id);
        parameters.put("latitude", Double.toString(location.getLatitude()));
        parameters.put("longitude", Double.toString(location.getLongitude()));

        // The loading message is used as the dialog title here as well, so the title and message
        // show the same text.
        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_loading_message)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for a alarm response
     *
     * @param checkedButtons a Map with contents of the checked checkboxes from the first alarm dialog
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask equipmentRequest(Map<String, String> checkedButtons) {

        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverApiUrl);
        connectMap.put("Method", "GET");

        //Request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "folkehjelp");
        parameters.put("user_id", MainActivity.getSharedActivity().userID);
        // putAll runs last, so any key in checkedButtons named "request" or "user_id" overrides
        // the values set above.
        parameters.putAll(checkedButtons);

        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_loading_message)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for an update to the logged in user
     *
     * @param pw             password in string format
     * @param oldPhoneNumber the current phonenumber of the user
     * @param newUserDetails a User object with the new details
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask userUpdateRequest(String pw, String oldPhoneNumber, User newUserDetails) {
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverUserUrl);
        connectMap.put("Method", "POST");

        //Create hash of old and new password
        String oldPwHash = SharedFunctions.hash(SharedConstants.serverSalt + pw + oldPhoneNumber, "MD5");
        // The phone number is part of the hash input (salt + password + phone number). Changing
        // the phone number therefore needs a new hash built with the new number, while the server
        // checks the old hash built with the old one.
        String newPwHash = SharedFunctions.hash(SharedConstants.serverSalt + pw + newUserDetails.getPhoneNumber(), "MD5");

        //Creating request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "updateDetails");
        parameters.put("user_id", MainActivity.getSharedActivity().userID);
        parameters.put("old_pwhash", oldPwHash);
        parameters.put("new_pwhash", newPwHash);
        parameters.put("firstName", newUserDetails.getFirstName());
        parameters.put("lastName", newUserDetails.getLastName());
        parameters.put("phoneNumber", newUserDetails.getPhoneNumber());
        parameters.put("email", newUserDetails.getEmail());

        //posting the data and returning it
        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_user_update_title)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for a password change from a logged in user
     *
     * @param oldPw       the current password
     * @param newPw       the new password
     * @param phoneNumber the phonenumber of the user
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask updatePasswordRequest(String oldPw, String newPw, String phoneNumber) {

        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverUserUrl);
        connectMap.put("Method", "POST");

        //Creating hash of old and new password
        String oldPwHash = SharedFunctions.hash(SharedConstants.serverSalt + oldPw + phoneNumber, "MD5");
        // Both hashes use the same phone number; only the password differs.
        String newPwHash = SharedFunctions.hash(SharedConstants.serverSalt + newPw + phoneNumber, "MD5");

        //Request parameters
        Map<String, String> parameters = new HashMap<>();
        parameters.put("request", "updatePassword");
        parameters.put("user_id", MainActivity.getSharedActivity().userID);
        parameters.put("old_pwhash", oldPwHash);
        parameters.put("new_pwhash", newPwHash);

        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_update_password_title)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for registering a new user
     *
     * @param user     a user with details
     * @param password a non hashed password
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask registerUserRequest(User user, String password) {

        //Connect map for headers and request method
        Map<String, String> connectMap = new HashMap<>();
        connectMap.put("URL", SharedConstants.serverRegUrl);
        connectMap.put("Method", "POST");

        //Hashing password
        String pwhash = SharedFunctions.hash(SharedConstants.serverSalt + password + user.getPhoneNumber(), "MD5");

        //Creating request parameters
        Map<String, String> parameters = new HashMap<>();
        // Registration uses its own field names, but the password is hashed with the same salt +
        // password + phone number formula as the update requests.
        parameters.put("fornavn", user.getFirstName());
        parameters.put("etternavn", user.getLastName());
        parameters.put("tlf", user.getPhoneNumber());
        parameters.put("epost", user.getEmail());
        parameters.put("passord", pwhash);

        return new HttpRequest(MainActivity.getSharedActivity().getResources().getString(R.string.http_register_title)).execute(connectMap, parameters);
    }

    /**
     * Method which creates a request for image upload
     *
     * @param phoneNumber the phonenumber of the user associated with the image
     * @param uri         a Uri which links to the image
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask uploadImageRequest(String phoneNumber, Uri uri) {
        String loadingTitle = MainActivity.getSharedActivity().getResources().getString(R.string.http_image_upload_title);
        // The upload task reads everything it needs from its constructor, so execute() takes no
        // parameters.
        return new ImageUploadRequest(loadingTitle, uri, phoneNumber).execute();
    }

    /**
     * Method to create a request for directions from google maps
     *
     * @param origin      the starting point as a Location object
     * @param destination the destination as a LatLng object
     * @return a executed AsyncTask of the object doing the request
     */
    public static AsyncTask directionsRequest(Location origin, LatLng destination) {
        Map<String, String> parameters = new HashMap<>();
        // Coordinates are sent as "latitude,longitude". buildBody encodes the comma as "%2C".
        parameters.put("origin", origin.getLatitude() + "," + origin.getLongitude());
        parameters.put("destination", destination.latitude + "," + destination.longitude);
        parameters.put("mode", "walking");
        parameters.put("key", MainActivity.getSharedActivity().getResources().getString(R.string.google_server_api_key));

        // The directions task reads only params[0], so the parameters map is its single argument.
        return new GoogleMapsDirectionRequest().execute(parameters);
    }


    /**
     * AsyncTask that handles image uploads to the server
     */
    public static class ImageUploadRequest extends AsyncTask<Void, Void, HttpResponse> {

        private ProgressDialog progressDialog;
        /**
         * This is evaluated when the object is constructed, which requires the shared MainActivity
         * to exist at that point.
         */
        private String loadingMessage = MainActivity.getSharedActivity().getResources().getString(R.string.http_loading_message);
        private String loadingTitle, phoneNumber;
        private Uri imageToUpload;

        /**
         * Creates a new ImageUploadRequest
         *
         * @param loadingTitle a title for the progressDialog which will be shown while the request is run in the background
         * @param image a Uri which links to the image
         * @param phoneNumber the phonenumber of the user associated with the image
         */
        public ImageUploadRequest(String loadingTitle, Uri image, String phoneNumber) {
            this.loadingTitle = loadingTitle;
            imageToUpload = image;
            this.phoneNumber = phoneNumber;
        }

        /**
         * Runs the request in the background
         *
         * @param voids void
         * @return a HttpResponse object with response info
         */
        @Override
        protected HttpResponse doInBackground(Void... voids) {
            HttpURLConnection connection = null;

            //Generating pseudo random boundary for writing the output stream
            String boundary = "Boundary-" + UUID.randomUUID().toString();

            HttpResponse response;

            try {
                //header data
                URL url = new URL(SharedConstants.serverUploadUrl);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("POST");

                //Allow outputs
                connection.setDoOutput(true);
                connection.setUseCaches(false);
                // set connect timeout to 10000ms
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(10000);
                //Set headers
                connection.setRequestProperty("Content-Type", "multipart/form-data; boundary="+boundary);
                connection.connect();

                //Sending image data
                writeToOutputStream(connection.getOutputStream(), boundary);

                //parsing the output to the HttpResponse object
                Gson gson = new Gson();
                response = gson.fromJson(new InputStreamReader(connection.getInputStream()), HttpResponse.class);
                // As in HttpRequest, an empty reply is turned into the generic error response
                // instead of null.
                if (response == null) throw new IOException("Empty response");

            } catch (Exception e) {
                if (e.getLocalizedMessage().contains("Unable to resolve host")) {
                    // This means that there's no Internett connection
                    MainActivity.getSharedActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.getSharedActivity().makeToast(R.string.noInternett);
                        }
                    });
                }
                // Every failure, including a failed image decode in writeToOutputStream, produces
                // this same error response.
                response = new HttpResponse("Error", "En feil skjedde. Prøv igjen");
            } finally {
                if (connection != null) connection.disconnect();
            }
            return response;
        }


        /**
         * When the background task is finished it will hide the progressdialog
         * and log the response
         *
         * @param httpResponse the http response
         */
        @Override
        protected void onPostExecute(HttpResponse httpResponse) {
            super.onPostExecute(httpResponse);
            progressDialog.dismiss();
            //TODO: remove in prduction
            Log.d("HttpRequest", httpResponse.toString());
        }

        /**
         * When the task is started it will show a progressdialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivity.getSharedActivity(), loadingTitle, loadingMessage);
        }


        /**
         * Writes a multipart image body to an outputstream
         *
         * @param outputStream the outputstream to write to
         * @param boundary a randomly generated boundary used to mark up multipart data
         */
        private void writeToOutputStream(OutputStream outputStream, String boundary) throws IOException {
            String crlf = "\r\n";
            String twoHyphens = "--";

            try {
                //Should write to the outputstream in the formatting require by a multipart body
                DataOutputStream request = new DataOutputStream(outputStream);
                // Each part starts with "--" + boundary + CRLF, then its headers, then a blank
                // line, then its content followed by CRLF.
                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"telefon\"" + crlf + crlf);
                request.writeBytes(phoneNumber + crlf);

                //TODO: take parameters in if any changes on serverside
                String name = "fileToUpload";                               //name on the field
                String filename = "user-certificate.jpeg";                  //filename on server
                String mimeType = "image/jpeg";

                //Write file to outputStream
                request.writeBytes(twoHyphens + boundary + crlf);
                request.writeBytes("Content-Disposition: form-data; name=\"" + name + "\"; filename=\"" + filename + "\"" + crlf);
                request.writeBytes("Content-Type: " + mimeType + crlf + crlf);

                //Writes the picture to a bytearray, and compresses it a little
                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                BitmapFactory.Options options = new BitmapFactory.Options();

                // getPath() yields a usable file path only for file Uris. If the file cannot be
                // decoded, decodeFile returns null and the compress call below throws.
                // doInBackground reports that as the generic error.
                Bitmap photo = BitmapFactory.decodeFile(imageToUpload.getPath(), options);

                // The image is decoded in full and re-encoded as JPEG at quality 90, entirely in
                // memory, before anything is sent.
                photo.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream);

                //Write the bytearray to the outputstream
                request.write(byteArrayOutputStream.toByteArray());
                request.writeBytes(crlf);
                // The closing delimiter is "--" + boundary + "--". The server relies on it to know
                // the body is complete.
                request.writeBytes(twoHyphens + boundary + twoHyphens + crlf);
                request.flush();
                // Closing the DataOutputStream also closes the connection's output stream that it
                // wraps.
                request.close();
            } catch (IOException e) {
                Log.d("HttpRequest", "IOException: " + e.getLocalizedMessage());
                throw e;
            }

            // Deletion happens only after the body is written without an IOException, since the
            // exception is rethrown above. It runs before the server's reply is read, so the file
            // is removed even if the server then reports an error.
            deleteDir(imageToUpload);
        }


        /**
         * Deletes the file or directory (recursively) the Uri points to
         *
         * @param imageToUpload the Uri pointing to the file to be deleted
         * @return a boolean representing whether i was succesfull or not
         */
        private boolean deleteDir(Uri imageToUpload) {
            boolean response = false;
            File dir = new File(imageToUpload.getPath());
            if (dir != null && dir.isDirectory()) {
                String[] children = dir.list();
                for (String child : children) {
                    // Stops at the first child that cannot be deleted, leaving the remaining
                    // children and the directory in place.
                    boolean success = deleteDir(Uri.fromFile(new File(dir, child)));
                    if (!success) {
                        return response;
                    }
                }
            }
            // A directory can only be deleted once it is empty, which is why its children are
            // removed first.
            response = dir.delete();
            return response;
        }

    }

    /**
     * AsyncTask that handles creation of a request to directions API from google maps
     */
    public static class GoogleMapsDirectionRequest extends AsyncTask<Map<String, String>, Void, DirectionsResult> {

        private ProgressDialog progressDialog;
        private String loadingTitle = MainActivity.getSharedActivity().getResources().getString(R.string.http_directions_title);
        private String loadingMessage = MainActivity.getSharedActivity().getResources().getString(R.string.http_loading_message);

        /**
         * Runs the request in the background
         *
         * @param params a Map of <String, String> containing the request parameters
         * @return a DirectionsResult object with the directions, or null on error
         */
        @Override
        protected DirectionsResult doInBackground(Map<String, String>... params) {
            // buildBody appends the parameters directly to this URL with no separator.
            String urlString = SharedConstants.serverMapsUrl;

            HttpURLConnection connection = null;
            DirectionsResult directionsResult;

            try {
                //adding params to url
                urlString = HttpRequest.buildBody(urlString, params[0]);

                //creating a URL
                URL url = new URL(urlString);

                //opening the connection
                connection = (HttpURLConnection) url.openConnection();

                //Parsing result
                Gson gson = new Gson();
                // No method or timeouts are set, so this is a GET with the connection's default
                // timeouts.
                directionsResult = gson.fromJson(new InputStreamReader(connection.getInputStream()), DirectionsResult.class);

            } catch (Exception e) {
                Log.d("HttpRequestTag", e.getLocalizedMessage());
                if (e.getLocalizedMessage().contains("Unable to resolve host")) {
                    // This means that there's no Internet connection
                    MainActivity.getSharedActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.getSharedActivity().makeToast(R.string.noInternett);
                        }
                    });
                }
                // Unlike the other tasks, a failure here yields null, so callers must check for
                // it.
                directionsResult = null;
            } finally {
                //closing connection
                if (connection != null) connection.disconnect();
            }
            return directionsResult;
        }

        /**
         * When the task is started the progress dialog should be displayed
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(MainActivity.getSharedActivity(), loadingTitle, loadingMessage);

        }

        /**
         * When the task is finished the progress dialog is removed
         *
         * @param directionsResult the DirectionsResult object containing the directions
         */
        @Override
        protected void onPostExecute(DirectionsResult directionsResult) {
            super.onPostExecute(directionsResult);
            // The dialog is dismissed whether or not directions were found.
            progressDialog.dismiss();
        }
    }
}
