/*
 * Supplies chat thread messages using the app-wide context from Global. The two interface methods
 * pass the conversation straight to MessageDao's static loaders. A separate static helper skips
 * MessageDao and queries the chat history database by the conversation's
 * commercialGroupConversationIds.
 */
package com.evrevex.ui.sms.rchatthread;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.database.MessageDao;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.Message;
import com.evrevex.Global;

import java.util.List;

/**
 * Default {@link ChatThreadContracts.MessageLoader} implementation,
 * delegating to {@link MessageDao}.
 */
public final class DefaultMessageLoader implements ChatThreadContracts.MessageLoader {

    @Override
    public final List<Message> loadMessagePage(Conversation conversation, int size, long offset) throws Exception {
        // The class has no fields, so one instance can serve any number of conversations.
        return MessageDao.loadMessages(Global.getInstance(), conversation, size, offset);
    }

    @Override
    public final List<Message> loadAllMessages(Conversation conversation) throws Exception {
        return MessageDao.loadAllMessages(Global.getInstance(), conversation);
    }

    /**
     * Loads a page of messages directly from the chat history database.
     */
    public static List<Message> loadMessagePageFromDatabase(Conversation conversation, int size, long offset) {
        // Unlike the interface methods, this declares no checked exception, and it reads a field
        // of conversation directly, so a null conversation throws NullPointerException.
        return ChatHistoryDatabase.getInstance(Global.getInstance()).getMessages( conversation.commercialGroupConversationIds, size,offset);

    }
}
