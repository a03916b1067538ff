/*
 * Gson object for the top-level registration response, holding a status, a nested Details block
 * and an exists flag.
 */
package com.android.library.chatlib.pojo;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegisterResponse {

    /**
     * Boxed types stay null when a key is absent, so callers must null-check before unboxing.
     */
    @Expose
    @SerializedName("status")
    private Integer status;
    @Expose
    @SerializedName("details")
    private Details details;
    @Expose
    @SerializedName("exists")
    private Boolean exists;


    /**
     * @return The status
     */
    public Integer getStatus() {
        return status;
    }


    /**
     * @return The details
     */
    public Details getDetails() {
        return details;
    }

    /**
     * @return The exists
     */
    public Boolean getExists() {
        return exists;
    }
}
