/*
 * Callback contract a map picker uses to report a chosen coordinate or a reset.
 */
package com.evrevex.ui.sms.pnr;

import com.google.android.gms.maps.model.LatLng;

public interface MapPickerListener
{
    void onLocationSelected(LatLng latLng);
    void onReset();
}
