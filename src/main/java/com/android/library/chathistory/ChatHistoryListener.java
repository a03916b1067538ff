package com.android.library.chathistory;

import com.android.library.chathistory.entities.Message;

/**
 * Callbacks of {@link ChatHistoryDatabase} to the screens showing its data.
 */
public interface ChatHistoryListener {

    void onMessageSaved(Message message);

    void onMessageStatusChanged(String messageUuid, int status);

    void onConversationsChanged();
}
