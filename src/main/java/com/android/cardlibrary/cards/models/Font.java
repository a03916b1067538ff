/*
 * Holds one font style entry as text: comment, id, colour, family, size, caps, an attribute list
 * and spacing. All values are stored as strings, so any number parsing happens wherever they are
 * used. It passes through a Parcel field by field in a fixed order.
 */
package com.android.cardlibrary.cards.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Font implements Parcelable{

    private String comments;
    private String fid;
    private String clr;
    private String ff;
    private String sz;
    private String caps;

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getSpacing() {
        return spacing;
    }

    public void setSpacing(String spacing) {
        this.spacing = spacing;
    }

    /**
     * A list of attribute strings, written with writeStringList and rebuilt with
     * createStringArrayList.
     */
    private ArrayList<String> atr;
    /**
     * Declared after the accessors that use it, yet written and read last in the Parcel order.
     */
    private String spacing;

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getClr() {
        return clr;
    }

    public void setClr(String clr) {
        this.clr = clr;
    }

    public String getFf() {
        return ff;
    }

    public void setFf(String ff) {
        this.ff = ff;
    }

    public String getSz() {
        return sz;
    }

    public void setSz(String sz) {
        this.sz = sz;
    }

    public String getCaps() {
        return caps;
    }

    public void setCaps(String caps) {
        this.caps = caps;
    }

    public ArrayList<String> getAtr() {
        return atr;
    }

    public void setAtr(ArrayList<String> atr) {
        this.atr = atr;
    }

    public Font() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Field order must match the Parcel constructor exactly, with atr second to last and spacing
     * last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.comments);
        dest.writeString(this.fid);
        dest.writeString(this.clr);
        dest.writeString(this.ff);
        dest.writeString(this.sz);
        dest.writeString(this.caps);
        dest.writeStringList(this.atr);
        dest.writeString(this.spacing);
    }

    /**
     * Reads fields in writeToParcel's order; createStringArrayList returns a new list for atr.
     */
    protected Font(Parcel in) {
        this.comments = in.readString();
        this.fid = in.readString();
        this.clr = in.readString();
        this.ff = in.readString();
        this.sz = in.readString();
        this.caps = in.readString();
        this.atr = in.createStringArrayList();
        this.spacing = in.readString();
    }

    public static final Parcelable.Creator<Font> CREATOR = new Parcelable.Creator<Font>() {
        @Override
        public Font createFromParcel(Parcel source) {
            return new Font(source);
        }

        @Override
        public Font[] newArray(int size) {
            return new Font[size];
        }
    };
}
