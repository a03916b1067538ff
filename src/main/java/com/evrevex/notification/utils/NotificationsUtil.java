/*
 * Builds and posts the app's notifications for incoming messages and handles the buttons on them.
 * onMessageReceived is the entry point. It checks whether the message's thread is open and waits
 * for the conversation record to exist. It then applies the user's category, notification and
 * blocking settings and records a notification id in Prefs. Finally it posts either one rich
 * notification per message, through showMessageNotification and buildAndPostNotification, or a
 * combined inbox-style notification through showInboxNotification. The bitmap helpers in the lower
 * half of the class supply avatars and large icons. The nested actionButtonListener receiver, with
 * sendQuickReply and markThreadAsRead, carries out reply, mark-read and card actions, and it
 * shares the static pendingConversation with the reply intents built here.
 */
package com.evrevex.notification.utils;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.service.notification.StatusBarNotification;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.resolver.ContactNameResolver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.services.CommercialGroupSyncService;
import com.evrevex.common.utils.BroadcastSender;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.TelephonyInfoNew;
import com.evrevex.common.utils.UserSession;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.sms.NotificaionReplyService;
import com.evrevex.notification.inbox.NotificationEntry;
import com.evrevex.notification.quickreply.PopUpReplyActivity;
import com.evrevex.osp.message.R;
import com.evrevex.settings.AppSettings;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.SmsSender;
import com.evrevex.ui.sms.commercial.CommercialGroupActivity;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;
import com.evrevex.ui.view.avatar.AvatarColors;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Used as a process-wide singleton obtained through getInstance; the static helpers work without
 * an instance.
 */
public final class NotificationsUtil {

    /**
     * Key for the RemoteInput reply text; the same key is used when the reply action is built and
     * when actionButtonListener reads the typed result.
     */
    public static String replyMessageKey = "key_reply_message";
    /**
     * Created lazily by getInstance and then kept for the life of the process.
     */
    private static NotificationsUtil instance = null;
    /**
     * Shared builder that buildAndPostNotification fills in. showMessageNotification replaces it
     * with a fresh one for each message because addAction appends, so reusing an older builder
     * would pile up reply and mark-read buttons from earlier messages.
     */
    NotificationCompat.Builder notificationBuilder;
    /**
     * Obtained once in the constructor and used for posting, cancelling and listing active
     * notifications.
     */
    NotificationManager notificationManager;
    /**
     * Last contact avatar computed by showMessageNotification; used as the large icon for messages
     * that are not from commercial groups.
     */
    Bitmap          avatar;
    /**
     * Set by actionButtonListener when a reply arrives and placed in the "conversation" extra of
     * later reply intents. It is static so the receiver, which holds no NotificationsUtil
     * instance, can set it, and it is null whenever no thread id was found for the replying
     * contact.
     */
    private static Conversation      pendingConversation = null;

    /**
     * Synchronized so two threads calling at once cannot each create an instance; only the first
     * call's context is used, and later arguments are ignored once the instance exists.
     */
    public static synchronized NotificationsUtil getInstance(Context application) {

        if (instance == null) {
            instance = new NotificationsUtil(application);
        }
        return instance;
    }

    /**
     * A null context falls back to the application object from Global, so the service lookup and
     * the builder always get a context.
     */
    private NotificationsUtil(Context application) {
        Context context;
        if (application != null) {
            context = application;
        } else {
            context = Global.getInstance();
        }
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // Initial builder tinted with the accent colour; showMessageNotification replaces it
        // before each message is built.
        notificationBuilder = new NotificationCompat.Builder(context).setColor(ContextCompat.getColor(
                Global.getInstance(), R.color.notification_accent_color));
    }

