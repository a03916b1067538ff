/*
 * Gson data object for the user details inside a registration response, with each field mapped to
 * a snake_case JSON key. A string missing from the JSON stays null, while a missing id stays 0.
 */
package com.android.library.chatlib.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Details {

    /**
     * Expose has an effect only when the Gson instance excludes fields that lack the annotation;
     * the SerializedName keys apply either way.
     */
    @Expose
    @SerializedName("phone_number")
    private String phoneNumber;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("photo")
    private String photo;
    @Expose
    @SerializedName("referral_code")
    private String referralCode;
    @Expose
    @SerializedName("password")
    private String password;
    /**
     * Primitive int, so a response with no id cannot be told apart from id 0.
     */
    @Expose
    @SerializedName("id")
    private int id;

    /**
     * @return The phoneNumber
     */
    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * @return The name
     */
    public String getName() {
        return name;
    }

    /**
     * @return The photo
     */
    public String getPhoto() {
        return photo;
    }

    /**
     * @return The referralCode
     */
    public String getReferralCode() {
        return referralCode;
    }

    /**
     * @return The password
     */
    public String getPassword() {
        return password;
    }

    /**
     * @return The id
     */
    public int getId() {
        return id;
    }

}
