/*
 * Prepares and posts custom-layout deal notifications, routes taps on them, and reports analytics.
 * displayByType checks each deal against whether its app is installed, then downloads banner and
 * icon bitmaps through Glide and stores them with ImageStorage. It then starts
 * RichMediaNotificationService with a display type as the intent action. The image loader, text
 * and PendingIntent helpers fill RemoteViews from those stored files, and the instance builder
 * posts them; initBuilder must run before setSmallIcon, setDeleteIntent or build. handleAction
 * turns a tapped action into a Play Store, app link, deep link, launch or calendar intent, chosen
 * by deal type "1", "2" or "3". Image downloads block on a Glide future, so the code that triggers
 * them needs a worker thread.
 */
package com.android.library.rmnlibrary;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.http.HTTPLibrary;
import com.android.library.rmnlibrary.AbstractNotification.ResponseEntity;
import com.android.library.rmnlibrary.util.FileDownloader;
import com.android.library.rmnlibrary.util.SharedLruCache;
import com.android.library.rmnlibrary.util.DealActions;
import com.android.library.rmnlibrary.util.PreferenceHelper;
import com.android.library.rmnlibrary.util.ImageStorage;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class RichMediaNotifier {

    /**
     * Set by initBuilder and used later by build to post the notification; null until initBuilder
     * runs.
     */
    Context context;
    private NotificationCompat.BigPictureStyle bigPictureStyle;
    /**
     * Created by initBuilder, so every instance method other than initBuilder throws
     * NullPointerException if called first.
     */
    NotificationCompat.Builder builder;

    /**
     * Entry point of the fluent chain. It sets default sound and vibration, and setOnlyAlertOnce
     * keeps re-posts under the same id from sounding or vibrating again.
     */
    public RichMediaNotifier initBuilder(final Context context) {
        this.context = context;
        builder = new NotificationCompat.Builder(this.context);
        builder.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE);
        builder.setOnlyAlertOnce(true);
        bigPictureStyle = new NotificationCompat.BigPictureStyle();
        return this;
    }

    public RichMediaNotifier setSmallIcon(int resId) {
        builder.setSmallIcon(resId);
        return this;
    }

    public RichMediaNotifier setDeleteIntent(PendingIntent intent) {
        builder.setDeleteIntent(intent);
        return this;
    }

    /**
     * The builder only supplies icon, defaults and delete intent. The two RemoteViews then replace
     * the collapsed and expanded content, and the result is posted at once under id. Posting again
     * with the same id replaces the shown notification rather than adding another.
     */
    public Notification build(RemoteViews smallViews, RemoteViews bigViews, int id) {

        Notification notification = builder.build();
        notification.bigContentView = bigViews;
        notification.contentView = smallViews;
        showNotification(context, id, notification);

        return notification;
    }

    public static void cancelNotification(Context context, int notificationId) {
        NotificationManagerCompat.from(context).cancel(notificationId);

    }

    /**
     * notify with an id that is already showing updates that notification in place.
     */
    static void showNotification(Context context, int notificationId, Notification notification) {
        
        NotificationManagerCompat.from(context).notify(notificationId, notification);

    }

    /**
     * Targets a Service, since getService is used. PendingIntents with request code 0 and flags 0
     * are reused when their intents match by filterEquals, which ignores extras.
     */
    public static <T> PendingIntent createClickIntent(Context context, String action, Class<T> cls, int position) {
        final Intent actionIntent = new Intent(context, cls);
        actionIntent.setAction(action);
        actionIntent.putExtra("com.android.library.rmnlibrary.CLICKED_POSITION", position);

        // The intent's own URI, which includes the position extra, becomes its data. This makes
        // each position a distinct PendingIntent; for example, positions 0 and 1 get different
        // data, so each carousel item delivers its own CLICKED_POSITION.
        actionIntent.setData(Uri.parse(actionIntent.toUri(Intent.URI_INTENT_SCHEME)));

        return PendingIntent.getService(context, 0, actionIntent, 0);
    }

    /**
     * Sets no data or extras, so every call with the same action and class gets back the same
     * PendingIntent.
     */
    public static <T> PendingIntent createActionIntent(Context context, String action, Class<T> cls) {
        final Intent actionIntent = new Intent(context, cls);
        actionIntent.setAction(action);

        return PendingIntent.getService(context, 0, actionIntent, 0);
    }

    /**
     * Reads the banner file named from the notification type in the download directory.
     * displayByType must have saved it through saveBanner for the same type, or the view gets
     * whatever readBitmap returns for a missing file.
     */
    public static void loadImages(Context context, int imageViewRes, RemoteViews rv, AbstractNotification notification) {
        Bitmap bitmap = ImageStorage.readBitmap(context, ImageStorage.getDownloadDir(context), DealActions.getBannerFileName(notification.getResponse().getNotification_type()));
        CLog.debug("RMNLibrary", " Load images into notificaction " + ImageStorage.getDownloadDir(context) + DealActions.getBannerFileName(notification.getResponse().getNotification_type()));
        rv.setImageViewBitmap(imageViewRes, bitmap);
    }

    /**
     * Same lookup as loadImages but for the icon file, which displayByType writes through
     * saveIcon.
     */
    public static void loadIcons(Context context, int imageViewRes, RemoteViews rv, AbstractNotification notification) {
        Bitmap bitmap = ImageStorage.readBitmap(context, ImageStorage.getDownloadDir(context), DealActions.getIconFileName(notification.getResponse().getNotification_type()));
        CLog.debug("RMNLibrary", " Load icons into notificaction " + ImageStorage.getDownloadDir(context) + DealActions.getIconFileName(notification.getResponse().getNotification_type()));
        rv.setImageViewBitmap(imageViewRes, bitmap);
    }

    /**
     * The icon file name is derived from the URL string, not from the notification type, so it
     * only finds files stored under that URL-based name.
     */
    public static void loadIconFromUrl(Context context, int imageViewRes, RemoteViews rv, String icon_url) {
        Bitmap bitmap = ImageStorage.readBitmap(context, ImageStorage.getDownloadDir(context), DealActions.getIconFileName(icon_url));
        CLog.debug("RMNLibrary", " Load icons into notificaction " + ImageStorage.getDownloadDir(context) + DealActions.getIconFileName(icon_url));
        rv.setImageViewBitmap(imageViewRes, bitmap);
    }

    /**
     * Null or empty text hides its view with GONE so the layout closes the gap. This never sets
     * VISIBLE, so a shown text relies on the view's visibility in the layout.
     */
    public static void setThreeTextsOrHide(RemoteViews remoteView, int resId1, int resId2, int resId3, String text1, String text2, String text3) {
        boolean text1Empty = TextUtils.isEmpty(text1);
        boolean text2Empty = TextUtils.isEmpty(text2);
        boolean text3Empty = TextUtils.isEmpty(text3);
        if (text1Empty) {
            remoteView.setViewVisibility(resId1, View.GONE);
        } else {
            remoteView.setTextViewText(resId1, text1);
        }
        if (text2Empty) {
            remoteView.setViewVisibility(resId2, View.GONE);
        } else {
            remoteView.setTextViewText(resId2, text2);
        }
        if (text3Empty) {
            remoteView.setViewVisibility(resId3, View.GONE);
        } else {
            remoteView.setTextViewText(resId3, text3);
        }
    }

    /**
     * Two-view form of setThreeTextsOrHide with the same hide-on-empty rule.
     */
    public static void setTwoTextsOrHide(RemoteViews remoteView, int resId1, int resId2, String text1, String text2) {
        boolean text1Empty = TextUtils.isEmpty(text1);
        boolean text2Empty = TextUtils.isEmpty(text2);
        if (text1Empty) {
            remoteView.setViewVisibility(resId1, View.GONE);
        } else {
            remoteView.setTextViewText(resId1, text1);
        }
        if (text2Empty) {
            remoteView.setViewVisibility(resId2, View.GONE);
        } else {
            remoteView.setTextViewText(resId2, text2);
        }
    }

    /**
     * Colours only the first two views; the third keeps the colour from its layout. The text and
     * hide rules match setThreeTextsOrHide.
     */
    public static void applyThreeTexts(Context context, RemoteViews remoteView, int resId1, int resId2, int resId3, String text1, String text2, String text3) {
        setTextColors(context, remoteView, resId1, resId2);
        boolean text1Empty = TextUtils.isEmpty(text1);
        boolean text2Empty = TextUtils.isEmpty(text2);
        boolean text3Empty = TextUtils.isEmpty(text3);
        if (text1Empty) {
            remoteView.setViewVisibility(resId1, View.GONE);
        } else {
            remoteView.setTextViewText(resId1, text1);
        }
        if (text2Empty) {
            remoteView.setViewVisibility(resId2, View.GONE);
        } else {
            remoteView.setTextViewText(resId2, text2);
        }
        if (text3Empty) {
            remoteView.setViewVisibility(resId3, View.GONE);
        } else {
            remoteView.setTextViewText(resId3, text3);
        }
    }

    /**
     * Applies setTextColors, then the same hide-on-empty rule as setTwoTextsOrHide.
     */
    public static void applyTwoTexts(Context context, RemoteViews remoteView, int resId1, int resId2, String text1, String text2) {
        setTextColors(context, remoteView, resId1, resId2);
        boolean text1Empty = TextUtils.isEmpty(text1);
        boolean text2Empty = TextUtils.isEmpty(text2);
        if (text1Empty) {
            remoteView.setViewVisibility(resId1, View.GONE);
        } else {
            remoteView.setTextViewText(resId1, text1);
        }
        if (text2Empty) {
            remoteView.setViewVisibility(resId2, View.GONE);
        } else {
            remoteView.setTextViewText(resId2, text2);
        }
    }

    /**
     * Above API 19 the views get primary_text and secondary_text colours. On API 19 and below they
     * get white and rmn_white_transparent_40 instead.
     */
    public static void setTextColors(Context context, RemoteViews remoteView, int resId1, int resId2) {
        if (Build.VERSION.SDK_INT > 19) {
            remoteView.setTextColor(resId1, ImageStorage.getColorCompat(context, ResourceIds.ColorIds.primary_text));
            remoteView.setTextColor(resId2, ImageStorage.getColorCompat(context, ResourceIds.ColorIds.secondary_text));

        } else {
            remoteView.setTextColor(resId1, ImageStorage.getColorCompat(context, ResourceIds.ColorIds.white));
            remoteView.setTextColor(resId2, ImageStorage.getColorCompat(context, ResourceIds.ColorIds.rmn_white_transparent_40));

        }
    }

    /**
     * fragmentTag selects the branch. Each branch prefetches the images its layout needs and sets
     * displayType, which becomes both the intent action and the extra key for the service.
     * "Single" can yield "Basic", and "Carousel" or "Multiple" fall back to "Single" when one
     * entry survives filtering. An unknown tag, a failed shouldShow or an empty filtered list
     * leaves displayType null, so no service is started.
     */
    public static void displayByType(Context context, String fragmentTag, String category, AbstractNotification notification) {
        String displayType = null;
        // Only the "Single" branch reads this list, for its exactly-one-entry check.
        List<AbstractNotification.ResponseEntity.NotificationsEntity> notifications = notification.getResponse().getNotifications();
        switch (fragmentTag) {
            case "Audio":
                if (shouldShow(context, notification)) {
                    // Stores the audio file under a name derived from the notification type, then
                    // the shared banner and the first entry's icon. get(0) throws
                    // IndexOutOfBoundsException on an empty list.
                    FileDownloader.downloadFile(context, notification.getResponse().getItem_url(), DealActions.getAudioFileName(notification.getResponse().getNotification_type()));
                    ImageStorage.saveBanner(context, downloadBitmap(context, notification.getResponse().getBanner()), notification);
                    ImageStorage.saveIcon(context, loadBitmapOrDefault(context, notification.getResponse().getNotifications().get(0).getIcon1()), notification);
                    displayType = "Audio";
                }
                break;
            case "Video":
                if (shouldShow(context, notification)) {
                    boolean is_youtube;
                    if (!TextUtils.isEmpty(notification.getResponse().getIs_youtube()) && notification.getResponse().getIs_youtube().equals("false")) {
                        is_youtube = true;
                    } else {
                        is_youtube = false;
                    }
                    if (is_youtube) {
                        FileDownloader.downloadFile(context, notification.getResponse().getItem_url(), DealActions.getVideoFileName(notification.getResponse().getNotification_type()));
                    }
                    // The banner and first icon are stored whatever the item_url download decision
                    // was.
                    ImageStorage.saveBanner(context, downloadBitmap(context, notification.getResponse().getBanner()), notification);
                    ImageStorage.saveIcon(context, loadBitmapOrDefault(context, notification.getResponse().getNotifications().get(0).getIcon1()), notification);
                    displayType = "Video";
                }
                break;
            case "GIF":
                // From Android M on, the GIF path also needs the overlay permission from
                // Settings.canDrawOverlays; below M only shouldShow decides. No images are
                // prefetched in either case.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(context)) {
                        if (shouldShow(context, notification)) {
                            displayType = "GIF";
                        }
                    }
                } else if (shouldShow(context, notification)) {
                    displayType = "GIF";
                }
                break;
            case "Single":
                String banner = notification.getResponse().getBanner();
                // The single layout is used only when the response holds exactly one entry. With
                // two entries this branch stores nothing and displayType stays null.
                if (shouldShow(context, notification) && notifications.size() == 1) {
                    // Without a banner only the icon is stored and the plainer "Basic" type is
                    // chosen.
                    if (TextUtils.isEmpty(banner)) {
                        ImageStorage.saveIcon(context, loadBitmapOrDefault(context, notification.getResponse().getNotifications().get(0).getIcon1()), notification);
                        displayType = "Basic";
                    } else {
                        ImageStorage.saveBanner(context, downloadBitmap(context, notification.getResponse().getBanner()), notification);
                        ImageStorage.saveIcon(context, loadBitmapOrDefault(context, notification.getResponse().getNotifications().get(0).getIcon1()), notification);
                        displayType = "Single";
                    }
                }
                break;
            case "Carousel":
                // filterNotifications drops entries whose install state does not fit the deal
                // type. It writes the reduced list into this same notification object, so the
                // intent later carries the filtered list.
                AbstractNotification filtered_notification_for_multiple = filterNotifications(context, notification);
                List<AbstractNotification.ResponseEntity.NotificationsEntity> entityList = filtered_notification_for_multiple.getResponse().getNotifications();
                int carousalSize = entityList.size();
                //Carousal Case
                if (carousalSize > 0) {
                    if (carousalSize > 1) {
                        // Empties the shared SharedLruCache before the per-entry images for this
                        // carousel are written.
                        SharedLruCache.getInstance().evictAll();
                        for (int i = 0; i < carousalSize; i++) {
                            try {
                                // Each entry's banner and icon are stored under a key built from
                                // the notification type and the index i. The service side must
                                // read them back with the same type-and-index key.
                                ImageStorage.saveBannerByType(context, downloadBitmap(context, entityList.get(i).getBanner()), filtered_notification_for_multiple.getResponse().getNotification_type() + i);
                                ImageStorage.saveIconByType(context, loadBitmapOrDefault(context, entityList.get(i).getIcon1()), filtered_notification_for_multiple.getResponse().getNotification_type() + i);
                            } catch (Exception e) {
                                CLog.error("RMNLibrary", "Null pointer exception in bitmap");
                            }
                        }
                        CLog.debug("RMNLibrary", "NOTIFICATION SIZE FOR CAROUSSEL IS == " + carousalSize + " SO SHOWING CAROUSSEL");
                        displayType = "Carousel";
                    } else {
                        CLog.debug("RMNLibrary", "NOTIFICATION SIZE FOR CAROUSSEL IS == " + carousalSize + " SO SHOWING SINGLE");
                        ImageStorage.saveBanner(context, downloadBitmap(context, entityList.get(0).getBanner()), filtered_notification_for_multiple);
                        ImageStorage.saveIcon(context, loadBitmapOrDefault(context, entityList.get(0).getIcon1()), filtered_notification_for_multiple);

                        displayType = "Single";

                    }
                }
                break;
            case "Multiple":
                // Uses the same in-place filtering as the carousel branch.
                AbstractNotification filtered_notification = filterNotifications(context, notification);
                List<AbstractNotification.ResponseEntity.NotificationsEntity> filtered_entityList = filtered_notification.getResponse().getNotifications();
                //Multiple Case
                int multipleSize = filtered_entityList.size();
                if (multipleSize > 0) {
                    if (multipleSize > 1) {
                        // One top-level banner is shared by the layout, and icons are stored only
                        // for the first three entries under the keys type+"0", "1" and "2". A
                        // fourth or later entry gets no stored icon here.
                        ImageStorage.saveBanner(context, downloadBitmap(context, filtered_notification.getResponse().getBanner()), filtered_notification);
                        ImageStorage.saveIconByType(context, loadBitmapOrDefault(context, filtered_entityList.get(0).getIcon1()), filtered_notification.getResponse().getNotification_type() + "0");
                        ImageStorage.saveIconByType(context, loadBitmapOrDefault(context, filtered_entityList.get(1).getIcon1()), filtered_notification.getResponse().getNotification_type() + "1");
                        if (multipleSize > 2)
                            ImageStorage.saveIconByType(context, loadBitmapOrDefault(context, filtered_entityList.get(2).getIcon1()), filtered_notification.getResponse().getNotification_type() + "2");
                        displayType = "Multiple";
                    } else {
                        // The fallback stores the icon through saveIconByType with the bare type,
                        // while the carousel fallback uses saveIcon, so the two "Single" paths
                        // leave the icon under different keys.
                        ImageStorage.saveBanner(context, downloadBitmap(context, filtered_notification.getResponse().getBanner()), filtered_notification);
                        ImageStorage.saveIconByType(context, loadBitmapOrDefault(context, filtered_notification.getResponse().getNotifications().get(0).getIcon1()), filtered_notification.getResponse().getNotification_type());
                        displayType = "Single";
                    }
                }


                break;
        }

        // Runs for every tag, even when displayType is null. Long.parseLong throws
        // NumberFormatException if the validity string is null or not numeric.
        long notification_validtity_in_seconds = DealActions.secondsSince(Long.parseLong(notification.getResponse().getNotification_validity()));
        // The notification goes ahead only when a display type was chosen and secondsSince gives a
        // value below 1 for the validity time.
        if (!TextUtils.isEmpty(displayType) && notification_validtity_in_seconds < 1) {
            Intent intent = new Intent(context, RichMediaNotificationService.class);
            intent.putExtra("com.android.library.rmnlibrary.RMNNotifactionBuilderListener.CATEGORY", category);
            // The payload is stored under the display type and the action is set to the same
            // string, so the service can branch on getAction() and read the extra with that value
            // as the key.
            intent.putExtra(displayType, notification);
            intent.setAction(displayType);
            context.startService(intent);
        } else {
            CLog.debug("RMNLibrary", "Nofitication is not shown because of action id null or validitity or silent notification");
        }
    }

    public static <T> void startActivityWithNotification(Context context, Class<T> cls, String key, AbstractNotification mAbstractNotification) {
        Intent intent = new Intent(context, cls);
        // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a non-Activity context such
        // as a service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(key, mAbstractNotification);
        context.startActivity(intent);
    }

    /**
     * Switching on a null deal type throws NullPointerException, and an unmatched type does
     * nothing. In every case, an add_snooze_time of "true" stops any navigation. The close-dialogs
     * broadcast, when requested, is sent first and dismisses the notification shade.
     */
    public static void handleAction(Context context, String category, AbstractNotification notification, ResponseEntity.NotificationsEntity.ActionEntity action, boolean sendBroadcast) {

        if (sendBroadcast)
            context.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));


        switch (notification.getResponse().getDeal_type()) {
            case "1":
                if (notification != null) {
                    String openInPlayStore = action.getOpen_in_playsore();
                    String packageName = action.getPackage_name();
                    // Deal type "1": when not snoozed, the Play Store flag picks between the store
                    // page and the action's app link.
                    if (!isTrueString(action.getAdd_snooze_time())) {
                        if (isTrueFlag(openInPlayStore)) {
                            DealActions.openPlayStore(context, category, packageName, notification);
                        } else {
                            DealActions.openAppLink(context, category, action, notification);
                        }
                    }
                }

                break;

            case "2":
                if (notification != null) {
                    String packageName = action.getPackage_name();
                    String deepLink = action.getDeep_link();
                    String addCalendar = action.getAdd_calendar_events();
                    String snoozeTime = action.getAdd_snooze_time();
                    ResponseEntity.NotificationsEntity.Facebook twitter = action.getTwitter();
                    ResponseEntity.NotificationsEntity.Facebook facebook = action.getFacebook();
                    // Deal type "2" acts only when there is no snooze and neither the facebook nor
                    // the twitter object is set.
                    if (!isTrueString(snoozeTime) && (facebook == null || facebook.equals(""))
                            && (twitter == null || twitter.equals(""))) {
                        // When add_calendar_events is "true", a calendar insert screen opens in
                        // place of any app or deep link.
                        if (!TextUtils.isEmpty(addCalendar) && addCalendar.equalsIgnoreCase("true")) {
                            Intent calendarIntent = new Intent(Intent.ACTION_INSERT);
                            calendarIntent.setType("vnd.android.cursor.item/event");
                            Calendar currentDate = Calendar.getInstance();
                            long startTime = currentDate.getTimeInMillis();
                            // Ends one hour later: 60 * 60 * 1000 = 3,600,000 ms after start. The
                            // event is also marked all-day with a yearly RRULE.
                            long endTime = currentDate.getTimeInMillis() + 60 * 60 * 1000;

                            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
                            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
                            calendarIntent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true);
                            calendarIntent.putExtra(CalendarContract.Events.TITLE, "RMN Meeting");
                            calendarIntent.putExtra(CalendarContract.Events.DESCRIPTION, "This is a sample description");
                            calendarIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, "Deathstar");
                            calendarIntent.putExtra(CalendarContract.Events.RRULE,
                                    "FREQ=YEARLY");
                            calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            context.startActivity(calendarIntent);
                        } else {
                            // With no deep link the deal's app is launched by package name;
                            // otherwise the deep link is opened.
                            if (TextUtils.isEmpty(deepLink)) {
                                DealActions.launchAppForDeal(context, category, packageName, notification);
                            } else {
                                DealActions.openDeepLink(context, category, action, notification);
                            }
                        }
                    }
                }
                break;
            case "3":
                if (notification != null) {
                    String openInPlayStore = action.getOpen_in_playsore();
                    String packageName = action.getPackage_name();
                    String link = action.getApp_url();
                    String deepLink = action.getDeep_link();
                    String snoozeTime = action.getAdd_snooze_time();
                    // Deal type "3" picks its route from three facts: whether app_url is set,
                    // whether the Play Store flag is "true", and whether deep_link is empty. Each
                    // is computed once here.
                    boolean isWebSnoozeTime = isTrueString(snoozeTime);
                    boolean isWebLinkPresent = !TextUtils.isEmpty(link);
                    boolean isWebDeepNull = TextUtils.isEmpty(deepLink);

                    if (!isWebSnoozeTime) {

                        // App link only, no deep link: launch the app if installed, else open the
                        // app link.
                        if (isWebLinkPresent && !isTrueFlag(openInPlayStore) && isWebDeepNull) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.launchAppForDeal(context, category, packageName, notification);
                            } else {
                                DealActions.openAppLink(context, category, action, notification);
                            }
                        } else if (!isWebLinkPresent && isTrueFlag(openInPlayStore) && isWebDeepNull) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.launchAppForDeal(context, category, packageName, notification);
                            } else {
                                DealActions.openPlayStore(context, category, packageName, notification);
                            }
                        } else if (!isWebLinkPresent && !isTrueFlag(openInPlayStore) && isWebDeepNull) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.launchAppForDeal(context, category, packageName, notification);
                            }
                        } else if (isWebLinkPresent && !isTrueFlag(openInPlayStore) && !isWebDeepNull) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.openDeepLink(context, category, action, notification);
                            } else {
                                DealActions.openAppLink(context, category, action, notification);
                            }
                        } else if (!isWebDeepNull && !isWebLinkPresent && !isTrueFlag(openInPlayStore)) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.openDeepLink(context, category, action, notification);

                            }


                        } else if (!isWebDeepNull && isTrueFlag(openInPlayStore) && !isWebLinkPresent) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.openDeepLink(context, category, action, notification);

                            } else {
                                DealActions.openPlayStore(context, category, packageName, notification);
                            }
                        } else if (!isWebDeepNull && !isTrueFlag(openInPlayStore) && !isWebLinkPresent) {
                            if (DealActions.isPackageInstalled(context, packageName)) {
                                DealActions.openDeepLink(context, category, action, notification);
                            } else {
                                DealActions.launchAppForDeal(context, category, packageName, notification);
                            }
                        }
                    }
                }
                break;
        }
    }

    /**
     * True only for "true" in any case, so "TRUE" passes and "1", null or "" give false.
     */
    private static boolean isTrueString(String snoozeTime) {
        return !TextUtils.isEmpty(snoozeTime) && snoozeTime.equalsIgnoreCase("true");
    }

    /**
     * Same case-insensitive "true" test, used for the open_in_playsore flag.
     */
    private static boolean isTrueFlag(String openInPlayStore) {
        return !TextUtils.isEmpty(openInPlayStore) && openInPlayStore.equalsIgnoreCase("true");
    }

    /**
     * Decides from the first entry's action1 package only, and get(0) throws on an empty list.
     * Deal "1" is shown when the package is named and not installed, and deal "2" when it is named
     * and installed. Deal "3" is always shown, and any other type never is. For example, deal "1"
     * for an app already on the device returns false, so the Audio branch stores nothing.
     */
    private static boolean shouldShow(Context context, AbstractNotification notification) {
        boolean canBeShown = false;
        String packageName = notification.getResponse().getNotifications().get(0).getAction1().getPackage_name();
        switch (notification.getResponse().getDeal_type()) {
            case "1":
                if (!TextUtils.isEmpty(packageName)) {
                    if (!DealActions.isPackageInstalled(context, packageName)) {
                        canBeShown = true;
                    }
                }
                break;
            case "2":
                if (!TextUtils.isEmpty(packageName)) {
                    if (DealActions.isPackageInstalled(context, packageName)) {
                        canBeShown = true;
                    }
                }
                break;
            case "3":
                canBeShown = true;
                break;
        }

        return canBeShown;
    }

    // Removes entries whose app install state does not fit the deal type
    private static AbstractNotification filterNotifications(Context context, AbstractNotification notification) {
        AbstractNotification filtered_notification = new AbstractNotification();
        List<ResponseEntity.NotificationsEntity> filtered_notification_entity = new ArrayList<>();
        List<ResponseEntity.NotificationsEntity> entityList;
        filtered_notification_entity.addAll(notification.getResponse().getNotifications());
        entityList = filtered_notification_entity;
        switch (notification.getResponse().getDeal_type()) {
            case "1":
                final Iterator<ResponseEntity.NotificationsEntity> installIterator = entityList.iterator();
                while (installIterator.hasNext()) {
                    String packageName = installIterator.next().getAction1().getPackage_name();
                    if (!TextUtils.isEmpty(packageName)) {
                        if (DealActions.isPackageInstalled(context, packageName)) {
                            installIterator.remove();
                            // Sets the same copied list each time it is reached, so calling it
                            // again inside the loop gives the same result as calling it once.
                            notification.getResponse().setNotifications(filtered_notification_entity);

                        }
                    }
                }
                filtered_notification = notification;
                break;
            case "2":
                final Iterator<ResponseEntity.NotificationsEntity> useIterator = entityList.iterator();
                while (useIterator.hasNext()) {
                    String packageName = useIterator.next().getAction1().getPackage_name();
                    if (!TextUtils.isEmpty(packageName)) {
                        if (!DealActions.isPackageInstalled(context, packageName)) {
                            useIterator.remove();
                            notification.getResponse().setNotifications(filtered_notification_entity);
                        }
                    }
                }
                filtered_notification = notification;
                break;
            case "3":
                // Deal "3" keeps every entry but still swaps in the copied list.
                notification.getResponse().setNotifications(filtered_notification_entity);
                filtered_notification = notification;
                break;
            default:
                filtered_notification = notification;
                break;
        }
        return filtered_notification;
    }

    public static void showNotificationIfNotNull(Context context, Notification audioNotification, int notificationId) {
        if (audioNotification != null) {
            cancelNotification(context, notificationId);
        }
    }


    /**
     * Returns the object passed in when it is non-null. Otherwise the JSON saved under key in
     * preferences is parsed as tClass, which must be AbstractNotification or a subtype, or the
     * cast throws ClassCastException.
     */
    public static <T> AbstractNotification getNotificationOrFetch(Context context, String key, AbstractNotification mAbstractNotification, Class<T> tClass) {
        if (mAbstractNotification == null) {
            String userData = PreferenceHelper.getStringPref(key, null, context);
            return (AbstractNotification) DealActions.fromJson(userData, tClass);
        } else {
            return mAbstractNotification;
        }
    }

    /**
     * Sends a one-event JSON body. The top-level actionId holds the notificationId argument, while
     * values[0].id holds the actionId argument, next to the notification's own id, the package and
     * the current time. A blank category falls back to the stored package-name preference, which
     * itself defaults to getIdentifier.
     */
    public static void postDealAnalytics(Context context, String actionId, String notificationId, String pkgName, String category, AbstractNotification mAbstractNotification) {
        String httpPostUrl = Config.getInstance(context).get("httpLib.postBaseUrl");
        JSONObject event = new JSONObject();
        try {
            event.put("category",
                    TextUtils.isEmpty(category) ? PreferenceHelper.getStringPref("sharedprefs.key.packagename", getIdentifier(context), context) : category);
            event.put("subCategory", "deal");
            event.put("identifier", getIdentifier(context));
            event.put("version", "1.0");
            event.put("actionId", notificationId);
            JSONObject values = new JSONObject();
            values.put("id", actionId);
            values.put("notification_id", mAbstractNotification.getResponse().getNotification_id());
            values.put("packageName", pkgName);
            values.put("eventTime", System.currentTimeMillis());

            JSONArray valuesArray = new JSONArray();
            valuesArray.put(values);

            event.put("values", valuesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CLog.debug("RMNLibrary", event.toString());
        CLog.debug("RMNLibrary", event.toString());
        HTTPLibrary.postAnalyticsEvents(context, httpPostUrl, event, 2, 10);
    }

    /**
     * Same event shape as postDealAnalytics, but actionId is fixed to "engaged_deep". The category
     * always comes from the preference, and values[0] adds deep_link_status.
     */
    public static void postEngagedAnalytics(Context context, String actionId, String isDeeplinked, String pkgName, AbstractNotification mAbstractNotification) {
        String httpPostUrl = Config.getInstance(context).get("httpLib.postBaseUrl");
        JSONObject event = new JSONObject();
        try {
            event.put("category", PreferenceHelper.getStringPref("sharedprefs.key.packagename", getIdentifier(context), context));
            event.put("subCategory", "deal");
            event.put("identifier", getIdentifier(context));
            event.put("version", "1.0");
            event.put("actionId", "engaged_deep");
            JSONObject values = new JSONObject();
            values.put("id", actionId);
            values.put("notification_id", mAbstractNotification.getResponse().getNotification_id());
            values.put("packageName", pkgName);
            values.put("eventTime", System.currentTimeMillis());
            values.put("deep_link_status", isDeeplinked);
            JSONArray valuesArray = new JSONArray();
            valuesArray.put(values);

            event.put("values", valuesArray);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CLog.debug("RMNLibrary", httpPostUrl);
        CLog.debug("RMNLibrary", event.toString());
        HTTPLibrary.postAnalyticsEvents(context, httpPostUrl, event, 2, 10);
    }

    /**
     * Appends ".library.rmn" to the configured idPrefix; a prefix of "com.example" gives
     * "com.example.library.rmn".
     */
    public static String getIdentifier(Context context) {
        return Config.getInstance(context).get("configLib.idPrefix") + ".library.rmn";
    }

    /**
     * Blocks until Glide delivers the image at its original size. An empty URL, an interrupt or a
     * failed load falls back to the ic_placeholder_notification drawable, converted by
     * DealActions.toBitmap.
     */
    public static Bitmap downloadBitmap(Context mContext, String url) {
        Bitmap myBitmap = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                myBitmap = Glide.with(mContext).load(url)
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();

            } catch (InterruptedException | ExecutionException e) {
                CLog.error("RMNLibrary", "Problem while downloading images using Glide " + e.getMessage());
                myBitmap = null;
            }
        }
        if (myBitmap == null) {
            // From Lollipop on, getDrawable takes the theme as well; older versions use the
            // one-argument overload.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                myBitmap = DealActions.toBitmap(mContext.getResources().getDrawable(ResourceIds.DrawableIds.ic_placeholder_notification, mContext.getTheme()));
            } else {
                myBitmap = DealActions.toBitmap(mContext.getResources().getDrawable(ResourceIds.DrawableIds.ic_placeholder_notification));
            }
        }
        return myBitmap;
    }

    /**
     * Same blocking Glide load as downloadBitmap, but its fallback is the drawable resource id
     * stored under the default-icon preference. That resource must be a bitmap drawable, or the
     * BitmapDrawable cast throws ClassCastException.
     */
    private static Bitmap loadBitmapOrDefault(Context context, String url) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(url)) {
            try {
                bitmap = Glide.with(context).load(url)
                        .asBitmap()
                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                        .get();

            } catch (InterruptedException | ExecutionException e) {
                CLog.error("RMNLibrary", "Problem while downloading images using Glide " + e.getMessage());
                bitmap = null;
            }
        }
        if (bitmap == null) {
            int drawable = PreferenceHelper.getIntPref("sharedprefs.key.keynotidefaulticon", context);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                bitmap = ((BitmapDrawable) context.getDrawable(drawable)).getBitmap();
            } else {
                bitmap = ((BitmapDrawable) context.getResources().getDrawable(drawable)).getBitmap();
            }
        }
        return bitmap;
    }

}
