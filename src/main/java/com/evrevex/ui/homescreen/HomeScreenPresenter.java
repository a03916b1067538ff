/*
 * Drives the home screen. It holds the view weakly and listens for local broadcasts between
 * onStart and onStop. It turns those broadcasts, activity results and taps into view calls,
 * preference updates and analytics events. Card loading, per-tab unread counting and
 * pending-notification reporting run on the shared thread pool, and their results reach the view
 * on the main thread. handleIntent stamps the start time that onPause reports as session length.
 * tabCounter must be assigned before onStart, because onStart calls refreshTabCounts and its task
 * reads the counter with no null check.
 */
package com.evrevex.ui.homescreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.android.apps.config.util.CLog;
import com.android.cardlibrary.cards.CardLib;
import com.community.api.model.profile.UserProfileModel;
import com.community.api.model.registration.AuthResponseModel;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.model.AppUpdateEventModel;
import com.evrevex.common.utils.IntentFilters;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.contact.ContactPickerActivity;
import com.evrevex.notification.inbox.NotificationEntry;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

final class HomeScreenPresenter implements HomeContract.SelectionActions, HomeContract.HomeView {

    /**
     * Weak so the presenter does not keep the screen alive. The referent may become null at any
     * time, which is why code on other threads checks or catches.
     */
    private WeakReference<HomeContract.HomeScreenView> viewRef;
    HomeContract.UnreadCountProvider tabCounter;

    private HomeScreenPresenter() {
    }

    HomeScreenPresenter(HomeContract.HomeScreenView view) {
        viewRef = new WeakReference<>(view);
    }

    /**
     * Throws only when viewRef was never set, as with the private constructor. Otherwise it can
     * still return null once the view is collected, and a call chained onto that result fails with
     * its own NullPointerException.
     */
    final HomeContract.HomeScreenView getView() throws NullPointerException {
        if (viewRef == null) {
            throw new NullPointerException("View is unavailable");
        }
        return viewRef.get();
    }

    @Override
    public final void onShow() {
        // Scrolls only when the global batchMigrated flag is set; otherwise the screen keeps its
        // position.
        if (Global.getInstance().batchMigrated) {
            getView().scrollToTop();
        }
    }

    @Override
    public final void onStart() {
        // An action added here has an effect only if actionReceiver has a case for it; others fall
        // to the no-op default. "new_main_promo_tag_msg" is the action built by
        // SmsSender.buildPromoTagIntent.
        final IntentFilter filter = IntentFilters.addDefaultActions(new IntentFilter());
        filter.addAction("new_main_promo_tag_msg");
        filter.addAction("com.evrevex.loadsmsevent");
        filter.addAction("action_thread_id_updated");
        filter.addAction("mark_thread_as_read");
        filter.addAction("action_conversation_tag");
        filter.addAction("action_reload_messages");
        filter.addAction("action_signout");
        filter.addAction("action_app_update");
        // Registered here and unregistered in onStop, so broadcasts sent while the screen is
        // stopped are not received. refreshTabCounts below recomputes the badges on each start.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(actionReceiver, filter);
        // The flag defaults to true and is cleared at once, so setLoading runs only on the first
        // start with no stored value. It passes true when the app is the default SMS app.
        if (Prefs.getBoolean("KEY_HOME_TUTORIAL_SHOWN", true)) {
            Prefs.putBoolean("KEY_HOME_TUTORIAL_SHOWN", false);
            getView().setLoading(UtilFunctions.isDefaultSmsApp());
        }
        // A stored update event is shown again on every start while the flag stays set; a null
        // event is skipped.
        if (Prefs.getBoolean("com.evrevex.reosmessage.key.appUpdateRmn", false)) {
            final AppUpdateEventModel appUpdateEventModel = Prefs.getAppUpdateEvent();
            if (appUpdateEventModel != null) {
                getView().showAppUpdate(appUpdateEventModel);
            }
        }
        refreshTabCounts();
        // Reloads the card list in the background and hands it to the view.
        deleteSelected();
        AnalyticsEvents.sendScreen(UtilFunctions.SMS_TYPE.MAIN.name());
        AnalyticsEvents.logEngaged();
        SmsIdQueue.getInstance().addId(HomeScreenActivity.class.getName());
    }

