package com.android.cardlibrary.cards.utils;

import android.media.RingtoneManager;

public class Utils {

    private static final int MAX_HEADER_LENGTH = 30;

    /**
     * @return uri of the default notification sound
     */
    public static String getNotificationSoundUri() {
        return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION).toString();
    }

    /**
     * Copies a header (text in "&fontId_text_" tags) for a notification, shortening the text of
     * each tag to what fits in one line.
     *
     * @param header header text of the card
     * @return the header to show
     */
    public static StringBuilder getFormattedHeader(StringBuilder header) {
        StringBuilder formattedHeader = new StringBuilder(header);
        int index = 0;
        int ampersandPosition;
        while ((ampersandPosition = formattedHeader.indexOf("&", index)) != -1) {
            int textStart = formattedHeader.indexOf("_", ampersandPosition) + 1;
            int textEnd = formattedHeader.indexOf("_", textStart);
            if (textStart == 0 || textEnd == -1) {
                break;
            }
            if (textEnd - textStart > MAX_HEADER_LENGTH) {
                formattedHeader.replace(textStart + MAX_HEADER_LENGTH - 3, textEnd, "...");
                textEnd = textStart + MAX_HEADER_LENGTH;
            }
            index = textEnd + 1;
        }
        return formattedHeader;
    }
}
