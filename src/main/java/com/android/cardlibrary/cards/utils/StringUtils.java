package com.android.cardlibrary.cards.utils;

public class StringUtils {

    /**
     * Counts the occurrences of a string in the text from the given index on
     *
     * @param text      text to search
     * @param value     string to count
     * @param fromIndex index to start at
     * @return number of occurrences
     */
    public static int occurrenceOf(StringBuilder text, String value, int fromIndex) {
        int count = 0;
        int index = text.indexOf(value, fromIndex);
        while (index != -1) {
            count++;
            index = text.indexOf(value, index + value.length());
        }
        return count;
    }
}
