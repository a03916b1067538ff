/*
 * Helpers for the messaging screens. They turn a contact name and number, or a map location, into
 * JSON with Gson. They hand a parsed vCard to the system's insert-contact screen, open a
 * coordinate in the maps app, and start the attachment screen for a contact. They also list which
 * runtime permissions are still missing for the contacts, storage, camera, location and audio
 * features. The methods are static and share no state, and the permission helpers check grants
 * against the application instance from Global.
 */
package com.evrevex.communication.mms.reosmms;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.Intents;
import android.support.v4.content.ContextCompat;

import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.vcard.VCardEntry;
import com.evrevex.Global;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.communication.mms.contact.ContactPayload;
import com.evrevex.communication.mms.reosmms.model.MapLocation;
import com.evrevex.osp.message.R;
import com.evrevex.ui.attachment.AttachmentActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.ArrayList;

public class MmsUtils {

    private static final String TAG = MmsUtils.class.getSimpleName();

    /**
     * Builds a ContactPayload whose contactIdInPhone holds the formatted phone string passed in,
     * not a contact row id, and serializes it with a new Gson instance on each call.
     */
    public static String toJson(String cname, String formmatedPhone) {
        Gson gson = new Gson();
        ContactPayload payload = new ContactPayload();
        payload.name = cname;
        payload.contactIdInPhone = formmatedPhone;
        return gson.toJson(payload);
    }

    /**
     * Copies the name and address unchanged and turns each coordinate into text with
     * Double.toString, so a latitude of 12.5 is stored as "12.5". MapLocation therefore writes it
     * as a JSON string, for example "lat":"12.5". model.location must not be null.
     */
    public static String mapModelToJson(MapViewChatModel model) {
        MapLocation location = new MapLocation();
        location.locationName = model.locationName;
        location.locationAddress = model.locationAddress;
        location.lat = Double.toString(model.location.latitude);
        location.lon = Double.toString(model.location.longitude);
        Gson gson = new Gson();
        return gson.toJson(location);
    }

    /**
     * Nothing is written to the contacts provider here. The vCard's name goes in as Insert.NAME,
     * and each phone and email becomes one Data row in the Insert.DATA list, so the user confirms
     * the new contact in the contacts app. A null phone or email list is skipped, so a vCard with
     * only a name sends an empty DATA list.
     */
    public static void insertContact(Activity context, VCardEntry vCardEntry) {
        Intent addContactIntent = new Intent(Intents.Insert.ACTION);
        addContactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        ArrayList<ContentValues> data = new ArrayList<ContentValues>();
        if (vCardEntry.getPhoneList() != null) {
            for (int i = 0; i < vCardEntry.getPhoneList().size(); i++) {

                ContentValues row = new ContentValues();
                // The MIMETYPE column tells the contacts provider how to read the NUMBER and TYPE
                // columns of this row. Without it the row could not be matched to the phone kind.
                row.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);

                row.put(Phone.NUMBER, vCardEntry.getPhoneList().get(i).getNumber());
                row.put(Phone.TYPE, vCardEntry.getPhoneList().get(i).getType());
                data.add(row);
            }
        }

        if (vCardEntry.getEmailList() != null) {
            for (int i = 0; i < vCardEntry.getEmailList().size(); i++) {
                ContentValues row = new ContentValues();
                row.put(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE);
                row.put(Email.ADDRESS, vCardEntry.getEmailList().get(i).getAddress());
                row.put(Email.TYPE, vCardEntry.getEmailList().get(i).getType());
                data.add(row);
            }

        }
        // The display name is passed separately from the Data rows because Insert.NAME is its own
        // extra, not a row.
        addContactIntent.putExtra(ContactsContract.Intents.Insert.NAME, vCardEntry.getDisplayName());
        addContactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        context.startActivity(addContactIntent);

    }

    public static void openInGoogleMaps(Activity c, LatLng coordinate) {
        try {
            // The coordinates are joined into a geo URI, so latitude 48.1 and longitude 11.5 give
            // "geo:48.1,11.5".
            String exploreUri = "geo:" + coordinate.latitude + "," + coordinate.longitude;
            Uri explore = Uri.parse(exploreUri);
            Intent intent = new Intent(Intent.ACTION_VIEW, explore);
            // Setting the package limits the intent to that maps app, so startActivity throws when
            // the app is absent. The catch below turns that failure into a toast instead of a
            // crash.
            intent.setPackage("com.google.android.apps.maps");
            c.startActivity(intent);
        } catch (Exception e) {
            MessageUtils.showToast("Couldn't open google map");
        }

    }

    /**
     * Starts AttachmentActivity with the R.string.contact resource id as the attachment type and
     * the contact URI as a string. The caller's onActivityResult must match request code 9004 to
     * receive the result, and contactUri must not be null.
     */
    public static void pickContact(Activity context, Uri contactUri) {
        Intent intent = new Intent(context, AttachmentActivity.class);
        intent.putExtra("com.evrevex.attachmentType", R.string.contact);
        intent.putExtra("com.evrevex.contactUri", contactUri.toString());
        context.startActivityForResult(intent, 9004);
    }


    /**
     * Returns only the permissions not yet granted, so an empty array means nothing is left to
     * request. For example, with READ_CONTACTS granted and storage not granted, the result is
     * {WRITE_EXTERNAL_STORAGE}.
     */
    public static String[] getContactPermissions() {
        ArrayList<String> permArray = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.READ_CONTACTS);
        }
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        // The array is sized to the list, so its length equals the number of missing permissions,
        // from zero to two.
        return permArray.toArray(new String[permArray.size()]);
    }

    public static String[] getStoragePermissions() {
        ArrayList<String> permArray = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permArray.toArray(new String[permArray.size()]);
    }

    /**
     * Capturing a photo needs both the camera and storage write. Each permission is added only if
     * it is missing, in the same order as in the other helpers.
     */
    public static String[] getCameraPermissions() {
        ArrayList<String> permArray = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }

        return permArray.toArray(new String[permArray.size()]);
    }

    /**
     * Fine and coarse location are checked separately, so either one can come back alone if only
     * the other was granted.
     */
    public static String[] getLocationPermissions() {
        ArrayList<String> permArray = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        return permArray.toArray(new String[permArray.size()]);
    }

    public static String[] getAudioPermissions() {
        ArrayList<String> permArray = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.RECORD_AUDIO);
        }
        if (ContextCompat.checkSelfPermission(Global.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permArray.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        return permArray.toArray(new String[permArray.size()]);
    }

}
