// Stand-in for Google Play services places (com.google.android.gms:play-services-places): not served here; only the members this app calls.
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

/** A place the user picked. */
public interface Place {

    LatLng getLatLng();

    CharSequence getName();

    CharSequence getAddress();
}
