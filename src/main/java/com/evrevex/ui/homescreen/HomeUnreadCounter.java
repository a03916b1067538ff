/*
 * Gives the unread conversation count for a tag. It asks ConversationStore with the application
 * context each time it is called and caches nothing.
 */
package com.evrevex.ui.homescreen;

import com.android.library.chathistory.database.ConversationStore;
import com.evrevex.Global;

public final class HomeUnreadCounter implements HomeContract.UnreadCountProvider {
    HomeContract.HomeView view;

    public HomeUnreadCounter(HomeContract.HomeView view) {
        super();
        this.view = view;
    }

    @Override
    public final int getUnreadCount(String tag) {
        return ConversationStore.countUnreadConversations(Global.getInstance(), tag);
    }
}