    /**
     * Builds the intents, reply action, sound and large icon for one message and hands them to
     * buildAndPostNotification. Returns true once that hand-off is made or scheduled, and false if
     * any exception occurs; the caller stores this value as the entry's shown flag. For commercial
     * groups the post happens later in a Glide callback, so true there does not mean the
     * notification is already visible.
     */
    private boolean showMessageNotification(Message sms, int notificatioNId, Conversation conversationModel) {

        // Resolves a display name for the sender address and gets or creates the matching Contact
        // in the default region; this contact feeds the click intent, the reply intent and the
        // avatar.
        Contact contact = Contact.getOrCreate(
                ((ContactNameResolver) null).resolveName(Global.getInstance(), sms.getAddress()),
                sms.getAddress(), Prefs.getDefaultRegion());
        Context context = Global.getInstance();
        // The chat thread screen receives the contact inside a list extra, which stays empty when
        // no contact was produced.
        ArrayList<Contact> contactSelected = new ArrayList<>();
        if (contact != null) {
            contactSelected.add(contact);
        }
        try {

            TaskStackBuilder mstackBuilder = TaskStackBuilder.create(context);
            Intent clickIntent;
            // Mark-read broadcast aimed at actionButtonListener; it is wrapped into a
            // PendingIntent only below Android N, where the mark-read button works as a broadcast.
            Intent actionIntent = new Intent(context, actionButtonListener.class);
            actionIntent.setAction("action_mark_read");

            // Commercial group conversations open the group screen with the conversation and its
            // last message id; every other message opens the chat thread with the message, contact
            // and thread id.
            if (conversationModel != null && conversationModel.isCommercialGroup()) {
                clickIntent = new Intent(context, CommercialGroupActivity.class);
                clickIntent.putExtra("key_from", "from_notification");
                clickIntent.putExtra("conversation", conversationModel);
                clickIntent.putExtra("key_thread_id", conversationModel.getThreadId());
                clickIntent.putExtra("key_sms_id", conversationModel.lastMessageId);
                clickIntent.putExtra("tag_type", conversationModel.getCategory());

                actionIntent.putExtra("key_thread_id", conversationModel.getThreadId());
            } else {

                clickIntent = new Intent(context, RChatThreadActivity.class);
                if (sms.getThreadId() != null) {
                    clickIntent.putExtra("key_thread_id", sms.getThreadId());
                }
                if (conversationModel != null) {
                    clickIntent.putExtra("conversation", conversationModel);
                }
                clickIntent.putExtra("com.evrevex.sms", sms);
                clickIntent.putExtra("key_contact_model", contact);
                clickIntent.putExtra("key_from", "from_notification");
                clickIntent.putParcelableArrayListExtra("SELECTED_CONTACTS", contactSelected);

                actionIntent.putExtra("key_thread_id", sms.getThreadId());
            }
            // Every target screen receives the notification id so it can dismiss this
            // notification.
            clickIntent.putExtra("KEY_NOTIFICATION_ID", notificatioNId);
            mstackBuilder.addNextIntent(clickIntent);
            mstackBuilder.addNextIntent(new Intent(context, HomeScreenActivity.class));

            actionIntent.putExtra("tag_type", conversationModel.getCategory());
            actionIntent.putExtra("KEY_NOTIFICATION_ID", notificatioNId);

            PendingIntent clickPendingIntent;
            PendingIntent mActionPendingIntent;

            // Three API bands decide how the mark-read and click intents are wrapped. From Android
            // N, mark-read goes to NotificaionReplyService. From Lollipop up to N it is a
            // broadcast to actionButtonListener. Older versions also broadcast, but use
            // FLAG_CANCEL_CURRENT instead of FLAG_UPDATE_CURRENT.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                Intent mReplyIntent = new Intent(context, NotificaionReplyService.class);
                mReplyIntent.setAction("action_mark_read");
                mReplyIntent.putExtra("key_thread_id", conversationModel.getThreadId());
                mReplyIntent.putExtra("tag_type",  UtilFunctions.indexToSmsTypeName(sms.getSmsType()));
                mReplyIntent.putExtra("KEY_NOTIFICATION_ID", notificatioNId);

                // Each PendingIntent gets a fresh request code from NotificationIdGenerator. The
                // system matches PendingIntents by component, action and request code but not by
                // extras, so distinct codes stop one notification's intent from overwriting the
                // thread id and notification id carried by another's.
                mActionPendingIntent =
                        PendingIntent.getService(context, NotificationIdGenerator.nextId(), mReplyIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                clickPendingIntent = PendingIntent.getActivity(context, NotificationIdGenerator.nextId(),
                        clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                mActionPendingIntent =
                        PendingIntent.getBroadcast(context, NotificationIdGenerator.nextId(), actionIntent,
                                PendingIntent.FLAG_UPDATE_CURRENT);
                clickPendingIntent = PendingIntent.getActivity(context, NotificationIdGenerator.nextId(),
                        clickIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                mActionPendingIntent =
                        PendingIntent.getBroadcast(context, NotificationIdGenerator.nextId(), actionIntent,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                clickPendingIntent = PendingIntent.getActivity(context, NotificationIdGenerator.nextId(),
                        clickIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }

            // Recreated before the asynchronous group branch below, so both the Glide callback and
            // the direct path fill an empty builder.
            notificationBuilder = new NotificationCompat.Builder(context).setColor(
                    ContextCompat.getColor(Global.getInstance(), R.color.notification_accent_color));

            String replyLabel =
                    Global.getInstance().getString(R.string.reply_notification);
            RemoteInput remoteInput = new RemoteInput.Builder(replyMessageKey).setLabel(replyLabel)
                    .build();
            // isPreLollipop picks a PNG icon below API 21 and the other drawable from 21 on; every
            // icon choice in this class follows the same split.
            int icon =
                    isPreLollipop() ? R.drawable.ic_send_png : R.drawable.ic_send_notif;

            PendingIntent replyPendingIntent = null;

            Intent replyIntent;

            // From Android N the reply goes to NotificaionReplyService with REPLY_ACTION, since
            // inline notification replies exist from that version. Below N the action opens
            // PopUpReplyActivity as a MAIN launcher-category intent with CLEAR_TOP.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                replyIntent = new Intent(context, NotificaionReplyService.class);
                replyIntent.setAction("com.evrevex.notification.utils.REPLY_ACTION");
                CLog.debug("testNotReply", ">=N");
            } else {
                replyIntent = new Intent(context, PopUpReplyActivity.class);
                replyIntent.setAction("android.intent.action.MAIN");
            }

            // Carries the static pendingConversation as it stands at this moment, which is
            // whatever the last reply handled by actionButtonListener left there, possibly null.
            replyIntent.putExtra("conversation", pendingConversation);
            replyIntent.putExtra("key_thread_id", sms.getThreadId());
            replyIntent.putExtra("key_message_body", sms.getBody());
            replyIntent.putExtra("key_time", sms.getDate());
            replyIntent.putExtra("req_code", 0);
            replyIntent.putExtra("key_contact_model", contact);
            replyIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            replyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            replyIntent.putExtra("tag_type",  UtilFunctions.indexToSmsTypeName(sms.getSmsType()));
            replyIntent.putExtra("KEY_NOTIFICATION_ID",notificatioNId);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                replyPendingIntent = PendingIntent.getService(context ,
                        NotificationIdGenerator.nextId(),
                        replyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
                CLog.debug("testNotReply", "getReplyPendingIntent FLAG_UPDATE_CURRENT");
            } else {
                replyPendingIntent = PendingIntent.getActivity(Global.getInstance() ,
                        NotificationIdGenerator.nextId(),
                        replyIntent,
                        PendingIntent.FLAG_CANCEL_CURRENT);
            }

            CLog.debug("testNotReply", "getReplyPendingIntent done");
            // The reply action carries the RemoteInput and allows system-generated reply
            // suggestions; buildAndPostNotification attaches it only to notifications that are not
            // from commercial groups.
            NotificationCompat.Action actionReply =
                    new NotificationCompat.Action.Builder(icon, replyLabel, replyPendingIntent).addRemoteInput(
                            remoteInput)
                            .setAllowGeneratedReplies(true)
                            .build();

            // Stays null, so no custom sound is given to the builder, unless sound is enabled and
            // this message's type name is in the user's "soundfor" category set.
            Uri uriRingtone = null;

            if (AppSettings.getInstance().isSoundEnabled()) {
                boolean isSoundForUserPrefferedCategory = AppSettings.getInstance().getCategories
                        ("com.evrevex.osp.message.soundfor").contains
                        (UtilFunctions.indexToSmsTypeName(sms.getSmsType()));

                if (isSoundForUserPrefferedCategory) {

                    String soundUri = AppSettings.getInstance().getRingtoneUri();
                    if (!soundUri.isEmpty()) {

                        uriRingtone = Uri.parse(soundUri);
                    } else {

                        uriRingtone = Uri.parse("");
                    }
                }
            }

            // The contact photo becomes an 80x80 circular bitmap, or a letter avatar when there is
            // no usable photo.
            avatar = loadContactAvatar(contact);

            // Group notifications wait for the group icon. The final copies below let the
            // anonymous Glide target use these values, and the notification is posted from
            // onResourceReady or onLoadFailed, so this method returns before it appears.
            if (conversationModel != null && conversationModel.isCommercialGroup()) {

                final String contactName = conversationModel.groupName;
                final PendingIntent clickPendingIntent1 = clickPendingIntent;
                final PendingIntent mActionPendingIntent1 = mActionPendingIntent;
                final Uri uriRingtone1 = uriRingtone;

                // Glide loads the group icon as a bitmap requested at 100x100, with disk caching
                // of all variants so repeated messages reuse the cached image.
                Glide.with(Global.getInstance()).
                        load(conversationModel.groups.icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(new SimpleTarget(100,100) {
                            @Override
                            public void onResourceReady(Object o, GlideAnimation glideAnimation) {
                                Bitmap bmp = (Bitmap) o;
                                CLog.debug("testNotReply"," 111  not null contactName : " + contactName);
                                // A loaded bitmap is used at Glide's size from Lollipop on and
                                // rescaled to 80x80 below it.
                                if(bmp != null) {
                                    if(isPreLollipop()) {
                                        bmp = Bitmap.createScaledBitmap(bmp,80,80,true);
                                    }
                                } else {
                                    bmp = Bitmap.createScaledBitmap(bmp,80,80,true);
                                }
                                // Passing true for the group flag leaves the reply button off, so
                                // group notifications show only mark-read.
                                buildAndPostNotification(sms,
                                        notificatioNId,
                                        context,
                                        clickPendingIntent1,
                                        mActionPendingIntent1,
                                        uriRingtone1,
                                        actionReply,
                                        contactName,
                                        bmp,
                                        true);
                            }

                            @Override
                            public void onLoadFailed(Exception e1, Drawable errorDrawable) {
                                super.onLoadFailed(e1, errorDrawable);
                                CLog.debug("testNotReply"," onLoadFailed : " + e1);
                                // When the icon cannot be loaded, a default group icon is used: a
                                // PNG converted through drawableToBitmap below Lollipop, otherwise
                                // the drawable rendered by createDefaultLargeIcon.
                                Bitmap defaultIcon;
                                if (isPreLollipop()) {
                                    defaultIcon = drawableToBitmap(ContextCompat.getDrawable(context,
                                            R.drawable.icon_commercial_group_default_png));
                                } else {
                                    defaultIcon = createDefaultLargeIcon(context);
                                }
                                buildAndPostNotification(sms,
                                        notificatioNId,
                                        context,
                                        clickPendingIntent1,
                                        mActionPendingIntent1,
                                        uriRingtone1,
                                        actionReply,
                                        contactName,
                                        defaultIcon,
                                        true);
                            }

                            @Override
                            public void onLoadStarted(Drawable placeholder) {
                                super.onLoadStarted(placeholder);
                                CLog.debug("testNotReply"," onLoadStarted : ");
                            }
                        });
                CLog.debug("testNotReply","not null contactName : " + contactName);
            } else {

                // One-to-one messages use the contact's display name as title, or a null title
                // when no contact was produced, with the avatar computed above.
                String contactName = null;

                if (contact != null) {
                    contactName = contact.getDisplayName();
                }
                CLog.debug("testNotReply","null contactName : " + contactName);
                buildAndPostNotification(sms,
                        notificatioNId,
                        context,
                        clickPendingIntent,
                        mActionPendingIntent,
                        uriRingtone,
                        actionReply,
                        contactName,
                        avatar,
                        false);

            }

            // For ordinary conversations whose message type is promotional or transactional, this
            // flags a group sync as pending, commits the preference and then starts
            // CommercialGroupSyncService, so the flag is saved before the service runs.
            if (conversationModel != null) {
                if(!conversationModel.isCommercialGroup() &&
                        (UtilFunctions.smsTypeFromIndex(sms.getSmsType()) == UtilFunctions.SMS_TYPE.PROMO
                                ||
                                UtilFunctions.smsTypeFromIndex(sms.getSmsType()) == UtilFunctions.SMS_TYPE.NOTIFICATION)) {

                    Prefs.setGroupSyncPending(true);
                    Prefs.instance.commit();
                    ArrayList<String> dndOnContactList = new ArrayList<>(1);
                    dndOnContactList.add(conversationModel.contactJid);
                    context.startService(new Intent(context, CommercialGroupSyncService.class));
                }
            }
            CLog.debug("testNotReply","done creating conversation");
            return true;
        } catch (Exception e) {
            CLog.debug("testNotReply","exception in sendBigtext: " + e);
            return false;
        }
    }

    /**
     * Renders the default group icon at its intrinsic size into an ARGB bitmap. Below Lollipop the
     * drawable is wrapped and mutated first, so any change to it applies to this instance rather
     * than to state shared with other uses of the same resource.
     */
    public static Bitmap createDefaultLargeIcon(Context context) {

        Bitmap bitmap = null;
        try {
            Drawable imageDrawable = ContextCompat.getDrawable(context, R.drawable.icon_commercial_group_default);
            if(NotificationsUtil.isPreLollipop() && imageDrawable != null)
                imageDrawable = DrawableCompat.wrap(imageDrawable).mutate();

            // A missing drawable, or any exception such as createBitmap rejecting a non-positive
            // intrinsic size, yields a blank 100x100 bitmap instead of null.
            if(imageDrawable == null)
                bitmap = Bitmap.createBitmap(100,100, Bitmap.Config.ARGB_8888);
            else {
                bitmap = Bitmap.createBitmap(imageDrawable.getIntrinsicWidth(), imageDrawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                imageDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
                imageDrawable.draw(canvas);
            }
        } catch (Exception ex) {
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            CLog.debug("testNotReply","exception : " + ex);
        }
        return bitmap;
    }

    /**
     * Posts a big-picture notification with the launcher icon as large icon, an empty sub text and
     * auto-cancel; the content intent is optional.
     */
    void showBigPictureNotification(Bitmap picture,
                                            Context context,
                                            String title,
                                            String text,
                                            PendingIntent contentIntent) {
        Notification.Builder builder = new Notification.Builder(context)
                .setContentTitle(title)
                .setContentText(text)
                .setSubText("")
                .setSmallIcon(R.drawable.ic_notification_white_small_png)
                .setLargeIcon(getLargeLauncherIcon())
                .setAutoCancel(true)
                .setStyle(new Notification.BigPictureStyle().bigPicture(picture));
        if (contentIntent != null) {
            builder.setContentIntent(contentIntent);
        }
        // The id is the current time in milliseconds cast to int, i.e. its low 32 bits, so
        // pictures posted in different milliseconds get separate ids under the "DeliverdNotif" tag
        // rather than replacing one another.
        notificationManager.notify("DeliverdNotif", (int) System.currentTimeMillis(), builder.build());
    }

    /**
     * Fills the shared notificationBuilder from the prepared pieces, posts under the
     * "DeliverdNotif" tag with the given id, and refreshes the group summary. Exceptions are
     * logged and swallowed, so callers cannot tell whether the post succeeded.
     */
    private void buildAndPostNotification(Message sms,
                                          int notificatioNId,
                                          Context context,
                                          PendingIntent clickPendingIntent,
                                          PendingIntent mActionPendingIntent,
                                          Uri uriRingtone,
                                          NotificationCompat.Action actionReply,
                                          String contactName,
                                          Bitmap mBitmapScaled, boolean isCommercialGroup) {

        try {
            // The message type name picks the category label: MAIN gives the main label,
            // NOTIFICATION the transactional one, and any other name the promotional one.
            String smsTag = UtilFunctions.indexToSmsTypeName(sms.getSmsType());
            String catTypeString;
            if (smsTag.equals(UtilFunctions.SMS_TYPE.MAIN.name())) {
                catTypeString = Global.getInstance().getString(R.string.main_category);
            } else if (smsTag.equals(UtilFunctions.SMS_TYPE.NOTIFICATION.name())) {
                catTypeString = Global.getInstance().getString(R.string.transactional_category);
            } else {
                catTypeString = Global.getInstance().getString(R.string.promotional_category);
            }

            // Vibration is requested only when it is enabled globally and the type name is in the
            // "vibrfor" set. The pattern {500, 500, 500} means wait 500 ms, vibrate 500 ms, then
            // pause 500 ms.
            if (AppSettings.getInstance().isVibrationEnabled() &&
                    AppSettings.getInstance().getCategories("com.evrevex.osp.message.vibrfor")
                            .contains(smsTag)) {
                notificationBuilder.setContentTitle(contactName)
                        .setContentText(sms.getBody())
                        .setContentIntent(clickPendingIntent)
                        .setLargeIcon(mBitmapScaled)
                        .setAutoCancel(true)
                        .setSound(uriRingtone)
                        .setVibrate(new long[]{500, 500, 500})
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentInfo(catTypeString)
                        .setShowWhen(true)
                        .setGroup("KEY_NOTIFICATION_GROUP")
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(sms.getBody())
                                .setSummaryText(""));
            } else {

                notificationBuilder.setContentTitle(contactName)
                        .setContentText(sms.getBody())
                        .setContentIntent(clickPendingIntent)
                        .setLargeIcon(mBitmapScaled)
                        .setAutoCancel(true)
                        .setSound(uriRingtone)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setContentInfo(catTypeString)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(sms.getBody())
                                .setSummaryText(""))
                        .setShowWhen(true)
                        .setGroup("KEY_NOTIFICATION_GROUP");

                // In the non-vibrating branch, Lollipop and above get an explicitly empty pattern,
                // so no vibration is requested.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationBuilder.setVibrate(new long[0]);
                }
            }

            // Group messages get no reply button; the mark-read button below is added for every
            // message.
            if (!isCommercialGroup) {
                notificationBuilder.addAction(actionReply);
            }

            int actionIcon = NotificationsUtil.isPreLollipop() ? R.drawable.ic_mark_read_png :
                    R.drawable.ic_remove_red_eye_white_24dp;

            notificationBuilder.addAction(actionIcon, context.getString(R.string.mark_read),
                    mActionPendingIntent);

            // From Android N the category label also appears as sub text, next to the content info
            // set above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                notificationBuilder.setSubText(catTypeString);
            }
            notificationBuilder.setSmallIcon(R.drawable.ic_notification_white_small_png);

            CLog.debug("testNotReply", "sms.toString : " + sms.toString() + " contactName : "
                    + contactName + " , smsTag : " + UtilFunctions.indexToSmsTypeName(sms.getSmsType()));

            Notification mLastNotification = notificationBuilder.build();

            // Looks up the framework's "right_icon" view id by name in the android package and
            // hides that view in the built content view. A result of 0 means the id does not exist
            // on this platform, so hiding is skipped.
            int id = context.getResources().getIdentifier("right_icon", "id", android.R.class.getPackage().getName());
            if (id != 0) {
                mLastNotification.contentView.setViewVisibility(id, View.INVISIBLE);
            }
            // Posting with the same tag and id as an earlier notification replaces it instead of
            // adding another.
            notificationManager.notify("DeliverdNotif", notificatioNId, mLastNotification);
            // The summary must be refreshed after the post, because its count is computed from the
            // notifications currently active.
            updateGroupSummary(context);
            CLog.debug("testNotReply", "notification build success");
        } catch (Exception ex) {
            CLog.debug("testNotReply", "exception : " + ex);
        }
    }

    /**
     * From Android N only, keeps a bundled summary with fixed id 1452 in "KEY_NOTIFICATION_GROUP".
     * It counts active notifications, excluding the summary. With three active including the
     * summary, the count is two and the summary shows that number; with two active including the
     * summary, the count is one and the summary is cancelled.
     */
    private void updateGroupSummary(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            StatusBarNotification[] notificationsList = notificationManager.getActiveNotifications();
            int activeNotifications = notificationsList.length;

            // the summary notification itself is not counted
            for (StatusBarNotification notification : notificationsList) {
                if (notification.getId() == 1452) {
                    activeNotifications = activeNotifications - 1;
                    break;
                }
            }

            Intent notificationIntent = new Intent(context, HomeScreenActivity.class);
            // Tapping the summary opens the home screen.
            PendingIntent intent = PendingIntent.getActivity(context, NotificationIdGenerator.nextId(),
                    notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // A summary is posted only when at least two other notifications are active.
            if (activeNotifications > 1) {
                String summaryText =
                        Global.getInstance().getString(R.string.sample_notification_summary_content)
                                + " "
                                + activeNotifications + " " + Global.getInstance().getString(
                                R.string.unread_notifications);

                Notification summaryNotification =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_notification_white_small_png)
                                .setContentIntent(intent)
                                .setColor(ContextCompat.getColor(Global.getInstance(),
                                        R.color.notification_accent_color))
                                .setStyle(new NotificationCompat.BigTextStyle()
                                        .setSummaryText(summaryText))
                                        //set this notification as the summary for the group
                                .setGroup("KEY_NOTIFICATION_GROUP")
                                .setGroupSummary(true)
                                .build();

                // Posted without a tag, so this untagged id 1452 is the entry excluded from the
                // count above and cancelled below.
                notificationManager.notify(1452, summaryNotification);
            } else {

                notificationManager.cancel(1452);
            }
        }
    }

