package com.evrevex.common.chatstore;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.utils.UtilFunctions;

public class SmsProviderHelper {

    private static volatile SmsProviderHelper instance;

    public static final String[] PROJECTION = new String[]{Telephony.Sms._ID, Telephony.Sms.READ};

    private SmsProviderHelper(){

    }

    public static SmsProviderHelper getInstance() {
        if(instance == null){
            synchronized (SmsProviderHelper.class){
                if(instance == null){
                    instance = new SmsProviderHelper();
                }
            }
        }
        return instance;
    }

    public static Cursor querySmsAfter(long time) {
        String selection = Telephony.Sms.DATE + " > " + time;
        String[] args = null;
        return Global.getInstance().getContentResolver().query(Telephony.Sms.CONTENT_URI, null, selection, args, null);
    }


    /**
     * pass _id
     */
    public static Message getMessageById(String android_smsId) {

        Message message = null;

        Uri message_uri = Uri.parse("content://sms/");
        String selection = "_id = ?";
        String[] args = {android_smsId};
        ContentResolver resolver = Global.getInstance().getContentResolver();
        Cursor cursor = resolver.query(message_uri, null, selection, args, null);

        if (cursor != null && cursor.moveToFirst()) {
            message = new Message();

            if (cursor.getColumnIndex("address") != 1) message.setAddress(cursor.getString(cursor.getColumnIndex("address")));
            if (cursor.getColumnIndex("type") != -1) {
                message.setSmsType(cursor.getInt(cursor.getColumnIndex("type")));
                message.setType(message.getSmsType() == 1 ? 1 : 2);
            }
            if (cursor.getColumnIndex("date") != -1) message.setDate(cursor.getLong(cursor.getColumnIndex("date")));
            if (cursor.getColumnIndex("body") != -1) message.setBody(cursor.getString(cursor.getColumnIndex("body")));
            if (cursor.getColumnIndex("_id") != -1) message.setId(cursor.getString(cursor.getColumnIndex("_id")));
            if (cursor.getColumnIndex("status") != -1) message.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
            if (cursor.getColumnIndex("read") != -1) message.setRead(cursor.getInt(cursor.getColumnIndex("read")) == 1);
            if (cursor.getColumnIndex("thread_id") != -1)
                message.setThreadId(cursor.getString(cursor.getColumnIndex("thread_id")));

        }
        if (cursor != null) {
            cursor.close();
        }

        return message;
    }


    /**
     * insertion of sms in default messaging app db
     */
    public synchronized String insertSms(Message message, String number) {
        //Insert sms to database
        ContentValues values = new ContentValues();

        Uri message_uri = Uri.parse("content://sms/");

        //Convert neon to base status
        int[] type_status = SmsTypeMapper.mapTypeAndStatus(message.getType(), message.getStatus());

        String messageBody = message.getBody().trim();
        values.put(Telephony.Sms.ADDRESS, number);
        values.put(Telephony.Sms.BODY, messageBody);
        values.put(Telephony.Sms.READ, message.isRead());
        values.put(Telephony.Sms.DATE, message.getDate());
        values.put(Telephony.Sms.TYPE, type_status[0]);
        values.put(Telephony.Sms.STATUS, type_status[1]);
        values.put(Telephony.Sms.DATE_SENT, message.getDate());
        values.put(Telephony.Sms.SEEN, message.isRead() ? 1 : 0);
        values.put(Telephony.Sms.READ, 0);

        if (message.getThreadId() != null)
            values.put(Telephony.Sms.THREAD_ID, message.getThreadId());
        ContentResolver resolver = Global.getInstance().getContentResolver();
        Uri returnUri = resolver.insert(message_uri, values);
        CLog.debug("AndroidSmsDbHelper", "insert sms uri " + returnUri);

        String id = null;
        if (returnUri == null) {
            RuntimeException runtimeException = new RuntimeException("url received after inserting sms in android default db should not be null device: " +
                    UtilFunctions.getDeviceName() + " smsPermission " + UtilFunctions.hasPermission(Manifest.permission.SEND_SMS + " phone number " + number));
            try {
                Crashlytics.logException(runtimeException);
            } catch (IllegalStateException ise) {

            }
        } else {
            id = returnUri.getLastPathSegment();
        }

        return id;

    }

