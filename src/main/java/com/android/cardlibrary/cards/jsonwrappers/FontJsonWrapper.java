/*
 * Pairs a string fver with a list of Font objects, exposed through getters and setters, and
 * round-trips both through a Parcel. fver is written first and the list second, and the Parcel
 * constructor behind CREATOR reads them in that order.
 */
package com.android.cardlibrary.cards.jsonwrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.cardlibrary.cards.models.Font;

import java.util.ArrayList;

public class FontJsonWrapper implements Parcelable {

    private String fver;
    private ArrayList<Font> fonts;

    public String getFver() {
        return fver;
    }

    public void setFver(String fver) {
        this.fver = fver;
    }

    public ArrayList<Font> getFonts() {
        return fonts;
    }

    public void setFonts(ArrayList<Font> fonts) {
        this.fonts = fonts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.fver);
        dest.writeTypedList(this.fonts);
    }

    public FontJsonWrapper() {
    }

    protected FontJsonWrapper(Parcel in) {
        this.fver = in.readString();
        // Font.CREATOR rebuilds every element, since no class names were written. A null fonts
        // list or null fver comes back as null.
        this.fonts = in.createTypedArrayList(Font.CREATOR);
    }

    public static final Creator<FontJsonWrapper> CREATOR = new Creator<FontJsonWrapper>() {
        @Override
        public FontJsonWrapper createFromParcel(Parcel source) {
            return new FontJsonWrapper(source);
        }

        @Override
        public FontJsonWrapper[] newArray(int size) {
            return new FontJsonWrapper[size];
        }
    };
}
