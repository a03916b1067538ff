package com.android.cardlibrary.cards.jsonwrappers;

import com.android.cardlibrary.cards.models.DateTimeFormat;

import java.util.ArrayList;

public class DateTimeFormatsJsonWrapper {

    private ArrayList<DateTimeFormat> date_time_formats;

    public ArrayList<DateTimeFormat> getDate_time_formats() {
        return date_time_formats;
    }
}
