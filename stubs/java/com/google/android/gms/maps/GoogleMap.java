/*
 * Stand-in for the Google Maps SDK's GoogleMap (see SupportMapFragment): draws nothing, keeps what it is
 * given (markers, polylines, listeners, camera) where a test can read it.
 */
package com.google.android.gms.maps;

import android.location.Location;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public final List<Marker> markers = new ArrayList<>();
    public final List<Polyline> polylines = new ArrayList<>();
    public final UiSettings uiSettings = new UiSettings();
    public boolean myLocationEnabled;
    public CameraUpdate camera;
    /**
     * These listeners are only stored and never called, so no tap or location fix reaches them as
     * it would in the SDK.
     */
    public OnMarkerClickListener onMarkerClickListener;
    public OnMapClickListener onMapClickListener;
    public OnMyLocationChangeListener onMyLocationChangeListener;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    /**
     * Unlike the SDK, which throws SecurityException without location permission, this only
     * records the flag.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options.position, options.icon);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options.points, options.color);
        polylines.add(polyline);
        return polyline;
    }

    /**
     * Only stores the update, where the SDK would move the view.
     */
    public void moveCamera(CameraUpdate update) {
        camera = update;
    }
}
