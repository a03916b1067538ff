package com.android.library.deviceData.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.android.library.deviceData.DeviceDataMarker;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Loads the advertising id in the background and stores it in the preferences.
 */
final class AdvertisingIdTask extends AsyncTask {
    final Context context;
    final DeviceDataMarker marker;

    AdvertisingIdTask(Context context)
    {
        super();
        this.context = context;
        marker = null;
    }

    @Override
    protected final Object doInBackground(Object params[])
    {
        return loadAdvertisingId();
    }

    @Override
    protected final void onPostExecute(Object result)
    {
        String adId = (String)result;
        final SharedPreferences adPreferences = context.getSharedPreferences("com.android.library.deviceData", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editAdPreferences = adPreferences.edit();
        editAdPreferences.putString(CommonUtils.ADVERTISING_ID_KEY, adId);
        editAdPreferences.apply();
    }

    private String loadAdvertisingId()
    {
        AdvertisingIdClient.Info info = null;
        try
        {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        }
        catch(GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) { }
        return info != null ? info.getId() : "";
    }
}
