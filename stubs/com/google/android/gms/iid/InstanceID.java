// Stand-in for Google Play services instance id (com.google.android.gms:play-services-iid): not served here; only the members this app calls.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/** An id made once and kept in the app's preferences; tokens are derived from it and the request. */
public class InstanceID {

    private static final String PREFS = "com.google.android.gms.iid.InstanceID";
    private static final String KEY_ID = "id";

    private final Context context;

    private InstanceID(Context context) {
        this.context = context;
    }

    public static InstanceID getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new InstanceID(app != null ? app : context);
    }

    public String getId() {
        synchronized (InstanceID.class) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(KEY_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                prefs.edit().putString(KEY_ID, id).commit();
            }
            return id;
        }
    }

    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        if (authorizedEntity == null || authorizedEntity.isEmpty() || scope == null || scope.isEmpty()) {
            throw new IOException("INVALID_PARAMETERS");
        }
        String request = getId() + "|" + authorizedEntity + "|" + scope;
        return getId() + ":" + UUID.nameUUIDFromBytes(request.getBytes(StandardCharsets.UTF_8));
    }
}
