/*
 * Carries a string bver and a list of Brand objects through getters and setters, and flattens both
 * into a Parcel and back. writeToParcel writes bver and then the list, and the Parcel constructor
 * behind CREATOR must read them in that same order.
 */
package com.android.cardlibrary.cards.jsonwrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.cardlibrary.cards.models.Brand;

import java.util.ArrayList;

public class BrandJsonWrapper implements Parcelable {

    private String bver;
    private ArrayList<Brand> brands;

    public String getBver() {
        return bver;
    }

    public void setBver(String bver) {
        this.bver = bver;
    }

    public ArrayList<Brand> getBrands() {
        return brands;
    }

    public void setBrands(ArrayList<Brand> brands) {
        this.brands = brands;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bver);
        dest.writeTypedList(this.brands);
    }

    public BrandJsonWrapper() {
    }

    protected BrandJsonWrapper(Parcel in) {
        this.bver = in.readString();
        // Elements are rebuilt with Brand.CREATOR alone, since writeTypedList stores no class
        // names. A null list returns as null.
        this.brands = in.createTypedArrayList(Brand.CREATOR);
    }

    public static final Creator<BrandJsonWrapper> CREATOR = new Creator<BrandJsonWrapper>() {
        @Override
        public BrandJsonWrapper createFromParcel(Parcel source) {
            return new BrandJsonWrapper(source);
        }

        @Override
        public BrandJsonWrapper[] newArray(int size) {
            return new BrandJsonWrapper[size];
        }
    };
}
