/*
 * Holds the data for one card built from a message: text lines, icon, brand colour and id, layout
 * id, a list of actions, and the timing values that decide when the card's event falls and how
 * long the card lasts. Ttr keeps a minute offset, a date with an optional time string, and a
 * format key. getTtrEventTime parses those through CardJsonUtil's format map and subtracts the
 * offset to give an event time in epoch milliseconds. setValuesInActionItems copies the card's
 * thread, SMS id and sender into every Action. The card, Ttr, Action and Link each rebuild from a
 * Parcel by reading fields in the exact order they were written.
 */
package com.android.cardlibrary.cards.models;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.SpannableStringBuilder;

import com.android.cardlibrary.cards.CardJsonUtil;
import com.android.cardlibrary.cards.Logger;
import com.android.cardlibrary.cards.utils.FormatterUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class BaseCardModel implements Parcelable {


    /**
     * Together with cardId, this is the only state equals and hashCode look at, so two cards with
     * the same event time and id count as the same card.
     */
    private long cardEventTime;
    private int cardId;
    private long messageThreadId;
    private ArrayList<StringBuilder> bodyText;
    private ArrayList<StringBuilder> headerText;
    private ArrayList<StringBuilder> smallHeaderText;
    private String smsId;
    private int iconId;
    private int brandThemeColor;
    private String brandId;
    private int layoutXmlId;
    /**
     * Must be non-null before setValuesInActionItems is called, since that loop iterates it
     * directly.
     */
    private ArrayList<Action> actions;
    private Ttr ttr;
    /**
     * Holds a whole number of seconds as a decimal string; getTtl and getTtlEventTime parse it on
     * each call and return milliseconds.
     */
    private String ttl;
    /**
     * Carried through the Parcel with the card; getTtrEventTime computes its result from ttr
     * rather than returning this field.
     */
    private long ttrEventTime;
    private long ttlEventTime;
    /**
     * Copied into each Action by setValuesInActionItems, so later changes reach the actions only
     * if that method runs again.
     */
    public String senderAddress;
    private int cardEventState;

    public long getMessageThreadId() {
        return messageThreadId;
    }

    /**
     * Returns this so calls chain, e.g.
     * model.setMessageThreadId(7).setSmsId("a").setSenderAddress("b").
     */
    public BaseCardModel setMessageThreadId(long messageThreadId) {
        this.messageThreadId = messageThreadId;
        return this;
    }

    public long getCardEventTime() {
        return cardEventTime;
    }

    public BaseCardModel setCardEventTime(long cardEventTime) {
        this.cardEventTime = cardEventTime;
        return this;
    }

    public String getSmsId() {
        return smsId;
    }

    public BaseCardModel setSmsId(String smsId) {
        this.smsId = smsId;
        return this;
    }

    public ArrayList<StringBuilder> getSmallHeaderText() {
        return smallHeaderText;
    }

    public void setSmallHeaderText(ArrayList<StringBuilder> smallHeaderText) {
        this.smallHeaderText = smallHeaderText;
    }

    public String getSenderAddress() {
        return senderAddress;
    }

    public BaseCardModel setSenderAddress(String senderAddress) {
        this.senderAddress = senderAddress;
        return this;
    }

    /**
     * Describes the event time as a date, an optional time of day, a format key, and an offset in
     * minutes that is subtracted from the parsed moment.
     */
    public static class Ttr implements Parcelable {
        public static final Creator<Ttr> CREATOR = new Creator<Ttr>() {
            @Override
            public final Ttr createFromParcel(Parcel source) {
                return new Ttr(source);
            }

            @Override
            public final Ttr[] newArray(int size) {
                return new Ttr[size];
            }
        };
        /**
         * Decimal string counting minutes; "-1" makes getTtrEventTime return -1. It is parsed with
         * Long.parseLong on each use, so a null or non-numeric value throws NumberFormatException.
         */
        String ttrTime;
        public void setTtrTime(String ttrTime) {
            this.ttrTime = ttrTime;
        }

        public void setTtrBaseValue(ArrayList<String> ttrBaseValue) {
            this.ttrBaseValue = ttrBaseValue;
        }

        /**
         * Item 0 is the date text; item 1, present only when the list has exactly two items, is
         * the time text.
         */
        ArrayList<String> ttrBaseValue;
        /**
         * Key looked up in CardJsonUtil.dateTimeFormatsMap to get the date and time patterns.
         */
        String ttrDateTimeFormat;

        public String getTtrDateTimeFormat() {
            return ttrDateTimeFormat;
        }

        public void setTtrDateTimeFormat(String ttrDateTimeFormat) {
            this.ttrDateTimeFormat = ttrDateTimeFormat;
        }

        public Ttr(String ttrTime, ArrayList<String> ttrBaseValue,String ttrDateTimeFormat){
            this.ttrTime = ttrTime;
            this.ttrBaseValue = ttrBaseValue;
            this.ttrDateTimeFormat = ttrDateTimeFormat;
        }


        public String getTtrTime() {
            return ttrTime;
        }

        public ArrayList<String> getTtrBaseValue() {
            return ttrBaseValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Field order here must match the Parcel constructor below, or values land in the wrong
         * fields.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.ttrTime);
            dest.writeStringList(this.ttrBaseValue);
            dest.writeString(this.ttrDateTimeFormat);
        }

        protected Ttr(Parcel in) {
            this.ttrTime = in.readString();
            this.ttrBaseValue = in.createStringArrayList();
            this.ttrDateTimeFormat = in.readString();
        }

    }

    /**
     * True only when a Ttr is set and its minute offset parses to a positive number; an offset of
     * 0 or -1 gives false.
     */
    public boolean isEventLater(){
        if(ttr != null && Long.parseLong(ttr.getTtrTime()) > 0)
            return true;
        else
            return false;
    }
    public int getEventState() {
        return 0;
    }


    /**
     * Parses the Ttr date (and time, if two base values exist) with patterns from the format map,
     * then subtracts the minute offset converted to milliseconds. Requires ttr to be non-null.
     * Returns -1 for an offset of "-1" or when parsing fails.
     */
    public long getTtrEventTime() {
        long time;
        // Checked before the format lookup, so a "-1" offset needs no valid format key or base
        // values.
        if(Long.parseLong(ttr.getTtrTime()) == -1)
            return -1;

       // The combined pattern is date pattern, a space, then time pattern, matching how the two
       // base values are joined below.
       DateTimeFormat format = CardJsonUtil.dateTimeFormatsMap.get(ttr.getTtrDateTimeFormat());

        String dateFormat = format.getDate();
        String timeFormat = format.getTime();

        Logger.log(" dateFormat "+dateFormat + " timeFormat "+timeFormat);

        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat + " " + timeFormat);
        // Exactly two items selects the date-and-time path; any other size falls to the date-only
        // branch.
        if (ttr.getTtrBaseValue().size() == 2) {
            Logger.log(" date and time present ");
            String date = ttr.getTtrBaseValue().get(0);
            String timeValue = ttr.getTtrBaseValue().get(1);
            Logger.log("date " + date + " time " + timeValue);
            try {
                Date date1 = formatter.parse(date+" "+timeValue);
                Calendar calendar = Calendar.getInstance();
                // The current year is read before setTime replaces the calendar's moment, so it
                // can be restored afterwards.
                int year = calendar.get(Calendar.YEAR);
                calendar.setTime(date1);
                // formats without a year parse to 1970, so use the current year instead
                if(!dateFormat.contains("yy")){
                    Logger.log(" year not present "+ Calendar.getInstance().get(Calendar.YEAR)+" ");
                    calendar.set(Calendar.YEAR,year);
                }
                    Logger.log(" ttr time "+calendar.getTime());
                Logger.log(" event time :: " +FormatterUtil.getDateAndTime(calendar.getTime().getTime() - Long.parseLong(ttr.getTtrTime()) * 60 * 1000));
                // Worked example: offset "30", values "25/12" and "18:00", patterns "dd/MM" and
                // "HH:mm". The string parses to 25 Dec 18:00; the year is set to the current one
                // because "dd/MM" has no "yy"; then 30*60*1000 = 1,800,000 ms is subtracted,
                // giving 17:30. The arithmetic is in long, so it does not overflow int.
                time = calendar.getTime().getTime() - Long.parseLong(ttr.getTtrTime()) * 60 * 1000;

            } catch (ParseException e) {
                e.printStackTrace();
                // A parse failure is reported the same way as the "-1" offset, so callers cannot
                // tell the two apart by the return value.
                time =  - 1;
            }

        } else {
            // Only the first item is used here. An empty list throws IndexOutOfBoundsException
            // rather than reaching the parse.
            String date = ttr.getTtrBaseValue().get(0);
            Logger.log(" only date present ");
            Logger.log(" date " + date);
            // Uses the date pattern alone, since the input has no time part to match the combined
            // pattern.
            SimpleDateFormat formatter1 = new SimpleDateFormat(dateFormat );

            try {
                Calendar calendar = Calendar.getInstance();
                int year = calendar.get(Calendar.YEAR);
                calendar.setTime(formatter1.parse(date));
                // formats without a year parse to 1970, so use the current year instead
                if(!dateFormat.contains("yy")){
                    calendar.set(Calendar.YEAR,year);
                }
                Logger.log("event time :: " +FormatterUtil.getDateAndTime(calendar.getTime().getTime() - Long.parseLong(ttr.getTtrTime()) * 60 * 1000));
                // With no time given, the parsed moment is midnight of that date, so the offset
                // counts back from midnight.
                time = calendar.getTime().getTime() - Long.parseLong(ttr.getTtrTime()) * 60 * 1000;
            } catch (ParseException e) {
                e.printStackTrace();
                time =  - 1;
            }
        }

        return time;

    }

    public void setTtrEventTime(long ttrEventTime) {
        this.ttrEventTime = ttrEventTime;
    }

    /**
     * Converts the stored seconds to milliseconds, e.g. "3600" gives 3,600,000.
     */
    public long getTtlEventTime() {
        return ((Long.parseLong(ttl))) * 1000;
    }

    public void setTtlEventTime(long ttlEventTime) {
        this.ttlEventTime = ttlEventTime;
    }

    public int getCardEventState() {
        return cardEventState;
    }

    public void setCardEventState(int cardEventState) {
        this.cardEventState = cardEventState;
    }

    public Ttr getTtr() {
        return ttr;
    }

    public void setTtr(Ttr ttr) {
        this.ttr = ttr;
    }

    /**
     * Minutes to milliseconds with no special case for -1, so "15" gives 900,000 and "-1" gives
     * -60,000.
     */
    public long getTtrOffsetTime() {
        Logger.log("getTtrOffsetTime "+(Long.parseLong(ttr.getTtrTime())*60*1000));
        return Long.parseLong(ttr.getTtrTime())*60*1000;
    }

    /**
     * Not the inverse of setTtl: setTtl("60") followed by getTtl() yields "60000", because the
     * getter scales seconds to milliseconds.
     */
    public String getTtl() {
        return String.valueOf(Long.parseLong(ttl)*1000);
    }

    public void setTtl(String ttl) {
        this.ttl = ttl;
    }

    public String getBrandId() {
        return brandId;
    }

    public void setBrandId(String brandId) {
        this.brandId = brandId;
    }

    public int getLayoutXmlId() {
        return layoutXmlId;
    }

    public void setLayoutXmlId(int layoutXmlId) {
        this.layoutXmlId = layoutXmlId;
    }

    public int getCardId() {
        return cardId;
    }

    public BaseCardModel setCardId(int cardId) {
        this.cardId = cardId;
        return this;
    }

    public BaseCardModel() {

    }


    /**
     * Uses no fields of this card; it only hands the builder to FormatterUtil.applyFormat and
     * returns its styled result.
     */
    public SpannableStringBuilder getSpannedString(StringBuilder stringBuilder) {
        SpannableStringBuilder spannableStringBuilder = FormatterUtil.applyFormat(stringBuilder);
        return spannableStringBuilder;

    }

    public ArrayList<StringBuilder> getBodyText() {
        return bodyText;
    }

    public void setBodyText(ArrayList<StringBuilder> bodyText) {
        this.bodyText = bodyText;
    }

    public ArrayList<StringBuilder> getHeaderText() {
        return headerText;
    }

    public void setHeaderText(ArrayList<StringBuilder> headerText) {
        this.headerText = headerText;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public int getBrandThemeColor() {
        return brandThemeColor;
    }

    public void setBrandThemeColor(int brandThemeColor) {
        this.brandThemeColor = brandThemeColor;
    }

    public ArrayList<Action> getActions() {
        return actions;
    }

    public void setActions(ArrayList<Action> actions) {
        this.actions = actions;
    }

    /**
     * Leaves every other field at its default (null or 0). With ttr null, isEventLater returns
     * false, while getTtrEventTime and getTtrOffsetTime throw NullPointerException.
     */
    public BaseCardModel(ArrayList<StringBuilder> bodyText,
                         ArrayList<StringBuilder> headerText, int iconId,
                         int brandThemeColor, ArrayList<Action> actions) {
        super();

        this.bodyText = bodyText;
        this.headerText = headerText;
        this.iconId = iconId;
        this.brandThemeColor = brandThemeColor;
        this.actions = actions;

    }

    /**
     * One actionable item on a card; its thread id, SMS id and sender come from the owning card
     * through setValuesInActionItems.
     */
    public static class Action implements Parcelable {
        private String smsId;

        private long messageThreadId;
        String actionId;
        boolean visible;
        /**
         * Parcelled with writeParcelable, so the read side needs ActionParser's class loader to
         * recreate it.
         */
        ActionParser actionParser;
        String brandId;
        public String senderAddress;


        String action;
        String type;
        String value;
        ArrayList<String> data;
        /**
         * Also exposed as action options; getActionOptions and setActionOptions read and write
         * this same list.
         */
        ArrayList<Link> actionLinks;
        int id;


        public String getSmsId() {
            return smsId;
        }

        public Action setSmsId(String smsId) {
            this.smsId = smsId;
            return this;
        }

        public String getSenderAddress() {
            return senderAddress;
        }

        public Action setSenderAddress(String senderAddress) {
            this.senderAddress = senderAddress;
            return this;
        }

        public long getMessageThreadId() {
            return messageThreadId;
        }

        public Action setMessageThreadId(long messageThreadId) {
            this.messageThreadId = messageThreadId;
            return this;
        }


        public String getBrandId() {
            return brandId;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public ActionParser getActionParser() {
            return actionParser;
        }

        public void setActionParser(ActionParser actionParser) {
            this.actionParser = actionParser;
        }

        public boolean isVisible() {
            return visible;
        }

        public void setVisible(boolean visible) {
            this.visible = visible;
        }

        public String getActionId() {
            return actionId;
        }

        public void setActionId(String actionId) {
            this.actionId = actionId;
        }

        public ArrayList<Link> getActionLinks() {
            return actionLinks;
        }

        public void setActionLinks(ArrayList<Link> actionLinks) {
            this.actionLinks = actionLinks;
        }

        public ArrayList<Link> getActionOptions() {
            return actionLinks;
        }

        public void setActionOptions(ArrayList<Link> actionOptions) {
            this.actionLinks = actionOptions;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getAction() {
            return action;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public ArrayList<String> getData() {
            return data;
        }

        public void setData(ArrayList<String> data) {
            this.data = data;
        }

        @Override
        public String toString() {
            return "Action{" +
                    "actionId='" + actionId + '\'' +
                    ", visible=" + visible +
                    ", actionParser=" + actionParser +
                    ", brandId='" + brandId + '\'' +
                    ", action='" + action + '\'' +
                    ", type='" + type + '\'' +
                    ", value='" + value + '\'' +
                    ", data=" + data +
                    ", actionLinks=" + actionLinks +
                    ", id=" + id +
                    '}';
        }

        /**
         * A target for an action. type is expected to be one of STORE_LINK, BROWSER_LINK or
         * DEEP_LINK, but the constructor and setter accept any int.
         */
        public static class Link implements Parcelable {
            public static final Creator<Link> CREATOR = new Creator<Link>() {
                @Override
                public final Link createFromParcel(Parcel source) {
                    return new Link(source);
                }

                @Override
                public final Link[] newArray(int size) {
                    return new Link[size];
                }
            };

            int type;
            String value;
            public static final int STORE_LINK = 0;
            public static final int BROWSER_LINK = 1;
            public static final int DEEP_LINK = 2;

            public Link(int type, String value) {
                super();
                this.type = type;
                this.value = value;
            }

            public int getType() {
                return type;
            }

            public void setType(int type) {
                this.type = type;
            }

            public String getValue() {
                return value;
            }

            public void setValue(String value) {
                this.value = value;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(this.type);
                dest.writeString(this.value);
            }

            /**
             * Reads type then value, the same order writeToParcel uses.
             */
            protected Link(Parcel in) {
                this.type = in.readInt();
                this.value = in.readString();
            }

        }

        public Action() {
            super();
        }


        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * Order must match the Parcel constructor field for field. visible travels as a single
         * byte, 1 or 0.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.actionId);
            dest.writeByte(this.visible ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.actionParser, flags);
            dest.writeString(this.brandId);
            dest.writeString(this.senderAddress);
            dest.writeString(this.smsId);
            dest.writeLong(this.messageThreadId);
            dest.writeString(this.action);
            dest.writeString(this.type);
            dest.writeString(this.value);
            dest.writeStringList(this.data);
            // Paired with createTypedArrayList(Link.CREATOR) on the read side, which rebuilds each
            // Link through its own Parcel constructor.
            dest.writeTypedList(this.actionLinks);
            dest.writeInt(this.id);
        }

        /**
         * A nonzero byte reads back as true, mirroring the 1/0 written for visible.
         */
        protected Action(Parcel in) {
            this.actionId = in.readString();
            this.visible = in.readByte() != 0;
            this.actionParser = in.readParcelable(ActionParser.class.getClassLoader());
            this.brandId = in.readString();
            this.senderAddress = in.readString();
            this.smsId = in.readString();
            this.messageThreadId = in.readLong();
            this.action = in.readString();
            this.type = in.readString();
            this.value = in.readString();
            this.data = in.createStringArrayList();
            this.actionLinks = in.createTypedArrayList(Link.CREATOR);
            this.id = in.readInt();
        }

        public static final Creator<Action> CREATOR = new Creator<Action>() {
            @Override
            public final Action createFromParcel(Parcel source) {
                return new Action(source);
            }

            @Override
            public final Action[] newArray(int size) {
                return new Action[size];
            }
        };
    }

    /**
     * Pushes this card's messageThreadId, smsId and senderAddress into every Action using Action's
     * chained setters. Call it after those three card fields are set, since the values are copied,
     * not linked.
     */
    public void setValuesInActionItems(){
        for ( Action action : actions){
            action.setMessageThreadId(messageThreadId).setSmsId(smsId).setSenderAddress(senderAddress);
        }
    }

    /**
     * Needs the exact same runtime class, so a subclass instance never equals a plain
     * BaseCardModel, even with matching time and id.
     */
    @Override
    public boolean equals(Object obj) {
        if(this == obj)
            return true;

        if((obj == null) || (getClass() != obj.getClass()))
            return false;

        BaseCardModel cardModel = (BaseCardModel) obj;
        if(getCardEventTime() == cardModel.getCardEventTime() && getCardId() == cardModel.getCardId()){
            return true;
        }else
        {
            return false;
        }
    }

    /**
     * Folds the long event time into an int the way Long.hashCode does (high 32 bits XOR low),
     * then computes 31 times that plus cardId. It uses only the fields equals compares, so equal
     * cards hash alike.
     */
    @Override
    public int hashCode() {
        return 31 * (int) (cardEventTime ^ (cardEventTime >>> 32)) + cardId;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Every field is written in a fixed order that the Parcel constructor reads back one for one;
     * adding a field means adding it at the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.cardEventTime);
        dest.writeInt(this.cardId);
        dest.writeLong(this.messageThreadId);
        // Text lists go through the generic writeList, so readBuilderList has to turn the items it
        // reads back into StringBuilders.
        dest.writeList(this.bodyText);
        dest.writeList(this.headerText);
        dest.writeList(this.smallHeaderText);
        dest.writeString(this.smsId);
        dest.writeInt(this.iconId);
        dest.writeInt(this.brandThemeColor);
        dest.writeString(this.brandId);
        dest.writeInt(this.layoutXmlId);
        dest.writeString(this.senderAddress);
        dest.writeTypedList(this.actions);
        dest.writeParcelable(this.ttr, flags);
        dest.writeString(this.ttl);
        dest.writeLong(this.ttrEventTime);
        dest.writeLong(this.ttlEventTime);
        dest.writeInt(this.cardEventState);
    }

    /**
     * Reads a generic list and rebuilds each item as a new StringBuilder from its toString text;
     * null items stay null. It always returns a new list, even when readList adds nothing.
     */
    private static ArrayList<StringBuilder> readBuilderList(Parcel in) {
        ArrayList<Object> raw = new ArrayList<Object>();
        in.readList(raw, StringBuilder.class.getClassLoader());
        ArrayList<StringBuilder> list = new ArrayList<StringBuilder>();
        for (Object item : raw) {
            list.add(item == null ? null : new StringBuilder(item.toString()));
        }
        return list;
    }

    /**
     * Reads in exactly the order writeToParcel writes; the three text lists come back through
     * readBuilderList.
     */
    protected BaseCardModel(Parcel in) {
        this.cardEventTime = in.readLong();
        this.cardId = in.readInt();
        this.messageThreadId = in.readLong();
        this.bodyText = readBuilderList(in);
        this.headerText = readBuilderList(in);
        this.smallHeaderText = readBuilderList(in);
        this.smsId = in.readString();
        this.iconId = in.readInt();
        this.brandThemeColor = in.readInt();
        this.brandId = in.readString();
        this.layoutXmlId = in.readInt();
        this.senderAddress = in.readString();
        this.actions = in.createTypedArrayList(BaseCardModel.Action.CREATOR);
        this.ttr = in.readParcelable(Ttr.class.getClassLoader());
        this.ttl = in.readString();
        this.ttrEventTime = in.readLong();
        this.ttlEventTime = in.readLong();
        this.cardEventState = in.readInt();
    }

    /**
     * Lets Android recreate cards from a Parcel through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<BaseCardModel> CREATOR = new Parcelable.Creator<BaseCardModel>() {
        @Override
        public BaseCardModel createFromParcel(Parcel source) {
            return new BaseCardModel(source);
        }

        @Override
        public BaseCardModel[] newArray(int size) {
            return new BaseCardModel[size];
        }
    };

    /**
     * Prints every field, including the stored ttrEventTime and ttlEventTime rather than the
     * values the getters compute.
     */
    @Override
    public String toString() {
        return "BaseCardModel{" +
                "cardEventTime=" + cardEventTime +
                ", cardId=" + cardId +
                ", messageThreadId=" + messageThreadId +
                ", bodyText=" + bodyText +
                ", headerText=" + headerText +
                ", smallHeaderText=" + smallHeaderText +
                ", smsId='" + smsId + '\'' +
                ", iconId=" + iconId +
                ", brandThemeColor=" + brandThemeColor +
                ", brandId='" + brandId + '\'' +
                ", layoutXmlId=" + layoutXmlId +
                ", senderAddress='" + senderAddress + '\'' +
                ", actions=" + actions +
                ", ttr=" + ttr +
                ", ttl='" + ttl + '\'' +
                ", ttrEventTime=" + ttrEventTime +
                ", ttlEventTime=" + ttlEventTime +
                ", cardEventState=" + cardEventState +
                '}';
    }
}
