/*
 * Calls the presenter and its tasks make to update the commercial page. showMessages and
 * highlightMessage are invoked from background executor threads, not the main thread.
 */
package com.evrevex.ui.sms.commercial;

import android.net.Uri;

import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;

import java.util.List;

public interface CommercialView {
    void setAvatar(Uri avatarUri);

    void showMessages(List<Message> messages);

    void highlightMessage(String smsId);

    void clearMessages();

    void setBlockedState(boolean state);

    void refreshMenu();

    void showConversation(Conversation conversation);

    void setTitle(String title);

    void updateMessage(Message message);

    void setMutedState(boolean state);

    void highlightSearch(String query);

    void showSource(String from);

    void scrollToLatest();

    void setConversationIds(String conversationIds);

    void setTagLabel(String tag);
}
