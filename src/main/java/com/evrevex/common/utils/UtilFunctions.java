/*
 * Static helpers for an SMS messaging app. They look up contacts and thread ids through Android
 * content providers, cancel notifications, show dialogs (app update, category move, default-SMS
 * request, sign-out, confirmations), format date labels and start intents for sharing, calling and
 * viewing. Many helpers take the application context from Global.getInstance() and store small
 * values through Prefs. Periodic work starts in initConfigAlarms or setAlarmOnBoot, which cancel
 * and re-register broadcasts to EventsAlarmReceiver under request codes 9658 and 9659, so those
 * codes and intent contents must stay in step across the alarm methods. fetchSimIdsFromService
 * collects SIM service names into Prefs, and pickSimId later chooses from that stored list. State
 * shared between calls includes the reused SimpleDateFormat instances and selectedSmsTag, which
 * showMoveToCategoryDialog writes and its move button reads.
 */
package com.evrevex.common.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.provider.Telephony;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AlertDialog;
import android.support.v7.util.SortedList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.util.Linkify;
import android.util.Patterns;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.database.ConversationStore;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.DateChatModel;
import com.android.library.chathistory.entities.Message;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.cabs.CabsListActivity;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.SendAnalyticsJob;
import com.evrevex.common.analytics.ServerSendingJob;
import com.evrevex.common.analytics.event.AnalyticsEventMessage;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.receiver.EventsAlarmReceiver;
import com.evrevex.contact.ContactPickerActivity;
import com.evrevex.notification.ShowIrctcInformationAlertDialogs;
import com.evrevex.notification.TakeNumberAsInputActivity;
import com.evrevex.notification.utils.NotificationIdGenerator;
import com.evrevex.notification.utils.NotificationsUtil;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.sms.commercial.CommercialGroupActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * custom class for sms apps specific functions
 */
public final class UtilFunctions {
    /**
     * Public, non-final key names. Because they are mutable statics, any caller can reassign them
     * and every later reader in the process then sees the new value.
     */
    public static String identifierKey = "identifier";
    public static String categoryKey = "category";
    public static String versionKey = "version";
    public static String actionIdKey = "actionId";
    public static String valuesKey = "values";
    public static String eventTimeKey = "eventTime";
    public static String packageNameKey = "packageName";
    public static String phoneModelKey = "phoneModel";
    public static String deviceNameKey = "deviceName";
    private static String retrievedSimIdKey = "retrievedSimid";
    public static String messageKey = "message";
    private static String neonPackageName = "com.evrevex.neon.message";
    /**
     * Category the move dialog was opened from. The switch in showMoveToCategoryDialog writes it
     * and the dialog's move handler reads it as categoryFrom. Being static, opening a second
     * dialog overwrites the value seen by the first, and it is left unchanged when pos is outside
     * 0 to 2.
     */
    private static String selectedSmsTag = "";

    /**
     * Formatters are created once with the default locale captured at class load, so a later
     * locale change does not affect their month names or AM/PM text.
     */
    private static SimpleDateFormat timeOfDayFormat = new SimpleDateFormat("MMM dd h:mma", Locale.getDefault());
    private static SimpleDateFormat dayMonthFormat = new SimpleDateFormat("MMM dd", Locale.getDefault());
    /**
     * Renders 12-hour time with an AM/PM marker, e.g. a local time of 21:05 gives "09:05 PM". Its
     * time zone is set again before every use because formatTimeOfDay and formatRelativeDate share
     * this instance.
     */
    private static SimpleDateFormat relativeTimeFormat = new SimpleDateFormat("hh:mm a", Locale.getDefault());

    public static ConcurrentHashMap<String, String> stringCache = new ConcurrentHashMap<>();

    /**
     * checks whether the given number belongs to a saved contact
     */
    public static boolean isContact(Context context, String number) {
        // Returns true only when READ_CONTACTS is granted, the number is non-null, non-empty and
        // not the literal text "null", and the phone lookup returns at least one row. Every other
        // outcome, including any exception from the provider, gives false.
        boolean isContact;
        try {
            if (!hasPermission(Manifest.permission.READ_CONTACTS)) {
                CLog.warn("message.UtilFunctions",
                        "Contacts permissions not available,therefore aborting isContact Operation");
                isContact = false;
            } else if (number != null && !number.isEmpty() && !number.equals("null")) {
                // The number goes through PhoneNumberHelper.normalizeNumber and then Uri.encode
                // before it is appended as a path segment, so characters such as '+' or spaces are
                // escaped rather than breaking the filter URI.
                final Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                        Uri.encode(PhoneNumberHelper.normalizeNumber(number)));
                final String[] projection = {"_id", "number", "display_name"};
                final Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                try {
                    // moveToFirst is true only when the lookup returned a row. The cursor is
                    // closed in finally even if moveToFirst throws, and a null cursor counts as no
                    // match.
                    isContact = cursor != null && cursor.moveToFirst();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                isContact = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            isContact = false;
        }
        return isContact;
    }

    /**
     * Compares this app's package name with the system default SMS package. getDefaultSmsPackage
     * can return null when no default is set, and equals then yields false.
     */
    public static boolean isDefaultSmsApp() {
        final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(Global.getInstance());
        return Global.getInstance().getPackageName().equals(defaultSmsPackage);
    }

    /**
     * @return text after the last '.' of the file name, or empty string
     */
    public static String getExtension(String fileName) {
        // Only the last dot counts: "photo.final.jpg" gives "jpg", "archive." gives "", and
        // "README" or null give "". A path such as "dir.v2/file" returns "v2/file" because the dot
        // need not be in the last path segment.
        return fileName != null && fileName.lastIndexOf(".") >= 0
                ? fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length()) : "";
    }

    /**
     * Cancels every stored tagged delivery notification, then the untagged notification 1452, then
     * clears the stored id list and saves the state. An exception, for example a stored id that is
     * not an integer, stops the loop and is only logged, so the later ids and the reset are
     * skipped.
     */
    public static void cancelDeliveredNotifications() {
        try {
            final NotificationManager notificationManager =
                    (NotificationManager) Global.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
            for (String notificationId : Prefs.getDeliveredNotificationIds()) {
                // Ids are stored as strings and were posted under the tag "DeliverdNotif".
                // NotificationManager.cancel matches on both tag and id, so the tag text must stay
                // identical to the one used when posting.
                notificationManager.cancel("DeliverdNotif", Integer.parseInt(notificationId));
            }
            notificationManager.cancel(1452);
            Prefs.setDeliveredNotificationIds(new ArrayList<String>());
            Prefs.saveDeliveredNotificationState(new Object());
        } catch (Exception e) {
            CLog.debug("testNotReply1", "exception : " + e);
        }
    }

    /**
     * Cancels one notification by tag and id, then drops the first matching id string from the
     * stored delivered list and saves the list and state back.
     */
    public static void closeNotificationWithId(int notificationId, String tag) {
        CLog.debug("testReosChat", "closeNotificationWithId called");
        ((NotificationManager) Global.getInstance().getSystemService(Context.NOTIFICATION_SERVICE))
                .cancel(tag, notificationId);
        CLog.debug("testReosChat", "done closeNotificationWithId");
        final ArrayList<String> deliveredIds = Prefs.getDeliveredNotificationIds();
        int index = 0;
        for (String deliveredId : deliveredIds) {
            if (deliveredId.equals(String.valueOf(notificationId))) {
                // Removing by index and breaking at once avoids the
                // ConcurrentModificationException that continuing the for-each after a structural
                // change would raise. Only the first duplicate of an id is removed.
                deliveredIds.remove(index);
                break;
            }
            index++;
        }
        // The list and state are written back even when no id matched, which re-saves them
        // unchanged.
        Prefs.setDeliveredNotificationIds(deliveredIds);
        Prefs.saveDeliveredNotificationState(new Object());
    }

    /**
     * Deletes every top-level entry in the app's files directory except five JSON files, matched
     * by name case-insensitively. File.delete returns false for a non-empty directory and the
     * return value is ignored, so such directories stay.
     */
    public static void deleteUnusedFiles(Context context) {
        File[] files = context.getFilesDir().listFiles();
        for (File file : files) {
            String fileName = file.getName();
            if (!(fileName.equalsIgnoreCase("action_parsers.json")
                    || fileName.equalsIgnoreCase("brands.json")
                    || fileName.equalsIgnoreCase("date_time_formats.json")
                    || fileName.equalsIgnoreCase("fonts.json")
                    || fileName.equalsIgnoreCase("parsers.json"))) {
                file.delete();
            }
        }
    }

