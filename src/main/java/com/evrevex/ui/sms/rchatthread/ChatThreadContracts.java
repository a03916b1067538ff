package com.evrevex.ui.sms.rchatthread;

import android.net.Uri;

import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.Constants;

import java.util.List;
import java.util.Set;

public final class ChatThreadContracts {

    // Presenter → View
    interface ChatThreadListener {

        void showDialProgress(String number);
        void setRefreshing(boolean refreshing);

        void startUpload(Message message);

        void updateSelectionState(boolean selectionMode, boolean hasSelection, boolean isImportant, Constants.SelectedSimOption option);
        void setTypingText(String text);

        void scrollToMessage(String messageId);

        void copyMessage(Message message);

        /** Title text built from the contact names. */
        void setTitle2(String title);
        void setContactName(String name);

        void onMessagesLoaded(List<Message> messages);

        void addMessages(List<Message> messages);

        void notifyDataChanged();

        void updateMessage(Message message, boolean b);

        void setPhoneNumber(final String recipientNumber);

        void deleteMessage(Message message);

        void onLoadComplete();

        void onDownloadBlocked(Message message);

        void forwardMessage(String id);

        void shareMedia(Uri uri);

        Message getLastMessage();

        void removeMessage(Message message);

        void scrollToPosition(int position);

        void setLoading(boolean loading);

        void onUploadBlocked(Message message);

        void hideProgress();

        void clearSelection();

        void startDownload(Message message);

        void showError(String message);
        void showToast(String message);

        void showRecipientPicker(String title, Set<String> bodies, int type);

        void dismissDialogs();

        void openConversation(String id);

        void onSearchQuery(final String recipientNumber);

        void onTypingChanged(String threadId);

        void onDraftChanged(String text);

        void queueMessagesNow(String message, Set<String> numbers, int sim);

        void setBlocked(boolean blocked);

        void setSpam(boolean spam);

    }

    // Model → Presenter (load messages)
    // Implemented by DefaultMessageLoader.
    interface MessageLoader {
        List<Message> loadMessagePage(Conversation conversation, int size, long offset) throws Exception;
        List<Message> loadAllMessages(Conversation conversation) throws Exception;
    }
}
