/*
 * Maps a profile response (a status and a nested Details) from JSON with Gson, and keeps the user
 * details in Prefs under fixed keys so they can be read later without a request. Details.save
 * writes the five fields only when the id is nonzero. It then swaps the shared static
 * cachedDetails for an empty instance. obtainProfileDetail sees that instance's id of 0 and
 * reloads every field from Prefs. So save must run before obtainProfileDetail for the new values
 * to show, and callers holding the old instance keep seeing the old values.
 */
package com.community.api.model.profile;

import com.evrevex.common.utils.Prefs;
import com.google.gson.annotations.SerializedName;

public class UserProfileModel {

    @SerializedName("status")
    private int status;

    @SerializedName("details")
    private Details details;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public Details getDetails() {
        return details;
    }

    public void setDetails(Details details) {
        this.details = details;
    }

    public static class Details{

        private int id;
        private String name;
        private String referral_code;
        private String registered_date;
        private String image;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getReferral_code() {
            return referral_code;
        }

        public void setReferral_code(String referral_code) {
            this.referral_code = referral_code;
        }

        public String getRegistered_date() {
            return registered_date;
        }

        public void setRegistered_date(String registered_date) {
            this.registered_date = registered_date;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        @Override
        public String toString() {
            return "Details{" +
                    "id=" + id +
                    ", name='" + name + '\'' +
                    ", referral_code='" + referral_code + '\'' +
                    ", registered_date='" + registered_date + '\'' +
                    ", image='" + image + '\'' +
                    '}';
        }

        public void save(){

            // An id of 0 is the int default when the JSON had no id, so such details write nothing
            // and leave the cache as it is.
            if(getId()==0){
                return;
            }

            Prefs.putInt("UserProfileModel.getId", getId());
            Prefs.putString("UserProfileModel.getImage", getImage());
            Prefs.putString("UserProfileModel.getName", getName());
            Prefs.putString("UserProfileModel.getRefCode",getReferral_code());
            Prefs.putString("UserProfileModel.getRefDate", getRegistered_date());
            // The fresh instance has id 0, which makes the next obtainProfileDetail call read back
            // the values just written instead of returning stale ones.
            cachedDetails = new Details();


        }


    }
    /**
     * One instance shared by all callers: obtainProfileDetail returns it directly, so setter calls
     * made by one caller are seen by every other caller until the next save replaces it.
     */
    private static Details cachedDetails=new Details();

    // Fills the cached details from preferences while no id has been loaded yet.
    public static Details obtainProfileDetail(){

        // If the id read back is also 0, the cache keeps id 0 and every later call reads Prefs
        // again.
        if(cachedDetails.getId()==0){
            cachedDetails.setId(Prefs.getInt("UserProfileModel.getId"));
            cachedDetails.setImage(Prefs.getString("UserProfileModel.getImage",null));
            cachedDetails.setName(Prefs.getString("UserProfileModel.getName", null));
            cachedDetails.setReferral_code(Prefs.getString("UserProfileModel.getRefCode", null));
            cachedDetails.setRegistered_date(Prefs.getString("UserProfileModel.getRefDate", null));
        }
        return cachedDetails;
    }
}
