package com.evrevex.communication.mms;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An image on the device offered by {@link ImageSelectFragment}: its file path and whether the user picked it.
 */
public class ImageSelectModel implements Parcelable {
    public static final Creator<ImageSelectModel> CREATOR = new Creator<ImageSelectModel>() {
        @Override
        public final ImageSelectModel createFromParcel(Parcel source) {
            return new ImageSelectModel(source);
        }

        @Override
        public final ImageSelectModel[] newArray(int size) {
            return new ImageSelectModel[size];
        }
    };

    public String imagePath;
    public boolean selected;

    public ImageSelectModel(String imagePath) {
        this.imagePath = imagePath;
    }

    protected ImageSelectModel(Parcel in) {
        this.imagePath = in.readString();
        this.selected = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.imagePath);
        dest.writeByte(this.selected ? (byte) 1 : (byte) 0);
    }
}
