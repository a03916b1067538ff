// Stand-in for Google Play services places (com.google.android.gms:play-services-places): not served here; only the members this app calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlacePicker {

    private PlacePicker() {
    }

    /**
     * The place in the picker's result. The stand-in's picker answers with the extras
     * "latitude", "longitude", "name" and "address".
     */
    public static Place getPlace(Context context, final Intent intent) {
        final LatLng latLng = new LatLng(intent.getDoubleExtra("latitude", 0), intent.getDoubleExtra("longitude", 0));
        return new Place() {
            @Override
            public LatLng getLatLng() {
                return latLng;
            }

            @Override
            public CharSequence getName() {
                return intent.getStringExtra("name");
            }

            @Override
            public CharSequence getAddress() {
                return intent.getStringExtra("address");
            }
        };
    }

    public static class IntentBuilder {

        private final Intent intent;

        public IntentBuilder() {
            intent = new Intent("com.google.android.gms.location.places.ui.PICK_PLACE");
            intent.setPackage("com.google.android.gms");
        }

        /** The intent that opens the place picker; the caller starts it for a result. */
        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            if (activity == null) {
                throw new NullPointerException("activity is null");
            }
            return new Intent(intent);
        }
    }
}
