/*
 * Gson model of an upload reply that maps the JSON keys url and expire_date onto two string
 * fields.
 */
package com.evrevex.communication.mms.reosmms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MmsUploadResponse {

    @SerializedName("url")
    @Expose
    public String url;

    @SerializedName("expire_date")
    @Expose
    public String expireDate;

}
