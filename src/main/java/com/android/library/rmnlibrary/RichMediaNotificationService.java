/*
 * Runs as a started service that builds seven kinds of rich notification from parcelable payloads
 * and handles the click, play, navigation and dismiss intents those notifications send back to it.
 * A show action named after the kind stores the payload in a field and as JSON in preferences
 * under the same key, builds collapsed and expanded RemoteViews whose PendingIntents target this
 * service, and keeps the resulting Notification. Follow-up actions pass that field and key to
 * getNotificationOrFetch, then act on the chosen item. Audio play and pause share the player,
 * playing flag, views and position timer, so they need an earlier Audio action.
 */
package com.android.library.rmnlibrary;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.android.apps.config.util.CLog;
import com.android.library.rmnlibrary.ResourceIds.DrawableIds;
import com.android.library.rmnlibrary.ResourceIds.LayoutIds;
import com.android.library.rmnlibrary.ResourceIds.ViewIds;
import com.android.library.rmnlibrary.activity.RichMediaVideoActivity;
import com.android.library.rmnlibrary.activity.RichMediaYouTubeActivity;
import com.android.library.rmnlibrary.util.DealActions;
import com.android.library.rmnlibrary.util.ImageStorage;
import com.android.library.rmnlibrary.util.PreferenceHelper;
import com.bumptech.glide.Glide;

import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Each notification kind has its own id passed to the builder and to cancel calls: 1111 audio,
 * 2222 carousel, 3333 single, 4444 multiple, 5555 video, 7777 basic, 8888 GIF. Every PendingIntent
 * built here points back to this class, so all user interaction with the notifications re-enters
 * onStartCommand with a different action.
 */
public class RichMediaNotificationService extends Service {
    private WindowManager windowManager;
    private LayoutInflater layoutInflater;
    /**
     * Overlay view for the GIF action; kept so a later GIF request, or a tap on the overlay, can
     * remove it from the window manager.
     */
    View gifView;
    private ImageView gifImageView;
    NotificationManager notificationManager;
    /**
     * Payload last received or reloaded for each kind; the show cases fill them from the intent
     * extras and the follow-up cases may replace them with the value from getNotificationOrFetch.
     */
    private AbstractNotification carouselData, multipleData, singleData, basicData, audioData, videoData, gifData;
    /**
     * Last notification built for each kind, handed to showNotificationIfNotNull before a new
     * payload replaces it; onTaskRemoved picks its cleanup branch by which of these is non-null.
     */
    private Notification carouselNotification, multipleNotification, singleNotification, basicNotification, gifNotification, videoNotification;
    /**
     * Reposted by play, pause, completion and the position timer after the audio views change,
     * always under id 1111.
     */
    Notification audioNotification;
    /**
     * Expanded carousel layout kept between intents so CAROUSEL_PREV and CAROUSEL_NEXT can flip
     * its ViewFlipper and repost instead of rebuilding; null until buildCarousel runs in this
     * service instance.
     */
    private RemoteViews carouselViews;
    /**
     * Small icon resource for the status bar, reloaded from preferences on every non-null start
     * intent.
     */
    private int drawableId;
    /**
     * Audio layouts kept so the play/pause handler and the timer can change the button image and
     * time text; when either is null the play/pause action cancels notification 1111 instead.
     */
    RemoteViews audioCollapsedViews, audioExpandedViews;
    /**
     * Player for the current audio payload; a new Audio action releases the previous one before
     * creating another.
     */
    MediaPlayer mediaPlayer;
    /**
     * True only between a play action and the next pause, dismiss-triggered reset or completion;
     * it selects which branch the play/pause action takes and whether the timer reposts.
     */
    boolean audioPlaying;
    /**
     * Single-thread timer that refreshes the playback position while audio plays; null whenever no
     * timer is running, which lets stopPositionUpdates be called repeatedly.
     */
    private ScheduledExecutorService scheduler;
    /**
     * Category string from the start intent's extras, forwarded to every analytics call; it keeps
     * the previous value when an intent arrives without extras.
     */
    private String category;

