/*
 * Shows a pop-up dialog for replying to a message straight from a notification. onCreate applies
 * the theme, checks permissions, builds the views and creates a ReplyState whose listener is this
 * activity. onResume reads the notification intent extras into that state, fills the view through
 * the listener, clears the notification and marks the thread as read. onClick then sends the
 * reply: through the chat service when the state marks the thread as known, otherwise as a plain
 * SMS on a chosen SIM slot. A text watcher and a quick-reply list fill the input, and onResume and
 * onPause together measure how long the dialog stayed open.
 */
package com.evrevex.notification.quickreply;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.android.library.chatlib.activity.CommunicationAppCompatActivity;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.QuickReplyOptions;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.TelephonyInfoNew;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;
import com.evrevex.settings.ThemeHelper;
import com.evrevex.ui.sms.SmsSender;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * The activity is both the Android screen and the ReplyView that its ReplyState calls back into,
 * so state updates and view updates stay in this one class.
 */
public class PopUpReplyActivity
        extends CommunicationAppCompatActivity
        implements View.OnClickListener, PopUpReplyContract.ReplyView
{
    /**
     * Created in onCreate only when permissions are granted, filled in onResume and read by
     * onClick when sending.
     */
    private ReplyState replyState;
    private TextView senderNameView;
    private TextView messageBodyView;
    private TextView timeView;
    private TextView senderInitialsView;
    private ImageView senderImageView;
    private ImageView simIndicator;
    private ImageView sendButton;
    private ImageView quickReplyButton;
    private EditText messageEdit;
    /**
     * Holds the resume time in milliseconds while the dialog is shown; onPause overwrites it with
     * the elapsed time since then.
     */
    private long openedAt = 0L;

    TextView charCountView;
    /**
     * 400 density-independent pixels converted to pixels for the current display.
     */
    private int dialogMinWidth;
    private String logTag = "message.PopUpReplyAct";
    /**
     * True while the input is empty and the hint text is shown, false once text is typed.
     */
    boolean animationVisible = true;
    TextView animationText;
    /**
     * 95% of the screen width in pixels; the window falls back to this width whenever the
     * quick-reply list is hidden.
     */
    int dialogWidth;

    ListView quickReplyList;

    public PopUpReplyActivity() {
    }


    /**
     * Runs on every return to the foreground, so the intent extras are read again, the
     * notification is cleared again and the analytics event is posted each time.
     */
    @Override
    public void  onResume() {
        super.onResume();
        // Starting point of the session length that onPause reports.
        this.openedAt = System.currentTimeMillis();
        UtilFunctions.cancelDeliveredNotifications();
        AnalyticsEvent event = new AnalyticsEvent();
        event.userId=AnalyticsEvents.getDeviceId();
        AnalyticsEvents.postAnalyticsEvent("all","AppUsage","","notifictionReplied",event);
        {
            // replyState must already exist from onCreate; it holds the contact, conversation and
            // thread flags that onClick needs later.
            ReplyState replyState = this.replyState;
            final Intent intent = this.getIntent();
            final String messageBody = intent.getStringExtra("key_message_body");
            final Contact contact = intent.getParcelableExtra("key_contact_model");
            replyState.contact = contact;
            // Without a contact there is nothing to reply to, so in that case only a log entry is
            // written and the header views stay empty.
            if (replyState.contact != null && replyState.listener != null) {
                // A missing time extra gives -1, which is still handed to the relative date
                // formatter.
                final long timestamp = intent.getLongExtra("key_time", -1L);
                replyState.tagType = intent.getStringExtra("tag_type");
                final int replyNotificationId = intent.getIntExtra("req_code", 0);
                replyState.listener.setSenderName(replyState.contact.getDisplayName());
                replyState.listener.setMessageBody(messageBody);
                replyState.listener.setMessageTime(UtilFunctions.formatRelativeDate(timestamp));
                ((NotificationManager)Global.getInstance().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(replyNotificationId);
                // A fresh Conversation is used until a stored one is found for the thread id.
                replyState.conversation = new Conversation();
                final long threadIdForPhone = UtilFunctions.getThreadIdForPhone(replyState.contact.getFormattedNumber());
                // A negative id means no thread could be found for the number, so the conversation
                // keeps no thread id and nothing is marked as read.
                if (threadIdForPhone >= 0L) {
                    replyState.conversation.setThreadId(String.valueOf(threadIdForPhone));
                    if (replyState.conversation.getThreadId() != null && !replyState.conversation.getThreadId().isEmpty()) {
                        // When a stored conversation exists it replaces the fresh one, so it
                        // brings its accountUuid along for the threadKnown check below.
                        final Conversation conversationByGroupIds = ChatHistoryDatabase.getInstance(Global.getInstance()).findConversationByGroupIds(replyState.conversation.getThreadId());
                        if (conversationByGroupIds != null) {
                            replyState.conversation = conversationByGroupIds;
                        }
                        // Other components registered with LocalBroadcastManager receive this
                        // broadcast and mark the thread as read.
                        final Intent intent2 = new Intent("mark_thread_as_read");
                        intent2.putExtra("key_thread_id", replyState.conversation.getThreadId());
                        LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(intent2);
                    }
                }
                // threadKnown becomes true if either the contact or the stored conversation has a
                // non-empty account uuid; onClick then sends through the service instead of as an
                // SMS.
                if (replyState.contact.getAccountUuid() != null) {
                    replyState.threadKnown = true;
                }
                if (replyState.conversation != null && replyState.conversation.accountUuid != null && replyState.conversation.accountUuid.length() > 0) {
                    replyState.threadKnown = true;
                }
                if (!replyState.threadKnown) {
                    UtilFunctions.getSelectedSim();
                }
            }
            else {
                try {
                    // Crashlytics.log can throw IllegalStateException, for example when
                    // Crashlytics is not set up, so the exception is caught and ignored.
                    Crashlytics.log("Contact or PopUpReplyView received null");
                }
                catch (IllegalStateException ex) { }
            }
        }
        // This second part reads its own extras (thread id, tag type and notification id) and runs
        // whether or not a contact was found above.
        final Intent intent3 = this.getIntent();
        final String threadId = intent3.getStringExtra("key_thread_id");
        final String tagType = intent3.getStringExtra("tag_type");
        final int notificationId = intent3.getIntExtra("KEY_NOTIFICATION_ID", -1);
        // threadKey is the formatted thread id that MessageStore expects; the raw threadId is
        // still the value broadcast afterwards.
        final String threadKey = UtilFunctions.formatQuotedValues(threadId, false);
        // doInBackground runs off the main thread, so the store update does not block the UI;
        // onPostExecute runs back on the main thread after it.
        new AsyncTask() {
            @Override
            protected final Object doInBackground(final Object[] array) {
                // Sets flag 1 with the tag type for the thread before the notification is closed
                // and the read broadcast is sent.
                MessageStore.setMessageFlag(threadKey, 1, tagType, false);
                return null;
            }

            @Override
            protected final void onPostExecute(final Object o) {
                super.onPostExecute(o);
                // A missing KEY_NOTIFICATION_ID extra gives -1, and that value is passed on as it
                // is.
                UtilFunctions.closeNotificationWithId(notificationId, "DeliverdNotif");
                final Intent intent = new Intent("mark_thread_as_read");
                intent.putExtra("key_thread_id", threadId);
                intent.putExtra("tag_type", tagType);
                LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(intent);
            }
        }.execute(new Void[0]);

    }

    /**
     * Themes must be applied before super.onCreate and setContentView so the inflated views use
     * them. The dialog style is applied second, so its attributes override those of the user
     * theme.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        final Resources.Theme theme = this.getTheme();
        new ThemeHelper(this);
        theme.applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        this.getTheme().applyStyle(R.style.PopUpReplyDialog, true);
        super.onCreate(savedInstanceState);
        AnalyticsEvents.logEngaged();
        // Without the required permissions the activity finishes before any view or ReplyState is
        // created and asks for permissions instead.
        if (!PermissionActivity.hasRequiredPermissions()) {
            this.finish();
            PermissionActivity.requestRequiredPermissions();
        }
        else {
            this.setContentView(R.layout.notification_reply);
            this.replyState = new ReplyState(this);
            final DisplayMetrics displayMetrics = this.getResources().getDisplayMetrics();
            this.dialogMinWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 400, displayMetrics);
            // With COMPLEX_UNIT_PX the value is returned unchanged, so on a 1080 px wide screen
            // this gives 1026 px.
            this.dialogWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, displayMetrics.widthPixels * 0.95f, displayMetrics);
            // The height wraps the content, so the dialog grows with the message text and the
            // quick-reply list.
            this.getWindow().setLayout(this.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
            this.senderNameView = (TextView) this.findViewById(R.id.senderNameTextView);
            this.messageBodyView = (TextView) this.findViewById(R.id.contactMsgTextView);
            this.timeView = (TextView) this.findViewById(R.id.messageTimeTextView);
            this.sendButton = (ImageView) this.findViewById(R.id.chatSendButton);
            this.quickReplyButton = (ImageView) this.findViewById(R.id.quick_reply_iv);
            this.messageEdit = (EditText) this.findViewById(R.id.messageEdit);
            this.senderInitialsView = (TextView) this.findViewById(R.id.senderImageTextView);
            this.senderImageView = (ImageView) this.findViewById(R.id.senderDefaultImageView);
            this.simIndicator = (ImageView) this.findViewById(R.id.simIndicator);
            this.charCountView = (TextView) this.findViewById(R.id.charactersCountTv);
            this.quickReplyList = (ListView) this.findViewById(R.id.popup_quick_reply_list);
            this.animationText = (TextView) this.findViewById(R.id.add_text_animation);
            this.sendButton.setOnClickListener(this);
            this.quickReplyButton.setOnClickListener(this);
            // Focusing the input hides the quick-reply list and narrows the window back from full
            // width to dialogWidth.
            this.messageEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public final void onFocusChange(final View view, final boolean hasFocus) {
                    if (hasFocus) {
                        PopUpReplyActivity.this.quickReplyList.setVisibility(View.GONE);
                        PopUpReplyActivity.this.getWindow().setLayout(PopUpReplyActivity.this.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                }
            });
            // Only onTextChanged does work; it updates list visibility, the hint text and the
            // counter on each edit.
            this.messageEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public final void afterTextChanged(final Editable editable) {
                }

                @Override
                public final void beforeTextChanged(final CharSequence charSequence, final int start, final int count, final int after) {
                }

                @Override
                public final void onTextChanged(final CharSequence charSequence, final int start, final int before, final int count) {
                    // Any typed text closes the quick-reply list the same way gaining focus does.
                    if (charSequence != null && !charSequence.toString().isEmpty()) {
                        PopUpReplyActivity.this.quickReplyList.setVisibility(View.GONE);
                        PopUpReplyActivity.this.getWindow().setLayout(PopUpReplyActivity.this.dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                    }
                    // The hint text shows only while the input is empty; if toggling it throws,
                    // the hint is hidden.
                    if (charSequence != null) {
                        try {
                            if (charSequence.toString().isEmpty()) {
                                PopUpReplyActivity.this.animationText.setVisibility(View.VISIBLE);
                                PopUpReplyActivity.this.animationVisible = true;
                            }
                            else {
                                PopUpReplyActivity.this.animationText.setVisibility(View.GONE);
                                PopUpReplyActivity.this.animationVisible = false;
                            }
                        }
                        catch (Exception ex) {
                            CLog.debug("ReosMessageTag", "exception in onTextChanged : " + ex);
                            PopUpReplyActivity.this.animationText.setVisibility(View.GONE);
                            PopUpReplyActivity.this.animationVisible = false;
                        }
                    }
                    // From 150 to 160 characters the counter shows how many are left in one SMS;
                    // at 155 it shows "5".
                    if (charSequence.length() > 149 && charSequence.length() <= 160) {
                        if (PopUpReplyActivity.this.charCountView.getVisibility() == View.GONE) {
                            PopUpReplyActivity.this.charCountView.setVisibility(View.VISIBLE);
                        }
                        PopUpReplyActivity.this.charCountView.setText(String.valueOf(160 - charSequence.length()));
                    }
                    else if (charSequence.length() > 160 && charSequence.length() <= 305) {
                        if (PopUpReplyActivity.this.charCountView.getVisibility() == View.GONE) {
                            PopUpReplyActivity.this.charCountView.setVisibility(View.VISIBLE);
                        }
                        // From 161 to 305 characters the counter shows what is left across two
                        // parts; at 200 it shows "105/2".
                        PopUpReplyActivity.this.charCountView.setText(305 - charSequence.length() + "/2");
                    }
                    else if (charSequence.length() > 160 && (charSequence.length() + 152) / 153 <= 13) {
                        if (PopUpReplyActivity.this.charCountView.getVisibility() == View.GONE) {
                            PopUpReplyActivity.this.charCountView.setVisibility(View.VISIBLE);
                        }
                        // Above 305 characters the part count is len divided by 153 rounded up,
                        // and the counter shows the room left in the last part; at 400 that is 552
                        // / 153 = 3 parts and 459 - 400 = 59, shown as "59/3". The range ends at
                        // 13 parts, which is 1989 characters.
                        PopUpReplyActivity.this.charCountView.setText((charSequence.length() + 152) / 153 * 153 - charSequence.length() + "/" + ((charSequence.length() + 152) / 153));
                    }
                    else if (PopUpReplyActivity.this.charCountView.getVisibility() == View.VISIBLE) {
                        // Below 150 characters, or above the 13-part limit, the counter is hidden.
                        PopUpReplyActivity.this.charCountView.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public final void  close() {
        this.finish();
    }

    /**
     * Opens the quick-reply list below the input; it stays open until the input gains focus or
     * text is typed.
     */
    private void showQuickReplies(Context context) {
        // The window grows to full width while the list is shown; the focus and text listeners set
        // it back to dialogWidth.
        this.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ArrayList<String> quickReplyOptions = QuickReplyOptions.getQuickReplyOptions(this);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.layout_quick_reply_item, quickReplyOptions);
        this.quickReplyList.setAdapter(adapter);
        // The list starts 1000 px below its place and slides up to its place over 500 ms, with a
        // slight overshoot.
        this.quickReplyList.setTranslationY(1000.0f);
        this.quickReplyList.setVisibility(View.VISIBLE);
        this.quickReplyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PopUpReplyActivity.this.messageEdit.setText(quickReplyOptions.get(position));
                // Choosing an item replaces the input text and puts the cursor at its end; the
                // text change also hides the list.
                PopUpReplyActivity.this.messageEdit.setSelection((quickReplyOptions.get(position)).length());
            }
        });
        this.quickReplyList.animate().translationY(0.0f).setInterpolator(new OvershootInterpolator(1.2f)).setDuration(500L).start();
    }

    @Override
    public void imActivated(boolean b) {

    }

    /**
     * finish is called after the default back handling as well, so the dialog is sure to close.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    @Override
    public final void setMessageBody(final String text) {
        this.messageBodyView.setText(text);
    }

    @Override
    public final void setMessageTime(final String text) {
        this.timeView.setText(text);
    }

    @Override
    public final void setSenderName(final String text) {
        this.senderNameView.setText(text);
    }

    public final void onReplyComplete() {

    }

    /**
     * Handles the send and quick-reply buttons; other views are ignored.
     */
    @Override
    public void onClick(final View view) {
        switch (view.getId()) {
            case R.id.chatSendButton: {
                // Sending needs the app to be the default SMS app. Otherwise a dialog asks for
                // that role and nothing is sent, whichever button is pressed.
                if (!UtilFunctions.isDefaultSmsApp()) {
                    final String prompt = this.getString(R.string.make_default_app);
                    UtilFunctions.showOkCancelDialog(this, prompt, new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(final DialogInterface dialogInterface, final int which) {
                            switch (which) {
                                case DialogInterface.BUTTON_POSITIVE: {
                                    UtilFunctions.requestDefaultSmsApp(PopUpReplyActivity.this, null, "", "SendMessage");
                                }
                                default: {
                                    return;
                                }
                            }
                        }
                    });
                    return;
                }
                final ReplyState replyState = this.replyState;
                final String messageText = String.valueOf(this.messageEdit.getText());
                // Text made of whitespace only counts as empty; a toast is shown and the dialog
                // stays open.
                if (messageText.trim().isEmpty()) {
                    Toast.makeText(Global.getInstance(), "Cannot send empty message", Toast.LENGTH_SHORT).show();
                }
                else {
                    // A known thread is sent as a Message through the chat service using the
                    // conversation that onResume resolved; otherwise it goes as a plain SMS.
                    if (replyState.threadKnown) {
                        final Message message = new Message();
                        message.setBody(messageText);
                        message.setAddress(replyState.contact.getFormattedNumber());
                        message.setThreadId(replyState.conversation.getThreadId());
                        message.setConversation(replyState.conversation);
                        message.setStatus(0);
                        message.setType(2);
                        message.setTimestamp(System.currentTimeMillis());
                        // The activity forwards this to getService().sendMessage, and the input is
                        // cleared afterwards.
                        replyState.listener.sendMessage(message);
                        replyState.listener.setReplyText("");
                    }
                    else {
                        // Picks the SIM slot for the SMS. Slot 0 is used if it is selected and,
                        // from API 21 up, SIM 1 is ready; slot 1 falls back to 0 if SIM 2 is not
                        // ready. Any other selection is used as it is.
                        final int selectedSim = UtilFunctions.getSelectedSim();
                        final TelephonyInfoNew telephonyInfo = TelephonyInfoNew.getInstance();
                        // SIM slot used for sending; falls back to slot 1 unless slot 0 is chosen below
                        int simSlot = 1;
                        if (selectedSim == 0) {
                            if (Build.VERSION.SDK_INT < 21) {
                                simSlot = selectedSim;
                            }
                            else if (!telephonyInfo.isSim1Ready()) {
                                telephonyInfo.isSim2Ready();
                            }
                            else {
                                simSlot = 0;
                            }
                        }
                        else if (selectedSim != 1 || Build.VERSION.SDK_INT < 21) {
                            simSlot = selectedSim;
                        }
                        else if (!telephonyInfo.isSim2Ready()) {
                            telephonyInfo.isSim1Ready();
                            simSlot = 0;
                        }
                        final String lookupContactName = UtilFunctions.lookupContactName(replyState.contact.getFormattedNumber());
                        CLog.debug("testpopupreply", "formattedNumber : " + lookupContactName);
                        // If the text or the looked-up contact name does not pass validation,
                        // nothing is queued, but the dialog still closes below.
                        if (UtilFunctions.validateSmsFields(messageText, lookupContactName, Global.getInstance())) {
                            final Set<String> set = new HashSet<String>();
                            set.add(replyState.contact.getFormattedNumber());
                            // The SMS goes to the contact number only; if a message comes back,
                            // its thread is marked as read by broadcast.
                            final Message queuedMessage = SmsSender.queueMessagesNow(messageText, set, simSlot, "Notification");
                            if (queuedMessage != null) {
                                final Intent intent = new Intent("mark_thread_as_read");
                                intent.putExtra("key_thread_id", queuedMessage.getThreadId());
                                LocalBroadcastManager.getInstance(Global.getInstance()).sendBroadcast(intent);
                            }
                            replyState.listener.setReplyText("");
                        }
                    }
                    // Runs after either send path for any non-empty text, whether or not anything
                    // was queued.
                    replyState.listener.close();
                }
                // This send event is posted for every press of the send button once the
                // default-app check passes, even when the text was empty.
                AnalyticsEvent event = new AnalyticsEvent();
                event.userId=AnalyticsEvents.getDeviceId();
                AnalyticsEvents.postAnalyticsEvent("all","AppUsage","","notifictionSend",event);
                return;
            }
            case R.id.quick_reply_iv: {
                showQuickReplies(this);
                return;
            }
            default: {
            }
        }
    }

    @Override
    public final void onMessageSaved(final Message message) {
    }

    @Override
    public final void onConversationsChanged() {
    }

    @Override
    public final void onMessageStatusChanged(final String s, final int n) {
    }

    /**
     * ReplyState passes an empty string here after sending to clear the input.
     */
    @Override
    public final void setReplyText(final String text) {
        this.messageEdit.setText(text);
    }

    /**
     * getService comes from the communication base class; this is the send path used when the
     * thread is known.
     */
    @Override
    public final void sendMessage(final Message message) {
        this.getService().sendMessage(message);
    }

    /**
     * Each pause reports the time since the last resume, for example 60000 ms after resuming at
     * 1000 and pausing at 61000.
     */
    @Override
    public void onPause() {
        super.onPause();
        this.openedAt = System.currentTimeMillis() - this.openedAt;
        AnalyticsEvents.logSessionLength(this.openedAt);
    }
}
