package com.android.library.deviceData;

/**
 * Marker interface for device data.
 */
public interface DeviceDataMarker {

}
