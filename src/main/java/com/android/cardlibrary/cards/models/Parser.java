/*
 * Holds one set of parsing rules: a category id, an id kept in bId, a list of sender strings and a
 * list of FiltersBean entries. Each FiltersBean bundles an id, a regex, a layout id, several
 * timing strings and lists of body, header, small-header and call-to-action texts. Both classes
 * are plain getter and setter holders that implement Parcelable, so a Parser and all its filters
 * can travel through an Android Parcel. writeToParcel writes the fields one by one, and the Parcel
 * constructor, which CREATOR calls, reads them back in the same order. The nested filters are
 * written with writeTypedList and rebuilt through FiltersBean.CREATOR.
 */
package com.android.cardlibrary.cards.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class Parser implements Parcelable {
    private String cat_id;
    private String bId;

    private ArrayList<String> senders;
    private ArrayList<FiltersBean> filters;

    /**
     * getbId/setbId and getBId/setBId read and write the same bId field, so either pair gives the
     * same result.
     */
    public String getbId() {
        return bId;
    }

    public void setbId(String bId) {
        this.bId = bId;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getBId() {
        return bId;
    }

    public void setBId(String b_id) {
        this.bId = b_id;
    }

    /**
     * The list getters return the stored list itself, not a copy, so any change a caller makes to
     * it shows up in this object.
     */
    public ArrayList<String> getSenders() {
        return senders;
    }

    public void setSenders(ArrayList<String> senders) {
        this.senders = senders;
    }

    public ArrayList<FiltersBean> getFilters() {
        return filters;
    }

    public void setFilters(ArrayList<FiltersBean> filters) {
        this.filters = filters;
    }

    public Parser() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order cat_id, bId, senders, filters must match the read order in
        // Parser(Parcel). Changing one side without the other shifts every later field.
        dest.writeString(this.cat_id);
        dest.writeString(this.bId);
        // A null list is written as a marker and comes back as null, not as an empty list.
        dest.writeStringList(this.senders);
        dest.writeTypedList(this.filters);
    }

    /**
     * Rebuilds a Parser in exactly the order writeToParcel used; CREATOR calls it.
     */
    protected Parser(Parcel in) {
        this.cat_id = in.readString();
        this.bId = in.readString();
        this.senders = in.createStringArrayList();
        this.filters = in.createTypedArrayList(FiltersBean.CREATOR);
    }

    /**
     * Android looks up this static field by name to rebuild Parser objects and arrays of them from
     * a Parcel.
     */
    public static final Parcelable.Creator<Parser> CREATOR = new Parcelable.Creator<Parser>() {

        @Override
        public Parser createFromParcel(Parcel source) {
            return new Parser(source);
        }

        @Override
        public Parser[] newArray(int size) {
            return new Parser[size];
        }
    };

    /**
     * One filter entry. All its fields are strings or string lists, so it parcels without further
     * nested types.
     */
    public static class FiltersBean implements Parcelable {

        private String id;
        private String regex;
        private String XmlId;
        private String TTL;
        private String TTRInMin;
        private ArrayList<String> TTRBase;
        private String TTR_DT;
        private ArrayList<String> Btext;
        private ArrayList<String> Htext;
        private ArrayList<String> SHtext;
        private ArrayList<String> cta;

        public ArrayList<String> getTTRBase() {
            return TTRBase;
        }

        public void setTTRBase(ArrayList<String> TTRBase) {
            this.TTRBase = TTRBase;
        }

        public String getTTR_DT() {
            return TTR_DT;
        }

        public void setTTR_DT(String TTR_DT) {
            this.TTR_DT = TTR_DT;
        }

        public ArrayList<String> getSHtext() {
            return SHtext;
        }

        public void setSHtext(ArrayList<String> SHtext) {
            this.SHtext = SHtext;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getRegex() {
            return regex;
        }

        public void setRegex(String regex) {
            this.regex = regex;
        }

        public String getXmlId() {
            return XmlId;
        }

        public void setXmlId(String XmlId) {
            this.XmlId = XmlId;
        }

        public String getTTL() {
            return TTL;
        }

        public void setTTL(String TTL) {
            this.TTL = TTL;
        }

        public String getTTRInMin() {
            return TTRInMin;
        }

        public void setTTRInMin(String TTRInMin) {
            this.TTRInMin = TTRInMin;
        }

        public ArrayList<String> getBtext() {
            return Btext;
        }

        public void setBtext(ArrayList<String> Btext) {
            this.Btext = Btext;
        }

        public ArrayList<String> getHtext() {
            return Htext;
        }

        public void setHtext(ArrayList<String> Htext) {
            this.Htext = Htext;
        }

        public ArrayList<String> getCta() {
            return cta;
        }

        public void setCta(ArrayList<String> cta) {
            this.cta = cta;
        }

        public FiltersBean() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Eleven values go out in this fixed order, with the TTRBase list placed between
            // TTRInMin and TTR_DT. FiltersBean(Parcel) must read them in the same sequence.
            dest.writeString(this.id);
            dest.writeString(this.regex);
            dest.writeString(this.XmlId);
            dest.writeString(this.TTL);
            dest.writeString(this.TTRInMin);
            dest.writeStringList(this.TTRBase);
            dest.writeString(this.TTR_DT);
            dest.writeStringList(this.Btext);
            dest.writeStringList(this.Htext);
            dest.writeStringList(this.SHtext);
            dest.writeStringList(this.cta);
        }

        /**
         * Reads the values in writeToParcel order. A list that was written as null comes back as
         * null.
         */
        protected FiltersBean(Parcel in) {
            this.id = in.readString();
            this.regex = in.readString();
            this.XmlId = in.readString();
            this.TTL = in.readString();
            this.TTRInMin = in.readString();
            this.TTRBase = in.createStringArrayList();
            this.TTR_DT = in.readString();
            this.Btext = in.createStringArrayList();
            this.Htext = in.createStringArrayList();
            this.SHtext = in.createStringArrayList();
            this.cta = in.createStringArrayList();
        }

        /**
         * Parser(Parcel) passes this creator to createTypedArrayList to rebuild the filters list.
         */
        public static final Parcelable.Creator<FiltersBean> CREATOR = new Parcelable.Creator<FiltersBean>() {
            @Override
            public FiltersBean createFromParcel(Parcel source) {
                return new FiltersBean(source);
            }

            @Override
            public FiltersBean[] newArray(int size) {
                return new FiltersBean[size];
            }
        };
    }
}
