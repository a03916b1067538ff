package com.evrevex.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An app update offered by a push message: banner, title and message of the update prompt.
 * Sent in the "action_app_update" broadcast and kept in Prefs as JSON.
 */
public class AppUpdateEventModel implements Parcelable {
    public static final Creator<AppUpdateEventModel> CREATOR = new Creator<AppUpdateEventModel>() {
        @Override
        public final AppUpdateEventModel createFromParcel(Parcel source) {
            return new AppUpdateEventModel(source);
        }

        @Override
        public final AppUpdateEventModel[] newArray(int size) {
            return new AppUpdateEventModel[size];
        }
    };

    public String bannerUrl;
    public String title;
    public String message;

    public AppUpdateEventModel(String bannerUrl, String title, String message) {
        this.bannerUrl = bannerUrl;
        this.title = title;
        this.message = message;
    }

    protected AppUpdateEventModel(Parcel in) {
        this.bannerUrl = in.readString();
        this.title = in.readString();
        this.message = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.bannerUrl);
        dest.writeString(this.title);
        dest.writeString(this.message);
    }
}
