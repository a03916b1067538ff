package com.evrevex.ui.sms.rchatthread;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.util.SortedList;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.ChatHistoryListener;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.android.library.chathistory.entities.MapViewChatModel;
import com.android.library.chathistory.entities.Message;
import com.bumptech.glide.Glide;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.Constants;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.TelephonyInfoNew;
import com.evrevex.common.utils.UserSession;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.mms.reosmms.DownloadFileService;
import com.evrevex.communication.mms.reosmms.MmsUtils;
import com.evrevex.communication.mms.reosmms.UploadFileService;
import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.ThreadPoolManager;
import com.evrevex.ui.attachment.dialog.AttachmentDialog;
import com.evrevex.ui.homescreen.HomeScreenActivity;
import com.evrevex.ui.sms.SmsSender;
import com.evrevex.ui.view.avatar.AvatarUtils;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The thread with one contact (or a group of recipients): its messages oldest at the top, loaded
 * a page at a time while scrolling up, the input box with the SIM choice, attachments and send;
 * the menu blocks the contact or marks it as spam.
 */
public class RChatThreadActivity extends AppCompatActivity implements ChatThreadContracts.ChatThreadListener,
        ChatThreadAdapter.MessageActionListener, AttachmentDialog.AttachmentPickListener, ChatHistoryListener {

    RchatThreadPresenter presenter;
    ChatThreadAdapter adapter;
    SortedList<Message> messages;
    LinearLayoutManager layoutManager;
    // the thread's tag (MAIN / NOTIFICATION / PROMO) the list screens are told about
    String threadTag;
    // no message selection in a thread with several recipients
    boolean actionModeDisabled;
    boolean loading;

    private RecyclerView recyclerView;
    private ProgressBar progressBar;
    private EditText inputBox;
    private ImageView simButton;
    private ImageView avatarView;
    private TextView titleView;
    private Dialog deleteDialog;
    private boolean dontShowAgain;
    private boolean blocked;
    private boolean spam;
    private boolean resumed;
    private String keyFrom;
    private Uri cameraImage;
    UploadFileService uploadService;
    DownloadFileService downloadService;
    private final ServiceConnection uploadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof UploadFileService.LocalBinder) {
                uploadService = ((UploadFileService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            uploadService = null;
        }
    };
    private final ServiceConnection downloadConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            if (binder instanceof DownloadFileService.LocalBinder) {
                downloadService = ((DownloadFileService.LocalBinder) binder).getService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            downloadService = null;
        }
    };
    // the upload and download services report each state of a Reos-MMS ("action_send_message")
    private final BroadcastReceiver messageUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Message message = intent.getParcelableExtra("extra_send_message");
            int position = message == null ? -1 : adapter.findPosition(message.getId());
            if (position != -1) {
                messages.updateItemAt(position, message);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getTheme().applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_thread);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        toolbar.findViewById(R.id.toolbarUpIndicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        avatarView = (ImageView) toolbar.findViewById(R.id.icon);
        titleView = (TextView) toolbar.findViewById(R.id.title);
        progressBar = (ProgressBar) findViewById(R.id.chatThreadProgressBar);
        inputBox = (EditText) findViewById(R.id.chatThreadInput);
        simButton = (ImageView) findViewById(R.id.chatThreadSimButton);

        messages = new SortedList<>(Message.class, new SortedList.Callback<Message>() {
            @Override
            public int compare(Message first, Message second) {
                return first.getTimestamp() < second.getTimestamp() ? -1 : (first.getTimestamp() == second.getTimestamp() ? 0 : 1);
            }

            @Override
            public void onChanged(int position, int count) {
                adapter.notifyItemRangeChanged(position, count);
            }

            @Override
            public boolean areContentsTheSame(Message oldItem, Message newItem) {
                // the same object may come back with a new status: always bind again
                return false;
            }

            @Override
            public boolean areItemsTheSame(Message first, Message second) {
                // a message just sent has no id until the SMS provider gave it one
                return first == second || (first.getId() != null && first.getId().equals(second.getId()));
            }

            @Override
            public void onInserted(int position, int count) {
                adapter.notifyItemRangeInserted(position, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                adapter.notifyItemRangeRemoved(position, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                adapter.notifyItemMoved(fromPosition, toPosition);
            }
        });
        adapter = new ChatThreadAdapter(messages, this, this, this);
        recyclerView = (RecyclerView) findViewById(R.id.chatThreadRecyclerView);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setStackFromEnd(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // the next page holds the messages older than the topmost one
                if (dy < 0 && !loading && messages.size() > 0 && layoutManager.findFirstVisibleItemPosition() == 0) {
                    loading = true;
                    presenter.loadMessages(messages.get(0).getTimestamp());
                }
            }
        });

        findViewById(R.id.chatThreadSendButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.sendMessage(inputBox.getText().toString());
            }
        });
        simButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.selectSim(presenter.simSlot == 0 ? 1 : 0);
            }
        });
        findViewById(R.id.chatThreadAttachButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttachmentDialog.create(v).show(getSupportFragmentManager(), AttachmentDialog.class.getSimpleName());
            }
        });

        ChatHistoryDatabase.getInstance(this).addListener(this);
        presenter = new RchatThreadPresenter(this);
        presenter.messageLoader = new DefaultMessageLoader();
        progressBar.setVisibility(View.VISIBLE);
        presenter.onNewIntent(getIntent());
        bindService(new Intent(this, UploadFileService.class), uploadConnection, BIND_AUTO_CREATE);
        bindService(new Intent(this, DownloadFileService.class), downloadConnection, BIND_AUTO_CREATE);
        LocalBroadcastManager.getInstance(this).registerReceiver(messageUpdated, new IntentFilter("action_send_message"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(messageUpdated);
        unbindService(uploadConnection);
        unbindService(downloadConnection);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        messages.clear();
        progressBar.setVisibility(View.VISIBLE);
        presenter.onNewIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        UserSession.getInstance().loggedIn = true;
        if (adapter.threadId != null) {
            UserSession.getInstance().activeThreadId = adapter.threadId;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        UserSession.getInstance().loggedIn = false;
        UserSession.getInstance().activeThreadId = "";
        if (presenter.conversation != null) {
            presenter.saveDraft(inputBox.getText().toString());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_chat_thread, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.findItem(R.id.action_block).setTitle(blocked ? R.string.unblock : R.string.block);
        menu.findItem(R.id.action_spam).setTitle(spam ? R.string.thread_not_spam : R.string.thread_mark_spam);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_block:
                presenter.setBlocked(!blocked);
                return true;
            case R.id.action_spam:
                presenter.setSpam(!spam);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            // the attachment screen (AttachmentDialog starts it from this activity)
            case 901:
            case 9004:
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    int type = extras.getInt("com.evrevex.attachmentType");
                    if (type == 1) {
                        onContactPicked((ContactViewChatModel) extras.getParcelable("com.evrevex.attachedContact"));
                    } else if (type == 3 || type == 4) {
                        onFilesPicked(extras.getStringArrayList("com.evrevex.attachList"), type);
                    }
                }
                break;
            case 9003:
                if (data != null && data.getData() != null) {
                    MmsUtils.pickContact(this, data.getData());
                }
                break;
            // the place picked for a location message, written as MmsClassifier reads it
            case 9008:
                if (resultCode == RESULT_OK && data != null) {
                    Place place = PlacePicker.getPlace(this, data);
                    MapViewChatModel map = new MapViewChatModel();
                    map.location = place.getLatLng();
                    map.locationName = String.valueOf(place.getName());
                    map.locationAddress = String.valueOf(place.getAddress());
                    map.setBody("Location :- " + map.locationAddress + " :- http://maps.google.com/?q="
                            + map.location.latitude + "," + map.location.longitude);
                    Message location = MessageStore.fillSmsMessage(map, presenter.conversation.getThreadId(), presenter.phoneNumbers);
                    if (location != null) {
                        sendBuiltMessage(location);
                    }
                }
                break;
            // the camera wrote the file named in onImagePicked
            case 9006:
                if (cameraImage != null) {
                    ArrayList<String> list = new ArrayList<>();
                    list.add(cameraImage.getPath());
                    onFilesPicked(list, 3);
                }
                break;
        }
    }

    /**
     * The "set as default SMS app" prompt for an action that needs it.
     */
    public void showActionDialog(String action) {
        UtilFunctions.showSetDefaultDialog(this, null, keyFrom, action);
    }

    /**
     * Asks before deleting the selected messages, unless the user chose not to be asked again.
     */
    public void showDeleteConfirmDialog() {
        if (!Prefs.getBoolean("KEY_SHOW_DELETE_DIALOGE", true)) {
            adapter.deleteSelectedMessages();
            return;
        }
        dontShowAgain = false;
        final Dialog dialog = new Dialog(this);
        View layout = LayoutInflater.from(this).inflate(R.layout.test_delete_dialogue, null);
        final GradientDrawable tick = (GradientDrawable) layout.findViewById(R.id.tickCircleIv).getBackground();
        layout.findViewById(R.id.donotShowLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dontShowAgain = !dontShowAgain;
                tick.setColor(ContextCompat.getColor(RChatThreadActivity.this,
                        dontShowAgain ? R.color.notification_accent_color : R.color.grey));
            }
        });
        layout.findViewById(R.id.okLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", !dontShowAgain);
                adapter.deleteSelectedMessages();
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.cancelLinearLayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(layout);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        UtilFunctions.applyDialogBackground(this, layout);
        dialog.show();
        deleteDialog = dialog;
    }

    // the input box is emptied once the presenter took its text
    private void clearInput() {
        inputBox.setText("");
    }

    // ChatThreadListener

    @Override
    public void dialNumber(String number) {
        UtilFunctions.dialNumber(this, number);
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        setLoading(refreshing);
    }

    @Override
    public void retryUpload(Message message) {
        if (uploadService != null) {
            uploadService.retryUpload(message);
        }
    }

    @Override
    public void updateSelectionState(boolean selectionMode, boolean hasSelection, boolean isImportant, Constants.SelectedSimOption option) {
        if (adapter.actionMode != null) {
            adapter.actionMode.invalidate();
        }
    }

    @Override
    public void setTypingText(String text) {
        // SMS threads show no typing state
    }

    @Override
    public void scrollToMessage(final String messageId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = adapter.findPosition(messageId);
                if (position != -1) {
                    adapter.highlightPosition = position;
                    layoutManager.scrollToPositionWithOffset(position, 0);
                    adapter.notifyItemChanged(position);
                }
            }
        });
    }

    @Override
    public void copyMessage(Message message) {
        UtilFunctions.copyToClipboard(this, "com.example.clipboardlabel", message.getBody());
        Toast.makeText(this, R.string.copied, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void setThreadTitle(String title) {
        titleView.setText(title);
    }

    @Override
    public void setInputTextFromLink(String name) {
        // called with the sms_body of an sms: link that names no recipient
        setInputText(name);
    }

    @Override
    public void onMessagesLoaded(final List<Message> list) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean firstPage = messages.size() == 0;
                messages.addAll(list);
                loading = false;
                progressBar.setVisibility(View.GONE);
                if (firstPage && messages.size() > 0) {
                    recyclerView.scrollToPosition(messages.size() - 1);
                }
            }
        });
    }

    @Override
    public void uploadAttachments(List<Message> list) {
        // the Reos-MMS queued by sendMmsAttachments, already shown through updateMessage
        if (uploadService != null && !list.isEmpty()) {
            startService(new Intent(this, UploadFileService.class));
            uploadService.addFilesToUpload(list);
        }
    }

    @Override
    public void notifyDataChanged() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void updateMessage(Message message, boolean clearAndScroll) {
        if (adapter.findPosition(message.getId()) == -1) {
            UtilFunctions.updateShowDateFlag(message, messages);
        }
        messages.add(message);
        if (clearAndScroll) {
            clearInput();
            recyclerView.scrollToPosition(messages.size() - 1);
        }
    }

    @Override
    public void setDraftText(String draft) {
        // the saved draft of the thread
        inputBox.setText(draft);
        inputBox.setSelection(inputBox.getText().length());
    }

    @Override
    public void deleteMessage(Message message) {
        messages.remove(message);
        ThreadPoolManager.getInstance().backgroundExecutor.submit(new DeleteMessageTask(presenter, Priority.HIGH, message));
    }

    @Override
    public void onLoadComplete() {
        progressBar.setVisibility(View.GONE);
        recyclerView.scrollToPosition(Math.max(messages.size() - 1, 0));
    }

    @Override
    public void onDownloadBlocked(Message message) {
        // the adapter asks for the storage permission; the download is tapped again once granted
    }

    @Override
    public void forwardMessage(String id) {
        int position = adapter.findPosition(id);
        if (position != -1) {
            ArrayMap<String, Message> selected = new ArrayMap<>();
            selected.put(id, messages.get(position));
            UtilFunctions.forwardMessages(this, selected);
        }
    }

    @Override
    public void setAvatar(Uri uri) {
        // the contact's photo in the toolbar, or its letter
        if (uri != null) {
            Glide.with(this).load(uri).into(avatarView);
        } else {
            avatarView.setImageDrawable(AvatarUtils.getLetterDrawable(titleView.getText().toString()));
        }
    }

    @Override
    public Message getLastMessage() {
        return messages.size() > 0 ? messages.get(messages.size() - 1) : null;
    }

    @Override
    public void sendBuiltMessage(Message message) {
        // a message of a thread whose SIM is not chosen (a Reos contact) goes out as it was built
        Set<String> numbers = Collections.singleton(message.getAddress());
        Message sent = SmsSender.sendMessage(message, numbers, "ChatThread", presenter.simSlot);
        if (sent != null) {
            updateMessage(sent, true);
        }
    }

    @Override
    public void showSimIndicator(int simSlot) {
        // the SIM the presenter chose: -1 none, 0 or 1
        if (simSlot == -1 || !TelephonyInfoNew.getInstance().isDualSim()) {
            simButton.setVisibility(View.GONE);
        } else {
            simButton.setVisibility(View.VISIBLE);
            simButton.setImageDrawable(VectorDrawableCompat.create(getResources(),
                    simSlot == 0 ? R.drawable.ic_sim_1 : R.drawable.ic_sim_2, getTheme()));
        }
    }

    @Override
    public void setLoading(boolean loading) {
        progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onUploadBlocked(Message message) {
        // the adapter asks for the storage permission; the upload is tapped again once granted
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
        // after a message to several recipients went out
        clearInput();
    }

    @Override
    public void disableActionMode() {
        // the presenter found several recipients
        actionModeDisabled = true;
    }

    @Override
    public void startDownload(Message message) {
        if (downloadService != null) {
            startService(new Intent(this, DownloadFileService.class));
            downloadService.download(message);
        }
    }

    @Override
    public void setKeyFrom(String message) {
        // the key_from of the intent
        keyFrom = message;
    }

    @Override
    public void setInputText(String message) {
        // a text to send, brought by the intent
        inputBox.setText(message);
        if (message != null) {
            inputBox.setSelection(message.length());
        }
    }

    @Override
    public void showRecipientPicker(String title, Set<String> bodies, int type) {
        // the presenter does not ask for it
    }

    @Override
    public void dismissDialogs() {
        if (deleteDialog != null && deleteDialog.isShowing()) {
            deleteDialog.dismiss();
        }
        if (adapter.actionMode != null) {
            adapter.actionMode.finish();
        }
    }

    @Override
    public void openConversation(String id) {
        ArrayList<Contact> contacts = new ArrayList<>();
        contacts.add(new Contact(id));
        UtilFunctions.openThreadWithContacts(this, contacts);
    }

    @Override
    public void setThreadTag(String tag) {
        // the thread's tag
        threadTag = tag;
    }

    // the cards made from this thread's SMS
    private void showCards(final String threadId) {
        ArrayList<BaseCardModel> cards = new ArrayList<>();
        for (BaseCardModel card : CardLib.getCards(this)) {
            if (threadId != null && String.valueOf(card.getMessageThreadId()).equals(threadId)) {
                cards.add(card);
            }
        }
        HomeScreenActivity.bindCards(this, (ViewGroup) findViewById(R.id.cardContainer), cards, new Runnable() {
            @Override
            public void run() {
                showCards(threadId);
            }
        });
    }

    @Override
    public void setThreadId(final String threadId) {
        // the thread id of the conversation
        adapter.threadId = threadId;
        showCards(threadId);
        if (resumed && threadId != null) {
            UserSession.getInstance().activeThreadId = threadId;
        }
    }

    @Override
    public void setSearchText(String text) {
        // the search query the thread was opened with, highlighted in the messages
        adapter.searchText = text;
        adapter.notifyDataSetChanged();
    }

    @Override
    public void sendAndRecordSharedLink(String message, Set<String> numbers, int sim) {
        // the text effect goes out as a link: remember when it was shared with these numbers
        presenter.recordSharedLinkTime(numbers);
        presenter.sendSms(message, sim, true);
    }

    @Override
    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
        supportInvalidateOptionsMenu();
    }

    @Override
    public void setSpam(boolean spam) {
        this.spam = spam;
        supportInvalidateOptionsMenu();
    }

    // MessageActionListener: the dialog of a message that failed

    @Override
    public void onResendRequested(Message message) {
        // sent again as a new message (the text being typed stays); the failed one goes
        presenter.sendSms(message.getBody(), presenter.simSlot, false);
        deleteMessage(message);
    }

    @Override
    public void onDeleteRequested(Message message) {
        deleteMessage(message);
    }

    // AttachmentPickListener

    @Override
    public void onImagePicked(Uri uri) {
        // the file the camera is asked to write
        cameraImage = uri;
    }

    @Override
    public void onContactPicked(ContactViewChatModel contactViewChatModel) {
        if (contactViewChatModel == null || presenter.conversation == null) {
            return;
        }
        ContactViewChatModel message = MessageStore.fillContactMessage(contactViewChatModel,
                presenter.conversation.getThreadId(), presenter.phoneNumbers);
        if (message != null) {
            updateMessage(message, true);
            List<Message> list = new ArrayList<>();
            list.add(message);
            uploadAttachments(list);
        }
    }

    @Override
    public void onFilesPicked(ArrayList<String> list, int type) {
        if (list != null && !list.isEmpty()) {
            presenter.sendMmsAttachments(list, type);
        }
    }

    // ChatHistoryListener: messages saved or updated while the thread is shown

    @Override
    public void onMessageSaved(final Message message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (adapter.threadId != null && adapter.threadId.equals(message.getThreadId())) {
                    if (adapter.findPosition(message.getId()) == -1) {
                        UtilFunctions.updateShowDateFlag(message, messages);
                    }
                    messages.add(message);
                    recyclerView.scrollToPosition(messages.size() - 1);
                    if (message.getType() == 1 && resumed) {
                        presenter.markThreadAsRead();
                    }
                }
            }
        });
    }

    @Override
    public void onMessageStatusChanged(final String messageUuid, final int status) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int position = adapter.findPosition(messageUuid);
                if (position != -1) {
                    Message message = messages.get(position);
                    message.setStatus(status);
                    messages.updateItemAt(position, message);
                }
            }
        });
    }

    @Override
    public void onConversationsChanged() {
        // the list screens show the conversations
    }
}
