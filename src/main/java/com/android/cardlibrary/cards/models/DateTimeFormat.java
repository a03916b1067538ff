package com.android.cardlibrary.cards.models;

/**
 * A date and time pattern (SimpleDateFormat) that a parser's TTR_DT names by id
 */
public class DateTimeFormat {

    private String id;
    private String date;
    private String time;

    public DateTimeFormat(String id, String date, String time) {
        this.id = id;
        this.date = date;
        this.time = time;
    }

    public String getId() {
        return id;
    }

    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }
}
