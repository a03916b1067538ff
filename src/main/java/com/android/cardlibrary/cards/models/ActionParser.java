/*
 * Plain data holder for one action entry: an aid string, text and icon strings, an app package
 * with a play-store flag, deep and browser URLs, a local icon path, a visibility flag, an
 * identifier, and an optional nested CallToAction with its own URLs, package and flag. Values come
 * in through setters or the no-argument constructor and go out through getters, toString and a
 * Parcel. writeToParcel and the Parcel constructor handle the eleven fields in one fixed order
 * that differs from the declaration order, and the two must stay in step.
 */
package com.android.cardlibrary.cards.models;

import android.os.Parcel;
import android.os.Parcelable;

public class ActionParser implements Parcelable {

    private String aid;
    private String text;
    private String icon;
    private String appPackage;
    private boolean openInPlaystore;
    private String deepUrl;
    private String browserUrl;

    private String localIcon;       // 本地存储的路径
    private boolean isVisible;      // 是否显示
    private String identifier;      // 自定义解析标识
    private CallToAction callToAction;



    public String getAid() {
        return aid;
    }

    public void setAid(String aid) {
        this.aid = aid;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getAppPackage() {
        return appPackage;
    }

    public void setAppPackage(String appPackage) {
        this.appPackage = appPackage;
    }

    public boolean isOpenInPlaystore() {
        return openInPlaystore;
    }

    public void setOpenInPlaystore(boolean openInPlaystore) {
        this.openInPlaystore = openInPlaystore;
    }

    public String getDeepUrl() {
        return deepUrl;
    }

    public void setDeepUrl(String deepUrl) {
        this.deepUrl = deepUrl;
    }

    public String getBrowserUrl() {
        return browserUrl;
    }

    public void setBrowserUrl(String browserUrl) {
        this.browserUrl = browserUrl;
    }

    /**
     * Leaves every field null or false, so a caller fills it through setters; CREATOR uses the
     * Parcel constructor instead.
     */
    public ActionParser() {
    }


    public String getLocalIcon() {
        return localIcon;
    }

    public void setLocalIcon(String localIcon) {
        this.localIcon = localIcon;
    }

    public boolean getIsVisible() {
        return isVisible;
    }

    public void setIsVisible(boolean visible) {
        isVisible = visible;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }


    public CallToAction getCallToAction() {
        return callToAction;
    }

    public void setCallToAction(CallToAction callToAction) {
        this.callToAction = callToAction;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.aid);
        dest.writeString(this.text);
        dest.writeString(this.icon);
        dest.writeString(this.appPackage);
        // Booleans go out as one byte, 1 for true and 0 for false; the reader treats any non-zero
        // byte as true.
        dest.writeByte(this.openInPlaystore ? (byte) 1 : (byte) 0);
        dest.writeString(this.deepUrl);
        dest.writeString(this.browserUrl);
        dest.writeByte(this.isVisible ? (byte) 1 : (byte) 0);       // 是否显示
        dest.writeString(this.identifier);                  // 标识
        // Stores the CallToAction class name before its fields, so a null callToAction survives
        // the round trip as null.
        dest.writeParcelable(this.callToAction, flags);
        // localIcon is written last even though it is declared earlier. The reader must also take
        // it last, since a Parcel has no field names and values are matched only by position.
        dest.writeString(this.localIcon);
    }


    protected ActionParser(Parcel in) {
        this.aid = in.readString();
        this.text = in.readString();
        this.icon = in.readString();
        this.appPackage = in.readString();
        this.openInPlaystore = in.readByte() != 0;
        this.deepUrl = in.readString();
        this.browserUrl = in.readString();
        this.isVisible = in.readByte() != 0;
        this.identifier = in.readString();
        // The CallToAction class loader lets readParcelable load the class named in the stream and
        // use its CREATOR.
        this.callToAction = in.readParcelable(CallToAction.class.getClassLoader());
        this.localIcon = in.readString();
    }

    public static final Creator<ActionParser> CREATOR = new Creator<ActionParser>() {
        @Override
        public ActionParser createFromParcel(Parcel source) {
            return new ActionParser(source);
        }

        @Override
        public ActionParser[] newArray(int size) {
            return new ActionParser[size];
        }
    };

    @Override
    public String toString() {
        // callToAction is printed through Object.toString, since CallToAction does not override
        // it, so it shows a class name and hash instead of its fields; null prints as null.
        return "ActionParser{" +
                "aid='" + aid + '\'' +
                ", text='" + text + '\'' +
                ", icon='" + icon + '\'' +
                ", appPackage='" + appPackage + '\'' +
                ", openInPlaystore=" + openInPlaystore +
                ", deepUrl='" + deepUrl + '\'' +
                ", browserUrl='" + browserUrl + '\'' +
                ", isVisible=" + isVisible +
                ", identifier='" + identifier + '\'' +
                ", callToAction=" + callToAction +
                ", localIcon='" + localIcon + '\'' +
                '}';
    }

    /**
     * Nested Parcelable holding a browser URL, a package name, a play-store flag and a deep URL.
     * The outer class writes it as one nested Parcelable after the identifier.
     */
    public static class CallToAction implements Parcelable {
        private String browserUrl;
        private String packageName;
        private boolean openInPlaystore;
        private String deepUrl;



        public String getBrowserUrl() {
            return browserUrl;
        }

        public void setBrowserUrl(String browserUrl) {
            this.browserUrl = browserUrl;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        /**
         * This boolean getter is named getOpenInPlaystore, while the outer class uses
         * isOpenInPlaystore for its own flag.
         */
        public boolean getOpenInPlaystore() {
            return openInPlaystore;
        }

        public void setOpenInPlaystore(boolean openInPlaystore) {
            this.openInPlaystore = openInPlaystore;
        }

        public String getDeepUrl() {
            return deepUrl;
        }

        public void setDeepUrl(String deepUrl) {
            this.deepUrl = deepUrl;
        }

        public CallToAction() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.browserUrl);
            dest.writeString(this.packageName);
            // Same one-byte boolean encoding as the outer class, read back with a non-zero test.
            dest.writeByte(this.openInPlaystore ? (byte) 1 : (byte) 0);
            dest.writeString(this.deepUrl);
        }

        /**
         * Reads browserUrl, packageName, the flag byte and deepUrl in exactly the order
         * writeToParcel wrote them.
         */
        protected CallToAction(Parcel in) {
            this.browserUrl = in.readString();
            this.packageName = in.readString();
            this.openInPlaystore = in.readByte() != 0;
            this.deepUrl = in.readString();
        }

        public static final Creator<CallToAction> CREATOR = new Creator<CallToAction>() {
            @Override
            public CallToAction createFromParcel(Parcel source) {
                return new CallToAction(source);
            }

            @Override
            public CallToAction[] newArray(int size) {
                return new CallToAction[size];
            }
        };
    }
}
