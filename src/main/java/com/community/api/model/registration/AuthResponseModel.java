/*
 * Holds the login or registration response, stores its credentials in Prefs and uses them to set
 * up the chat connection. save writes the detail fields and clears the static instance so obtain
 * rebuilds it from Prefs. It then starts RegistrationIntentService with the phone number and
 * password. Five seconds later it initialises CommunicationManager from obtain() and broadcasts
 * "com.community.action_account_ready". obtain is a lazy, synchronized cache that returns null
 * unless id, password and phone number are all stored. logoutUser removes the same keys, logs out
 * of Digits and clears the cache.
 */
package com.community.api.model.registration;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;

import com.android.library.chatlib.CommunicationManager;
import com.android.library.chatlib.RegistrationIntentService;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;
import com.digits.sdk.android.Digits;
import com.google.gson.annotations.SerializedName;

public class AuthResponseModel {

    @SerializedName("status")
    private int status;

    @SerializedName("exists")
    private boolean exists;

    @SerializedName("details")
    private Details details;


    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isExists() {
        return exists;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public static class Details {

        @SerializedName("date")
        private String date;

        @SerializedName("id")
        private String id;

        @SerializedName("password")
        private String password;

        @SerializedName("phone_number")
        private String phone_number;

        private String referralCode;
        private String photo;


        public String getPhoto() {
            return photo;
        }

        public void setPhoto(String pic) {
            this.photo = pic;
        }

        public String getReferral_code() {
            return referralCode;
        }

        public void setReferral_code(String referralCode) {
            this.referralCode = referralCode;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getPhone_number() {
            return phone_number;
        }

        public void setPhone_number(String phone_number) {
            this.phone_number = phone_number;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }
    }

    /**
     * Works in two stages. The Prefs writes and the service start happen only when details are
     * present. The delayed runnable is posted either way, and it then uses whatever complete
     * credentials obtain can find from an earlier save.
     */
    public void save(){

        if(getDetails() != null){

            // These six keys must match the ones obtain reads and logoutUser removes.
            Prefs.putString("getDetails.getDate", getDetails().getDate());
            Prefs.putString("getDetails.getId", getDetails().getId());
            Prefs.putString("getDetails.getPassword", getDetails().getPassword());
            Prefs.putString("getDetails.getPhone_number", getDetails().getPhone_number());
            Prefs.putString("getDetails.getPhoto", getDetails().getPhoto());
            Prefs.putString("getDetails.getReferral_code", getDetails().getReferral_code());

            // Clearing the cache makes the next obtain rebuild from the values just written, so
            // the delayed chat init uses the new credentials.
            instance = null;
            // the chat account for this number and password, registered before the chat login below
            Global.getInstance().startService(new Intent(Global.getInstance(), RegistrationIntentService.class)
                    .putExtra("username", getDetails().getPhone_number()).putExtra("password", getDetails().getPassword()));
        }

        // Initialise the chat connection with the stored credentials after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // obtain returns null when id, password or phone number is missing. Chat init is
                // then skipped, but the broadcast below is still sent.
                AuthResponseModel model = AuthResponseModel.obtain();
                if(model != null) {
                    // getDetails() is not null here, since obtain sets details before any non-null
                    // return.
                    CommunicationManager.getInstance(Global.getInstance()).init(model.getDetails().getPhone_number(), model.getDetails().getPassword());
                }

                // the account is set up: the wait screen (AfterAuthWaitScreen) closes
                LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(new Intent("com.community.action_account_ready"));
            }
        },5000);
    }

    public static void logoutUser(){

        // Removes every key that save writes, so the next obtain returns null.
        Prefs.remove("getDetails.getDate");
        Prefs.remove("getDetails.getId");
        Prefs.remove("getDetails.getPassword");
        Prefs.remove("getDetails.getPhone_number");
        Prefs.remove("getDetails.getPhoto");
        Prefs.remove("getDetails.getReferral_code");

        Digits.logout();
        // Without this reset, obtain would keep returning the cached credentials after their keys
        // are gone.
        instance = null;
    }


    /**
     * Null means not loaded or incomplete; obtain reads Prefs again on each call while it is null.
     */
    private static AuthResponseModel instance;

    /**
     * Synchronized so two threads cannot both build the instance. Example: with id and phone
     * number stored but no password, it builds an instance, finds the password null, resets it to
     * null and returns null, and the next call repeats the reads.
     */
    public synchronized static AuthResponseModel obtain(){

        if(instance == null){

        instance = new AuthResponseModel();

            Details details = new Details();
            details.setDate(Prefs.getString("getDetails.getDate", null));
            details.setId(Prefs.getString("getDetails.getId", null));
            details.setPassword(Prefs.getString("getDetails.getPassword", null));
            details.setPhone_number(Prefs.getString("getDetails.getPhone_number", null));
            details.setReferral_code(Prefs.getString("getDetails.getReferral_code", null));
            details.setPhoto(Prefs.getString("getDetails.getPhoto", null));


            instance.setDetails(details);
            // Only these three values are required; date, photo and referral code may still be
            // null in a returned instance.
            if(details.getId() == null || details.getPassword() == null || details.getPhone_number() == null) {
                instance = null;
            }
        }
        return instance;
    }

}
