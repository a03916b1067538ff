// Stand-in for Google Play services places (com.google.android.gms:play-services-places): not served here; only the members this app calls.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class PlacePicker {

    private PlacePicker() {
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
