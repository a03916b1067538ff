/*
 * Gson model of a shared map location, with the name, address and both coordinates all kept as
 * strings. @SerializedName fixes the JSON keys, and @Expose marks each field for Gson builders
 * that only include exposed fields.
 */
package com.evrevex.communication.mms.reosmms.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * reos map message model
 */
public final class MapLocation {

    @SerializedName("locationName")
    @Expose
    public String locationName;

    @SerializedName("locationAddress")
    @Expose
    public String locationAddress;

    /**
     * Decimal text such as "12.5", as produced by MmsUtils.mapModelToJson.
     */
    @SerializedName("lat")
    @Expose
    public String lat;

    @SerializedName("lon")
    @Expose
    public String lon;

    @Override
    public final String toString() {
        return "ReosMapUiJsonModel{" +
                "locationName='" + locationName + '\'' +
                ", locationAddress='" + locationAddress + '\'' +
                ", lat=" + lat +
                ", lon='" + lon + '\'' +
                '}';
    }
}
