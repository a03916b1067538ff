// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps): not served here; only the members this app calls.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        if (latLng == null) {
            throw new NullPointerException("latLng is null");
        }
        return new CameraUpdate(latLng, zoom);
    }
}