    /**
     * Reads the contact's photo through MediaStore and returns it as an 80x80 circle. Any
     * exception during the read, or a null bitmap or photo URI, falls back to a letter avatar
     * built from the display name.
     */
    private static Bitmap loadContactAvatar(Contact contact) {
        Bitmap avatar;
        try {
            avatar = MediaStore.Images.Media.getBitmap(Global.getInstance().getContentResolver(),
                    Uri.parse(contact.getPhotoUri()));
        } catch (Exception e) {
            CLog.debug("testNotReply","exception : " + e);
            e.printStackTrace();
            return createLetterAvatar(contact.getDisplayName());
        }
        if (avatar == null || contact.getPhotoUri() == null) {
            avatar = createLetterAvatar(contact.getDisplayName());
        } else {
            avatar = makeCircular(avatar);
        }
        return avatar;
    }

    /**
     * Scales the input to 80x80 and draws into that scaled bitmap, which is both the canvas target
     * and the return value. createScaledBitmap returns the source itself when it is already 80x80,
     * so the source is recycled only when it differs from the output. Callers must not use the
     * argument afterwards unless it was already 80x80.
     */
    private static Bitmap makeCircular(Bitmap avatars) {
        Bitmap output;
        Bitmap avatar;
        avatar = Bitmap.createScaledBitmap(avatars, 80, 80, true);
        Canvas canvas;
        Paint  paint;
        Rect   rect;
        RectF  rectF;

        output = avatar;
        canvas = new Canvas(output);

        final int color = Color.RED;
        paint = new Paint();
        rect = new Rect();
        rectF = new RectF(rect);

        //make a background that is a circle with color
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);

