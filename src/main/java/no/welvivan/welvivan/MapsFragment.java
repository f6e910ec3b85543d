package no.welvivan.welvivan;

import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import no.welvivan.welvivan.classes.Alarm;
import no.welvivan.welvivan.classes.Defibrillator;
import no.welvivan.welvivan.classes.HttpResponse;
import no.welvivan.welvivan.maps.DirectionsResult;
import no.welvivan.welvivan.maps.DirectionsStep;
import no.welvivan.welvivan.tools.GPSTracker;
import no.welvivan.welvivan.tools.HttpRequest;
import no.welvivan.welvivan.tools.SharedFunctions;

/**
 * Shows defibrillators and active alarms on a Google Map. Clicking a defibrillator marker fades in
 * an info panel; clicking the map fades it out.
 */
public class MapsFragment extends Fragment implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationChangeListener {
    // The tag used in all log.d calls
    private static final String TAG = "MapsFragment";

    // Our map of choice, Google Maps
    private GoogleMap mMap;

    // A bind for the markerinformation that is shown when you click a doc marker
    private LinearLayout mMapMarkerInfo;

    // List of all the docmarkers (a pair of a GoogleMap Marker and our own Defibrillator object)
    private List<Pair<Marker, Defibrillator>> mMapMarkers;

    // Should we trigger user locating?
    private boolean locationFixAchieved = false;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //Fragment configuration
        View v = inflater.inflate(R.layout.maps_fragment, container, false);

        // Assigning views to fields
        mMapMarkerInfo = v.findViewById(R.id.map_marker_info);

        // Initialize map
        initializeMap();
        
