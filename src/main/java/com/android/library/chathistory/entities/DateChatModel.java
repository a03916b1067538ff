package com.android.library.chathistory.entities;

import java.util.Calendar;
import java.util.Date;

/**
 * Date header of a chat thread; two models are equal when they fall on the same day.
 */
public class DateChatModel extends Message {

    public Date date;

    public DateChatModel(long time) {
        setDate(time);
        this.date = new Date(time);
        viewType = 6;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof DateChatModel)) {
            return false;
        }
        Calendar first = Calendar.getInstance();
        first.setTime(date);
        Calendar second = Calendar.getInstance();
        second.setTime(((DateChatModel) o).date);
        return first.get(Calendar.YEAR) == second.get(Calendar.YEAR)
                && first.get(Calendar.DAY_OF_YEAR) == second.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    public int hashCode() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }
}