        //draw the given bitmap over the top of the color
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(avatars, rect, rect, paint);
        if (avatars != output) {
            avatars.recycle();
        }
        return output;
    }

    /**
     * Posts one inbox-style notification that summarises the entries, newest first, with at most
     * three lines and a "+ N more" summary. Returns false for a null list or any exception, and
     * true once the notification is posted under "DeliverdNotif" with the given id.
     */
    private static boolean showInboxNotification(ArrayList<NotificationEntry> notificationMap,
                                                 String smsTag,
                                                 int notificaitonId) {
        Context context = Global.getInstance();

        try {
            if (notificationMap == null) {
                return false;
            }

            Set<String> nameSet = new HashSet<>();
            for (NotificationEntry entry : notificationMap) {
                nameSet.add(entry.senderName);
            }

            Intent mainActivityIntent;

            PendingIntent clickPendingIntent = null;
            CLog.debug("testNotReply", "mainActivityIntent , notificaitonId : " + notificaitonId);
            CLog.debug("testNotReply", "!shouldOpenChatThread , notificaitonId : " + notificaitonId);
            // Tapping the inbox notification opens the home screen rather than any one thread.
            mainActivityIntent = new Intent(context, HomeScreenActivity.class);
            CLog.debug("testNotReply", "!shouldOpenChatThread done , notificaitonId : " + notificaitonId);
            clickPendingIntent = PendingIntent.getActivity(context,
                    NotificationIdGenerator.nextId(),
                    mainActivityIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setColor(
                    ContextCompat.getColor(Global.getInstance(), R.color.notification_accent_color));

            CLog.debug("testNotReply", "createInboxStyleNotification  creating notification notificationMap : "+notificationMap.toString());

            Uri uriRingtone = null;

            if (AppSettings.getInstance().isSoundEnabled()) {
                boolean isSoundForUserPrefferedCategory = AppSettings.getInstance().getCategories(
                        "com.evrevex.osp.message.soundfor").contains(
                        smsTag);

                if (isSoundForUserPrefferedCategory) {

                    String soundUri = AppSettings.getInstance().getRingtoneUri();
                    if (!soundUri.isEmpty()) {

                        uriRingtone = Uri.parse(soundUri);
                    } else {

                        uriRingtone = Uri.parse("");
                    }
                }
            }

            NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();
            int maxLines = 0;
            int maxLinit = 3;
            // Walks from the end of the list, so the most recently added entry becomes the first
            // line; entries with a null model or message are skipped without counting toward the
            // limit.
            for (int i = 0; i < notificationMap.size(); i++) {
                NotificationEntry model = notificationMap.get(notificationMap.size()- 1 - i);

                if(model == null || model.message == null)
                    continue;

                Conversation conversation = ChatHistoryDatabase.getInstance(Global.getInstance()).getConversationByUuid(model.messageRecord.getThreadId());
                String conversationName = model.senderName;
                // Commercial group threads are labelled with the group name instead of the sender
                // name.
                if(conversation != null && conversation.isCommercialGroup())
                    conversationName = conversation.groupName;
                String inboxStyleEntryBody = conversationName + " : " + model.message;
                inboxStyle.addLine(inboxStyleEntryBody);
                maxLines++;
                // Stops after three shown lines. The overflow count uses the full list size, so
                // five entries show three lines and a summary of "+ 2 " followed by the "more"
                // string, even when some entries were skipped.
                if (maxLines == maxLinit) {
                    if (notificationMap.size() - maxLinit > 0) {
                        inboxStyle.setSummaryText(
                                "+ " + (notificationMap.size() - maxLinit) + " " + context.getString(
                                        R.string.more));
                    }
                    break;
                }
            }

            String summaryText;
            // The two texts differ only in spacing: a single entry puts the count directly before
            // the unread string, while several entries put a space between them.
            if  (notificationMap.size() == 1) {

                summaryText = context.getString(R.string.you_have)
                        + " "
                        + notificationMap.size()
                        + context.getString(R.string.unread_message);
            } else {

                summaryText = context.getString(R.string.you_have)
                        + " "
                        + notificationMap.size()
                        + " "
                        + context.getString(R.string.unread_message);
            }

            // Same vibration rule as buildAndPostNotification; the chained build() results are not
            // kept, and the posted notification comes from the later builder.build() call.
            if (AppSettings.getInstance().isVibrationEnabled() &&
                    AppSettings.getInstance().getCategories("com.evrevex.osp.message.vibrfor")
                            .contains(smsTag)) {
                builder.setContentTitle(UtilFunctions.toTitleCase(UtilFunctions.toTitleCase(
                        context.getString(R.string.unread_messages_title)))).setContentText(summaryText)
                        .setContentIntent(clickPendingIntent)
                        .setSmallIcon(R.drawable.ic_notification_white_small_png)
                        .setLargeIcon(getLargeLauncherIcon())
                        .setAutoCancel(true)
                        .setSound(uriRingtone)
                        .setVibrate(new long[]{500, 500, 500})
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(inboxStyle).build();
            } else {
                builder.setContentTitle(UtilFunctions.toTitleCase(UtilFunctions.toTitleCase(
                        context.getString(R.string.unread_messages_title))))
                        .setContentIntent(clickPendingIntent)
                        .setContentText(summaryText)
                        .setSmallIcon(R.drawable.ic_notification_white_small_png)
                        .setLargeIcon(getLargeLauncherIcon())
                        .setAutoCancel(true)
                        .setSound(uriRingtone)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setStyle(inboxStyle)
                        .build();
            }
            // A separate NotificationManager lookup is needed because this static method has no
            // instance field to use.
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notif= builder.build();
            CLog.debug("testInboxNotif", " notification is " + notif);
            mNotificationManager.notify("DeliverdNotif", notificaitonId, notif);
            CLog.debug("testInboxNotif", "notification build success");
            return true;
        } catch (Exception ex) {
            // The Crashlytics call is wrapped because it can throw IllegalStateException; that is
            // ignored so the method still returns false.
            try {
                Crashlytics.logException(ex);
            } catch (IllegalStateException ignored) {

            }
            return false;
        }
    }
    /**
     * Decodes the small launcher icon and scales it to 80x80 for use as a large icon.
     */
    static Bitmap getLargeLauncherIcon() {
        Bitmap icon = BitmapFactory.decodeResource(Global.getInstance().getResources(),
                R.drawable.ic_launcher_small);
        Bitmap mBitmapScaled = Bitmap.createScaledBitmap(icon, 80, 80, true);
        return mBitmapScaled;
    }

    /**
     * Builds an avatar from the first character of name. A letter gets a white centred glyph over
     * a circle tinted with the colour AvatarColors returns for it. A null, empty or non-letter
     * name gets the main-tab icon instead. Either result is converted to a bitmap and passed
     * through makeCircular, so the output is 80x80.
     */
    private static Bitmap createLetterAvatar(String name) {
        char letter;
        String letterString;
        Drawable color;
        Drawable drawable;

        Bitmap bitmap;
        Canvas canvas;
        Paint  paint;
        float  textSize;

        CLog.debug("testNotReply","getBitmapFromDrawable done contactName :  " + name);
        letterString = null;

        if (name != null && name.length() > 0) {
            letter = name.charAt(0);
            letterString = Character.toString(letter);
        }

        // The canvas side is 300 pixels, or 125 below Lollipop, with a matching text size of 200
        // or 80.
        int mCircleSize = 300;
        if(NotificationsUtil.isPreLollipop())
            mCircleSize = 125;

        CLog.debug("testCircleSize","circleSize : " + mCircleSize);

        if (letterString != null && Character.isLetter(letterString.charAt(0))) {

            color = ContextCompat.getDrawable(Global.getInstance(), R.drawable.circle_notification_accent_color);
            // The MULTIPLY filter tints the accent-coloured circle by the colour AvatarColors
            // returns for this letter.
            color.setColorFilter(
                    new PorterDuffColorFilter(AvatarColors.instance.colorFor(letterString),
                            PorterDuff.Mode.MULTIPLY));

            bitmap = Bitmap.createBitmap(mCircleSize, mCircleSize, Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);
            paint = new Paint();
            paint.setColor(Color.WHITE);
            paint.setTextAlign(Paint.Align.CENTER);
            if(isPreLollipop()) {
                textSize = 80f;
            } else {
                textSize = 200f;
            }

            CLog.debug("circleSize", " textsize : " + textSize);
            paint.setTextSize(textSize);

            color.draw(canvas);

            // Position uses integer division. For 300, x is 150 and the baseline is (100*2)+15 =
            // 215. For 125, x is 62 and the baseline is (41*2)+6 = 88. Either way the baseline
            // sits somewhat below the vertical centre.
            canvas.drawText(letterString, mCircleSize / 2, (mCircleSize / 3) * 2 + (mCircleSize / 20), paint);
            // Layers the tinted circle under the bitmap that holds the letter.
            drawable = new LayerDrawable(new Drawable[] { color, new BitmapDrawable(bitmap) });

        } else {
            // Fallback icon is a PNG below Lollipop; from Lollipop on it is the vector drawable
            // created through VectorDrawableCompat with the app theme.
            if(NotificationsUtil.isPreLollipop())
                drawable = ContextCompat.getDrawable(Global.getInstance(), R.drawable.icon_main_tab_png);
            else
                drawable = VectorDrawableCompat.create(Global.getInstance().getResources(),
                        R.drawable.icon_main_tab,
                        Global.getInstance().getTheme());
        }
        Bitmap avatar = drawableToBitmap(drawable);
        avatar = makeCircular(avatar);
        return avatar;
    }

    /**
     * API 21 is Lollipop; every lower level takes the PNG and smaller-size paths in this class.
     */
    public static boolean isPreLollipop() {
        return Build.VERSION.SDK_INT < 21;
    }

    /**
     * A BitmapDrawable hands back its own bitmap rather than a copy, so recycling the result also
     * affects that drawable; any other drawable is rendered into a new ARGB bitmap at its
     * intrinsic size.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        Bitmap bitmap;

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            return bitmapDrawable.getBitmap();
        }

        Canvas canvas;

        // a side without an intrinsic size is drawn 1 pixel wide
        int width = drawable.getIntrinsicWidth() <= 0 ? 1 : drawable.getIntrinsicWidth();
        // Drawables with no intrinsic size, such as a ColorDrawable reporting -1 on both sides,
        // produce a 1x1 bitmap.
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Finishes the context when it is an Activity; for any other context the cast throws, and the
     * exception is only reported to Crashlytics.
     */
    public static void dismissActivity(Context context) {

        try {
            ((Activity) context).finish();
        } catch (Exception ex) {
            try {
                Crashlytics.logException(ex);
            } catch (IllegalStateException ignored) {

            }
        }
    }

    /**
     * Receiver for notification and card buttons. It dispatches on the intent action, compared
     * case-insensitively; a null intent or null action does nothing.
     */
    public static class actionButtonListener extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent == null) {
                return;
            }
            String action = intent.getAction();
            CLog.debug("testOtpCopy" , "action : " + action);
            if(action == null) {
                return;
            }
            // Reply path: rebuilds pendingConversation from the contact's thread id, sends the
            // typed text unless it is blank, posts an analytics event, closes the notification and
            // marks the thread read. A thread id below zero leaves pendingConversation null, which
            // makes sendQuickReply show its could-not-send toast.
            if(action.equalsIgnoreCase("com.evrevex.notification.utils.REPLY_ACTION")) {
                CLog.debug("testNotReply" , "actionReplyClicked");
                NotificationsUtil.getInstance(Global.getInstance());
                int notificatioNId = intent.getIntExtra("KEY_NOTIFICATION_ID", -1);
                Contact contact = intent.getParcelableExtra("key_contact_model");

                pendingConversation = new Conversation();
                long threadId = UtilFunctions.getThreadIdForNumber(contact.getFormattedNumber());
                if (threadId >= 0) {
                    pendingConversation.setThreadId(String.valueOf(threadId));
                    if (pendingConversation.getThreadId() != null && !pendingConversation.getThreadId().isEmpty()) {
                        // A local broadcast asks listening screens to mark this thread read as
                        // soon as its id is known, before the reply is sent.
                        Intent sendBroadcast = new Intent("mark_thread_as_read");
                        sendBroadcast.putExtra("key_thread_id", pendingConversation.getThreadId());
                        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(sendBroadcast);
                    }
                } else {
                    pendingConversation = null;
                }

                contact.getAccountUuid();
                // The inline reply text comes back in the RemoteInput results bundle under
                // replyMessageKey; with no results the reply is treated as empty.
                Bundle results = RemoteInput.getResultsFromIntent(intent);

                String quickReply = "";
                if (results != null) {
                    quickReply = results.getCharSequence(NotificationsUtil.replyMessageKey).toString();
                } else {
                    quickReply = "";
                }

                // Blank or whitespace-only replies are rejected with a toast, but the notification
                // is still closed and the thread marked read below.
                if (quickReply.trim().isEmpty()) {

                    Toast.makeText(Global.getInstance(), "Cannot send empty message", Toast.LENGTH_SHORT).show();
                } else {
                    sendQuickReply(quickReply , contact, pendingConversation);
                }
                AnalyticsEvent altyticsEventModel = new AnalyticsEvent();
                altyticsEventModel.userId = AnalyticsEvents.getDeviceId();
                AnalyticsEvents.postAnalyticsEvent("all","AppUsage","","notifictionSend",altyticsEventModel);
                UtilFunctions.closeNotificationWithId(notificatioNId, "DeliverdNotif");

                // markThreadAsRead reads the thread id, tag type and notification id from this
                // same intent.
                markThreadAsRead(intent);

            } else if (action.equalsIgnoreCase("com.evrevex.action.copyotp")) {
                String copiedOtp = intent.getStringExtra("com.evrevex.key.copiedOtp");
                if(copiedOtp != null) {
                    Toast.makeText(context, context.getString(R.string.copied_otp) + copiedOtp, Toast.LENGTH_LONG).show();
                    AnalyticsEvents.logCardCreated("firebase", "OTP");
                    UtilFunctions.copyToClipboard(context , "ffhg", copiedOtp);
                }
            } else if (action.equalsIgnoreCase("com.evrevex.action.calloladriver")) {
                AnalyticsEvents.logCardCreated("firebase","CabService");
                String oladriverNumber = intent.getStringExtra("com.evrevex.key.oladrivernumber");
                if(oladriverNumber != null && !oladriverNumber.isEmpty()) {
                    Toast.makeText(context, context.getString(R.string.calling_driver) +
                            oladriverNumber, Toast.LENGTH_LONG).show();
                    UtilFunctions.callNumber(context,oladriverNumber);
                }
            } else if (action.equalsIgnoreCase("com.evrevex.action.callmissednumber")) {
                AnalyticsEvents.logCardCreated("firebase", "MissedCall");
                String missedNumber = intent.getStringExtra("com.evrevex.key.missednumber");
                if(missedNumber != null && !missedNumber.isEmpty()) {
                    Toast.makeText(context, "Calling number : " + missedNumber, Toast.LENGTH_LONG).show();
                    UtilFunctions.callNumber(context,missedNumber);
                }
            } else if (action.equalsIgnoreCase("com.evrevex.action.paypostpaid")) {
                AnalyticsEvents.logCardCreated("firebase","PostpaidBill");
                String billaMount = intent.getStringExtra("com.evrevex.key.billamount");
                String billNo = intent.getStringExtra("com.evrevex.key.billnumber");
                // Bill payment opens only when there is a bill number and a non-empty amount.
                if(billNo != null && billaMount != null && !billaMount.isEmpty())
                    UtilFunctions.openBillPaymentInput(context,billaMount,billNo);
            } else if(action.equalsIgnoreCase("com.evrevex.action.openmissedcreatemessage")) {
                AnalyticsEvents.logCardCreated("firebase","MissedCall");
            } else if(action.equalsIgnoreCase("com.evrevex.action.openolaapp")) {
                AnalyticsEvents.logCardCreated("firebase","CabService");
                UtilFunctions.launchAppByPackage(context, "com.olacabs.customer");
            } else if(action.equalsIgnoreCase("com.evrevex.action.openolabooking")) {
                AnalyticsEvents.logCardCreated("firebase", "Entertainment");
                dismissActivity(context);
            } else if(action.equalsIgnoreCase("com.evrevex.action.openbmsqr")) {
                AnalyticsEvents.logCardCreated("firebase", "Entertainment");
                try {
                    String qrUrl = intent.getStringExtra("com.evrevex.key.bmsqrurl");
                    Intent openQrIntent;
                    Uri url;
                    if(qrUrl != null && !qrUrl.isEmpty()) {
                        Toast.makeText(context, "Downloading : " + qrUrl, Toast.LENGTH_LONG).show();
                        if(!qrUrl.startsWith("http://") && !qrUrl.startsWith("https://"))
                            qrUrl = "http://" + qrUrl;
                        url = Uri.parse(qrUrl);
                        openQrIntent = new Intent(Intent.ACTION_VIEW, url);
                        openQrIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                                Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                        context.startActivity(openQrIntent);
                    }
                } catch (Exception ex) {
                    try {
                        Crashlytics.logException(ex);
                    } catch (IllegalStateException ignored) {
                    }
                }
            } else if (action.equalsIgnoreCase("action_mark_read")) {
                markThreadAsRead(intent);
                Prefs.setReadPending(true);
            }
        }
    }

    /**
     * Entry point for each incoming message. If the user is logged in and viewing this message's
     * thread, only sound and vibration are played. Otherwise, once the conversation exists and the
     * category, the global switch and the block list allow it, a fresh id is recorded. Then either
     * a single or an inbox notification is posted, and its shown result is saved through
     * Prefs.savePref. Exceptions are reported to Crashlytics, not rethrown.
     */
    public void onMessageReceived(@NonNull final Message sms) {
        try {

            if(UserSession.getInstance().loggedIn
                    && UserSession.getInstance().activeThreadId.equals(sms.getThreadId())) {

                /**
                 * User is in the chat thread to which message is just received:
                 * no notification is shown, only sound and vibration
                 */
                if (AppSettings.getInstance().isSoundEnabled()
                        && AppSettings.getInstance().getCategories(
                        "com.evrevex.osp.message.soundfor").contains(
                        UtilFunctions.indexToSmsTypeName(sms.getSmsType()))) {
                    Uri uriRingtone = null;
                    String soundUri = AppSettings.getInstance().getRingtoneUri();
                    if (!soundUri.isEmpty()) {
                        uriRingtone = Uri.parse(soundUri);
                    } else {
                        uriRingtone = Uri.parse("");
                    }
                    // Plays the configured ringtone once, in place of a notification sound.
                    Ringtone ringtone = RingtoneManager.getRingtone(Global.getInstance(), uriRingtone);
                    ringtone.play();
                }

                if (AppSettings.getInstance().isVibrationEnabled()) {
                    Vibrator v = (Vibrator) Global.getInstance().getSystemService(Context.VIBRATOR_SERVICE);
                    // Repeat index -1 plays the pattern once: wait 500 ms, vibrate 500 ms, pause
                    // 500 ms.
                    v.vibrate(new long[]{500, 500, 500}, -1);
                }
                return;
            }

            Conversation conversationModel = ChatHistoryDatabase.getInstance(Global.getInstance()).getConversationByUuid(sms.getThreadId());

            // conversation not stored yet: retry in 5 seconds
            if (conversationModel == null) {
                try {

                    // Each attempt that still finds no conversation schedules another 5000 ms
                    // later on a new Timer, so the message is handled once its conversation has
                    // been stored.
                    Timer t = new Timer();
                    t.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            onMessageReceived(sms);
                        }
                    }, 5000);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                return;
            }

            // Notifying requires three things: the conversation's category is in the "notifymefor"
            // set, notifications are enabled, and MessageStore does not list the sender address as
            // blocked.
            boolean isNotifyMeForCategory = AppSettings.getInstance().getCategories(
                    "com.evrevex.osp.message.notifymefor")
                    .contains(conversationModel.getCategory());

            boolean checkIfNotificationAllowed = false;
            if (isNotifyMeForCategory && AppSettings.getInstance().isNotificationEnabled()) {
                checkIfNotificationAllowed = !MessageStore.isContactBlocked(sms.getAddress());
            }

            if (!checkIfNotificationAllowed) {
                return;
            }

            //Store the notification id in shared pref
            ArrayList<String> notificationId = Prefs.getNotificationIds();
            ArrayList<String      > notificatioIds = Prefs.getNotificationIds();
            int notificatioNId = 0;
            if (notificatioIds.size() > 0) {
                // The id is the current time in seconds. For example, 1,700,000,000,500 ms divided
                // by 1000 gives 1,700,000,000, which fits an int. Two messages in the same second
                // get the same id, so under the same tag the later notification replaces the
                // earlier one.
                notificatioNId = (int) (System.currentTimeMillis() / 1000);
                notificatioIds.add(Integer.toString(notificatioNId));
                Prefs.saveNotificationIds(notificatioIds);
            } else {
                notificatioNId = (int) (System.currentTimeMillis() / 1000);
                notificatioIds.add(String.valueOf(notificatioNId));
                Prefs.saveNotificationIds(notificatioIds);
            }

            // From Android N every message gets its own notification and relies on the group
            // summary. Below N a single notification is used only when notificationId is empty;
            // otherwise earlier ones are merged into an inbox notification.
            if (notificationId.isEmpty() || Build.VERSION.SDK_INT >=
                    Build.VERSION_CODES.N) {
                ArrayList<NotificationEntry> notificationMap = new ArrayList<>();
                NotificationEntry model =
                        new NotificationEntry(UtilFunctions.getContactDisplayName(sms.getAddress()), sms.getBody(), AnalyticsEvents.getDeviceId(),
                                String.valueOf(System.currentTimeMillis()),
                                UtilFunctions.indexToSmsTypeName(sms.getSmsType()),
                                sms);
                model.notificationId = String.valueOf(notificatioNId);
                notificationMap.add(model);
                boolean notificationSent = showMessageNotification(sms,
                        notificatioNId,
                        conversationModel);
                // Records on the entry whether the post succeeded before the list is saved.
                notificationMap.get(notificationMap.size() - 1).shown = notificationSent;
                Prefs.savePref(notificationMap);
            } else {
                // Below N with earlier ids, previously saved entries are loaded from the stored
                // JSON; a missing list starts empty.
                ArrayList<NotificationEntry> notReplyNotificationMap =
                        (ArrayList<NotificationEntry>) Prefs.getPref(Prefs.getSavedNotificationsJson(), Prefs.notificationListType);
                if (notReplyNotificationMap == null) {
                    notReplyNotificationMap = new ArrayList<>();
                }
                if (notReplyNotificationMap != null) {
                    NotificationEntry NotificationEntryModel =
                            new NotificationEntry(UtilFunctions.getContactDisplayName(sms.getAddress()), sms.getBody(), sms);
                    NotificationEntryModel.notificationId = String.valueOf(notificatioNId);
                    Global.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
                    //removing old individual notif and showing combined
                    for (String notifId : notificationId) {
                        // Each saved id is parsed as an int and cancelled under the
                        // "DeliverdNotif" tag; a non-numeric id would throw and end handling in
                        // the outer catch.
                        UtilFunctions.closeNotificationWithId(Integer.parseInt(notifId),"DeliverdNotif");
                    }
                    // The new entry goes at the end, so showInboxNotification lists it first.
                    notReplyNotificationMap.add(NotificationEntryModel);
                    boolean notificationSent = showInboxNotification(notReplyNotificationMap,
                            UtilFunctions.indexToSmsTypeName(sms.getSmsType()),
                            notificatioNId);
                    notReplyNotificationMap.get(notReplyNotificationMap.size() - 1).shown =
                            notificationSent;
                    Prefs.savePref(notReplyNotificationMap);
                }
            }
        } catch (Exception ex) {
            try {
                Crashlytics.log("Exception in manageNotification");
            } catch (IllegalStateException ignored) {
            }
            try {
                Crashlytics.logException(ex);
            } catch (IllegalStateException ignored) {

            }
        }
    }

    /**
     * Sends a reply to the contact's formatted number. A null conversation shows a could-not-send
     * toast, and SIM slot 0 with no ready SIM shows a SIM toast. If validateSmsFields fails,
     * nothing is sent. When SmsSender returns the queued message, a local broadcast asks for that
     * message's thread to be marked read.
     */
    public static void sendQuickReply(String message, Contact contact, Conversation conversation) {


        if (conversation == null) {
            Toast.makeText(Global.getInstance(), R.string.couldnt_send_message, Toast.LENGTH_LONG).show();
        } else {
            int defaultSim = UtilFunctions.getSelectedSim();
            TelephonyInfoNew telephonyInfo = TelephonyInfoNew.getInstance();
            if (defaultSim == 0 && !telephonyInfo.isSimReady()) {
                UtilFunctions.showSimNotReadyToast(Global.getInstance());
            } else {
                String formatedNumber = contact.getFormattedNumber();
                CLog.debug("testNotReply","formatted number : " + formatedNumber
                                + " , body : " + message);
                if (UtilFunctions.validateSmsFields(message, formatedNumber, Global.getInstance())) {

                    // queueMessagesNow takes a set of recipients, so the single number is wrapped
                    // in one.
                    Set<String> numbers = new HashSet<String>();
                    numbers.add(contact.getFormattedNumber());

                    Message sentMessage = SmsSender.queueMessagesNow(message,
                            numbers,
                            defaultSim,
                            "Notification");
                    //sent message
                    if (sentMessage != null) {
                        Intent sendBroadcast = new Intent("mark_thread_as_read");
                        // Uses the thread id of the queued message, not the conversation passed
                        // in.
                        sendBroadcast.putExtra("key_thread_id", sentMessage.getThreadId());
                        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(sendBroadcast);
                    }
                }
            }
        }
    }

    /**
     * Reads the thread id, tag type and notification id from the intent on the calling thread,
     * with -1 when no notification id is present. It then sets the read flag in MessageStore on a
     * background thread. Afterwards, on the main thread, it closes the notification, asks for
     * message lists to reload and broadcasts mark_thread_as_read locally.
     */
    private static void markThreadAsRead(Intent intentObj) {

        String threadId = intentObj.getStringExtra("key_thread_id");
        String tagType = intentObj.getStringExtra("tag_type");
        int notificatioNId = intentObj.getIntExtra("KEY_NOTIFICATION_ID",-1);
        // The thread id is quoted through formatQuotedValues for the MessageStore call, while the
        // broadcast below keeps the raw id.
        final String threadDbId = UtilFunctions.formatQuotedValues(threadId, true);

        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                MessageStore.setMessageFlag(
                        threadDbId,
                        1, tagType, false);
                return null;
            }

            @Override
            protected void onPostExecute(Void nul) {
                super.onPostExecute(nul);

                // The notification is closed only after the database update finishes, since
                // onPostExecute runs after doInBackground returns.
                UtilFunctions.closeNotificationWithId(notificatioNId,"DeliverdNotif");
                BroadcastSender.sendReloadMessages(Global.getInstance());

                Intent markThreadAsRead = new Intent("mark_thread_as_read");
                markThreadAsRead.putExtra("key_thread_id", threadId);
                markThreadAsRead.putExtra("tag_type",tagType);
                LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(markThreadAsRead);
            }
        }.execute();
    }
}
