/*
 * Holds an int field aver and a list of ActionParser objects behind plain getters and setters, and
 * lets the pair cross a Parcel. writeToParcel writes aver and then the list, and the Parcel
 * constructor, reached through CREATOR, must read them back in that same order.
 */
package com.android.cardlibrary.cards.jsonwrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.cardlibrary.cards.models.ActionParser;

import java.util.ArrayList;

public class ActionParserJsonWrapper implements Parcelable {

    private int aver;
    private ArrayList<ActionParser> data;

    public int getAver() {
        return aver;
    }

    public void setAver(int aver) {
        this.aver = aver;
    }

    public ArrayList<ActionParser> getData() {
        return data;
    }

    public void setData(ArrayList<ActionParser> data) {
        this.data = data;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.aver);
        dest.writeTypedList(this.data);
    }

    public ActionParserJsonWrapper() {
    }

    protected ActionParserJsonWrapper(Parcel in) {
        this.aver = in.readInt();
        // Elements are rebuilt with ActionParser.CREATOR alone, because writeTypedList stores no
        // class names. A null list is written as size -1 and reads back as null.
        this.data = in.createTypedArrayList(ActionParser.CREATOR);
    }

    public static final Creator<ActionParserJsonWrapper> CREATOR = new Creator<ActionParserJsonWrapper>() {
        @Override
        public ActionParserJsonWrapper createFromParcel(Parcel source) {
            return new ActionParserJsonWrapper(source);
        }

        @Override
        public ActionParserJsonWrapper[] newArray(int size) {
            return new ActionParserJsonWrapper[size];
        }
    };
}
