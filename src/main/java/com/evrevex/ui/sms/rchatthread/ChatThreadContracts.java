/*
 * Groups the two package-private interfaces that connect the chat thread screen's parts. The first
 * is a listener of callbacks for display, selection, message actions, upload and download
 * handling, and thread state. The second is a loader that returns a conversation's messages either
 * one page at a time or all at once. The final outer class holds no state or behaviour of its own
 * and serves only as a namespace for the pair.
 */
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

        void dialNumber(String number);
        void setRefreshing(boolean refreshing);

        void retryUpload(Message message);

        /**
         * Passes the whole selection state in one call, so an implementation can refresh its
         * action controls at once instead of through separate updates.
         */
        void updateSelectionState(boolean selectionMode, boolean hasSelection, boolean isImportant, Constants.SelectedSimOption option);
        void setTypingText(String text);

        void scrollToMessage(String messageId);

        void copyMessage(Message message);

        /** Title text built from the contact names. */
        void setThreadTitle(String title);
        void setInputTextFromLink(String name);

        void onMessagesLoaded(List<Message> messages);

        void uploadAttachments(List<Message> messages);

        void notifyDataChanged();

        void updateMessage(Message message, boolean clearAndScroll);

        void setDraftText(final String draft);

        void deleteMessage(Message message);

        void onLoadComplete();

        void onDownloadBlocked(Message message);

        void forwardMessage(String id);

        void setAvatar(Uri uri);

        /**
         * This is the only listener method that returns a value, so the caller depends on the
         * implementation to report its current last message.
         */
        Message getLastMessage();

        void sendBuiltMessage(Message message);

        void showSimIndicator(int simSlot);

        void setLoading(boolean loading);

        void onUploadBlocked(Message message);

        void hideProgress();

        void disableActionMode();

        void startDownload(Message message);

        void setKeyFrom(String message);
        void setInputText(String message);

        /**
         * Because bodies is a Set, duplicate bodies are merged into one entry before the picker
         * receives them.
         */
        void showRecipientPicker(String title, Set<String> bodies, int type);

        void dismissDialogs();

        void openConversation(String id);

        void setThreadTag(final String tag);

        void setThreadId(String threadId);

        void setSearchText(String text);

        /**
         * Recipients come as a Set, so a number listed twice is held only once.
         */
        void sendAndRecordSharedLink(String message, Set<String> numbers, int sim);

        void setBlocked(boolean blocked);

        void setSpam(boolean spam);

    }

    // Model → Presenter (load messages)
    // Implemented by DefaultMessageLoader.
    interface MessageLoader {
        /**
         * Both loader methods declare a bare Exception, so callers must catch Exception rather
         * than a narrower type.
         */
        List<Message> loadMessagePage(Conversation conversation, int size, long offset) throws Exception;
        List<Message> loadAllMessages(Conversation conversation) throws Exception;
    }
}