    /**
     * open alert dialoge for app update; every action opens the store page
     */
    public static void showAppUpdateDialog(final Activity activity, String bannerUrl, String title, String body) {
        // Sets the app-update remind flag to false as soon as the dialog is built, before the user
        // has chosen anything.
        Prefs.putBoolean("com.evrevex.reosmessage.key.appUpdateRmn", false);
        CLog.debug("testUpdateDialog", "createAppUdateDialoge : bannerUrl : " + bannerUrl);

        final Dialog dialog;

        View v = LayoutInflater.from(activity)
                .inflate(R.layout.dialoge_upate_app, null);

        LinearLayout remindLaterLinearLayout = (LinearLayout) v.findViewById(R.id.remindLaterLinearLayout);
        LinearLayout setDefaultLinearLayout = (LinearLayout) v.findViewById(R.id.setDefaultLinearLayout);
        TextView dialogHeader = (TextView) v.findViewById(R.id.changeFontHeaderTv);
        TextView dialogBody = (TextView) v.findViewById(R.id.dialogBody);
        ImageView bannerIv = (ImageView) v.findViewById(R.id.bannerIv);
        dialog = new Dialog(activity);
        dialogBody.setText(body);
        dialogHeader.setText(title);

        dialog.setContentView(v);
        // A transparent window background lets the layout draw its own background.
        // applyDialogBackground then swaps in an inset drawable, but only on pre-Lollipop devices.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        UtilFunctions.applyDialogBackground(activity.getApplicationContext(), v);

        // The dialog is shown before the click listeners are attached. This still works because
        // taps are dispatched later on the main thread, after this method has returned.
        dialog.show();

        // Every active target (the root view, remind-later, the banner and the update button) does
        // the same thing: it opens the store page through rateApp and then dismisses. No target
        // just closes the dialog.
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateApp(activity);

                dialog.dismiss();
            }
        });

        remindLaterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CLog.debug("testUpdateDialog", "no clicked");

                rateApp(activity);

                dialog.dismiss();
            }
        });

        bannerIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                rateApp(activity);

                dialog.dismiss();
            }
        });

        // The empty handler makes the header clickable, so a tap on it is consumed there. Without
        // it the tap would reach the root view and open the store.
        dialogHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        setDefaultLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                rateApp(activity);

                dialog.dismiss();
            }
        });

        // glide banner image from banner url
        Glide.with(Global.getInstance())
                .load(bannerUrl)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(bannerIv);
    }

    public static boolean hasPermission(String permission) {
        return Global.getInstance().checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Reports the choice to listener with which set to 0 for the later button and 1 for share. The
     * dialog is not dismissed here; it stays open unless the listener dismisses the
     * DialogInterface it receives.
     */
    public static void showShareAppLinkPrompt(final Context context, final DialogInterface.OnClickListener listener) {
        final Dialog dialog = new Dialog(context);
        final View v = LayoutInflater.from(context).inflate(R.layout.dialog_share_app_link_prompt, null);
        final View laterBtn = v.findViewById(R.id.remindLaterLinearLayout);
        final View shareBtn = v.findViewById(R.id.setDefaultLinearLayout);

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, 0);
            }
        });

        shareBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(dialog, 1);
            }
        });

        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /***
     * move to category when thread is selected or single sms is selected
     */
    public static void showMoveToCategoryDialog(final Context context, final String threadId, final int pos) {
        CLog.info("message.UtilFunctions", "selected sms createChooseCategory: " + threadId);
        final Dialog dialog = new Dialog(context);
        final View v = LayoutInflater.from(context).inflate(R.layout.move_to_dialoge, null);
        v.findViewById(R.id.radioGroup);
        final AppCompatRadioButton mainRadioButton = (AppCompatRadioButton) v.findViewById(R.id.mainRadioButton);
        final AppCompatRadioButton notificationRadioButton = (AppCompatRadioButton)
                v.findViewById(R.id.notificationRadioButton);
        final AppCompatRadioButton promoRadioButton = (AppCompatRadioButton) v.findViewById(R.id.promoRadioButton);
        final View lineBwPro = v.findViewById(R.id.lineBwPerTrans);
        final View lineBwTransPro = v.findViewById(R.id.lineBwTransPro);

        // All three options start unchecked. The switch below hides the row of the current
        // category and pre-checks a different one, so for pos 0 to 2 the dialog always proposes a
        // different category.
        mainRadioButton.setChecked(false);
        notificationRadioButton.setChecked(false);
        promoRadioButton.setChecked(false);
        applyDialogBackground(context, v);

        // pos is the current category index: 0 main, 1 notification, 2 promo. For example, pos 1
        // hides the notification row, records NOTIFICATION as the source and pre-checks main. Any
        // other pos leaves all rows visible, none checked, and selectedSmsTag unchanged.
        switch (pos) {
            case 0: // main
                v.findViewById(R.id.mainRadioLl).setVisibility(View.GONE);
                lineBwPro.setVisibility(View.INVISIBLE);
                selectedSmsTag = SMS_TYPE.MAIN.name();
                notificationRadioButton.setChecked(true);
                break;
            case 1: // trans
                v.findViewById(R.id.notificationRadioLl).setVisibility(View.GONE);
                lineBwPro.setVisibility(View.GONE);
                selectedSmsTag = SMS_TYPE.NOTIFICATION.name();
                mainRadioButton.setChecked(true);
                break;
            case 2: // promo
                final View v1 = v.findViewById(R.id.promoRadioLl);
                v1.setVisibility(View.GONE);
                lineBwTransPro.setVisibility(View.GONE);
                selectedSmsTag = SMS_TYPE.PROMO.name();
                mainRadioButton.setChecked(true);
                break;
            default:
                break;
        }


        // Each click listener unchecks the other two buttons, so at most one option stays checked
        // when move is pressed.
        mainRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                promoRadioButton.setChecked(false);
                notificationRadioButton.setChecked(false);

            }
        });
        promoRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainRadioButton.setChecked(false);
                notificationRadioButton.setChecked(false);
            }
        });
        notificationRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                promoRadioButton.setChecked(false);
                mainRadioButton.setChecked(false);
            }
        });

        final LinearLayout cancel = (LinearLayout) v.findViewById(R.id.cancelLinearLayout);
        final LinearLayout move = (LinearLayout) v.findViewById(R.id.moveLinearLayout);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // The checked button decides the new tag. updateSmsTag stores it and broadcasts it, with
        // getSmsTypeName(pos) as the old tag. The analytics event carries selectedSmsTag as the
        // source and the chosen category as the target. Only a move to promo also logs a tag event
        // and posts the extra Delivered event. If nothing is checked, the dialog just closes.
        move.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AnalyticsEventMessage analyticsEventMessage = createAnalyticsEvent();
                analyticsEventMessage.categoryFrom = selectedSmsTag;
                if (mainRadioButton.isChecked()) {
                    UtilFunctions.updateSmsTag(threadId, SMS_TYPE.MAIN.name(), UtilFunctions.getSmsTypeName(pos));
                    analyticsEventMessage.categoryTo = SMS_TYPE.MAIN.name();
                    analyticsEventMessage.categoryFrom = selectedSmsTag;
                    AnalyticsEvents.postAnalyticsEvent("firebase", "User", "Classification", "tagChange", analyticsEventMessage);
                } else if (notificationRadioButton.isChecked()) {
                    UtilFunctions.updateSmsTag(threadId, SMS_TYPE.NOTIFICATION.name(), UtilFunctions.getSmsTypeName(pos));
                    analyticsEventMessage.categoryTo = SMS_TYPE.NOTIFICATION.name();
                    analyticsEventMessage.categoryFrom = selectedSmsTag;
                    AnalyticsEvents.postAnalyticsEvent("firebase", "User", "Classification", "tagChange", analyticsEventMessage);
                } else if (promoRadioButton.isChecked()) {
                    UtilFunctions.updateSmsTag(threadId, SMS_TYPE.PROMO.name(), UtilFunctions.getSmsTypeName(pos));
                    analyticsEventMessage.categoryTo = SMS_TYPE.PROMO.name();
                    analyticsEventMessage.categoryFrom = selectedSmsTag;
                    AnalyticsEvents.postAnalyticsEvent("firebase", "User", "Classification", "tagChange", analyticsEventMessage);
                    AnalyticsEvents.logTagEvent("tagChange", SMS_TYPE.PROMO.name(), selectedSmsTag);
                    AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_TagChange", analyticsEventMessage);
                }
                dialog.dismiss();
            }
        });
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

    /***
     * @param activity current context
     * @param view dialog root view
     *          on pre lollipop devices, sets an inset background on the dialog's top layout
     */
    public static void applyDialogBackground(final Context activity, final View view) {
        // A null context or view makes this a no-op, and on Lollipop or later nothing changes
        // either. Layouts without dialogTopLinearLayout are left as they are.
        if (activity == null || view == null) return;
        if (NotificationsUtil.isPreLollipop()) {

            if (view.findViewById(R.id.dialogTopLinearLayout) != null)
                view.findViewById(R.id.dialogTopLinearLayout)
                        .setBackground(ContextCompat.getDrawable(activity, R.drawable.dialog_background_inset));
        }
    }

    /**
     * Maps 0, 1 and 2 to the MAIN, NOTIFICATION and PROMO names. Any other index, such as -1 or 3,
     * falls back to MAIN, whereas smsTypeFromIndex maps unknown indices to PROMO.
     */
    public static String getSmsTypeName(final int pos) {
        String moveToCategory;
        switch (pos) {
            case 0:
                moveToCategory = SMS_TYPE.MAIN.name();
                break;
            case 1:
                moveToCategory = SMS_TYPE.NOTIFICATION.name();
                break;
            case 2:
                moveToCategory = SMS_TYPE.PROMO.name();
                break;
            default:
                moveToCategory = SMS_TYPE.MAIN.name();
                break;
        }
        return moveToCategory;
    }

    /**
     * Runs in order: the new user tag is written to the conversation store, then a local
     * update_tag_action broadcast goes out with the thread id, new tag and old tag, then
     * BroadcastSender is asked to reload messages.
     */
    public static void updateSmsTag(final String threadId, final String moveToCategory, final String category) {
        ConversationStore.updateUserTag(Global.getInstance(), threadId, moveToCategory);
        final Intent broadcastIntent = new Intent("update_tag_action");
        broadcastIntent.putExtra("key_thread_ids", threadId);
        broadcastIntent.putExtra("key_new_tag", moveToCategory);
        broadcastIntent.putExtra("key_old_tag", category);
        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(broadcastIntent);
        BroadcastSender.sendReloadMessages(Global.getInstance());
    }

    /***
     * check SMS_TYPE based on index
     * @param i index based on its position
     * @return sms type, MAIN for unknown index
     */
    public static SMS_TYPE smsTypeFromIndexLogged(int i) {
        // Same mapping as getSmsTypeName, but returns the enum. An unknown index is logged and
        // treated as MAIN.
        switch (i) {
            case 0:
                return SMS_TYPE.MAIN;
            case 1:
                return SMS_TYPE.NOTIFICATION;
            case 2:
                return SMS_TYPE.PROMO;
            default:
                CLog.debug("message.UtilFunctions", "defaultTAG " + i);
                return SMS_TYPE.MAIN;
        }


    }

    /**
     * restart app from current activity
     *
     * @param context current activity
     */
    public static void restartApp(Context context) {
        // Sets an RTC alarm 100 ms ahead that fires the app's launch intent, then ends the process
        // with System.exit(0). The alarm outlives the process, so the app starts fresh; because
        // RTC does not wake the device, a sleeping device starts it only on wake. With no launch
        // intent nothing happens and the process keeps running. Exceptions are swallowed.
        if (context != null) {
            try {
                final PackageManager packageManager = context.getPackageManager();
                if (packageManager != null) {
                    final Intent intent = packageManager.getLaunchIntentForPackage(context.getPackageName());
                    if (intent != null) {
                        // CLEAR_TOP makes the launcher activity become the top of its task again
                        // instead of being stacked over old activities.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // FLAG_CANCEL_CURRENT drops any earlier PendingIntent with request code
                        // 223344, so the alarm carries this intent.
                        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 223344,
                                intent, PendingIntent.FLAG_CANCEL_CURRENT);
                        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        final long period = 100;
                        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + period, pendingIntent);
                        System.exit(0);
                    }
                }
            } catch (Exception e) {
            }
        }
    }


    /**
     * format string based on is splitRequired
     *
     * @param values        input string
     * @param splitRequired flag to check weather string splitting is required
     * @return formated string
     */
    public static String formatQuotedValues(String values, boolean splitRequired) {

        // handle null case
        if (values == null) {
            return null;
        }

        // handle splitRequired flag
        if (!splitRequired) {
            // Without splitting, the whole string is quoted once: "a,b" becomes "'a','b'"? No: it
            // becomes "'a,b'", with the comma kept inside a single pair of quotes.
            return "\'" + values + "\'";
        } else {
            String result;

            // handle formating based on values contains ',' character weather
            if (values.contains(",")) {

                // With splitting, each comma-separated piece is quoted and the pieces are
                // rejoined: "a,b,c" becomes "'a','b','c'". String.split drops trailing empty
                // pieces, so "a,b," gives "'a','b'", "a,,b" keeps an empty "''" in the middle, and
                // "," alone yields an empty array and therefore "".
                final String[] splitArr = values.split(",");
                final StringBuilder sb = new StringBuilder();

                final int lengthOfLoop = splitArr.length;
                for (int i = 0; i < lengthOfLoop; i++) {

                    // handle appending ',' except last elements
                    sb.append("\'").append(splitArr[i]).append("\'");
                    // The comma is added only between elements, so the result never ends with a
                    // separator.
                    if (i < lengthOfLoop - 1) {
                        sb.append(",");
                    }
                }

                result = sb.toString();

            } else {

                result = "\'" + values + "\'";
            }
            return result;

        }
    }

    public static void setTransparentBackground(Dialog dialog) {
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    /**
     * returns sms type based on index
     *
     * @param i index based on its position
     * @return sms type based on index
     */
    public static SMS_TYPE smsTypeFromIndex(int i) {
        // Only 0 and 1 are matched explicitly; every other index, including negatives, maps to
        // PROMO.
        if (i == 0) {
            return SMS_TYPE.MAIN;
        } else if (i == 1) {
            return SMS_TYPE.NOTIFICATION;
        } else {
            return SMS_TYPE.PROMO;
        }
    }

    /**
     * Inverse of smsTypeFromIndex with an exact, case-sensitive name match. Any other string, such
     * as "main" or "", gives 2, and a null category throws NullPointerException.
     */
    public static int getCategoryIndex(String category) {
        if (category.equals(SMS_TYPE.MAIN.name())) {
            return 0;
        } else if (category.equals(SMS_TYPE.NOTIFICATION.name())) {
            return 1;
        } else {
            return 2;
        }
    }

    /**
     * formats timestamp
     *
     * @param timestamp time stamp
     */
    public static String formatTimeOfDay(long timestamp) {

        // create date using timestamp
        final Date date = new Date(timestamp);

        // get calender specific time zone
        final TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // The shared formatter is pointed at the default zone on every call, since
        // formatRelativeDate also changes its zone.
        relativeTimeFormat.setTimeZone(timeZone);

        // return formated date
        return relativeTimeFormat.format(date);
    }

    private static String formatDayMonth(long timestamp) {

        // get date from timestamp
        final Date date = new Date(timestamp);

        // get calender specific time zone
        final TimeZone timeZone = Calendar.getInstance().getTimeZone();
        // Day and month are zero-padded, so the third day of March renders as "Mar 03" in an
        // English locale.
        dayMonthFormat.setTimeZone(timeZone);

        // format date for specific time zone
        final String formattedDate = dayMonthFormat.format(date);
        return formattedDate == null ? "" : formattedDate;
    }

    /***
     * format the relative time based on present day timestamp.
     *
     * @param timestamp timestamp
     * @return time since today
     */
    public static String formatRelativeDate(long timestamp) {
        // Returns "Yesterday" for the previous calendar day, the time in "hh:mm a" form for today,
        // and "MMM dd" for any other day, including future days and other years. Any exception
        // leaves the empty string.
        String relativeTimeString = "";
        try {

            // create date using timestamp
            final Date date = new Date(timestamp);

            // calender instance for yesterday
            final Calendar yesterday = Calendar.getInstance();
            // yesterday is found by rolling the current calendar back a day, so on the first day
            // of a year it lands in the previous year. This is why the outer check accepts a match
            // against either yesterday's year or today's year.
            yesterday.add(Calendar.DAY_OF_YEAR, -1);

            // variable for today's date
            final Calendar today = Calendar.getInstance();
            today.add(Calendar.DAY_OF_YEAR, 0);

            // variable for creating calender for timestamp
            final Calendar dateCalender = Calendar.getInstance();
            dateCalender.setTime(date);

            // check for year difference
            if (yesterday.get(Calendar.YEAR) == dateCalender.get(Calendar.YEAR)
                    || today.get(Calendar.YEAR) == dateCalender.get(Calendar.YEAR)) {

                // check for yesterday
                if (yesterday.get(Calendar.YEAR) == dateCalender.get(Calendar.YEAR)
                        && yesterday.get(Calendar.DAY_OF_YEAR) == dateCalender.get(Calendar.DAY_OF_YEAR)) {

                    relativeTimeString = "Yesterday";

                } else {

                    // check for today
                    if (today.get(Calendar.YEAR) == dateCalender.get(Calendar.YEAR)
                            && today.get(Calendar.DAY_OF_YEAR) == dateCalender.get(Calendar.DAY_OF_YEAR)) {

                        // format to time
                        relativeTimeFormat.setTimeZone(TimeZone.getDefault());
                        relativeTimeString = relativeTimeFormat.format(date);
                    } else {
                        relativeTimeString = UtilFunctions.formatDayMonth(timestamp);
                    }
                }
            } else {
                relativeTimeString = UtilFunctions.formatDayMonth(timestamp);
            }
        } catch (Exception e) {
        }
        return relativeTimeString;
    }

    /**
     * @param resourceType string for making structured path
     * @param version      version
     * @return return path for file
     */
    public static String getCachedFilePath(String resourceType, String version) {

        // return path
        FileStore.getInstance();
        // FileStore builds the cached file from resource type and version; only its path string is
        // returned.
        final File cachedFile = FileStore.getCachedFile(resourceType, version);
        return cachedFile.getPath();
    }

    /**
     * Reads the whole asset into memory and passes the bytes to FileStore.writeFile under the
     * "ndkfile" resource type with the same file name. A missing asset is only logged and nothing
     * is written. The input stream is closed in finally.
     */
    public static void copyAssetToFiles(String fileNameInAssetsFolder, AssetManager am) {

        InputStream istr = null;
        final StringBuilder payload = new StringBuilder();
        try {
            istr = am.open(fileNameInAssetsFolder);
        } catch (IOException e) {
            CLog.debug("testSoFile", "fileNameInAssetsFolder : " + e.toString());
        }
        if (istr != null) {
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();
            final byte[] buffer = new byte[16384];
            int len;
            try {
                // read returns -1 at end of stream. Each pass writes only len bytes, so a final
                // partial chunk adds no stale bytes from the 16384-byte buffer.
                while (-1 != (len = istr.read(buffer, 0, buffer.length))) {
                    baos.write(buffer, 0, len);
                }
                baos.flush();
                FileStore.writeFile("ndkfile", fileNameInAssetsFolder, baos.toByteArray());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    istr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /***
     * reads an asset file as a UTF-8 string
     * @param fileName asset file name
     * @param context context for the asset manager
     * @return file content, or null on failure
     */
    public static String readAssetAsString(String fileName, Context context) {

        // Sizes the buffer from available() and makes a single read, so the result holds at most
        // that many bytes, decoded as UTF-8. An IOException returns null.
        String jsonDataString = null;
        try {
            InputStream is = context.getAssets().open(fileName);
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            jsonDataString = new String(buffer, "UTF-8");
        } catch (IOException e) {
            CLog.debug("message.NotifExtrClass", "loadJSONFromAsset  exceptopn : " + e);
            e.printStackTrace();

        }
        return jsonDataString;
    }

    public static void playDefaultRingtone(Context context) {
        try {
            Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            // getRingtone returns null when no ringtone can be resolved; the NullPointerException
            // from play then lands in the catch, and every failure is only printed.
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            r.play();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isAirplaneModeOn(Context context) {
        // The value is read through Settings.System with a default of 0, so a missing setting
        // counts as airplane mode off.
        return Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }

    public static boolean matchesKeywordPattern(String inputText) {
        // The regex is compiled case-insensitively on every call. find returns true if any part of
        // the text matches, not only the whole text.
        final Pattern pattern = Pattern.compile(Constants.keywordRegex, Pattern.CASE_INSENSITIVE);
        final Matcher m = pattern.matcher(inputText);
        return m.find();
    }

    /**
     * Returns "" for a missing context or number, the raw number when READ_CONTACTS is not granted
     * or no contact matches, null when the query returns no cursor, and otherwise the first
     * matching display name. Unlike isContact, the number is not normalized before lookup.
     */
    public static String getContactDisplayName(String getPhoneNumber) {
        String name;
        Context ctx = Global.getInstance();
        if (ctx == null) return "";
        if (getPhoneNumber == null || getPhoneNumber.isEmpty()) return "";
        if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {
            return getPhoneNumber;
        }
        if (ctx != null) {
            name = null;
            Cursor contactLookup = ctx.getContentResolver().query(Uri.withAppendedPath(
                            ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(getPhoneNumber)),
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (contactLookup == null) {
                return null;
            }
            if (contactLookup.moveToFirst()) {
                name = contactLookup
                        .getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            if (contactLookup != null && !contactLookup.isClosed()) {
                contactLookup.close();
            }
            if (name != null) {
                getPhoneNumber = name;
            }
        } else {
            getPhoneNumber = "";
        }
        return getPhoneNumber;
    }

    public static CharSequence highlightSearchText(String searchKeyword, String text) {
        // ignore case
        searchKeyword = searchKeyword.toLowerCase();
        // Matching runs on a lowercased, accent-stripped copy, while spans go on the original
        // text, so the keyword "cafe" highlights "Café". For a precomposed accented letter, NFD
        // splits it into a base letter and a mark and the mark is then removed, so offsets in the
        // copy line up with the original. The keyword itself is only lowercased, so an accented
        // keyword does not match.
        final String normalizedText = Normalizer.normalize(text.toLowerCase(), Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        int indexOf = normalizedText.indexOf(searchKeyword);

        // With no match, the plain original text is returned instead of a Spannable.
        if (indexOf >= 0) {

            Spannable spannable = new SpannableString(text);
            while (indexOf >= 0) {

                // Both ends are clamped to the original length in case the stripped copy is longer
                // than the text being spanned.
                int start = Math.min(indexOf, text.length());
                int end = Math.min(indexOf + searchKeyword.length(), text.length());

                if (start != -1 && end != -1) {
                    spannable.setSpan(new BackgroundColorSpan(ContextCompat.getColor(
                            Global.getInstance(), R.color.search_highlight_color)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                // The search resumes at the end of the previous hit, so hits never overlap: "aa"
                // in "aaa" highlights only the first two characters, and "ab" in "xAbab"
                // highlights 1 to 3 and then 3 to 5.
                indexOf = normalizedText.indexOf(searchKeyword, end);
            }
            return spannable;
        } else {
            return text;
        }

    }

    public static void saveSelectedSim(int value) {
        // The selected SIM slot is stored as an int; getSelectedSim reads it back with a default
        // of 0 when nothing was saved.
        SharedPreferences.Editor editor = Prefs.getPreferences().edit();
        editor.putInt("com.evrevex.key.selectedsim", value);
        editor.apply();
    }

    public static int getSelectedSim() {
        return Prefs.getPreferences().getInt("com.evrevex.key.selectedsim", 0);
    }

    public static boolean areAssetFilesLoaded() {
        // Reads the flag that loadAssetFiles sets after copying its asset files; it defaults to
        // false.
        return Prefs.getPreferences().getBoolean("com.evrevex.loadsofileskey", false);
    }

    public static void hideKeyboard(Activity context) {
        // Check if no view has focus:
        View view = context.getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void copyToClipboard(Context context, String label, String text) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(label, text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * show the custom dialoge to user for select the deafult sms and if he dont want to encorage him
     */
    public static void showSetDefaultDialog(final Activity activity, final android.support.v4.app.Fragment fragment,
                                            final String source, final String spaceType) {

        final Dialog dialog;
        // Uses the activity when one is given, otherwise the fragment's context, so at least one
        // of the two must be non-null.
        final Context ctx = (activity != null) ? activity : fragment.getContext();

        View v = LayoutInflater.from(ctx)
                .inflate(R.layout.dialoge_are_you_sure_no_default, null);

        LinearLayout remindLaterLinearLayout = (LinearLayout) v.findViewById(R.id.remindLaterLinearLayout);
        LinearLayout setDefaultLinearLayout = (LinearLayout) v.findViewById(R.id.setDefaultLinearLayout);
        dialog = new Dialog(ctx);

        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyDialogBackground(ctx.getApplicationContext(), v);
        dialog.show();

        // Remind-later logs a declined set-default event with the same source and spaceType and
        // only closes the dialog.
        remindLaterLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CLog.debug("testMakeDeafult", "no clicked");
                AnalyticsEvents.logSetDefault(false, source, spaceType);

                dialog.dismiss();
            }
        });

        // The set-default button hands source and spaceType to requestDefaultSmsApp, which starts
        // the system prompt, and then dismisses.
        setDefaultLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                requestDefaultSmsApp(activity, fragment, source, spaceType);

                dialog.dismiss();
            }
        });
    }


    public static void showSignOutDialog(final Activity activity) {

        final Dialog dialog;

        View v = LayoutInflater.from(activity)
                .inflate(R.layout.dialog_signout, null);

        LinearLayout llSignout = (LinearLayout) v.findViewById(R.id.ll_signout);
        dialog = new Dialog(activity);
        // Back and outside taps cannot cancel the dialog, so the sign-out button is the only way
        // out; it dismisses and then restarts the app through restartApp.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(v);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        applyDialogBackground(activity.getApplicationContext(), v);
        dialog.show();
        llSignout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                restartApp(activity);
            }
        });

    }

    public static void requestDefaultSmsApp(final Activity activity, final android.support.v4.app.Fragment fragment,
                                            String source, String spaceType) {
        try {
            // Only on KitKat or later, and only when this app is not already the default, is the
            // system change-default prompt started with request code 20, from the activity if
            // present and otherwise from the fragment.
            if (Constants.sdkVersion >= Build.VERSION_CODES.KITKAT) {

                final String packageName = Global.getInstance().getPackageName();

                final String defaultSmsPackage = Telephony.Sms.getDefaultSmsPackage(Global.getInstance());
                if (!packageName.equals(defaultSmsPackage)) {

                    final Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
                    intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, Global.getInstance().getPackageName());
                    intent.putExtra("key_from", source);

                    // source and spaceType are also saved in Prefs under "key_from" and
                    // "KEY_SPACE_TYPE", so they can be read back without the intent once the
                    // prompt returns.
                    Prefs.putString("key_from", source);
                    Prefs.putString("KEY_SPACE_TYPE", spaceType);
                    if (activity != null) {
                        // setResult sets what this activity returns to its own caller when it
                        // finishes; it does not affect the prompt launched on the next line.
                        activity.setResult(20, intent);
                        activity.startActivityForResult(intent, 20);
                    } else if (fragment != null) {
                        fragment.startActivityForResult(intent, 20);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * open send intent for share messages as text
     *
     * @param activity      current activity
     * @param selectedItems selected messages
     */
    public static void shareMessages(final Activity activity, final ArrayMap<String, Message> selectedItems) {

        // Joins the bodies of all selected messages in ArrayMap index order, separated by newlines
        // with no trailing newline. An empty map makes size -1, so the loop does not run and an
        // empty string is shared.
        final StringBuilder builder2 = new StringBuilder();
        final int size = selectedItems.size() - 1;
        for (int i = 0; i < selectedItems.size(); i++) {

            final Message baseSms = selectedItems.valueAt(i);
            builder2.append(baseSms.getBody());
            if (i != size) {
                builder2.append("\n");
            }
        }
        shareText(activity, builder2.toString());
    }

    public static void shareText(Activity activity, String shareText) {
        // Plain-text ACTION_SEND wrapped in a chooser titled "Share Message", so the user always
        // picks the target app.
        final Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
        activity.startActivity(Intent.createChooser(sendIntent, "Share Message"));
    }


    /**
     * open contact picker to forward messages as text
     *
     * @param activity       current activity
     * @param forwardSmsList texts to forward
     */
    public static void forwardTexts(final Activity activity,
                                    final ArrayList<String> forwardSmsList) {

        // The forward action and the "forward_sms_list" extra tell ContactPickerActivity to pick a
        // recipient for the given texts.
        final Intent forwardIntent = new Intent(activity, ContactPickerActivity.class);
        forwardIntent.setAction("com.evrevex.forward.message");
        forwardIntent.putExtra("forward_sms_list", forwardSmsList);
        activity.startActivity(forwardIntent);
    }

    /**
     * open contact picker to forward messages as text
     *
     * @param activity      current activity
     * @param selectedItems ArrayMap of selected sms
     */
    public static void forwardMessages(final Activity activity, final ArrayMap<String, Message> selectedItems) {
        // Collects the bodies in ArrayMap index order, then starts the same picker intent as
        // forwardTexts.
        final ArrayList<String> forwardSmsList = new ArrayList<>();
        for (int i = 0; i < selectedItems.size(); i++) {

            // add message text to list
            forwardSmsList.add(selectedItems.valueAt(i).getBody());
        }

        final Intent forwardIntent = new Intent(activity, ContactPickerActivity.class);
        forwardIntent.setAction("com.evrevex.forward.message");
        forwardIntent.putExtra("forward_sms_list", forwardSmsList);
        activity.startActivity(forwardIntent);
    }


    /**
     * return int for specific SMS_TYPE
     *
     * @param category name of SMS_TYPE in string
     * @return index of SMS_TYPE
     */
    public static int categoryIndexOf(String category) {
        // Same mapping as getCategoryIndex plus a debug log. Any name other than MAIN or
        // NOTIFICATION gives 2, and a null category throws NullPointerException.
        CLog.debug("testmsgtag", " get category");
        if (category.equals(SMS_TYPE.MAIN.name())) {
            return 0;
        } else if (category.equals(SMS_TYPE.NOTIFICATION.name())) {
            return 1;
        }
        return 2;
    }

    /**
     * Rebuilds the PendingIntent that scheduleAlarm registers (a broadcast to EventsAlarmReceiver
     * with request code 9658) so AlarmManager can match it and cancel it. PendingIntent matching
     * ignores extras, so the missing NeonMessageAlarmFrom extra does not prevent a match, but
     * FLAG_UPDATE_CURRENT does overwrite the extras stored in an existing PendingIntent. Only the
     * json-download alarm type is cancelled; any other alarmFor does nothing.
     */
    private static void cancelJsonDownloadAlarm(Context context, String alarmFor) {

        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Intent eventAlarmIntent = new Intent(context, EventsAlarmReceiver.class);
        eventAlarmIntent.putExtra("NeonMessageAlarmType", "AlarmTypeNeonMessage");
        PendingIntent jsonDownLoadAlarmPendingIntent = null;
        if ("setAlarmForJsonDownload".equals(alarmFor)) {
            jsonDownLoadAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    9658, eventAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        if (alarmManager != null) {
            if (jsonDownLoadAlarmPendingIntent != null) {
                alarmManager.cancel(jsonDownLoadAlarmPendingIntent);
            }
        }
    }

    public static void initConfigAlarms(final Context context) {
        // Uses FLAG_NO_CREATE to ask whether the request-code-9658 broadcast PendingIntent already
        // exists, and treats its existence as proof that the alarm is set. It schedules only when
        // the PendingIntent is absent. It then registers a config-update callback that schedules
        // again.
        final Config config = Config.getInstance(context);

        CLog.debug("ReosMessageEventsTag", "init");
        Intent checkEventsAlarmIntent = new Intent(context, EventsAlarmReceiver.class);
        checkEventsAlarmIntent.putExtra("NeonMessageAlarmType", "AlarmTypeNeonMessage");
        PendingIntent checkJsonDownloadAlarmPendingIntent;
        boolean isAlarmPresent = false;
        if ("setAlarmForJsonDownload".equals("setAlarmForJsonDownload")) {
            checkJsonDownloadAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    9658, checkEventsAlarmIntent,
                    PendingIntent.FLAG_NO_CREATE);
            if (checkJsonDownloadAlarmPendingIntent != null) {
                isAlarmPresent = true;
            }
        }
        if (!isAlarmPresent) {
            scheduleAlarm(context, "setAlarmForJsonDownload");
        } else {
            CLog.debug("ReosMessageEventsTag", "SET_ALARM_FOR_JSON alarm already present");
        }
        config.registerConfigUpdateCallback(new Config.UpdateConfigCallback() {
            @Override
            public void onConfigUpdate() {
                CLog.debug("ReosMessageEventsTag", "inside interface " + config.get("message.updateFrequency"));
                // On every config update the update frequency is copied into Constants, the
                // json-download alarm is rescheduled, and the sync and analytics jobs are
                // rescheduled.
                Constants.updateFrequency = config.get("message.updateFrequency");
                scheduleAlarm(context, "setAlarmForJsonDownload");
                // JobManager.create runs before the two job schedule calls, because that job
                // library needs its manager created before jobs can be scheduled.
                com.evernote.android.job.JobManager.create(context);
                ServerSendingJob.scheduleSmsSync(true);
                SendAnalyticsJob.scheduleSendAnalytics(true);
            }
        });
    }

    public static void scheduleAlarm(Context context, String alarmFor) {
        // Cancels the previous json-download alarm, re-arms the daily event alarm through
        // setOneDayAlarm, reads the configured frequency, then sets a repeating RTC_WAKEUP alarm
        // whose first trigger is one hour from now.
        CLog.debug("ReosMessageEventsTag", " alarm " + "setAlarmToSendData");
        cancelJsonDownloadAlarm(context, alarmFor);
        setOneDayAlarm(context);
        String updateFrequency = getUpdateFrequency(context, alarmFor);
        final Intent alarmServiceIntent = new Intent(context, EventsAlarmReceiver.class);
        alarmServiceIntent.putExtra("NeonMessageAlarmType", "AlarmTypeNeonMessage");
        alarmServiceIntent.putExtra("NeonMessageAlarmFrom", alarmFor);
        PendingIntent pendingIntent = null;
        if ("setAlarmForJsonDownload".equals(alarmFor)) {
            pendingIntent = PendingIntent.getBroadcast(context,
                    9658, alarmServiceIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }

        // Here we use Alarm  type as RTC_WAKEUP so it can wake up the device if required.
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        final Calendar alarmTime = Calendar.getInstance();
        CLog.debug("ReosMessageEventsTag", "alarm " + " type : " + updateFrequency + " , setAlarmFor : " + alarmFor);
        // The interval is 30 days for MONTHLY, 7 for WEEKLY, 365 for YEARLY, and one day for DAILY
        // or any other value, including the "" that getUpdateFrequency returns for other alarm
        // types. updateFrequency must be non-null, because a string switch on null throws
        // NullPointerException.
        switch (updateFrequency) {
            case "MONTHLY":
                calendar.add(Calendar.MONTH, 1);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.SECOND, 30);
                // Example: called at 10:00 with WEEKLY, the alarm first fires near 11:00 the same
                // day and then every 7 × 24 hours. The first trigger comes from alarmTime plus an
                // hour in every case, not from calendar.
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + AlarmManager.INTERVAL_HOUR,
                        AlarmManager.INTERVAL_DAY * 30, pendingIntent);
                break;
            case "WEEKLY":
                calendar.add(Calendar.WEEK_OF_YEAR, 1);
                calendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calendar.add(Calendar.SECOND, 30);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + AlarmManager.INTERVAL_HOUR,
                        AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                break;
            case "YEARLY":
                calendar.add(Calendar.YEAR, 1);
                calendar.set(Calendar.MONTH, 0);
                calendar.set(Calendar.DAY_OF_MONTH, 1);
                calendar.add(Calendar.SECOND, 30);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + AlarmManager.INTERVAL_HOUR,
                        AlarmManager.INTERVAL_DAY * 365, pendingIntent);
                break;
            case "DAILY":
                CLog.debug("ReosMessageTag", "alarm " + " daily");
                // daily is also the fallback for unknown frequencies
            default:
                calendar.add(Calendar.DAY_OF_YEAR, 1);
                calendar.add(Calendar.SECOND, 30);
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + AlarmManager.INTERVAL_HOUR,
                        AlarmManager.INTERVAL_DAY, pendingIntent);
                break;
        }

    }

    private static void setOneDayAlarm(Context context) {
            // Cancels and then re-registers the event alarm that uses request code 9659, recording
            // its start time in Prefs under KEY_D_TO_D_START_TIME. Because 9659 differs from the
            // json-download code 9658, the two alarms to the same receiver exist side by side.
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

            final Intent checkEventsAlarmIntent = new Intent(context, EventsAlarmReceiver.class);
            checkEventsAlarmIntent.putExtra("NeonMessageAlarmType", "AlarmTypeNeonMessage");
            PendingIntent checkEventsAlarmPendingIntent = PendingIntent.getBroadcast(context,
                    9659, checkEventsAlarmIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            if (alarmManager != null) {
                if (checkEventsAlarmPendingIntent != null) {
                    alarmManager.cancel(checkEventsAlarmPendingIntent);
                }
            }
            CLog.debug("testOneDayAlarm", "setAlarmForReosChatEvent begin");
            long startTime = System.currentTimeMillis();
            Prefs.putLong("KEY_D_TO_D_START_TIME", startTime);

            final Intent alarmServiceIntent = new Intent(context, EventsAlarmReceiver.class);
            alarmServiceIntent.putExtra("NeonMessageAlarmType", "AlarmTypeNeonMessage");
            alarmServiceIntent.putExtra("NeonMessageAlarmFrom", "ALARM_FOR_EVENT_CHAT");
            final PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
                    9659, alarmServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            final AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            final Calendar alarmTime = Calendar.getInstance();
            // 60 × 60 × 1000 = 3,600,000 ms, so the first event alarm fires one hour from now and
            // then repeats every day.
            long counter1 = 60 * 60 * 1000;
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis() + counter1, AlarmManager.INTERVAL_DAY, pendingIntent);

            CLog.debug("testOneDayAlarm", "setAlarmForReosChatEvent end");
    }

    private static String getUpdateFrequency(Context context, String alarmFor) {
        // Returns the message.updateJsonFrequency config value only for the json-download alarm.
        // Any other alarmFor gives "", which both schedulers treat as daily.
        String frequency = "";
        Config config = Config.getInstance(context);
        if ("setAlarmForJsonDownload".equals(alarmFor)) {
            frequency = config.get("message.updateJsonFrequency");
        }
        return frequency;
    }

    /**
     * Returns the consumer friendly device name
     */
    public static String getDeviceName() {
        // If the model already starts with the manufacturer (case-sensitive), only the capitalized
        // model is returned; otherwise the capitalized manufacturer is prefixed. For example,
        // manufacturer "acme" with model "X1" gives "Acme X1", while model "acme phone" gives
        // "Acme Phone". In the second form the model itself is left as is.
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalizeWords(model);
        } else {
            return capitalizeWords(manufacturer) + " " + model;
        }
    }

    /**
     * Uppercases the first letter after the start or after any whitespace. Non-letters before that
     * letter pass through without clearing the flag, so "1st model" becomes "1St Model". Null or
     * empty input is returned unchanged.
     */
    private static String capitalizeWords(String text) {
        if (!TextUtils.isEmpty(text)) {
            char[] arr = text.toCharArray();
            boolean capitalizeNext = true;

            StringBuilder strBuilder = new StringBuilder();
            for (char c : arr) {
                if (capitalizeNext && Character.isLetter(c)) {
                    strBuilder.append(Character.toUpperCase(c));
                    capitalizeNext = false;
                    continue;
                } else if (Character.isWhitespace(c)) {
                    capitalizeNext = true;
                }
                strBuilder.append(c);
            }
            return strBuilder.toString();
        }
        return text;
    }

    public static String getAppVersionName(Context context) {
        PackageManager pm = context.getPackageManager();
        // Falls back to "not_found" when the package lookup fails; versionName itself can be null
        // if the package declares none.
        String versionName = "not_found";
        try {
            versionName = pm.getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // do nothing
        }
        return versionName;
    }

    /**
     * Builds a comma-separated list of single-quoted ids in the map's value order. A plain
     * conversation adds its id, while a commercial group adds all of its ids. For example, a group
     * with "3,7" followed by conversation 9 gives "'3','7','9'". A null map returns null and an
     * empty map returns "".
     */
    public static String getConversationAddresses(Map<String, Conversation> conversationMap) {
        if (conversationMap == null) {
            return null;
        }
        StringBuilder senderBuilder = new StringBuilder();
        for (Conversation conversation : conversationMap.values()) {
            if (senderBuilder.length() > 0) {
                senderBuilder.append(",");
            }
            senderBuilder.append("\'");
            String commercialConvIds = conversation.commercialGroupConversationIds;
            // if commercial conversation append ids of all commercial conversations
            if (commercialConvIds != null && commercialConvIds.length() > 0) {
                if (commercialConvIds.contains(",")) {
                    // Turning each comma into quote-comma-quote, inside the surrounding quotes,
                    // makes every grouped id its own quoted item.
                    commercialConvIds = commercialConvIds.replaceAll(",", "\',\'");
                }
                senderBuilder.append(commercialConvIds);
            } else {
                senderBuilder.append(conversation.getId());
            }
            senderBuilder.append("\'");
        }
        return senderBuilder.toString();
    }

    public static void fetchSimIdsFromService(Context context) {
        // The command and the reading of its output run in doInBackground off the main thread. The
        // collected names are saved to Prefs in onPostExecute, which runs on the main thread.
        new AsyncTask<Void, Void, Void>() {
            private ArrayList<String> simLine = new ArrayList<>();
            private ArrayList<String> simIdReflection = new ArrayList<>();

            @Override
            protected Void doInBackground(Void... voids) {
                Process p = null;
                try {
                    p = Runtime.getRuntime().exec("service list | grep isms");
                } catch (IOException e) {
                    CLog.debug("testCommandRun", "exception : " + e);
                    e.printStackTrace();
                }

                // A null process is reported to Crashlytics along with the device name. The
                // IllegalStateException that Crashlytics throws when it is not initialized is
                // ignored.
                if (p == null) {
                    Exception exception = new RuntimeException("getSimIdsForReflection crash: process obj is null " +
                            UtilFunctions.getDeviceName());
                    try {
                        Crashlytics.logException(exception);
                    } catch (IllegalStateException ignored) {
                        // do nothing
                    }
                } else {

                    final BufferedReader reader = new BufferedReader(
                            new InputStreamReader(p.getInputStream()));

                    final StringBuilder log = new StringBuilder();
                    String line;
                    // [isms]+ is a character class of the letters i, s and m. Together with the
                    // startsWith check below, only names that begin with "isms" are kept, along
                    // with any letters, digits or listed symbols that follow.
                    final Pattern numberPat = Pattern.compile("[isms]+[a-zA-Z0-9\\-#\\.\\(\\)\\/%&\\s\\_]*");
                    try {
                        while ((line = reader.readLine()) != null) {
                            log.append(line).append("\n");
                            try {
                                // Only the text before the first colon is examined. For the line
                                // "6\tisms2: [...]" that text is "6\tisms2"; find skips the digit
                                // and tab and matches "isms2", which is kept. An exception on one
                                // line is logged and the loop continues.
                                final String[] a = line.split(":");
                                String phone1 = a[0];
                                final Matcher m = numberPat.matcher(phone1);
                                if (m.find() && m.group(0).startsWith("isms")) {
                                    CLog.debug("testCommandRun", "m.toString() : " + m.toString());
                                    CLog.debug("testCommandRun", "m.group(0) : " + m.group(0));
                                    simIdReflection.add(m.group(0));
                                    simLine.add(line);
                                }

                            } catch (Exception e) {
                                CLog.debug("testCommandRun", "Exception : " + e + "\n");
                            }
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // The reader is closed and the process destroyed in finally, so the child
                        // process is released even when reading fails.
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        if (p != null) {
                            p.destroy();
                        }
                    }

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // The list is saved even when it is empty, replacing any previously stored ids.
                Prefs.saveSimIdList(simIdReflection);
            }
        }.execute();
    }

    /**
     * Chooses a service name from the list stored by fetchSimIdsFromService for SIM slot simNo (0
     * for the first slot, any other value for the second). It falls back to "isms" when no entry
     * qualifies or the list is empty.
     */
    public static String pickSimId(int simNo, boolean go) {
        String name = "";
        ArrayList<String> simIdList = Prefs.getSimIdList();
        CLog.debug("testCommandRun", " retrieved simIdList : " + simIdList.toString());
        CLog.debug("testXiomiModel", UtilFunctions.getDeviceName());
        // For one specific device name returned by getDeviceName, go is forced to false whatever
        // the caller passed.
        if ("Xiaomi 2014818".equalsIgnoreCase(UtilFunctions.getDeviceName())) {
            go = false;
        }
        if (!simIdList.isEmpty()) {
            boolean found = false;
            // lowestCount starts at 0 and is shared by every numbered-suffix branch below. For
            // slot 0, only suffix digits at or below the current lowest (so only 0) qualify; for
            // the other slot, each suffix at or above the current value replaces the pick.
            int lowestCount = 0;

            name = "";
            for (String simId : simIdList) {
                // A plain 4-character name is taken at once for slot 0 when go is true. When go is
                // false, the first such name is skipped and the second one is taken.
                if (simId.length() == 4 && simNo == 0 && go) {
                    CLog.debug("testCharacter", " 4 size");
                    name = simId;
                    break;
                } else if (simId.length() == 4 && simNo == 0 && !go) {
                    if (!found) {
                        found = true;
                    } else {
                        name = simId;
                        break;
                    }
                } else if (simId.length() > 4) {
                    // A digit at index 4 is read as a one-digit suffix. Example for simNo 1 with
                    // the list "isms", "isms0", "isms1": "isms" matches no branch, "isms0" is
                    // picked with suffix 0, then "isms1" replaces it because 1 >= 0, so "isms1" is
                    // returned.
                    Character c = simId.charAt(4);
                    if (Character.isDigit(c)) {
                        CLog.debug("testCommandRun", "is character false");
                        int numCount = Integer.parseInt(c.toString());
                        if (simNo == 0) {
                            if (numCount <= lowestCount) {
                                name = simId;
                                lowestCount = numCount;
                            }
                        } else {
                            if (numCount >= lowestCount) {
                                name = simId;
                                lowestCount = numCount;
                            }
                        }
                    } else if (simId.length() == 5) {
                        CLog.debug("testCommandRun", "is equalto 5");
                        Character apnedTxt = simId.charAt(4);
                        if (Character.isDigit(apnedTxt)) {
                            int appnedNumber = Integer.parseInt(apnedTxt.toString());
                            CLog.debug("testCommandRun", "appnedNumber : " + appnedNumber);

                            if (simNo == 0) {
                                if (appnedNumber <= lowestCount) {
                                    name = simId;
                                    lowestCount = appnedNumber;
                                }
                            } else {
                                if (appnedNumber >= lowestCount) {
                                    name = simId;
                                    lowestCount = appnedNumber;
                                }
                            }
                        } else {
                            name = simId;
                        }
                    } else if (simId.length() == 6) {
                        CLog.debug("testCommandRun", "is equal 6");
                        Character apnedTxt = simId.charAt(5);
                        if (Character.isDigit(apnedTxt)) {
                            int appnedNumber = Integer.parseInt(apnedTxt.toString());
                            CLog.debug("testCommandRun", "appnedNumber : " + appnedNumber);

                            if (simNo == 0) {
                                if (appnedNumber <= lowestCount) {
                                    name = simId;
                                    lowestCount = appnedNumber;
                                }
                            } else {
                                if (appnedNumber >= lowestCount) {
                                    name = simId;
                                    lowestCount = appnedNumber;
                                }
                            }
                        } else {
                            name = simId;
                        }
                    }

                } else {
                    CLog.debug("testCommandRun", "testCharacter size less than = to 4");
                }
            }
        }
        // An empty pick becomes the base name "isms".
        if (name.equalsIgnoreCase("")) {
            CLog.debug("testCommandRun", "testCharacter empty");
            name = "isms";
        } else {
            CLog.debug("testCommandRun", "testCharacter else : " + name);
        }
        CLog.debug("testCommandRun", "testCharacter name : " + name);
        return name;
    }

    public static boolean isValidPhoneNumber(String phoneNo) {
        boolean isValid = false;

        try {
            if (phoneNo != null && !phoneNo.isEmpty()) {
                // The whole string must match Patterns.PHONE. Its main part needs at least three
                // characters that start and end with a digit, so "12" is rejected and "123"
                // matches. Null or empty input is invalid without running the matcher.
                isValid = android.util.Patterns.PHONE.matcher(phoneNo).matches();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return isValid;
    }

    public static boolean validateSmsFields(String msg, String number, Context context) {
        boolean isValid = false;
        // Checks run in order: null arguments, then an empty message, then number validity. Only
        // the first failing check shows a long toast, and true is returned only when all checks
        // pass.
        if (null != msg && null != number && context != null) {
            if (msg.isEmpty()) {
                Toast.makeText(context, "Empty Message!", Toast.LENGTH_LONG).show();
            } else if (!isValidPhoneNumber(number)) {
                Toast.makeText(context, "Invalid Number!", Toast.LENGTH_LONG).show();
            } else if (number.trim().isEmpty()
                    || TextUtils.isEmpty(msg)) {
                Toast.makeText(context, "Field Empty", Toast.LENGTH_LONG).show();
            } else {
                isValid = true;
            }
        } else {
            Toast.makeText(context, "Empty Fields!", Toast.LENGTH_LONG).show();
        }
        return isValid;
    }

    /**
     * Extract thread id for a single number
     *
     * @param phone The input phone number
     * @return Thread ID if one could be obtained, otherwise -1
     */
    public static synchronized long getThreadIdForNumber(String phone) {
        // The single number is wrapped in a set and resolved like a one-recipient thread. These
        // helpers are synchronized on the class, so thread-id lookups run one at a time.
        final Set<String> phoneNumbers = new HashSet<>();
        phoneNumbers.add(phone);
        return lookupThreadId(phoneNumbers);
    }

    public static synchronized long getThreadIdForNumbers(Set<String> numbers) {
        return lookupThreadId(numbers);
    }

    private static synchronized long lookupThreadId(Set<String> numbers) {
        final Uri.Builder uriBuilder = Uri.parse("content://mms-sms/threadID").buildUpon();

        for (String number : numbers) {
            boolean isEmail;
            if (TextUtils.isEmpty(number)) {
                isEmail = false;
            } else {
                // A value of the form Name <address> is reduced to the part inside the angle
                // brackets when that part is an email address. Phone numbers and bare emails pass
                // through unchanged, and empty entries are still appended as empty recipients.
                String address = UtilFunctions.extractEmailAddress(number);
                isEmail = Patterns.EMAIL_ADDRESS.matcher(address).matches();
            }
            if (isEmail) {
                number = UtilFunctions.extractEmailAddress(number);
            }
            uriBuilder.appendQueryParameter("recipient", number);
        }
        final Uri uri = uriBuilder.build();

        final Cursor cursor = QueryHelper.query(Global.getInstance(),
                Global.getInstance().getContentResolver(), uri, new String[]{"_id"});
        if (cursor != null) {
            try {
                // Only the first row's _id is returned. The cursor is closed in finally even when
                // the return happens inside the try.
                if (cursor.moveToFirst()) {
                    return cursor.getLong(0);
                }
            } finally {
                cursor.close();
            }
        }
        // On failure, the numbers, the SMS and storage permission states and the device name are
        // reported to Crashlytics, and -1 is returned as the "no thread" value.
        final Exception e = new RuntimeException("failed to generate thread id, check phone numbers"
                + numbers.toString() + " Sms permission state - > "
                + UtilFunctions.hasPermission(Manifest.permission.READ_SMS) + " write permission "
                + UtilFunctions.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) +
                " Device Name: " + UtilFunctions.getDeviceName());
        try {
            Crashlytics.logException(e);
        } catch (IllegalStateException ignored) {
            // do nothing
        }

        return -1;
    }

    public static void showSimNotReadyToast(Context context) {
        Toast.makeText(context, R.string.sim_not_ready, Toast.LENGTH_SHORT).show();
    }

    public static void setAlarmOnBoot(Context context, String alarmFor) {
        CLog.debug("ReosMessageEventsTag", "onBoot");
        Config config = Config.getInstance(context);
        // Unlike scheduleAlarm, this also refreshes Constants.updateFrequency from config before
        // scheduling.
        Constants.updateFrequency = config.get("message.updateFrequency");
        CLog.debug("ReosMessageEventsTag", "setAlarmOnBootToSendData");
        cancelJsonDownloadAlarm(context, alarmFor);
        setOneDayAlarm(context);
        String updateFrequency = getUpdateFrequency(context, alarmFor);
        final Intent alarmServiceIntent = new Intent(context, EventsAlarmReceiver.class);
        alarmServiceIntent.putExtra("NeonMessageAlarmType", "AlarmTypeNeonMessage");
        alarmServiceIntent.putExtra("NeonMessageAlarmFrom", alarmFor);
        PendingIntent pendingIntent = null;
        if ("setAlarmForJsonDownload".equals(alarmFor)) {
            pendingIntent = PendingIntent.getBroadcast(context,
                    9658, alarmServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final Calendar calender = Calendar.getInstance();
        // The steps match scheduleAlarm, but with setInexactRepeating and a first trigger taken
        // from the calendar. Called on a Wednesday at 14:00, WEEKLY first fires around Monday of
        // the following week at 14:00:30; which Monday depends on the locale's first day of week.
        // DAILY fires the next day at 14:00:30, MONTHLY on the 1st of next month, and YEARLY on
        // the first day of next year.
        switch (updateFrequency) {
            case "MONTHLY":
                calender.add(Calendar.MONTH, 1);
                calender.set(Calendar.DAY_OF_MONTH, 1);
                calender.add(Calendar.SECOND, 30);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY * 30, pendingIntent);
                break;
            case "WEEKLY":
                calender.add(Calendar.WEEK_OF_YEAR, 1);
                calender.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                calender.add(Calendar.SECOND, 30);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                break;
            case "YEARLY":
                calender.add(Calendar.YEAR, 1);
                calender.set(Calendar.MONTH, 0);
                calender.set(Calendar.DAY_OF_MONTH, 1);
                calender.add(Calendar.SECOND, 30);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY * 365, pendingIntent);
                break;
            case "DAILY":
                CLog.info("ReosMessageTag", "alarm " + " daily");
                // daily is also the fallback for unknown frequencies
            default:
                calender.add(Calendar.DAY_OF_YEAR, 1);
                calender.add(Calendar.SECOND, 30);
                alarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, calender.getTimeInMillis(),
                        AlarmManager.INTERVAL_DAY, pendingIntent);
                break;
        }

    }

    public static void showConfirmDialog(Context ctx, String msg, DialogInterface.OnClickListener listener) {
        // The same listener handles both buttons and tells them apart by the which argument
        // (BUTTON_POSITIVE or BUTTON_NEGATIVE). Outside taps do not cancel the dialog, but the
        // back key still does, and then no button callback runs.
        new AlertDialog.Builder(ctx, R.style.dialog)
                .setMessage(msg)
                .setPositiveButton(ctx.getString(R.string.ok), listener)
                .setNegativeButton(ctx.getString(R.string.cancel), listener)
                .show()
                .setCanceledOnTouchOutside(false);
    }


    public static void showConfirmDialogWithDismiss(Context ctx, String msg, DialogInterface.OnClickListener listener,
                                                    DialogInterface.OnDismissListener dismissListener) {
        // Same as showConfirmDialog, plus a dismiss listener. That listener also runs after a
        // button press or back key, because each of these dismisses the dialog.
        new AlertDialog.Builder(ctx, R.style.dialog)
                .setMessage(msg)
                .setPositiveButton(ctx.getString(R.string.ok), listener)
                .setNegativeButton(ctx.getString(R.string.cancel), listener)
                .setOnDismissListener(dismissListener)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    public static void showOkCancelDialog(Context ctx, String msg, DialogInterface.OnClickListener listener) {
        // Builds the same OK and Cancel dialog as showConfirmDialog, with one listener for both
        // buttons and outside taps ignored.
        new AlertDialog.Builder(ctx, R.style.dialog)
                .setMessage(msg)
                .setPositiveButton(ctx.getString(R.string.ok), listener)
                .setNegativeButton(ctx.getString(R.string.cancel), listener)
                .show()
                .setCanceledOnTouchOutside(false);
    }

    /**
     * The index helpers in this class pair the constants as MAIN 0, NOTIFICATION 1, PROMO 2. Those
     * pairings are written out in switch and if statements, so they do not depend on the
     * declaration order.
     */
    public static enum SMS_TYPE {
        MAIN,
        NOTIFICATION,
        PROMO
    }

    /**
     * Matches a whole string made of an optional quoted or plain display name followed by an
     * address in angle brackets. Group 2 is the text inside the brackets, so "Name <x>" yields
     * "x".
     */
    public static final Pattern addressPattern = Pattern.compile(
            "\\s*(\"[^\"]*\"|[^<>\"]+)\\s*<([^<>]+)>\\s*");

    private static String extractEmailAddress(String address) {
        Matcher match = addressPattern.matcher(address);

        // matches requires the entire string to fit, so input without angle brackets is returned
        // unchanged.
        if (match.matches()) {
            return match.group(2);
        }
        return address;
    }

    public static void loadAssetFiles() {
        CLog.debug("testSoFile", "doSoFileRelatedWork");
        try {
            // Copies five JSON assets into FileStore and then sets the flag read by
            // areAssetFilesLoaded. copyAssetToFiles logs and skips a missing or unreadable asset
            // instead of throwing, so the flag is set even if some copies did not happen.
            Context mContext = Global.getInstance();
            copyAssetToFiles("pnp_clf.json", mContext.getAssets());
            copyAssetToFiles("promnotif_clf.json", mContext.getAssets());
            copyAssetToFiles("tfidf.json", mContext.getAssets());
            copyAssetToFiles("category_regexes.json", mContext.getAssets());
            copyAssetToFiles("apk-card-regex.json", mContext.getAssets());
            Prefs.getPreferences().edit().putBoolean("com.evrevex.loadsofileskey", true).apply();
        } catch (Exception e) {
            CLog.debug("testSoFile", "exception in readFileFromAssets : " + e);
        }
    }

    public static boolean launchAppByPackage(Context context, String packageName) {
        PackageManager pm = context.getPackageManager();
        try {
            // The launch intent from getLaunchIntentForPackage already carries
            // FLAG_ACTIVITY_NEW_TASK, so a non-activity context can start it. true means only that
            // an intent existed and startActivity did not throw.
            Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
            if (launchIntent != null) {
                launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                context.startActivity(launchIntent);
                return true;
            } else {
                return false;  // app not installed or has no launcher activity
            }
        } catch (Exception e) {
            return false;
        }
    }

    public static void callNumber(Context context, String number) {
        // ACTION_CALL dials immediately with no dialer confirmation. The method returns silently
        // when CALL_PHONE is not granted, and the MULTIPLE_TASK and NEW_TASK flags let a
        // non-activity context start the call.
        Intent callIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number));
        callIntent.setFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        if (ActivityCompat.
                checkSelfPermission(context, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
            return;

        context.startActivity(callIntent);
    }

    public static long getThreadIdForPhone(String to) {
        final Set<String> phoneNumbers = new HashSet<>();
        phoneNumbers.add(to);
        // Same result as getThreadIdForNumber, routed through the synchronized set-based method.
        return getThreadIdForNumbers(phoneNumbers);
    }

    public static void setCursorColor(SearchView searchView) {
        AutoCompleteTextView autoCompleteTextView = (AutoCompleteTextView) searchView.findViewById(android.support.design.R.id.search_src_text);
        try {
            // the cursor drawable field is private, so it is set through reflection
            Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
            mCursorDrawableRes.setAccessible(true);
            mCursorDrawableRes.set(autoCompleteTextView, R.drawable.cursor_color);
        } catch (Exception e) {
        }
    }

    public static String getAndroidId(Context context) {
        String androidId;
        try {
            // Returns "-1" only if reading the setting throws; otherwise the value from
            // Settings.Secure is returned as is.
            androidId = android.provider.Settings.Secure.getString(context.getContentResolver(),
                    android.provider.Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
            androidId = "-1";
        }
        return androidId;
    }

    public static void showRechargeDialog(final Context context, final String value, final String rechargeNumber) {
        // A plain white TextView serves as the custom title so the dialog header matches the white
        // body background set below.
        final TextView dialogTitle = new TextView(context);
        dialogTitle.setBackgroundColor(Color.WHITE);
        dialogTitle.setText(R.string.select_recharge_options);
        dialogTitle.setPadding(30, 30, 30, 30);
        dialogTitle.setGravity(Gravity.CENTER);
        dialogTitle.setTextColor(Color.BLACK);
        dialogTitle.setTextSize(14);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rechargeDialogView = inflater.inflate(R.layout.recharge_dialog, null);
        rechargeDialogView.setBackgroundColor(Color.WHITE);

        final AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.dialog);
        builder.setCustomTitle(dialogTitle);
        builder.setView(rechargeDialogView);
        final AlertDialog rechargeDialog = builder.create();
        rechargeDialog.show();

        LinearLayout paytmContainer = (LinearLayout) rechargeDialogView.findViewById(R.id.paytmContainer);
        LinearLayout freechargeContainer = (LinearLayout) rechargeDialogView.findViewById(R.id.freechargeContainer);

        // The first option opens a deep link built from the recharge number and amount. If no app
        // handles it, the store page for that app opens, and any other exception opens the second
        // app's store page instead.
        paytmContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent intent = new Intent();
                    intent.setData(Uri.parse("paytmmp://mobile_prepaid?" +
                            "url=https://catalog.paytm.com/v1/mobile/mobile-prepaid/17" +
                            "$utm_source=ExampleApp$utm_medium=android" +
                            "$recharge_number=" + rechargeNumber +
                            "$price=" + value + "" +
                            "$product_id=185"));
                    context.startActivity(intent);
                    rechargeDialog.dismiss();

                } catch (ActivityNotFoundException activityNotFound) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=net.one97.paytm")));
                    rechargeDialog.dismiss();

                } catch (Exception ex) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.freecharge.android")));
                    rechargeDialog.dismiss();
                }
            }
        }); //Paytm container

        freechargeContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    PackageManager pm = context.getPackageManager();
                    // getLaunchIntentForPackage returns null when the app is missing, and
                    // startActivity(null) then throws. That lands in the generic catch, which
                    // opens the same app's store page.
                    Intent intent = pm.getLaunchIntentForPackage("com.freecharge.android");
                    context.startActivity(intent);
                    rechargeDialog.dismiss();

                } catch (ActivityNotFoundException activityNotFound) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.freecharge.android")));
                    rechargeDialog.dismiss();

                } catch (Exception ex) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.freecharge.android")));
                    rechargeDialog.dismiss();
                }
            }
        });
        ((ViewGroup) rechargeDialogView.getParent()).setPadding(0, 0, 0, 0);
    }

    public static void openCabs(Activity activity) {
        Intent intentCabs = new Intent(activity, CabsListActivity.class);
        activity.startActivity(intentCabs);
    }

    public static void openBillPaymentInput(Context context, String value, String string) {
        Intent intentBillPaymentInput = new Intent(context, TakeNumberAsInputActivity.class);
        // NEW_TASK lets a non-activity context start the input screen, which receives the amount
        // and the number as extras.
        intentBillPaymentInput.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intentBillPaymentInput.putExtra("com.evrevex.key.billamount", value);
        intentBillPaymentInput.putExtra("com.evrevex.key.billnumber", string);
        context.startActivity(intentBillPaymentInput);

    }


    public static boolean isNetworkConnected(Context context) {
        final ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network gives false; otherwise true while the network is connected or still
        // connecting.
        final NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            return false;
        }
        return ni.isConnectedOrConnecting();
    }

    public static void openImage(Activity activity, String mediaPath) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse("file://" + mediaPath), "image/*");
        activity.startActivity(intent);
    }

    public static void openAudio(Activity activity, String path) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
        activity.startActivity(intent);
    }

    /**
     * Integer division happens before the multiplication. Sizes up to 2097152 give size / 1000 *
     * 2, so 1,000,000 gives 2000 and 1,999 gives 2. Larger sizes give size / 10000 * 2, so
     * 5,000,000 gives 1000. Any size under 1000 gives 0.
     */
    public static int computeChunkSize(long size) {
        if (size <= 2097152L) {
            return (int) (size / 1000 * 2);
        } else {
            return (int) (size / 10000 * 2);
        }
    }

    public static void sendCloseSystemDialogs(Context context) {
        // The platform's close-system-dialogs broadcast asks open system dialogs and the
        // notification shade to close.
        Intent i = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.sendBroadcast(i);
    }

    public static int getDialogThemeId() {
        return R.style.dialog;
    }

    private static String parseTrainDate(String irctcDate) {
        // Turns a dd-mm-yy string into yyyymmdd by prefixing "20" to the year part, so "aa-bb-cc"
        // becomes "20ccbbaa". Input with fewer than three dash-separated parts throws inside the
        // inner try, and the method then returns "".
        String dateOfJourney = "";
        try {
            try {
                final String[] strArr = irctcDate.split("-");
                strArr[2] = "20" + strArr[2];
                dateOfJourney = strArr[2] + strArr[1] + strArr[0];
            } catch (Exception ex) {
                CLog.debug("trainCrash", "e : " + ex);
            }
        } catch (Throwable e) {
        }
        return dateOfJourney;
    }

    public static String toTitleCase(String value) {
        // Splits on single spaces, so "hello WORLD" becomes "Hello World". Every piece must be
        // non-empty: an empty input or a double space yields an empty word, and charAt(0) then
        // throws StringIndexOutOfBoundsException.
        String[] arr = value.split(" ");
        StringBuilder sb = new StringBuilder();

        for (int i = 0; i < arr.length; i++) {
            sb.append(Character.toUpperCase(arr[i].charAt(0)))
                    .append(arr[i].substring(1).toLowerCase());
            if (i < arr.length - 1) {
                sb.append(' ');
            }
        }
        return sb.toString();
    }

    public static void showShareConfirm(final Activity context, String title) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The positive button opens this app's settings page with the storage request
                // code. Any other way of pressing a button finishes the calling activity.
                if (i == DialogInterface.BUTTON_POSITIVE) {
                    UtilFunctions.openAppSettings(context, RequestCode.REQUEST_WRITE_EXTERNAL_STORAGE);
                }else{
                    context.finish();
                }
            }
        };
        showConfirmDialog(context, title, listener);
    }

    public static void openAppSettings(final Activity context, int requestCode) {
        Intent i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package URI selects this app's details page, and the result comes back through
        // onActivityResult with the given request code.
        i.setData(Uri.fromParts("package", context.getPackageName(), null));
        context.startActivityForResult(i, requestCode);
    }

    @NonNull
    public static AnalyticsEventMessage createAnalyticsEvent() {
        // Only userId is filled, from AnalyticsEvents.getDeviceId(); callers set the category and
        // other fields before posting.
        final AnalyticsEventMessage analyticsEventMessage = new AnalyticsEventMessage();
        analyticsEventMessage.userId = AnalyticsEvents.getDeviceId();
        return analyticsEventMessage;
    }

    public static void shareApp(Activity activity) {
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            final String packageName = activity.getPackageName();
            final Random random = new Random();
            final int MIN = 0;
            final int MAX = 3;
            // nextInt(3) + 0 picks index 0, 1 or 2, matching the three share messages. Each
            // message is followed directly by the store link with a referrer, and the chooser is
            // started with request code 5645.
            final int i = random.nextInt(MAX) + MIN;
            String [] shareMsgs = {Global.getInstance().getString(R.string.share_our_app_advanced_tech_msg),
                    Global.getInstance().getString(R.string.share_our_app_spam_sms_msg),
                    Global.getInstance().getString(R.string.share_our_app_future_msg)};
            sendIntent.putExtra(Intent.EXTRA_TEXT, shareMsgs[i] +
                    "https://play.google.com/store/apps/details?id=com.evrevex.osp.message&" +
                    "referrer=utm_source%3DShareItButton%26utm_campaign%3DShare%2520It%2520Button%2520in%2520App");
            sendIntent.setType("text/plain");
            activity.startActivityForResult(Intent.createChooser(sendIntent, "Share"), 5645);
        } catch (Exception e) {
            try {
                Crashlytics.logException(e);
            } catch (IllegalStateException ignored) {
                // do nothing
            }
            CLog.debug("message.UtilFunctions", "Exception in opening share intent");
        }
    }

    public static String getMediaFolderPath() {
        // Media is stored in a fixed "ReosMMs" folder under the external storage root.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/ReosMMs";
    }
    public static void notifyThreadUpdated(final String ids, final String threadId) {
            // Runs on the shared thread pool at MEDIUM priority. When ids is empty, the
            // conversation ids are looked up from MessageStore inside the background task, so the
            // lookup never blocks the caller. The ids travel under the "tag_type" extra.
            ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.MEDIUM) {
                @Override
                public void run() {
                    final Intent broadcastIntent = new Intent("action_thread_id_updated");
                    broadcastIntent.putExtra("tag_type", TextUtils.isEmpty(ids) ? MessageStore.getConversationIds(threadId) : ids);
                    broadcastIntent.putExtra("key_thread_id", threadId);
                    LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(broadcastIntent);
                }
            });
    }

    // tells the conversation lists that a thread of the given tab is gone (action remove_empty_thread_ui)
    public static void sendThreadBroadcast(final String tagType, final String threadId, final String action) {
        // The action is supplied by the caller, while the extras keep the same "tag_type" and
        // "key_thread_id" keys that the thread-update broadcasts use.
        final Intent broadcastIntent = new Intent(action);
        broadcastIntent.putExtra("tag_type", tagType);
        broadcastIntent.putExtra("key_thread_id", threadId);
        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(broadcastIntent);
    }

    public static void runTagUpdateTask(final String ids, final String newTag, final String oldTag) {
        // The recipient tag write to the system database runs on the pool thread, so the caller
        // returns before the content-resolver update finishes.
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.MEDIUM) {
            @Override
            public void run() {
                UpdateTagInSystemDatabase.updateTagOfRecipients(Global.getInstance().getContentResolver(), ids, newTag);
            }
        });
    }

    public static void broadcastThreadTag(final String threadId) {
        // Same broadcast as notifyThreadUpdated when ids is empty: the conversation ids for the
        // thread are always looked up in the background task.
        ThreadPoolManager.getInstance().executor.submit(new PriorityTask(Priority.MEDIUM) {
            @Override
            public void run() {
                final Intent broadcastIntent = new Intent("action_thread_id_updated");
                broadcastIntent.putExtra("tag_type", MessageStore.getConversationIds(threadId));
                broadcastIntent.putExtra("key_thread_id", threadId);
                LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(broadcastIntent);
            }
        });
    }

    /***
     * rate app
     * @param activity activity used to open the store page
     */
    public static void rateApp(final Activity activity) {
        final String appPackageName = activity.getPackageName();
        try {
            // The market scheme is tried first. If no app handles it, the web store page is
            // opened. If that also fails, the failure is logged and reported to Crashlytics.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                    "market://details?id=" + appPackageName)));

        } catch (android.content.ActivityNotFoundException anfe) {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id=" + appPackageName)));
            } catch (android.content.ActivityNotFoundException e) {
                CLog.debug("ReosMessageTag", "failed to open play store");
                try {
                    Crashlytics.logException(e);
                } catch (IllegalStateException ignored) {
                    // do nothing
                }
            }
        }
    }

    public static void openUrl(Context context, ArrayList<String> result) {
        try {
            String url = result.get(0);
            if (!url.startsWith("http://") && !url.startsWith("https://"))
                url = "http://" + url;
            CLog.debug("testbmsurl", "url : " + url);
            Intent bmsTicketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(bmsTicketIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showIrctcSeats(Context context, ArrayList<String> result) {
        final Intent intent = new Intent(context, ShowIrctcInformationAlertDialogs.class);
        intent.setAction("com.evrevex.action.showirctcseats");
        // result must hold at least two entries, the seats and then the class. Each call uses a
        // fresh request code from NotificationIdGenerator, so FLAG_CANCEL_CURRENT never replaces a
        // PendingIntent from another call.
        intent.putExtra("com.evrevex.key.irctcseats", result.get(0));
        intent.putExtra("com.evrevex.key.irctcclass", result.get(1));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        final PendingIntent pIntent = PendingIntent.getActivity(context,
                NotificationIdGenerator.nextId(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            pIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static void showIrctcStatus(Context context, ArrayList<String> result) {
        // result needs at least five entries: index 0 fills the train key, 1 the pnr key, 3 the
        // from-to key, and 4 is the journey date. An unparseable date makes parseTrainDate return
        // "", and the method then returns without starting anything.
        if (result == null || result.size() < 5) {
            return;
        }
        final String dateString = parseTrainDate(result.get(4));
        if (dateString.isEmpty()) {
            return;
        }
        final Intent intent = new Intent(context, ShowIrctcInformationAlertDialogs.class);
        intent.setAction("com.evrevex.action.showirctcstatus");
        intent.putExtra("com.evrevex.key.irctcpnr", result.get(1));
        intent.putExtra("com.evrevex.key.irctctrain", result.get(0));
        intent.putExtra("com.evrevex.message.key.irctcfromto", result.get(3));
        intent.putExtra("com.evrevex.key.dateofjourney", dateString);
        // The activity is started by sending a one-shot PendingIntent; a CanceledException is only
        // printed.
        final PendingIntent pIntent = PendingIntent.getActivity(context,
                NotificationIdGenerator.nextId(), intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        try {
            pIntent.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    public static void openConversation(Context context, final String threadId) {
        final ChatHistoryDatabase historyDatabase = ChatHistoryDatabase.getInstance(Global.getInstance());
        // The conversation is found by group ids, and an unknown threadId does nothing.
        final Conversation conversation = historyDatabase.findConversationByGroupIds(threadId);

        if (conversation != null) {
            final ChatHistoryDatabase.ContactQueries contactQueries = null;
            Contact contact = contactQueries.findContactByNumber(Global.getInstance(), conversation.contactJid);
            contact = Contact.getOrCreate(contact, conversation.contactJid,
                    Prefs.getCountryCode());
            final ArrayList<Contact> selectedContactsList = new ArrayList<>();
            if (contact != null) {
                selectedContactsList.add(contact);
            }
            // A conversation with a group name opens the commercial group screen. Any other
            // conversation opens the chat thread with its contact as the single selected contact.
            // Both screens get the user tag and the conversation, and use NEW_TASK.
            if (conversation.hasGroupName()) {

                Intent commercialGroupsIntent = new Intent(context, CommercialGroupActivity.class);
                commercialGroupsIntent.putExtra("tag_type", conversation.userTag);
                commercialGroupsIntent.putExtra("conversation", conversation);
                commercialGroupsIntent.putExtra("key_from", "from_commercial_group_list");
                commercialGroupsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(commercialGroupsIntent);
            } else {
                final Map<String, Contact> contactsMap = new HashMap<>();
                contactsMap.put(contact.getDisplayName(), contact);
                final Intent intentRChatThread = new Intent(context, RChatThreadActivity.class);
                intentRChatThread.putExtra("tag_type", conversation.userTag);
                intentRChatThread.putExtra("conversation", conversation);
                intentRChatThread.putExtra("key_contact_model", contact);
                intentRChatThread.putParcelableArrayListExtra("SELECTED_CONTACTS", selectedContactsList);
                intentRChatThread.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentRChatThread.putExtra("key_from", "FROM_CARD_CLICK");
                context.startActivity(intentRChatThread);
            }
        }
    }

    /**
     * Places a call to the given number if an app can handle it.
     *
     * @param context for start new activity
     * @param phoneNo Phone no which want to dial
     */
    public static void dialNumber(final Context context, final String phoneNo) {
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse("tel:" + phoneNo));
        // The call starts only if some activity resolves ACTION_CALL, which avoids
        // ActivityNotFoundException when no app can handle it.
        if (intent.resolveActivity(Global.getInstance().getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    public static int smsTypeToIndex(SMS_TYPE type) {
        // PROMO and any unlisted constant give 2. A null type throws NullPointerException, because
        // a switch on an enum reads its ordinal.
        switch (type) {
            case MAIN:
                return 0;
            case NOTIFICATION:
                return 1;
            case PROMO:
            default:
                return 2;
        }
    }

    public static String indexToSmsTypeName(int i) {
        // MAIN is the starting value, so only 1 and 2 change it; any other index, including
        // negatives, gives the MAIN name.
        String res = SMS_TYPE.MAIN.name();
        switch (i) {
            case 1:
                res = SMS_TYPE.NOTIFICATION.name();
                break;
            case 2:
                res = SMS_TYPE.PROMO.name();
                break;
        }
        return res;
    }

    public static void openThreadWithContacts(Activity context, ArrayList<Contact> contactList) {
        final Intent intentRChatThread =
                new Intent(context, RChatThreadActivity.class);
        // Opens the chat thread in compose mode with the given contacts preselected; there is no
        // conversation extra.
        intentRChatThread.putParcelableArrayListExtra("SELECTED_CONTACTS", contactList);
        intentRChatThread.putExtra("key_from", "from_compose");
        context.startActivity(intentRChatThread);
    }

    public static void linkifyPhoneNumbers(TextView text) {
        final Pattern PHONE_PATTERN = Pattern.compile(
                "([+*\\d]?\\d{2,})" +
                        "(\\d{2,}|#)"
        );

        // First applies all built-in link types, then adds tel: links for a custom pattern. That
        // pattern is an optional '+', '*' or digit, then two or more digits, then two or more
        // digits or a '#'. So "*123#" links as a whole, and "12345" matches by backtracking into
        // "1", "23" and "45".
        Linkify.addLinks(text, Linkify.ALL);
        Linkify.addLinks(text, PHONE_PATTERN, "tel:");
    }

    public static void openContactById(Fragment fragment, long contactRowId) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        // The contact row id is appended to Contacts.CONTENT_URI and opened with ACTION_VIEW.
        final Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactRowId));
        intent.setData(uri);
        fragment.startActivity(intent);
    }

    public static void openContactByNumber(Fragment fragment, String address) {
        final Intent contactIntent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT,
                Uri.parse("tel:" + address));
        // A negative request code means no result is delivered, just as with startActivity.
        fragment.startActivityForResult(contactIntent, -1);
    }

    /**
     * compose thread adapter needs to show/hide date
     *
     * @param message  message
     * @param messages Message LIST
     */
    public static void updateShowDateFlag(Message message, SortedList<Message> messages) {
        // Compares the day of the last message in the list with the current day, not with the new
        // message's timestamp. If the last message is from today, the new message hides its date
        // header; otherwise, or for an empty list, it shows the header.
        if (messages.size() > 0) {

            final DateChatModel lastMessageDateCompare = new DateChatModel(messages.get(messages.size() - 1).getTimestamp());
            if (lastMessageDateCompare.equals(new DateChatModel(System.currentTimeMillis()))) {
                message.dateVisible = false;
            } else {
                message.dateVisible = true;
            }
        } else {
            message.dateVisible = true;
        }
    }

    public static String getDateLabel(java.util.Date d) {
        // Returns "Today" or "Yesterday" by comparing year and day of year, and otherwise "dd MMM
        // yyyy" in the default locale. A new formatter is created on each call, so this method
        // shares no formatter state.
        String label = "Today";

        // Get the current time so we can determine if the date we're labelling is before now.
        final Calendar present = Calendar.getInstance();

        // Get the date we're labelling so we can figure out if it's, for example, future or past.
        final Calendar date = Calendar.getInstance();
        date.setTime(d);

        // If today, return, "Today"
        if (present.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                present.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
            return label;
        }

        // Reset the date and check if we're in yesterday.
        present.add(Calendar.DAY_OF_YEAR, -1);
        if (present.get(Calendar.YEAR) == date.get(Calendar.YEAR) &&
                present.get(Calendar.DAY_OF_YEAR) == date.get(Calendar.DAY_OF_YEAR)) {
            return "Yesterday";
        }

        // Return the old school format string if it's not today or yesterday.
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy");
        return sdf.format(d);
    }

    public static String joinContactNames(List<Contact> recipients, List<Contact> contacts) {
        final StringBuilder contactName = new StringBuilder();
        // Replaces each recipient in place with the first contact that matches by row id or by
        // phone number, so the caller's recipients list is modified. The display names are then
        // joined with commas and no trailing comma, e.g. two recipients give "A,B".
        for (int i = 0; i < recipients.size(); i++) {

            final Contact name = recipients.get(i);
            for (int j = 0; j < contacts.size(); j++) {

                final Contact contact = contacts.get(j);
                if (name.contactRowId == contact.contactRowId ||
                        PhoneNumberHelper.phoneNumbersMatch(name.getFormattedNumber(), contact.getFormattedNumber())) {
                    recipients.set(i, contact);
                    break;
                }
            }
            contactName.append(recipients.get(i).getDisplayName());
            if (i != recipients.size() - 1) {
                contactName.append(",");
            }
        }
        return contactName.toString();
    }

    public static String lookupContactName(final String num) {
        // Returns the number formatted to E.164 with the stored country code; no contact name is
        // looked up.
        final String formattedNumber = PhoneNumberHelper.formatToE164(num, Prefs.getCountryCode());
        return formattedNumber;
    }

    public static boolean isWifiConnected() {
        final ConnectivityManager conn = (ConnectivityManager) Global.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reads the Wi-Fi network info through ConnectivityManager.getNetworkInfo(TYPE_WIFI) and
        // reports whether it is connected.
        final NetworkInfo wifiNetworkInfo = conn.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return wifiNetworkInfo.isConnected();
    }
}
