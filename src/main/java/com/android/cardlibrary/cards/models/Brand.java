/*
 * Carries one brand's metadata as eight strings: app package, category id, brand id, name, layout
 * id, icon URL, background colour and local icon. It can pass through a Parcel: writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor reads them back in that same
 * order.
 */
package com.android.cardlibrary.cards.models;

import android.os.Parcel;
import android.os.Parcelable;

public class Brand implements Parcelable {
    private String appPackage;
    private String catId;
    private String bId;
    private String name;
    private String xmlId;
    private String iconUrl;
    private String bgClr;
    private String localIcon;

    /**
     * getbId and getBId both return the same bId field, as setbId and setBId both write it.
     */
    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(String localIcon) {
        this.localIcon = localIcon;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public String getCatId() {
        return catId;
    }

    public void setCatId(String catId) {
        this.catId = catId;
    }

    public String getBId() {
        return bId;
    }

    public void setBId(String id) {
        this.bId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXmlId() {
        return xmlId;
    }

    public void setXmlId(String xmlId) {
        this.xmlId = xmlId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getBgClr() {
        return bgClr;
    }

    public void setBgClr(String bgClr) {
        this.bgClr = bgClr;
    }

    public Brand() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order here must match the Parcel constructor, since strings carry no field names.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.appPackage);
        dest.writeString(this.catId);
        dest.writeString(this.bId);
        dest.writeString(this.name);
        dest.writeString(this.xmlId);
        dest.writeString(this.iconUrl);
        dest.writeString(this.bgClr);
        dest.writeString(this.localIcon);
    }

    /**
     * Reads the eight strings in the order writeToParcel wrote them.
     */
    protected Brand(Parcel in) {
        this.appPackage = in.readString();
        this.catId = in.readString();
        this.bId = in.readString();
        this.name = in.readString();
        this.xmlId = in.readString();
        this.iconUrl = in.readString();
        this.bgClr = in.readString();
        this.localIcon = in.readString();
    }

    public static final Parcelable.Creator<Brand> CREATOR = new Parcelable.Creator<Brand>() {
        @Override
        public Brand createFromParcel(Parcel source) {
            return new Brand(source);
        }

        @Override
        public Brand[] newArray(int size) {
            return new Brand[size];
        }
    };

    /**
     * Prints all eight fields, with string values wrapped in single quotes.
     */
    @Override
    public String toString() {
        return "Brand{" +
                "appPackage='" + appPackage + '\'' +
                ", catId='" + catId + '\'' +
                ", bId='" + bId + '\'' +
                ", name='" + name + '\'' +
                ", xmlId='" + xmlId + '\'' +
                ", iconUrl='" + iconUrl + '\'' +
                ", bgClr='" + bgClr + '\'' +
                ", localIcon='" + localIcon + '\'' +
                '}';
    }
}
