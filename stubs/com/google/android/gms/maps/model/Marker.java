// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps): not served here; only the members this app calls.
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng position;
    private final String title;

    public Marker(LatLng position, String title) {
        this.position = position;
        this.title = title;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }
}
