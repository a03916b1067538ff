package com.evrevex.common.chatstore;

import android.provider.Telephony;

/*
* Helps in mapping the app sms type and status to the android sms type and status
*/
public final class SmsTypeMapper {

    //returns {androidSmsType, androidSmsStatus}
    public static int[] mapTypeAndStatus(int appSmsType, int androidSmsStatus) {

        int[] map = new int[2];
        switch (androidSmsStatus) {
            case 0:
                map[0] = Telephony.Sms.MESSAGE_TYPE_SENT;
                map[1] = Telephony.Sms.STATUS_COMPLETE;
                break;
            case 1:
            case 64:
                map[0] = Telephony.Sms.MESSAGE_TYPE_FAILED;
                map[1] = Telephony.Sms.STATUS_FAILED;
                break;
            case 3:
                if (appSmsType == 2) {
                    map[0] = Telephony.Sms.MESSAGE_TYPE_FAILED;
                    map[1] = Telephony.Sms.STATUS_FAILED;
                } else if (appSmsType == 1) {
                    map[0] = Telephony.Sms.MESSAGE_TYPE_INBOX;
                    map[1] = Telephony.Sms.STATUS_COMPLETE;
                }
                break;
            case 4:
                map[0] = Telephony.Sms.MESSAGE_TYPE_INBOX;
                map[1] = Telephony.Sms.STATUS_COMPLETE;
                break;
            case 32:
                map[0] = Telephony.Sms.MESSAGE_TYPE_QUEUED;
                map[1] = Telephony.Sms.STATUS_PENDING;
                break;
            default: //in case any unsuspected thing happens, assuming it is sent
                map[0] = Telephony.Sms.MESSAGE_TYPE_SENT;
                map[1] = Telephony.Sms.STATUS_NONE;
        }

        return map;
    }

    //appSmsStatus -> androidSmsStatus
    public static int mapStatus(int androidSmsStatus) {
        int map = Telephony.Sms.STATUS_COMPLETE;
        switch (androidSmsStatus) {
            case 0:
            case 4:
                break;
            case 1:
            case 64:
                map = Telephony.Sms.STATUS_FAILED;
                break;
            case 32:
                map = Telephony.Sms.STATUS_PENDING;
                break;
            default: //unknown status maps to none
                map = Telephony.Sms.STATUS_NONE;
        }
        return map;
    }

}