    public static boolean deleteThreadMessages(String threadIds, String ids, boolean exclude) {
        boolean deleted = false;

        //Remove the thread from the default sms application also.
        String selection;
        //Need to restrict it by the message Ids
        if (((ids == null || ids.isEmpty()) && !exclude)) {
            selection = null;
        } else {
            selection = "thread_id IN ( " + threadIds + ")";
            if (exclude) {
                if (!TextUtils.isEmpty(ids)) {
                    selection += " AND " + " _id NOT IN (" + ids + ")";
                }
            } else {
                if (!TextUtils.isEmpty(ids)) {
                    selection += " AND " + "_id IN (" + ids + ")";
                }
            }
            deleted = Global.getInstance().getContentResolver().delete(Telephony.Sms.CONTENT_URI, selection, null) != -1;
        }
        return deleted;
    }

    public static boolean deleteSmsById(Context context, String messageId) {
        boolean deleteSms = false;

        Uri message_uri = Uri.parse("content://sms/");
        String selection = "_id = ?";
        String[] args = {messageId};
        ContentResolver resolver = context.getContentResolver();
        int deleted = resolver.delete(message_uri, selection, args);

        if (deleted > 0) {
            deleteSms = true;
        }
        return deleteSms;
    }

    public static boolean deleteByThreadId(String threadIds) {
        boolean status = false;
        if (threadIds != null && !threadIds.isEmpty()) {
            Uri message_uri = Uri.parse("content://sms/");
            String selection = "thread_id IN (" + threadIds + ")";
            int deleted = Global.getInstance().getContentResolver().delete(message_uri, selection, null);
            if (deleted > 0) {
                status = true;
            }
        }
        return status;
    }

    public static boolean updateStatus(String messageId, int status) {
        boolean success = false;

        if (messageId != null && !messageId.isEmpty()) {
            success = true;
            Uri message_uri = Uri.parse("content://sms/");
            String selection = "_id = ?";
            String[] args = {messageId};
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.STATUS, status);
            int updated = Global.getInstance().getContentResolver().update(message_uri, values, selection, args);
            CLog.debug("AndroidSmsDbHelper", "updated row " + messageId + " " + updated);
        }

        return success;
    }

    public static boolean updateStatusAndDate(String messageId, int status, long date) {
        boolean success = false;

        if (messageId != null && !messageId.isEmpty()) {
            success = true;
            Uri message_uri = Uri.parse("content://sms/");
            String selection = "_id = ?";
            String[] args = {messageId};
            ContentValues values = new ContentValues();
            values.put(Telephony.Sms.STATUS, status);
            values.put(Telephony.Sms.DATE, date);
            int updated = Global.getInstance().getContentResolver().update(message_uri, values, selection, args);
            CLog.debug("AndroidSmsDbHelper", "updated row " + messageId + " " + updated);
        }

        return success;
    }

    public static boolean updateSmsBody(Context context, String smsId, String body, int status, int type) {
        boolean success = false;

        ContentValues updateVal;
        if (context != null) {
            updateVal = new ContentValues();
            updateVal.put(Telephony.Sms.BODY, body);
            updateVal.put(Telephony.Sms.STATUS, status);
            updateVal.put(Telephony.Sms.TYPE, type);
            String selection = Telephony.Sms._ID + " = ? ";
            String[] selectionArgs = {smsId};

            if (context.getContentResolver().update(Uri.parse("content://sms/"), updateVal, selection, selectionArgs) != -1)
                success = true;
        }

        return success;
    }

}
