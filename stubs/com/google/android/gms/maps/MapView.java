// Stand-in for Google Play services maps (com.google.android.gms:play-services-maps): not served here; only the members this app calls.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A plain view that owns one {@link GoogleMap}; no tiles are drawn.
 * A click on the view is a click on the map at the camera target.
 */
public class MapView extends FrameLayout {

    private GoogleMap map;

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void onCreate(Bundle savedInstanceState) {
        if (map == null) {
            map = new GoogleMap();
        }
    }

    /** Hands the map to the callback on the main thread, after the current message, as the library does. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            map = new GoogleMap();
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public boolean performClick() {
        if (map != null && map.clickAt(map.getCameraPosition().target)) {
            return true;
        }
        return super.performClick();
    }
}
