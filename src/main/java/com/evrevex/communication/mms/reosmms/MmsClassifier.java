package com.evrevex.communication.mms.reosmms;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.android.library.chathistory.entities.ImageMMSChatModel;
import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.library.chathistory.entities.Message;
import com.evrevex.communication.mms.reosmms.model.MapLocation;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MmsClassifier {

    /**
     * extract usable Data from message body
     *
     * @param body - body of mms received from reos
     */
    public static Message parseMessage(final String body) {
        String[] mmsParts = body.split(":-");
        Message message = new Message();
        int messageType;
        String text = null;
        String textType = null;
        if (mmsParts != null && mmsParts.length >= 2) {

            if (mmsParts.length == 4) {
                // there can be text in mms
                CLog.debug("ReosMmsClassification", " mmsparts " + mmsParts[3]);
                messageType = detectMessageType(mmsParts[1]);
                if (messageType == 2) {
                    text = MmsUtils.toJson(mmsParts[0], "");
                    message = new ContactViewChatModel();
                    message.setType(messageType);
                    message.setMediaUrl(mmsParts[2]);
                    textType = extractParenthesized(mmsParts[1]);
                    ((ContactViewChatModel) message).contactName = mmsParts[0];
                } else {
                    messageType = detectMessageType(mmsParts[0]);
                    message = createMessageForType(messageType);
                }

            } else {
                messageType = detectMessageType(mmsParts[0]);
                message = createMessageForType(messageType);
                if (messageType == 5) {
                    try {
                        MapLocation mapLocation = new MapLocation();
                        mapLocation.locationAddress = mmsParts[1];
                        String[] latlon = mmsParts[2].split("q=")[1].split(",");
                        mapLocation.lat = latlon[0];
                        mapLocation.lon = latlon[1];
                        message.setMediaUrl(mmsParts[2]);
                        textType = "geo";
                        text = new Gson().toJson(mapLocation);

                        LatLng location = new LatLng(Double.parseDouble(latlon[0]), Double.parseDouble(latlon[1]));
                        ((MapViewChatModel) message).location = location;
                        ((MapViewChatModel) message).locationAddress = mapLocation.locationAddress;
                    } catch (NumberFormatException e) {
                        try {
                            Crashlytics.logException(e);
                        } catch (IllegalStateException e1) {
                            // crash reporting is optional here
                        }
                        messageType = 0;
                    } catch (IndexOutOfBoundsException e) {
                        try {
                            Crashlytics.logException(e);
                        } catch (IllegalStateException e1) {
                            // crash reporting is optional here
                        }
                        messageType = 0;
                    }
                } else {
                    message.setType(messageType);
                    message.setMediaUrl(mmsParts[1]);
                    textType = extractParenthesized(mmsParts[0]);
                }
            }

            message.setStatus(3);
            message.setAttachmentType(messageType);
            message.setType(1);
            message.setMediaMimeType(textType);
            message.setTimestamp(0L);
            message.setMediaExtra(text);
        }

        return message;
    }

    /**
     * detect the type of body for mms
     *
     * @param s - first part of mms body
     * @return integer , -1 if not recognized
     */
    private static int detectMessageType(final String s) {
        int type = -1;
        CLog.debug("ReosMmsClassification", " incoming test to determine type " + s);
        if (s.contains("picture")) {
            type = 1;
        } else if (s.contains("contact")) {
            type = 2;
        } else if (s.contains("voice")) {
            type = 3;
        } else if (s.contains("Location")) {
            type = 5;
        }

        return type;
    }

    /**
     * get the contents in a parenthesis inside a string body
     *
     * @param str string
     * @return String mms type
     */
    private static String extractParenthesized(final String str) {
        String mmsText = "";
        Pattern pp = Pattern.compile("\\(([^)]+)\\)");
        Matcher ma = pp.matcher(str);
        if (ma.find()) {
            mmsText = ma.group(1);
        }
        return mmsText;
    }

    private static Message createMessageForType(int messageType) {
        Message message;
        switch (messageType) {
            case 2:
                message = new ContactViewChatModel();
                break;
            case 1:
                message = new ImageMMSChatModel();
                break;
            case 5:
                message = new MapViewChatModel();
                break;
            case 3:
                message = new Message();
                break;
            default:
                message = new Message();
                break;
        }
        return message;
    }
}
