/*
 * Gson-serialized contact reference with a name and the contact's id on the device, under the keys
 * shown.
 */
package com.evrevex.communication.mms.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public final class ContactPayload {

    @SerializedName("name")
    @Expose
    public String name;
    @SerializedName("contactIdInPhone")
    @Expose
    public String contactIdInPhone;
}
