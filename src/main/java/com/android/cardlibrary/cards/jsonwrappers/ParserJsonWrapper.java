/*
 * Groups two version strings, a FontBean and a BrandBean that each hold a ver and a path string,
 * and a list of Parser objects, and moves the whole tree through a Parcel. writeToParcel writes
 * the strings, then font, then brand, then the list. The Parcel constructor behind CREATOR reads
 * the same fields in the same order, so any new field must be added at the same place on both
 * sides. The two nested beans serialize their own two strings the same way.
 */
package com.android.cardlibrary.cards.jsonwrappers;

import android.os.Parcel;
import android.os.Parcelable;

import com.android.cardlibrary.cards.models.Parser;

import java.util.ArrayList;

public class ParserJsonWrapper implements Parcelable {

    private String min_app_version;
    private String version;
    private FontBean font;
    private BrandBean brand;
    private ArrayList<Parser> parser;

    public String getMin_app_version() {
        return min_app_version;
    }

    public void setMin_app_version(String min_app_version) {
        this.min_app_version = min_app_version;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public FontBean getFont() {
        return font;
    }

    public void setFont(FontBean font) {
        this.font = font;
    }

    public BrandBean getBrand() {
        return brand;
    }

    public void setBrand(BrandBean brand) {
        this.brand = brand;
    }

    public ArrayList<Parser> getParser() {
        return parser;
    }

    public void setParser(ArrayList<Parser> parser) {
        this.parser = parser;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.min_app_version);
        dest.writeString(this.version);
        // writeParcelable records the class name before the bean's fields, so readParcelable can
        // find the matching CREATOR through the given class loader. A null font or brand is
        // written as a null name and reads back as null.
        dest.writeParcelable(this.font, flags);
        dest.writeParcelable(this.brand, flags);
        // Unlike the other wrappers, this uses writeList, which tags each element with its type
        // through Parcel.writeValue instead of relying on one fixed CREATOR.
        dest.writeList(this.parser);
    }

    public ParserJsonWrapper() {
    }

    protected ParserJsonWrapper(Parcel in) {
        this.min_app_version = in.readString();
        this.version = in.readString();
        this.font = in.readParcelable(FontBean.class.getClassLoader());
        this.brand = in.readParcelable(BrandBean.class.getClassLoader());
        // readList appends into an existing list, so an empty one is made first. A list written as
        // null comes back empty rather than null, because its -1 size leaves the read loop without
        // entries.
        this.parser = new ArrayList<Parser>();
        in.readList(this.parser, Parser.class.getClassLoader());
    }

    public static final Creator<ParserJsonWrapper> CREATOR = new Creator<ParserJsonWrapper>() {
        @Override
        public ParserJsonWrapper createFromParcel(Parcel source) {
            return new ParserJsonWrapper(source);
        }

        @Override
        public ParserJsonWrapper[] newArray(int size) {
            return new ParserJsonWrapper[size];
        }
    };

    /**
     * Holds the ver and path strings and writes them to a Parcel in that order; its Parcel
     * constructor must read them in the same order.
     */
    public static class FontBean implements Parcelable {

        private String ver;
        private String path;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ver);
            dest.writeString(this.path);
        }

        public FontBean() {
        }

        protected FontBean(Parcel in) {
            this.ver = in.readString();
            this.path = in.readString();
        }

        public static final Creator<FontBean> CREATOR = new Creator<FontBean>() {
            @Override
            public FontBean createFromParcel(Parcel source) {
                return new FontBean(source);
            }

            @Override
            public FontBean[] newArray(int size) {
                return new FontBean[size];
            }
        };
    }

    /**
     * Same two-string layout as FontBean, ver then path. It is kept as its own type, so the class
     * name stored by writeParcelable selects BrandBean.CREATOR on read.
     */
    public static class BrandBean implements Parcelable {

        private String ver;
        private String path;

        public String getVer() {
            return ver;
        }

        public void setVer(String ver) {
            this.ver = ver;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ver);
            dest.writeString(this.path);
        }

        public BrandBean() {
        }

        protected BrandBean(Parcel in) {
            this.ver = in.readString();
            this.path = in.readString();
        }

        public static final Creator<BrandBean> CREATOR = new Creator<BrandBean>() {
            @Override
            public BrandBean createFromParcel(Parcel source) {
                return new BrandBean(source);
            }

            @Override
            public BrandBean[] newArray(int size) {
                return new BrandBean[size];
            }
        };
    }
}