    @Override
    public final void onStop() {
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(actionReceiver);
        AnalyticsEvents.logBrowsingDepth();
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public final void handleIntent(Intent intent) {
        // Stamped on every intent, so onPause measures from the latest intent, not the first.
        startTime = System.currentTimeMillis();
        UtilFunctions.cancelDeliveredNotifications();
        if (intent != null) {
            String app = intent.getStringExtra("app");
            // A non-empty value is passed to the view's showError. "from_notification" is logged
            // as a Notification launch and any other value as a Launcher launch.
            if (!TextUtils.isEmpty(app)) {
                getView().showError(app);
                final AnalyticsEvent event = UtilFunctions.createAnalyticsEvent();
                if (app.equals("from_notification")) {
                    event.screenType = "Notification";
                } else {
                    event.screenType = "Launcher";
                }
                AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_AppLaunch", event);
                // Emptying the extra makes TextUtils.isEmpty true on a second pass, so handling
                // the same intent again posts no second launch event.
                intent.putExtra("app", "");
            }
        }
        // Submitted on every call, whether or not an intent was given.
        ThreadPoolManager.getInstance().executor.submit(new IncomingSmsReporter());
    }

    @Override
    public final void onPause() {
        // Elapsed milliseconds since the last handleIntent; for example, a startTime of 1000 and a
        // current time of 61000 report 60000.
        AnalyticsEvents.logSessionLength(System.currentTimeMillis() - startTime);
    }

    /**
     * Returns null instead of throwing when the view reference is unset or the chained call throws
     * a NullPointerException, and logs the message to Crashlytics.
     */
    private Activity getActivity() {
        Activity host;
        try {
            host = getView().getHostActivity();
        } catch (NullPointerException e) {
            host = null;
            Crashlytics.log(e.getMessage());
        }
        return host;
    }

    @Override
    public final void onActivityResult(int requestCode, int resultCode) {
        // For request code 20, a cancelled result shows the set-default dialog again with the
        // stored source and space type. An OK result clears the cards and logs whether the app is
        // now default. Code 5645 logs a share; other codes do nothing.
        switch (requestCode) {
            case 20:
                CLog.debug("testDefaultCallBack", "Result code is: " + resultCode + " isDefaultSmsApp:");
                if (resultCode == Activity.RESULT_CANCELED) {
                    UtilFunctions.showSetDefaultDialog(getActivity(), (Fragment) null,
                            Prefs.getString("key_from", ""), Prefs.getString("KEY_SPACE_TYPE", ""));
                } else if (resultCode == Activity.RESULT_OK) {
                    getView().clearCards();
                    AnalyticsEvents.logSetDefault(UtilFunctions.isDefaultSmsApp(),
                            Prefs.getString("key_from", ""), Prefs.getString("KEY_SPACE_TYPE", ""));
                }
                break;
            case 5645:
                AnalyticsEvents.logShare("");
                break;
        }
    }

    @Override
    public final void trackScreen(String id, String eventCategory) {
        // A null category skips only the screen event; logEngaged is sent either way.
        SmsIdQueue.getInstance().addId(id);
        if (eventCategory != null) {
            AnalyticsEvents.sendScreen(eventCategory);
        }
        AnalyticsEvents.logEngaged();
    }

    @Override
    public final void clearSelection() {
        // Opens ContactPickerActivity from the host activity and logs a compose-button event.
        final Intent intent = new Intent(getActivity(), ContactPickerActivity.class);
        getActivity().startActivity(intent);
        AnalyticsEvents.postAnalyticsEvent("all", "User", "Interface", "composeBtnClicked", new AnalyticsEvent());
    }

    @Override
    public final void selectAll() {
        // Asks the system to make this the default SMS app and logs that the prompt came from the
        // snackbar.
        UtilFunctions.requestDefaultSmsApp(getView().getHostActivity(), null, "Popup", "");
        AnalyticsEvents.postAnalyticsEvent("all", "AppUsage", "SetDefault", "setDefaultAppPromptShownFromSnackBar", new AnalyticsEvent());
    }

    @Override
    public final Set<String> getSelectedIds() {
        // Ids of tabs not yet opened, kept in preferences; an empty set is returned when nothing
        // is stored.
        return Prefs.getStringSet("KEY_UNOPENED_TABS", new HashSet<String>(0));
    }

    /**
     * A one-shot check: a stored id is removed and the set written back. So for a stored "PROMO",
     * the first call returns true and later calls return false. It works on a new HashSet so the
     * set read from preferences is not edited in place.
     */
    @Override
    public final boolean isSelected(String id) {
        Set<String> diff = new HashSet<String>(getSelectedIds());
        final boolean found = diff.contains(id);
        if (found) {
            diff.remove(id);
            Prefs.putStringSet("KEY_UNOPENED_TABS", diff);
        }
        return found;
    }

    @Override
    public final void deleteSelected() {
        // The card query runs on the pool and the result is posted to the main looper, because
        // view calls belong on the main thread. The null check covers a view collected while the
        // query ran.
        ThreadPoolManager.getInstance().executor.submit(new Runnable() {
            @Override
            public final void run() {
                final ArrayList cards = CardLib.getCards(Global.getInstance());
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public final void run() {
                        final HomeContract.HomeScreenView view = getView();
                        if (view != null) {
                            view.showCards(cards);
                        }
                    }
                });
            }
        });
    }

    /**
     * Written by handleIntent and read by onPause.
     */
    private long startTime = 0L;
    private BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            // LocalBroadcastManager delivers on the main thread; a null action is ignored.
            final String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "action_signout": {
                        getView().showEmptyState();
                        break;
                    }
                    case "com.evrevex.loadsmsevent": {
                        getView().showProgress();
                        break;
                    }
                    // All four thread-change actions recount the tab badges. SmsSender.sendMessage
                    // broadcasts "action_thread_id_updated" after saving a message.
                    case "action_thread_id_updated":
                    case "mark_thread_as_read":
                    case "action_conversation_tag":
                    case "action_reload_messages": {
                        refreshTabCounts();
                        break;
                    }
                    case "com.community.action_auth_success": {
                        final AuthResponseModel obtained = AuthResponseModel.obtain();
                        final UserProfileModel profileModel = new UserProfileModel();
                        final UserProfileModel.Details details = new UserProfileModel.Details();
                        details.setReferral_code(obtained.getDetails().getReferral_code());
                        details.setImage(obtained.getDetails().getPhoto());
                        details.setId(Integer.parseInt(obtained.getDetails().getId()));
                        profileModel.setDetails(details);
                        break;
                    }
                    case "action_app_update": {
                        // Only an AppUpdateEventModel extra is shown; a missing or different
                        // parcelable is ignored.
                        final Parcelable parcelable = intent.getParcelableExtra("extra_app_update");
                        if (parcelable != null && parcelable instanceof AppUpdateEventModel) {
                            getView().showAppUpdate((AppUpdateEventModel) parcelable);
                        }
                        break;
                    }
                    default:
                        //NO-OP
                        break;
                }
            }
        }
    };

    /**
     * Each call queues its own TabCountTask, so several quick broadcasts cause several recounts.
     */
    final void refreshTabCounts() {
        ThreadPoolManager.getInstance().executor.submit(new TabCountTask(this));
    }

    /**
     * Reads the pending notification entries stored in preferences. It posts one newIncomingMsg
     * event per entry, carrying the device id, sender name, tag and whether the notification was
     * shown. A null stored list sends nothing.
     */
    private static final class IncomingSmsReporter extends PriorityTask {
        public IncomingSmsReporter() {
            super(Priority.MEDIUM);
        }

        @Override
        public final void run() {
            final ArrayList<NotificationEntry> pendingNotifications = (ArrayList<NotificationEntry>) Prefs.readObject(Prefs.getPendingNotifications(), Prefs.pendingNotificationsType);
            if (pendingNotifications != null) {
                for (final NotificationEntry notificationEntry : pendingNotifications) {
                    final AnalyticsEvent event = new AnalyticsEvent();
                    event.userId = AnalyticsEvents.getDeviceId();
                    event.senderAddress = notificationEntry.senderName;
                    event.currentTag = notificationEntry.currentTag;
                    event.isNotificationDisplayed = String.valueOf(notificationEntry.shown);
                    AnalyticsEvents.postAnalyticsEvent("all", "IncomingSMS", "", "newIncomingMsg", event);
                }
            }
        }
    }

    /**
     * Counts unread messages for "MAIN", "NOTIFICATION" and "PROMO" on the pool thread. It then
     * pushes the three badges and a refresh to the view on the UI thread.
     */
    private static final class TabCountTask extends PriorityTask {

        HomeScreenPresenter owner;

        public TabCountTask(HomeScreenPresenter owner) {
            super(Priority.MEDIUM);
            this.owner = owner;
        }

        @Override
        public final void run() {
            final int unopenedMain = owner.tabCounter.getUnreadCount("MAIN");
            final int unopenedPromotional = owner.tabCounter.getUnreadCount("NOTIFICATION");
            final int unopenedDefault = owner.tabCounter.getUnreadCount("PROMO");
            // The catch covers only the scheduling step, where a missing view or host activity is
            // printed and the counts dropped. The posted runnable runs later, outside this try.
            try {
                owner.getView().getHostActivity().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        owner.getView().updateBadge("MAIN", unopenedMain);
                        owner.getView().updateBadge("NOTIFICATION", unopenedPromotional);
                        owner.getView().updateBadge("PROMO", unopenedDefault);
                        owner.getView().refresh();
                    }
                });
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }
}