        // Return the newly constructed view for displaying
        return v;
    }

    /**
     * The layout must contain a SupportMapFragment with id map, or this throws a
     * NullPointerException. Markers are added only once onMapReady is called back.
     */
    private void initializeMap() {
        Log.d(TAG, "Initializing map");
        // Get the map fragment from the layout
        SupportMapFragment supportMapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

        // Be notified when map is ready
        supportMapFragment.getMapAsync(this);
    }

    // Callback for when the map is ready, called from the OnMapReadyCallback interface
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Tell that the map is ready
        Log.d(TAG, "Map ready!");

        // Save object reference globally to avoid passing it around
        mMap = googleMap;

        // Try to enable our location information
        try {
            // This throws without location permission. It is caught so the markers and listeners
            // below are still set up; only the user's location and camera fly-to are lost.
            mMap.setMyLocationEnabled(true);
            mMap.setOnMyLocationChangeListener(this);
        } catch(Exception fatalException) {
            MainActivity.getSharedActivity().makeToast(R.string.needLocationMissingPermission);
            Log.e(TAG, "There was an exception: " + fatalException.getMessage());
        }
        mMap.getUiSettings().setAllGesturesEnabled(true);
        // If nothing is cached, this waits for an HTTP request on the UI thread before the map
        // gets its click listeners.
        insertDefibrillatorsIntoMap();
        mMap.setOnMarkerClickListener(this);
        mMap.setOnMapClickListener(this);
        // Runs last because directionsToEvent draws on mMap, which must already be assigned.
        insertAlarmsIfPresent();
    }

    // Our overriden interface which listens for when a marker is clicked
    @Override
    public boolean onMarkerClick(Marker marker) {

        /* Lag en metode for dette: */
        final AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
        // The same animation object is reused after the fade-out in the already-visible case.
        fadeIn.setDuration(500);
        fadeIn.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                mMapMarkerInfo.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // No defibrillator markers were added
        if (mMapMarkers == null) {
            // Returning false leaves the click to the map's default marker handling.
            return false;
        }

        // Check through all the docmarkers and check which one was clicked
        for (final Pair<Marker, Defibrillator> mapMarkerPair : mMapMarkers) {
            if (marker.equals(mapMarkerPair.first)) {
                Log.d(TAG, "Found the appropriate marker");

                // TODO: I think we should make a method for these two animations
                // If the infowindow for the marker is already visible, fade it out and in again, to show the information
                if (mMapMarkerInfo.getVisibility() == View.VISIBLE) {
                    Log.d(TAG, "Fading out and in...");
                    AlphaAnimation fadeOutAndIn = new AlphaAnimation(1f, 0f);
                    fadeOutAndIn.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // The text is swapped only once the panel is fully faded out, so the
                            // new information is never shown mid-fade.
                            setDefibrillatorInfo(mapMarkerPair.second);
                            mMapMarkerInfo.startAnimation(fadeIn);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                    fadeOutAndIn.setDuration(500);
                    mMapMarkerInfo.startAnimation(fadeOutAndIn);
                }
                // If the infowindow for the marker isn't visible, just fade it in
                else {
                    Log.d(TAG, "Fading in...");
                    setDefibrillatorInfo(mapMarkerPair.second);
                    mMapMarkerInfo.startAnimation(fadeIn);
                }
                // Returning true consumes the click, so the map does not run its default marker
                // handling.
                return true;
            }
        }
        // Not a defibrillator marker; let the map use its default behaviour
        return false;
    }

    // Listens for clicks on the map itself
    @Override
    public void onMapClick(LatLng latLng) {

        // Hide the infowindow again if its visible
        if (mMapMarkerInfo.getVisibility() == View.VISIBLE) {
            Log.d(TAG, "Fading out...");
            AlphaAnimation fadeOut = new AlphaAnimation(1f, 0f);
            fadeOut.setDuration(500);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // GONE only after the fade, so onMarkerClick's visibility check still sees
                    // VISIBLE during the animation.
                    mMapMarkerInfo.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            mMapMarkerInfo.startAnimation(fadeOut);
        }

    }

    @Override
    public void onMyLocationChange(Location location) {
        // Only move the camera once
        if (!locationFixAchieved) {
            Log.d(TAG, "Found user. Moving camera...");
            // Set before moving, so later location updates never move the camera again and the
            // user can pan freely. 15.5 is the zoom level.
            locationFixAchieved = true;
            // Fly to the user location
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), 15.5f));
        }
    }

    /**
     * Uses the cached array when present. Otherwise it fetches with task.get(), which blocks the
     * UI thread, and caches a successful result, so later calls skip the request. A non-"OK"
     * status returns silently; an exception falls through to the no-internet toast.
     */
    private void insertDefibrillatorsIntoMap() {
        // Try to retrieve the Defibrillator array stored in shared preferences
        Defibrillator[] defibrillators = SharedFunctions.retrieveFromPreferences("defibrillators", Defibrillator[].class);

        // If we didn't have any hjertestartere stored,
        if (defibrillators == null) {
            Log.d(TAG, "Fant ingen Hjertestartere");

            // Make the defibrillator request
            AsyncTask<Void, Void, HttpResponse> task = HttpRequest.defibrillatorRequest();

            try {
                // Wait for the response from the HttpRequest
                HttpResponse result = task.get();

                // If the request failed, stop here
                if (!result.getStatus().equals("OK")) {
                    // Leaves mMapMarkers null, so every marker click returns false, and shows no
                    // toast.
                    return;
                }

                // Retrieve the array of Defibrillator objects from the response
                defibrillators = result.getDefibrillators();

                // Save the array of Defibrillator objects to shared preferences
                SharedFunctions.storeInPreferences(defibrillators, "defibrillators");

            } catch (Exception e) {
                // If defibrillators was never assigned, it is still null here and the toast below
                // is shown.
                Log.d(TAG, "Exception when retrieving defibrillators: " + e.getLocalizedMessage());
            }
        }
        // If there was information gotten
        if (defibrillators != null) {
            // Initialize our list of DocMarkers
            mMapMarkers = new ArrayList<>();

            // Add markers for all the defibrillators retrieved from the http request (or sharedPreferences)
            for (Defibrillator defibrillator : defibrillators) {
                // Drop a marker at this place
                Marker marker = mMap.addMarker(new MarkerOptions()
                        .position(new LatLng(defibrillator.getLatitude(), defibrillator.getLongitude()))
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.defibrillator_marker_small)));

                // Add this marker and the associated Defibrillator object to our docmarkers pair
                mMapMarkers.add(new Pair<>(marker, defibrillator));
            }
        } else {
            MainActivity.getSharedActivity().makeToast(R.string.noInternett);
        }
    }

    /**
     * getCorporation() must not return null. An empty string shows the private-defibrillator text
     * instead.
     */
    private void setDefibrillatorInfo(Defibrillator defibrillator) {
        TextView title = mMapMarkerInfo.findViewById(R.id.marker_title);
        TextView address = mMapMarkerInfo.findViewById(R.id.marker_address);
        TextView description = mMapMarkerInfo.findViewById(R.id.marker_description);

        // Set the title to whoever owns/administrates the defibrillator
        if (!defibrillator.getCorporation().isEmpty()) {
            title.setText(defibrillator.getCorporation());
        } else {
            // Without a corporation, show it as a private defibrillator
            title.setText(R.string.private_aed_text);
        }
        // Set the address
        address.setText(defibrillator.getAddress());
        // Set the description
        description.setText(defibrillator.getDescription());
    }

    /**
     * Blocks the UI thread on task.get(). Only the first route's first leg is used, and all its
     * step polylines are joined into one red line. Any failure, including an empty routes array,
     * is caught and shown as the noDirections toast.
     */
    public void directionsToEvent(Alarm triggeredAlarm) {
        // Check if location is enabled
        Location location = GPSTracker.getInstance().returnLocation();

        // If its not turned on tell the user to turn it on
        if (location == null) {
            MainActivity.getSharedActivity().makeToast(R.string.turnGPSOnAndReload);
        } else {
            // Make the request for directions from the user to the alarm
            AsyncTask<Void, Void, DirectionsResult> task = HttpRequest.directionsRequest(location, triggeredAlarm.getCoordinates());

            try {
                // Try to get the result
                DirectionsResult result = task.get();
                // Retrieve a list of directions steps to get to the event
                DirectionsStep[] steps = result.routes[0].legs[0].steps;

                // Initialize a list of LatLng information
                List<LatLng> latLngs = new ArrayList<>();

                // For all the steps on the directions list
                for (DirectionsStep step : steps) {
                    // For all the coordinates on the polyline
                    for (no.welvivan.welvivan.maps.LatLng point : step.polyline.decodePath()) {
                        // Add the coordinates
                        latLngs.add(new LatLng(point.lat, point.lng));
                    }
                }
                // Add the polyline to the map
                mMap.addPolyline(new PolylineOptions()
                        .addAll(latLngs)
                        .color(Color.RED));

            } catch (Exception e) {
                // Print the stacktrace and tell the user
                e.printStackTrace();
                MainActivity.getSharedActivity().makeToast(R.string.noDirections);
            }
        }
    }

    /**
     * The marker is added even when the directions fail. Alarm markers are not in mMapMarkers, so
     * clicking them returns false in onMarkerClick.
     */
    public void insertAlarmsIfPresent() {
        // Try to retrieve the Alarm array stored in shared preferences
        Alarm[] activeAlarms = SharedFunctions.retrieveFromPreferences("activeAlarms", Alarm[].class);
        // If there are any alarms to be shown
        if (activeAlarms != null) {
            // Add an alarm marker + directions for every single alarm
            for (Alarm alarm : activeAlarms) {

                // Get the directions
                directionsToEvent(alarm);
                // Add the alarm marker
                mMap.addMarker(new MarkerOptions().position(alarm.getCoordinates()));
            }
        }
    }
}
