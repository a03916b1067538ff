/*
 * Turns tagged message text into styled Android text. A tag has the form "&id_text_", where id
 * keys CardJsonUtil.fontInfoMap. applyFormat first rebuilds the string with each font's letter
 * spacing inserted into the tagged text. It then walks the tags again, applies case, typeface,
 * colour, size and attribute spans, and deletes the tag markers. The three date helpers format
 * epoch milliseconds in the default time zone and locale.
 */
package com.android.cardlibrary.cards.utils;

import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.TypefaceSpan;
import android.text.style.UnderlineSpan;

import com.android.cardlibrary.cards.CardJsonUtil;
import com.android.cardlibrary.cards.models.Font;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FormatterUtil {

    public static SpannableStringBuilder applyFormat(StringBuilder message) {
        int ampersandPosition = 0;
        int underscorePosition = 0;
        int underscorePosition2 = 0;
        // Every "&" is counted as a tag, so each one must start a well-formed "&id_text_" tag.
        int numberOfTags = StringUtils.occurrenceOf(message, "&", 0);
        String tempMessage = new String();
        int index = 0;
        for (int i = 0; i < numberOfTags; i++) {
            ampersandPosition = message.indexOf("&", index);
            // For later tags, copying starts just after the previous tag's closing underscore.
            // Worked example: "Pay &amt_100_ now" with spacing 1 becomes "Pay &amt_1 0 0_ now".
            tempMessage += message.substring(i == 0 ? 0 : index + 1, ampersandPosition);
            underscorePosition = message.indexOf("_", ampersandPosition);
            index = message.indexOf("_", underscorePosition + 1);
            String configId = message.toString().substring(ampersandPosition + 1,
                    underscorePosition);
            // Spacing is read as text from the font entry and must parse as an integer.
            int spacing = Integer
                    .parseInt(CardJsonUtil.fontInfoMap.get(configId).getSpacing());
            tempMessage += message.substring(ampersandPosition, underscorePosition + 1);
            tempMessage += addLetterSpacing(message.substring(underscorePosition + 1, index),
                    spacing);
            // Re-adds the closing marker so the second pass can find where the text ends.
            if (index != message.length())
                tempMessage += "_";
        }
        // Copies the untagged tail after the last closing underscore. With no tags, this is the
        // whole message.
        if (index != message.length()) {
            tempMessage += message.substring(numberOfTags == 0 ? 0 : index + 1, message.length());
        }

        StringBuilder stringBuilder = new StringBuilder(tempMessage);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(stringBuilder);
        for (int i = 0; i < numberOfTags; i++) {
            // The first "&" is always the current tag, because each earlier tag's markers are
            // deleted by the end of its iteration.
            ampersandPosition = spannableStringBuilder.toString().indexOf("&");
            underscorePosition = spannableStringBuilder.toString().indexOf("_", ampersandPosition);
            underscorePosition2 = spannableStringBuilder.toString().indexOf("_",
                    underscorePosition + 1);

            String configId = spannableStringBuilder.toString().substring(ampersandPosition + 1,
                    underscorePosition);
            Font fontInfo = CardJsonUtil.fontInfoMap.get(configId);
            // A colour or size string that does not parse throws, and formatting stops.
            int textColor = Color.parseColor(fontInfo.getClr());
            int fontSize = Integer.parseInt(fontInfo.getSz());
            String font = fontInfo.getFf();
            ArrayList<String> attributes = fontInfo.getAtr();
            String textCase = fontInfo.getCaps();

            TypefaceSpan spannedFont = new TypefaceSpan(font);
            char[] s2 = new char[underscorePosition2 - underscorePosition - 1];
            spannableStringBuilder.getChars(underscorePosition + 1, underscorePosition2, s2, 0);
            String text = new String(s2);

            // Case codes: "C" makes the text upper case, "S" lower case, and "F" capitalises only
            // the first character. Any other code leaves the text unchanged.
            if (textCase.equalsIgnoreCase("C")) {
                text = text.toUpperCase();
            } else if (textCase.equalsIgnoreCase("S")) {
                text = text.toLowerCase();
            } else if (textCase.equalsIgnoreCase("F") && !text.isEmpty()) {
                StringBuilder temp = new StringBuilder(text);
                temp.setCharAt(0, Character.toUpperCase(temp.charAt(0)));
                text = temp.toString();
            }

            spannableStringBuilder.replace(underscorePosition + 1, underscorePosition2, text);

            // Spans run from the opening underscore to the closing one. In the example, "Pay
            // &amt_1 0 0_ now" styles the range 8 to 14.
            spannableStringBuilder.setSpan(spannedFont, underscorePosition, underscorePosition2,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableStringBuilder.setSpan(new ForegroundColorSpan(textColor), underscorePosition,
                    underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The true flag makes the size count in density-independent pixels.
            spannableStringBuilder.setSpan(new AbsoluteSizeSpan(fontSize, true), underscorePosition,
                    underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            for (String attribute : attributes) {
                if (attribute.equalsIgnoreCase("B")) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), underscorePosition,
                            underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (attribute.equalsIgnoreCase("I")) {
                    spannableStringBuilder.setSpan(new StyleSpan(Typeface.ITALIC),
                            underscorePosition, underscorePosition2,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (attribute.equalsIgnoreCase("U")) {
                    spannableStringBuilder.setSpan(new UnderlineSpan(), underscorePosition,
                            underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (attribute.equalsIgnoreCase("S")) {
                    spannableStringBuilder.setSpan(new StrikethroughSpan(), underscorePosition,
                            underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (attribute.equalsIgnoreCase("SU")) {
                    spannableStringBuilder.setSpan(new SuperscriptSpan(), underscorePosition,
                            underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else if (attribute.equalsIgnoreCase("SB")) {
                    spannableStringBuilder.setSpan(new SubscriptSpan(), underscorePosition,
                            underscorePosition2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // The closing underscore is deleted before the "&id_" prefix, so underscorePosition2
            // still points at it. The spanned builder shifts the spans with each deletion, leaving
            // "Pay 1 0 0 now" in the example.
            spannableStringBuilder.delete(underscorePosition2, underscorePosition2 + 1);
            spannableStringBuilder.delete(ampersandPosition, underscorePosition + 1);
        }
        return spannableStringBuilder;

    }

    /**
     * Puts spaces between characters but not after the last one. For example, "abc" with 2 gives
     * "a  b  c", and an empty string gives "".
     */
    private static String addLetterSpacing(String text, int numOfSpaces) {
        StringBuilder message = new StringBuilder();
        String spaces = getSpaces(numOfSpaces);
        int i = 0;
        while (i < text.length() - 1) {
            message.append(text.charAt(i)).append(spaces);
            i++;
        }
        if (i < text.length())
            message.append(text.charAt(i));
        return message.toString();
    }

    /**
     * Zero or a negative count gives an empty string.
     */
    private static String getSpaces(int numOfSpaces) {
        String spaces = "";
        for (int i = 0; i < numOfSpaces; i++) {
            spaces = spaces + " ";
        }
        return spaces;
    }

    /**
     * 24-hour day/month/year format, such as "05/03/2020 14:07:09".
     */
    public static String getDateAndTime(long millisecons) {
        String timeInDateFormat = "";
        Date currentDate = new Date(millisecons);
        timeInDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentDate);
        return timeInDateFormat;
    }

    /**
     * Returns the same full date-and-time text as getDateAndTime.
     */
    public static String getDate(long millisecons) {
        String timeInDateFormat = "";
        Date currentDate = new Date(millisecons);
        timeInDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(currentDate);
        return timeInDateFormat;
    }

    /**
     * 12-hour clock with an AM/PM marker, such as "02:07 PM".
     */
    public static String getTime(long millisecons) {
        String timeInDateFormat = "";
        Date currentDate = new Date(millisecons);
        timeInDateFormat = new SimpleDateFormat("hh:mm a").format(currentDate);
        return timeInDateFormat;
    }
}