    /**
     * Binding is not supported; clients interact only by starting the service with an action.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The manager is fetched once here because several cases repost a changed notification
     * directly with notify rather than through the builder.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    /**
     * Dispatches on the intent action: a show action builds a notification, any other action comes
     * from a PendingIntent created by a show action and handles the button or dismissal it stands
     * for.
     */
    @Override
    public int onStartCommand(final Intent intent, int flags, int startId) {
        // A null intent, which a sticky restart can deliver, skips all work and only returns the
        // restart mode.
        if (intent != null) {
            // The icon is read before the switch because each show case passes drawableId to the
            // builder, directly or through DealActions.getSmallIcon.
            drawableId = PreferenceHelper.getIntPref("sharedprefs.key.drawableid", this);

            if (intent.getExtras() != null) {
                // Read only when extras exist, so click intents without extras reuse the category
                // of the last intent that carried one.
                category = intent.getExtras().getString("com.android.library.rmnlibrary.RMNNotifactionBuilderListener.CATEGORY");
            }
            // A stored value of 0 is treated as no custom icon and replaced by the library's own
            // status icon.
            if (drawableId == 0) {
                drawableId = DrawableIds.ic_status_rmn;
            }
            // Show actions are plain kind names such as "Carousel"; all other cases are full
            // action strings produced by the PendingIntents built further down.
            switch (intent.getAction()) {
                case "Carousel":
                    // The previous carousel notification is passed on before carouselData is
                    // overwritten, so it still reflects the older payload at this point.
                    RichMediaNotifier.showNotificationIfNotNull(this, carouselNotification, 2222);

                    // buildCarousel reads carouselData from the field, so the payload must be
                    // stored before the call; the JSON copy lets the prev, next and click cases
                    // recover it later.
                    carouselData = intent.getExtras().getParcelable("Carousel");
                    PreferenceHelper.putStringPref("Carousel", DealActions.toJson(carouselData), this);
                    buildCarousel();
                    break;
                case "Multiple":
                    RichMediaNotifier.showNotificationIfNotNull(this, multipleNotification, 4444);

                    multipleData = intent.getExtras().getParcelable("Multiple");
                    PreferenceHelper.putStringPref("Multiple", DealActions.toJson(multipleData), this);
                    // Analytics report "displayed" once, for the first item's deal id and action
                    // package only, even though up to three items are shown.
                    RichMediaNotifier.postDealAnalytics(this, multipleData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", multipleData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category, multipleData);

                    // The list is read once and indexed directly below; items 0 and 1 are always
                    // used, so the payload must hold at least two entries.
                    List<AbstractNotification.ResponseEntity.NotificationsEntity> notifications = multipleData.getResponse().getNotifications();

                    int size = notifications.size();

                    // Two layouts: the basic layout as the collapsed view showing only the first
                    // item, and the multi banner as the expanded view holding up to three rows.
                    RemoteViews bannerTypeMulti = new RemoteViews(getPackageName(), LayoutIds.noti_view_banner_multi_type);
                    RemoteViews smallLayout = new RemoteViews(getPackageName(), LayoutIds.noti_view_basic_type);

                    // Each row gets a pair of click intents, TYPE_1 for the first action and
                    // TYPE_2 for the second; the last argument is the row index 0, 1 or 2, and the
                    // handlers below pick the item by the CLICKED_POSITION extra.
                    PendingIntent intent1 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_1", RichMediaNotificationService.class, 0);
                    PendingIntent intent2 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_2", RichMediaNotificationService.class, 0);
                    PendingIntent intent3 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_1", RichMediaNotificationService.class, 1);
                    PendingIntent intent4 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_2", RichMediaNotificationService.class, 1);
                    PendingIntent intent5 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_1", RichMediaNotificationService.class, 2);
                    PendingIntent intent6 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_2", RichMediaNotificationService.class, 2);
                    // Sent when the user removes the notification; the DISMISS.MULTIPLE case
                    // deletes this payload's stored images.
                    PendingIntent intent7 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.MULTIPLE", RichMediaNotificationService.class, 0);

                    // The collapsed layout goes through applyThreeTexts, while the banner rows
                    // below use setThreeTextsOrHide; the third text is each item's second title
                    // placed on the second action button.
                    RichMediaNotifier.applyThreeTexts(this, smallLayout,
                            ViewIds.txt_noti_title, ViewIds.txt_noti_message, ViewIds.click_call_to_action_2,
                            notifications.get(0).getTitle1(), notifications.get(0).getMessage1(), notifications.get(0).getTitle2());
                    RichMediaNotifier.setThreeTextsOrHide(bannerTypeMulti,
                            ViewIds.txt_noti_title1, ViewIds.txt_noti_message1, ViewIds.click_call_to_action_2,
                            notifications.get(0).getTitle1(), notifications.get(0).getMessage1(), notifications.get(0).getTitle2());
                    // The second row uses item 1 and the button ids 3 and 4, mirroring the first
                    // row's ids 1 and 2.
                    RichMediaNotifier.setThreeTextsOrHide(bannerTypeMulti,
                            ViewIds.txt_noti_title2, ViewIds.txt_noti_message2, ViewIds.click_call_to_action_4,
                            notifications.get(1).getTitle1(), notifications.get(1).getMessage1(), notifications.get(1).getTitle2());
                    // A third row is filled only when more than two items arrive; with five items,
                    // for example, rows show items 0 to 2 and items 3 and 4 are never displayed.
                    if (size > 2) {
                        bannerTypeMulti.setViewVisibility(ViewIds.rl_action_3, View.VISIBLE);
                        RichMediaNotifier.setThreeTextsOrHide(bannerTypeMulti,
                                ViewIds.txt_noti_title3, ViewIds.txt_noti_message3, ViewIds.click_call_to_action_6,
                                notifications.get(2).getTitle1(), notifications.get(2).getMessage1(), notifications.get(2).getTitle2());
                        bannerTypeMulti.setOnClickPendingIntent(ViewIds.click_call_to_action_5, intent5);
                        bannerTypeMulti.setOnClickPendingIntent(ViewIds.click_call_to_action_6, intent6);
                    }

                    // The collapsed layout reuses the row 0 intents, so its buttons act on the
                    // first item.
                    smallLayout.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intent1);
                    smallLayout.setOnClickPendingIntent(ViewIds.click_call_to_action_2, intent2);

                    bannerTypeMulti.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intent1);
                    bannerTypeMulti.setOnClickPendingIntent(ViewIds.click_call_to_action_2, intent2);

                    bannerTypeMulti.setOnClickPendingIntent(ViewIds.click_call_to_action_3, intent3);
                    bannerTypeMulti.setOnClickPendingIntent(ViewIds.click_call_to_action_4, intent4);

                    // Icon keys are the notification type followed by the row index as a string,
                    // so a type "T" yields "T0", "T1" and "T2" for the three rows.
                    RichMediaNotifier.loadIconFromUrl(this, ViewIds.img_noti_icon_small, smallLayout, multipleData.getResponse().getNotification_type() + "0");

                    RichMediaNotifier.loadIconFromUrl(this, ViewIds.img_noti_icon_small1, bannerTypeMulti, multipleData.getResponse().getNotification_type() + "0");

                    RichMediaNotifier.loadIconFromUrl(this, ViewIds.img_noti_icon_small2, bannerTypeMulti, multipleData.getResponse().getNotification_type() + "1");

                    // Matches the earlier size check so the third icon is loaded only when the
                    // third row is filled.
                    if (size > 2) {
                        RichMediaNotifier.loadIconFromUrl(this, ViewIds.img_noti_icon_small3, bannerTypeMulti, multipleData.getResponse().getNotification_type() + "2");
                    }

                    RichMediaNotifier.loadImages(this, ViewIds.img_banner, bannerTypeMulti, multipleData);

                    // Unlike single, basic, audio and video, this kind passes drawableId straight
                    // to the builder instead of through DealActions.getSmallIcon; the builder
                    // receives the collapsed and expanded layouts and id 4444.
                    multipleNotification = new RichMediaNotifier().initBuilder(this).setSmallIcon(drawableId).setDeleteIntent(intent7).build(smallLayout, bannerTypeMulti, 4444);

                    break;
                case "Single":
                    // Same sequence as the other show cases: pass the old notification, store the
                    // payload, save its JSON, report display, then build.
                    RichMediaNotifier.showNotificationIfNotNull(this, singleNotification, 3333);

                    singleData = intent.getExtras().getParcelable("Single");

                    PreferenceHelper.putStringPref("Single", DealActions.toJson(singleData), this);

                    RichMediaNotifier.postDealAnalytics(this, singleData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", singleData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category, singleData);

                    // Only the first item is shown; the click handlers still index by
                    // CLICKED_POSITION, which the intents below create with index 0.
                    AbstractNotification.ResponseEntity.NotificationsEntity itemNoti = singleData.getResponse().getNotifications().get(0);

                    RemoteViews bannerType = new RemoteViews(getPackageName(), LayoutIds.noti_view_banner_type);
                    RemoteViews smallLayoutBanner = new RemoteViews(getPackageName(), LayoutIds.noti_view_basic_type);

                    PendingIntent intent1Banner = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_TYPE_1", RichMediaNotificationService.class, 0);
                    PendingIntent intent2Banner = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_TYPE_2", RichMediaNotificationService.class, 0);
                    PendingIntent dismissSingle = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.SINGLE", RichMediaNotificationService.class, 0);

                    bannerType.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intent1Banner);
                    bannerType.setOnClickPendingIntent(ViewIds.click_call_to_action_2, intent2Banner);
                    // Tapping the banner image fires the same intent as the first button, so both
                    // run the item's first action.
                    bannerType.setOnClickPendingIntent(ViewIds.img_banner, intent1Banner);

                    smallLayoutBanner.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intent1Banner);
                    smallLayoutBanner.setOnClickPendingIntent(ViewIds.click_call_to_action_2, intent2Banner);

                    RichMediaNotifier.setThreeTextsOrHide(bannerType,
                            ViewIds.txt_noti_title, ViewIds.txt_noti_message, ViewIds.click_call_to_action_2,
                            itemNoti.getTitle1(), itemNoti.getMessage1(), itemNoti.getTitle2());
                    // The collapsed layout shares the same three texts but uses applyThreeTexts
                    // rather than the hide variant used for the banner.
                    RichMediaNotifier.applyThreeTexts(this, smallLayoutBanner,
                            ViewIds.txt_noti_title, ViewIds.txt_noti_message, ViewIds.click_call_to_action_2,
                            itemNoti.getTitle1(), itemNoti.getMessage1(), itemNoti.getTitle2());

                    RichMediaNotifier.loadImages(this, ViewIds.img_banner, bannerType, singleData);

                    // Icons are loaded into both layouts separately because each RemoteViews
                    // carries its own image.
                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, bannerType, singleData);

                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, smallLayoutBanner, singleData);

                    // The icon comes from DealActions.getSmallIcon, which receives both drawableId
                    // and the payload; the result is kept in singleNotification for later cleanup.
                    singleNotification = new RichMediaNotifier().initBuilder(this).setSmallIcon(DealActions.getSmallIcon(this, drawableId,singleData)).setDeleteIntent(dismissSingle).build(smallLayoutBanner, bannerType, 3333);

                    break;
                case "Basic":
                    RichMediaNotifier.showNotificationIfNotNull(this, basicNotification, 7777);

                    basicData = intent.getExtras().getParcelable("Basic");
                    PreferenceHelper.putStringPref("Basic", DealActions.toJson(basicData), this);
                    RichMediaNotifier.postDealAnalytics(this, basicData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", basicData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category, basicData);

                    List<AbstractNotification.ResponseEntity.NotificationsEntity> notificationsBasic = basicData.getResponse().getNotifications();

                    // Basic has no expanded layout; one basic-type view serves as the whole
                    // notification.
                    RemoteViews basic_small = new RemoteViews(getPackageName(), LayoutIds.noti_view_basic_type);

                    // TYPE_1 runs the item's first action and TYPE_2 its second; both handlers
                    // cancel id 7777 afterwards.
                    PendingIntent intentBasic1 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BASIC_TYPE_1", RichMediaNotificationService.class, 0);
                    PendingIntent intentBasic2 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_BASIC_TYPE_2", RichMediaNotificationService.class, 0);
                    PendingIntent dismiss = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.BASIC", RichMediaNotificationService.class, 0);

                    RichMediaNotifier.applyThreeTexts(this, basic_small,
                            ViewIds.txt_noti_title, ViewIds.txt_noti_message, ViewIds.click_call_to_action_2,
                            notificationsBasic.get(0).getTitle1(), notificationsBasic.get(0).getMessage1(), notificationsBasic.get(0).getTitle2());

                    basic_small.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentBasic1);
                    basic_small.setOnClickPendingIntent(ViewIds.click_call_to_action_2, intentBasic2);

                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, basic_small, basicData);

                    // The builder is configured here but not finished with build(collapsed,
                    // expanded, id) like the other kinds; its inner builder and context are used
                    // directly below.
                    RichMediaNotifier builderBasic = new RichMediaNotifier().initBuilder(this).setSmallIcon(DealActions.getSmallIcon(this, drawableId,basicData)).setDeleteIntent(dismiss);

                    // The basic notification has only a collapsed layout, so it is built and posted directly.
                    Notification basic = builderBasic.builder.build();
                    // contentView is assigned after building, replacing whatever content the
                    // builder set, so the custom layout is what appears.
                    basic.contentView = basic_small;
                    RichMediaNotifier.showNotification(builderBasic.context, 7777, basic);

                    // Kept so the next Basic request and onTaskRemoved can see that a basic
                    // notification exists.
                    basicNotification = basic;
                    break;
                case "Audio":
                    // A new audio payload first releases any earlier player and stops the timer,
                    // so only one player and one timer ever exist.
                    RichMediaNotifier.showNotificationIfNotNull(this, audioNotification, 1111);
                    audioData = intent.getExtras().getParcelable("Audio");
                    PreferenceHelper.putStringPref("Audio", DealActions.toJson(audioData), this);
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                    }
                    stopPositionUpdates();
                    // Reset so the first play/pause action after a rebuild takes the start branch.
                    audioPlaying = false;
                    // Any exception while preparing playback or building the views, including a
                    // null from MediaPlayer.create, is caught and logged, and no new audio
                    // notification is built.
                    try {
                        // The file path is the download directory followed by the file name
                        // derived from the notification type.
                        mediaPlayer = MediaPlayer.create(this, Uri.parse(ImageStorage.getDownloadDir(this) + DealActions.getAudioFileName(audioData.getResponse().getNotification_type())));

                        // Looping makes playback restart at the end instead of stopping.
                        mediaPlayer.setLooping(true);

                        RichMediaNotifier.postDealAnalytics(this, audioData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", audioData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category,audioData);

                        final List<AbstractNotification.ResponseEntity.NotificationsEntity> notificationsAudio = audioData.getResponse().getNotifications();

                        // Views are stored in fields because the play/pause case and the timer
                        // modify them after this case returns.
                        audioCollapsedViews = new RemoteViews(getPackageName(), LayoutIds.noti_view_audio_collapse);
                        audioExpandedViews = new RemoteViews(getPackageName(), LayoutIds.noti_view_audio_expand);

                        PendingIntent intentAudio_Khrm = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_AUDIO_1", RichMediaNotificationService.class, 0);
                        // Created with createActionIntent rather than createClickIntent, so no
                        // item index is involved; both the image button and the first action
                        // button trigger play/pause.
                        PendingIntent intentAudio_Kps = RichMediaNotifier.createActionIntent(this, "com.android.library.rmnlibrary.AUDIO_PLAY_PAUSE", RichMediaNotificationService.class);
                        PendingIntent dismissAudio_Khrm = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.AUDIO", RichMediaNotificationService.class, 0);

                        audioCollapsedViews.setOnClickPendingIntent(ViewIds.img_play_pause, intentAudio_Kps);
                        audioExpandedViews.setOnClickPendingIntent(ViewIds.img_play_pause, intentAudio_Kps);

                        audioCollapsedViews.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentAudio_Kps);
                        audioExpandedViews.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentAudio_Kps);

                        // Only the expanded layout's banner opens the deal, through
                        // CALL_TO_ACTION_AUDIO_1 with index 0.
                        audioExpandedViews.setOnClickPendingIntent(ViewIds.img_banner_musics, intentAudio_Khrm);

                        // getDuration returns milliseconds, formatted by
                        // DealActions.formatDuration into the same text on both layouts.
                        audioExpandedViews.setTextViewText(ViewIds.txt_time_duration, DealActions.formatDuration(mediaPlayer.getDuration()));
                        audioCollapsedViews.setTextViewText(ViewIds.txt_time_duration, DealActions.formatDuration(mediaPlayer.getDuration()));

                        // As with the other kinds, the collapsed view goes through applyTwoTexts
                        // and the expanded view through the variant that hides empty fields.
                        RichMediaNotifier.applyTwoTexts(this, audioCollapsedViews, ViewIds.txt_noti_title, ViewIds.txt_noti_message, notificationsAudio.get(0).getTitle1(), notificationsAudio.get(0).getMessage1());

                        RichMediaNotifier.setTwoTextsOrHide(audioExpandedViews, ViewIds.txt_noti_title, ViewIds.txt_noti_message, notificationsAudio.get(0).getTitle1(), notificationsAudio.get(0).getMessage1());

                        RichMediaNotifier.loadImages(this, ViewIds.img_banner_musics, audioExpandedViews, audioData);

                        RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, audioExpandedViews, audioData);
                        RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, audioCollapsedViews, audioData);

                        // The notification is built before the completion listener is attached;
                        // the listener reads audioNotification from the field when it fires.
                        audioNotification = new RichMediaNotifier().initBuilder(this).setSmallIcon(DealActions.getSmallIcon(this, drawableId,audioData)).setDeleteIntent(dismissAudio_Khrm).build(audioCollapsedViews, audioExpandedViews, 1111);

                        // On completion while playing, the flag is cleared, both buttons switch
                        // back to the play image and notification 1111 is reposted so the change
                        // shows.
                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                if (audioCollapsedViews != null && audioExpandedViews != null) {
                                    if (audioPlaying) {
                                        audioPlaying = false;
                                        audioExpandedViews.setImageViewResource(ViewIds.img_play_pause, DrawableIds.ic_noti_play_circle_white_24dp);
                                        audioCollapsedViews.setImageViewResource(ViewIds.img_play_pause, DrawableIds.ic_noti_play_circle_grey_24dp);
                                        notificationManager.notify(1111, audioNotification);
                                    }
                                }
                            }
                        });
                    } catch (Exception e) {
                        CLog.debug("RMNLibrary", "Exception in generate music notification " + e.getMessage());
                    }
                    break;
                case "Video":
                    // Video follows the show sequence of the other kinds; the play intent opens a
                    // player activity instead of playing inside the notification.
                    RichMediaNotifier.showNotificationIfNotNull(this, videoNotification, 5555);

                    videoData = intent.getExtras().getParcelable("Video");
                    PreferenceHelper.putStringPref("Video", DealActions.toJson(videoData), this);
                    RichMediaNotifier.postDealAnalytics(this, videoData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", videoData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category, videoData);

                    AbstractNotification.ResponseEntity.NotificationsEntity itemVideo = videoData.getResponse().getNotifications().get(0);

                    RemoteViews videoExpanded = new RemoteViews(getPackageName(), LayoutIds.noti_view_video_expand);
                    RemoteViews videoCollapsed = new RemoteViews(getPackageName(), LayoutIds.noti_view_video_collapse);

                    // The play intent goes on the banner image and the play icon of the expanded
                    // view, while the first action button on both layouts opens the deal.
                    PendingIntent intentVideoPlay = RichMediaNotifier.createActionIntent(this, "com.android.library.rmnlibrary.VIDEO_PLAY_PAUSE", RichMediaNotificationService.class);
                    PendingIntent intentVideoAction = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_VIDEO_TYPE", RichMediaNotificationService.class, 0);
                    PendingIntent dismissVideo = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.VIDEO", RichMediaNotificationService.class, 0);

                    RichMediaNotifier.applyTwoTexts(this, videoCollapsed, ViewIds.txt_noti_title, ViewIds.txt_noti_message, itemVideo.getTitle1(), itemVideo.getMessage1());
                    RichMediaNotifier.setTwoTextsOrHide(videoExpanded, ViewIds.txt_noti_title, ViewIds.txt_noti_message, itemVideo.getTitle1(), itemVideo.getMessage1());

                    videoExpanded.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentVideoAction);
                    videoCollapsed.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentVideoAction);

                    videoExpanded.setOnClickPendingIntent(ViewIds.img_banner, intentVideoPlay);
                    videoExpanded.setOnClickPendingIntent(ViewIds.img_play_video, intentVideoPlay);

                    RichMediaNotifier.loadImages(this, ViewIds.img_banner, videoExpanded, videoData);

                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, videoCollapsed, videoData);
                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, videoExpanded, videoData);

                    // Built with id 5555; onTaskRemoved cancels this id when no audio notification
                    // exists.
                    videoNotification = new RichMediaNotifier().initBuilder(this).setSmallIcon(DealActions.getSmallIcon(this, drawableId,videoData)).setDeleteIntent(dismissVideo).build(videoCollapsed, videoExpanded, 5555);
                    break;
                case "GIF":
                    // GIF reuses the video layouts, so its play icon and banner ids are the same
                    // as for video.
                    RichMediaNotifier.showNotificationIfNotNull(this, gifNotification, 8888);

                    gifData = intent.getExtras().getParcelable("GIF");
                    PreferenceHelper.putStringPref("GIF", DealActions.toJson(gifData), this);
                    RichMediaNotifier.postDealAnalytics(this, gifData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", gifData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category, gifData);

                    AbstractNotification.ResponseEntity.NotificationsEntity itemGif = gifData.getResponse().getNotifications().get(0);

                    RemoteViews gifExpanded = new RemoteViews(getPackageName(), LayoutIds.noti_view_video_expand);
                    RemoteViews gifCollapsed = new RemoteViews(getPackageName(), LayoutIds.noti_view_video_collapse);

                    // GIF.PLAY_PAUSE shows a full-screen overlay and GIF.CLICK_ACTION runs the
                    // first item's first action.
                    PendingIntent intentGifPlay = RichMediaNotifier.createActionIntent(this, "com.android.library.rmnlibrary.GIF.PLAY_PAUSE", RichMediaNotificationService.class);
                    PendingIntent intentGifAction = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.GIF.CLICK_ACTION", RichMediaNotificationService.class, 0);
                    PendingIntent dismissGif = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.GIF", RichMediaNotificationService.class, 0);

                    RichMediaNotifier.applyTwoTexts(this, gifCollapsed, ViewIds.txt_noti_title, ViewIds.txt_noti_message, itemGif.getTitle1(), itemGif.getMessage1());
                    RichMediaNotifier.setTwoTextsOrHide(gifExpanded, ViewIds.txt_noti_title, ViewIds.txt_noti_message, itemGif.getTitle1(), itemGif.getMessage1());

                    gifExpanded.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentGifAction);
                    gifCollapsed.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentGifAction);

                    gifExpanded.setOnClickPendingIntent(ViewIds.img_banner, intentGifPlay);
                    gifExpanded.setOnClickPendingIntent(ViewIds.img_play_video, intentGifPlay);

                    RichMediaNotifier.loadImages(this, ViewIds.img_banner, gifExpanded, gifData);

                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, gifCollapsed, gifData);
                    RichMediaNotifier.loadIcons(this, ViewIds.img_noti_icon_small, gifExpanded, gifData);

                    // Like the multiple and carousel kinds, the icon is drawableId as is, without
                    // DealActions.getSmallIcon.
                    gifNotification = new RichMediaNotifier().initBuilder(this).setSmallIcon(drawableId).setDeleteIntent(dismissGif).build(gifCollapsed, gifExpanded, 8888);
                    break;

                case "com.android.library.rmnlibrary.AUDIO_PLAY_PAUSE":
                    // Recovers the payload if the field is empty; the views and player cannot be
                    // recovered this way, which is why the branch checks them next.
                    audioData = RichMediaNotifier.getNotificationOrFetch(this, "Audio", audioData, AbstractNotification.class);
                    // Both views exist only after an Audio show action in this service instance;
                    // otherwise notification 1111 is cancelled because it can no longer be
                    // updated.
                    if (audioExpandedViews != null && audioCollapsedViews != null) {
                        String packageName = audioData.getResponse().getNotifications().get(0).getAction1().getPackage_name();
                        // Toggles on audioPlaying: false means start playback and the timer, true
                        // means pause and stop the timer; each branch reports its own analytics
                        // event.
                        if (!audioPlaying) {
                            RichMediaNotifier.postDealAnalytics(this, audioData.getResponse().getNotifications().get(0).getDeal_id(), "audio_played", packageName, category,audioData);

                            audioPlaying = true;
                            // The button images switch to pause and the notification is reposted
                            // before playback starts, so the change is visible at once.
                            audioExpandedViews.setImageViewResource(ViewIds.img_play_pause, DrawableIds.ic_noti_pause_circle_white_24dp);
                            audioCollapsedViews.setImageViewResource(ViewIds.img_play_pause, DrawableIds.ic_noti_pause_circle_grey_24dp);
                            notificationManager.notify(1111, audioNotification);
                            mediaPlayer.start();
                            // Reads the player position in milliseconds and writes the formatted
                            // time to both layouts; it reposts only while audioPlaying is true, so
                            // a late tick after pause does not repost.
                            final Runnable updater = new Runnable() {
                                public void run() {
                                    int mCurrentPosition = mediaPlayer.getCurrentPosition();
                                    audioExpandedViews.setTextViewText(ViewIds.txt_time, DealActions.formatDuration(mCurrentPosition));
                                    audioCollapsedViews.setTextViewText(ViewIds.txt_time, DealActions.formatDuration(mCurrentPosition));

                                    if (audioPlaying) {
                                        notificationManager.notify(1111, audioNotification);
                                    }
                                }
                            };

                            // Refresh the playback position shown in the notification once per second.
                            stopPositionUpdates();
                            // The preceding stopPositionUpdates call guarantees at most one timer;
                            // with fixed delay the first tick runs 100 ms after scheduling and
                            // later ticks 1000 ms after the previous one ends, roughly at 0.1 s,
                            // 1.1 s and 2.1 s.
                            scheduler = Executors.newScheduledThreadPool(1);
                            scheduler.scheduleWithFixedDelay(new Runnable() {
                                @Override
                                public void run() {
                                    updater.run();
                                }
                            }, 100L, 1000L, TimeUnit.MILLISECONDS);
                        } else {
                            RichMediaNotifier.postDealAnalytics(this, audioData.getResponse().getNotifications().get(0).getDeal_id(), "audio_paused", packageName, category,audioData);

                            audioPlaying = false;
                            audioExpandedViews.setImageViewResource(ViewIds.img_play_pause, DrawableIds.ic_noti_play_circle_white_24dp);
                            audioCollapsedViews.setImageViewResource(ViewIds.img_play_pause, DrawableIds.ic_noti_play_circle_grey_24dp);
                            notificationManager.notify(1111, audioNotification);
                            // Pausing keeps the position, so the next play action resumes from the
                            // same point.
                            mediaPlayer.pause();
                            stopPositionUpdates();
                        }
                    } else
                        RichMediaNotifier.cancelNotification(this, 1111);
                    break;
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_AUDIO_CLOSE":
                    // Stops the player and timer and cancels id 1111, but does not delete stored
                    // images, unlike DISMISS.AUDIO.
                    audioData = RichMediaNotifier.getNotificationOrFetch(this, "Audio", audioData, AbstractNotification.class);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    stopPositionUpdates();
                    RichMediaNotifier.cancelNotification(this, 1111);
                    break;

                case "com.android.library.rmnlibrary.CALL_TO_ACTION_AUDIO_1":
                    audioData = RichMediaNotifier.getNotificationOrFetch(this, "Audio", audioData, AbstractNotification.class);
                    // The clicked item comes from the CLICKED_POSITION extra, defaulting to the
                    // first item when the extra is missing.
                    int cTAPos = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, audioData.getResponse().getNotifications().get(cTAPos).getDeal_id(), audioData, audioData.getResponse().getNotifications().get(cTAPos).getAction1(), true);
                    break;
                // The dismiss cases below run from the delete intents; most delete the stored
                // images of their kind's payload, using the field as is rather than reloading it.
                case "com.android.library.rmnlibrary.DISMISS.CAROUSEL":
                    CLog.debug("RMNLibrary", "Dismissed Carousel Notification");
                    ImageStorage.deleteNotificationImages(this, carouselData);
                    break;
                case "com.android.library.rmnlibrary.DISMISS.BASIC":
                    ImageStorage.deleteNotificationImages(this, basicData);
                    CLog.debug("RMNLibrary", "Dismissed Basic Notification");
                    break;
                case "com.android.library.rmnlibrary.DISMISS.MULTIPLE":
                    CLog.debug("RMNLibrary", "Dismissed Multiple Notification");
                    ImageStorage.deleteNotificationImages(this, multipleData);
                    break;
                // The GIF dismissal only logs; nothing is deleted for this kind.
                case "com.android.library.rmnlibrary.DISMISS.GIF":
                    CLog.debug("RMNLibrary", "Dismissed Gif Notification");
                    break;
                case "com.android.library.rmnlibrary.DISMISS.VIDEO":
                    CLog.debug("RMNLibrary", "Dismissed Video Notification");
                    ImageStorage.deleteNotificationImages(this, videoData);
                    break;
                case "com.android.library.rmnlibrary.DISMISS.SINGLE":
                    CLog.debug("RMNLibrary", "Dismissed Single Notification");
                    ImageStorage.deleteNotificationImages(this, singleData);
                    break;
                // Audio dismissal stops the player and timer before cancelling, so the timer
                // cannot repost id 1111 after it is removed.
                case "com.android.library.rmnlibrary.DISMISS.AUDIO":
                    CLog.debug("RMNLibrary", "Dismissed Audio Notification");
                    audioData = RichMediaNotifier.getNotificationOrFetch(this, "Audio", audioData, AbstractNotification.class);
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                    }
                    stopPositionUpdates();
                    RichMediaNotifier.cancelNotification(this, 1111);
                    ImageStorage.deleteNotificationImages(this, audioData);
                    break;
                // Reports "video_played" first, then chooses the activity from the payload's
                // is_youtube string, compared case-insensitively so "TRUE" also counts.
                case "com.android.library.rmnlibrary.VIDEO_PLAY_PAUSE":
                    videoData = RichMediaNotifier.getNotificationOrFetch(this, "Video", videoData, AbstractNotification.class);
                    String packageName = videoData.getResponse().getNotifications().get(0).getAction1().getPackage_name();
                    RichMediaNotifier.postDealAnalytics(this, videoData.getResponse().getNotifications().get(0).getDeal_id(), "video_played", packageName, category,videoData);

                    if (videoData.getResponse().getIs_youtube().equalsIgnoreCase("true")) {
                        // The YouTube activity is started only when a non-empty key is stored in
                        // preferences; otherwise the request is just logged.
                        if (!TextUtils.isEmpty(PreferenceHelper.getStringPref("sharedprefs.key.youtubekey", null, this))) {
                            RichMediaNotifier.startActivityWithNotification(this, RichMediaYouTubeActivity.class, "Video", videoData);
                        } else {
                            CLog.debug("RMNLibrary", "YouTube API Key Should not be null or empty");
                        }
                    } else {
                        RichMediaNotifier.startActivityWithNotification(this, RichMediaVideoActivity.class, "Video", videoData);
                    }

                    break;
                case "com.android.library.rmnlibrary.GIF.PLAY_PAUSE":
                    // Opens the GIF in an overlay window instead of changing the notification.
                    gifData = RichMediaNotifier.getNotificationOrFetch(this, "GIF", gifData, AbstractNotification.class);

                    windowManager = (WindowManager) getApplicationContext().getSystemService(WINDOW_SERVICE);
                    layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
                    // A previous overlay still attached to a window is removed first, so only one
                    // overlay exists at a time.
                    if (gifView != null && gifView.getParent() != null) {
                        windowManager.removeView(gifView);
                    }
                    // Inflated without a parent because the window manager supplies the root when
                    // the view is added.
                    gifView = layoutInflater.inflate(LayoutIds.view_gif, null);
                    gifImageView = (ImageView) gifView.findViewById(ViewIds.img_gif);

                    // Glide loads the GIF from the payload's item URL and shows the placeholder
                    // drawable both while loading and on error.
                    Glide.with(this).load(gifData.getResponse().getItem_url()).placeholder(DrawableIds.ic_placeholder_notification).error(DrawableIds.ic_placeholder_notification).into(gifImageView);

                    // Tapping anywhere on the overlay removes it.
                    gifView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            windowManager.removeView(gifView);
                        }
                    });

                    // Full-screen overlay window showing the GIF on top of other apps.
                    final WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
                    // Anchored to the top; with MATCH_PARENT in both directions the view still
                    // covers the whole screen.
                    params.gravity = Gravity.TOP;
                    windowManager.addView(gifView, params);

                    break;
                case "com.android.library.rmnlibrary.GIF.CLICK_ACTION":
                    gifData = RichMediaNotifier.getNotificationOrFetch(this, "GIF", gifData, AbstractNotification.class);
                    RichMediaNotifier.handleAction(this, gifData.getResponse().getNotifications().get(0).getDeal_id(), gifData, gifData.getResponse().getNotifications().get(0).getAction1(), true);
                    break;

                // The index defaults to 99 when the extra is missing; the first button and the
                // image both run the item's first action.
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_CAROUSEL_1":
                    int position = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 99);
                    carouselData = RichMediaNotifier.getNotificationOrFetch(this, "Carousel", carouselData, AbstractNotification.class);
                    AbstractNotification.ResponseEntity.NotificationsEntity.ActionEntity actionCarousel1 = carouselData.getResponse().getNotifications().get(position).getAction1();
                    RichMediaNotifier.handleAction(this, carouselData.getResponse().getNotifications().get(position).getDeal_id(), carouselData, actionCarousel1, true);
                    break;
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_CAROUSEL_2":
                    // position was declared in the previous case, and a local declared in one case
                    // is in scope for the rest of the switch block, so here it is only assigned.
                    position = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 99);
                    carouselData = RichMediaNotifier.getNotificationOrFetch(this, "Carousel", carouselData, AbstractNotification.class);
                    AbstractNotification.ResponseEntity.NotificationsEntity.ActionEntity actionCarousel2 = carouselData.getResponse().getNotifications().get(position).getAction2();
                    RichMediaNotifier.handleAction(this, carouselData.getResponse().getNotifications().get(position).getDeal_id(), carouselData, actionCarousel2, true);
                    break;
                // Row index 0, 1 or 2 comes from the intent built for that row; TYPE_1 runs
                // action1 and TYPE_2 action2, and the notification stays posted afterwards.
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_1":
                    multipleData = RichMediaNotifier.getNotificationOrFetch(this, "Multiple", multipleData, AbstractNotification.class);
                    int cTAPosMul1 = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, multipleData.getResponse().getNotifications().get(cTAPosMul1).getDeal_id(), multipleData, multipleData.getResponse().getNotifications().get(cTAPosMul1).getAction1(), true);
                    break;
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_MULTI_TYPE_2":
                    multipleData = RichMediaNotifier.getNotificationOrFetch(this, "Multiple", multipleData, AbstractNotification.class);
                    int cTAPosMul2 = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, multipleData.getResponse().getNotifications().get(cTAPosMul2).getDeal_id(), multipleData, multipleData.getResponse().getNotifications().get(cTAPosMul2).getAction2(), true);
                    break;
                // Video's action button always acts on item 0 and leaves the notification in
                // place.
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_VIDEO_TYPE":
                    videoData = RichMediaNotifier.getNotificationOrFetch(this, "Video", videoData, AbstractNotification.class);
                    RichMediaNotifier.handleAction(this, videoData.getResponse().getNotifications().get(0).getDeal_id(), videoData, videoData.getResponse().getNotifications().get(0).getAction1(), true);
                    break;
                // After the first action runs, notification 7777 is cancelled; the images are not
                // deleted here, unlike the single banner handlers.
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_BASIC_TYPE_1":
                    basicData = RichMediaNotifier.getNotificationOrFetch(this, "Basic", basicData, AbstractNotification.class);
                    int cTAPosBasic1 = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, basicData.getResponse().getNotifications().get(cTAPosBasic1).getDeal_id(), basicData, basicData.getResponse().getNotifications().get(cTAPosBasic1).getAction1(), true);
                    RichMediaNotifier.cancelNotification(this, 7777);
                    break;
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_BASIC_TYPE_2":
                    basicData = RichMediaNotifier.getNotificationOrFetch(this, "Basic", basicData, AbstractNotification.class);
                    int cTAPosBasic2 = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, basicData.getResponse().getNotifications().get(cTAPosBasic2).getDeal_id(), basicData, basicData.getResponse().getNotifications().get(cTAPosBasic2).getAction2(), true);
                    RichMediaNotifier.cancelNotification(this, 7777);
                    break;
                // The single banner handlers cancel id 3333 and delete the stored images once the
                // action has run.
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_TYPE_1":
                    singleData = RichMediaNotifier.getNotificationOrFetch(this, "Single", singleData, AbstractNotification.class);
                    int cTAPos1 = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, singleData.getResponse().getNotifications().get(cTAPos1).getDeal_id(), singleData, singleData.getResponse().getNotifications().get(cTAPos1).getAction1(), true);
                    RichMediaNotifier.cancelNotification(this, 3333);
                    ImageStorage.deleteNotificationImages(this, singleData);
                    break;
                case "com.android.library.rmnlibrary.CALL_TO_ACTION_BANNER_TYPE_2":
                    singleData = RichMediaNotifier.getNotificationOrFetch(this, "Single", singleData, AbstractNotification.class);
                    int cTAPos2 = intent.getIntExtra("com.android.library.rmnlibrary.CLICKED_POSITION", 0);
                    RichMediaNotifier.handleAction(this, singleData.getResponse().getNotifications().get(cTAPos2).getDeal_id(), singleData, singleData.getResponse().getNotifications().get(cTAPos2).getAction2(), true);
                    RichMediaNotifier.cancelNotification(this, 3333);
                    ImageStorage.deleteNotificationImages(this, singleData);
                    break;

                // If carouselViews is null, for instance after the service was recreated, the
                // carousel is rebuilt from the reloaded payload and starts at its first page;
                // otherwise the flipper moves back one page.
                case "com.android.library.rmnlibrary.CAROUSEL_PREV":
                    carouselData = RichMediaNotifier.getNotificationOrFetch(this, "Carousel", carouselData, AbstractNotification.class);
                    if (carouselViews == null) {
                        buildCarousel();
                    } else {
                        carouselViews.showPrevious(ViewIds.ViewFlipper01);
                    }
                    // The flip changes only the RemoteViews, so the notification must be reposted
                    // under 2222 for it to show.
                    notificationManager.notify(2222, carouselNotification);

                    break;

                // Same as CAROUSEL_PREV but advances the flipper by one page.
                case "com.android.library.rmnlibrary.CAROUSEL_NEXT":
                    carouselData = RichMediaNotifier.getNotificationOrFetch(this, "Carousel", carouselData, AbstractNotification.class);
                    if (carouselViews == null) {
                        buildCarousel();
                    } else carouselViews.showNext(ViewIds.ViewFlipper01);

                    notificationManager.notify(2222, carouselNotification);
                    break;
            }
        }
        // Asks the system to recreate the service after it is killed, without a guarantee that
        // onStartCommand is called again.
        return START_STICKY_COMPATIBILITY;
    }

    /**
     * Cancels the running timer and any pending tick through shutdownNow, then clears the field so
     * repeated calls do nothing.
     */
    private void stopPositionUpdates() {
        if (scheduler != null) {
            scheduler.shutdownNow();
            scheduler = null;
        }
    }

    /**
     * Builds carouselViews and carouselNotification from carouselData, which must already be set;
     * each call makes new layouts, so any earlier flipper pages are discarded.
     */
    private void buildCarousel() {
        // Like the other kinds, display is reported once for the first item.
        RichMediaNotifier.postDealAnalytics(this, carouselData.getResponse().getNotifications().get(0).getDeal_id(), "displayed", carouselData.getResponse().getNotifications().get(0).getAction1().getPackage_name(), category,carouselData);

        carouselViews = new RemoteViews(getPackageName(), LayoutIds.noti_view_imageslider);
        RemoteViews small = new RemoteViews(getPackageName(), LayoutIds.noti_view_basic_type);

        PendingIntent intentCarouselNext = RichMediaNotifier.createActionIntent(this, "com.android.library.rmnlibrary.CAROUSEL_NEXT", RichMediaNotificationService.class);
        PendingIntent intentCarouselPrev = RichMediaNotifier.createActionIntent(this, "com.android.library.rmnlibrary.CAROUSEL_PREV", RichMediaNotificationService.class);
        PendingIntent dismissCarousel = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.DISMISS.CAROUSEL", RichMediaNotificationService.class, 0);

        // One flipper page is added per item, so a payload of four items gives four pages with
        // click indexes 0 to 3.
        int size = carouselData.getResponse().getNotifications().size();

        for (int i = 0; i < size; i++) {

            RemoteViews listItem = new RemoteViews(getPackageName(), LayoutIds.list_imageslider_item);
            AbstractNotification.ResponseEntity.NotificationsEntity item = carouselData.getResponse().getNotifications().get(i);

            RichMediaNotifier.setThreeTextsOrHide(listItem, ViewIds.txt_noti_title, ViewIds.txt_noti_message, ViewIds.click_call_to_action_2,
                    item.getTitle1(), item.getMessage1(), item.getTitle2());

            // Images are read from the download directory; the banner key is the type followed by
            // the index, so type "T" and item 2 give "T2" passed to getBannerFileName.
            listItem.setImageViewBitmap(ViewIds.img, ImageStorage.readBitmap(this, ImageStorage.getDownloadDir(this), DealActions.getBannerFileName(carouselData.getResponse().getNotification_type() + i)));

            listItem.setImageViewBitmap(ViewIds.img_noti_icon_small, ImageStorage.readBitmap(this, ImageStorage.getDownloadDir(this), DealActions.getIconFileName(carouselData.getResponse().getNotification_type() + i)));

            // This rewrites the collapsed layout's texts for each item; the lines after the loop
            // set its title and message to the first item again.
            RichMediaNotifier.applyThreeTexts(this, small,
                    ViewIds.txt_noti_title, ViewIds.txt_noti_message, ViewIds.click_call_to_action_2,
                    item.getTitle1(), item.getMessage1(), null);

            // The index i is attached to each page's intents so the CAROUSEL_1 and CAROUSEL_2
            // handlers can pick the tapped item; both the first button and the image run action1.
            PendingIntent intentCarousel1 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_CAROUSEL_1", RichMediaNotificationService.class, i);
            listItem.setOnClickPendingIntent(ViewIds.click_call_to_action_1, intentCarousel1);
            listItem.setOnClickPendingIntent(ViewIds.img, intentCarousel1);

            PendingIntent intentCarousel2 = RichMediaNotifier.createClickIntent(this, "com.android.library.rmnlibrary.CALL_TO_ACTION_CAROUSEL_2", RichMediaNotificationService.class, i);
            listItem.setOnClickPendingIntent(ViewIds.click_call_to_action_2, intentCarousel2);

            carouselViews.addView(ViewIds.ViewFlipper01, listItem);

        }

        // After the loop the collapsed view shows the first item's title and message with the
        // library's text colors and first icon.
        small.setTextViewText(ViewIds.txt_noti_title, carouselData.getResponse().getNotifications().get(0).getTitle1());
        small.setTextViewText(ViewIds.txt_noti_message, carouselData.getResponse().getNotifications().get(0).getMessage1());

        RichMediaNotifier.setTextColors(this, small,
                ViewIds.txt_noti_title, ViewIds.txt_noti_message);

        small.setImageViewBitmap(ViewIds.img_noti_icon_small, ImageStorage.readBitmap(this, ImageStorage.getDownloadDir(this), DealActions.getIconFileName(carouselData.getResponse().getNotification_type() + "0")));

        // The flipper always starts on the first page, and prev and next buttons send the
        // navigation actions handled above.
        carouselViews.setDisplayedChild(ViewIds.ViewFlipper01, 0);
        carouselViews.setOnClickPendingIntent(ViewIds.img_next, intentCarouselNext);
        carouselViews.setOnClickPendingIntent(ViewIds.img_previous, intentCarouselPrev);

        // Built with id 2222 and kept in carouselNotification, which the navigation cases repost
        // after each flip.
        carouselNotification = new RichMediaNotifier().initBuilder(this).setDeleteIntent(dismissCarousel).setSmallIcon(drawableId).build(small, carouselViews, 2222);
    }

    /**
     * Only the first existing notification in the order audio, video, multiple, single, basic,
     * carousel is cleaned up; with both audio and carousel present, for example, only the audio
     * branch runs.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        CLog.debug("RMNLibrary", "onTaskRemoved is called");

        // Audio cleanup stops the player and timer, cancels 1111 and deletes the payload's images.
        if (audioNotification != null) {
            CLog.debug("RMNLibrary", "Removed audio notification from notification ");
            if (mediaPlayer != null) {
                mediaPlayer.stop();
            }
            stopPositionUpdates();
            RichMediaNotifier.cancelNotification(this, 1111);
            audioData = RichMediaNotifier.getNotificationOrFetch(this, "Audio", audioData, AbstractNotification.class);
            ImageStorage.deleteNotificationImages(this, audioData);
        } else if (videoNotification != null) {
            RichMediaNotifier.cancelNotification(this, 5555);
            videoData = RichMediaNotifier.getNotificationOrFetch(this, "Video", videoData, AbstractNotification.class);
            ImageStorage.deleteNotificationImages(this, videoData);
        } else if (multipleNotification != null) {
            multipleData = RichMediaNotifier.getNotificationOrFetch(this, "Multiple", multipleData, AbstractNotification.class);
            ImageStorage.deleteNotificationImages(this, multipleData);
        } else if (singleNotification != null) {
            singleData = RichMediaNotifier.getNotificationOrFetch(this, "Single", singleData, AbstractNotification.class);
            ImageStorage.deleteNotificationImages(this, singleData);
        } else if (basicNotification != null) {
            basicData = RichMediaNotifier.getNotificationOrFetch(this, "Basic", basicData, AbstractNotification.class);
            ImageStorage.deleteNotificationImages(this, basicData);
        } else if (carouselNotification != null) {
            carouselData = RichMediaNotifier.getNotificationOrFetch(this, "Carousel", carouselData, AbstractNotification.class);
            ImageStorage.deleteNotificationImages(this, carouselData);
        }

    }


}
