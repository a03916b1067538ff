// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps): not served here; only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Records what the app sets on the map: type, camera, markers, listeners. */
public final class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng point);
    }

    private int mapType = MAP_TYPE_NORMAL;
    private CameraPosition cameraPosition = CameraPosition.fromLatLngZoom(new LatLng(0, 0), 0);
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private OnMapClickListener onMapClickListener;
    private OnMapLongClickListener onMapLongClickListener;

    GoogleMap() {
    }

    public int getMapType() {
        return mapType;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = CameraPosition.fromLatLngZoom(update.target, update.zoom);
    }

    public Marker addMarker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        }
        Marker marker = new Marker(options.getPosition(), options.getTitle());
        markers.add(marker);
        return marker;
    }

    /** Stand-in only: the markers added so far, for tests to look at. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(markers);
    }

    public void clear() {
        markers.clear();
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    boolean clickAt(LatLng point) {
        if (onMapClickListener == null) {
            return false;
        }
        onMapClickListener.onMapClick(point);
        return true;
    }
}
