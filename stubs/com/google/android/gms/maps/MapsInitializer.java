// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps): not served here; only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    /** ConnectionResult.SUCCESS: there is nothing to load for the stand-in maps. */
    private static final int SUCCESS = 0;

    private MapsInitializer() {
    }

    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        return SUCCESS;
    }
}
