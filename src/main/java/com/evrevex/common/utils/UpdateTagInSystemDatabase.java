package com.evrevex.common.utils;

import android.content.ContentResolver;

import com.android.library.chathistory.database.ConversationStore;
import com.evrevex.Global;

/**
 * Keeps the tab (MAIN, NOTIFICATION, PROMO) that the user gave to threads. The Android SMS provider has no
 * column for it, so it is kept on the threads' conversations in the app's ChatHistoryDatabase
 * (conversation_user_tag; a conversation's uuid is the provider's thread id).
 */
public final class UpdateTagInSystemDatabase {

    /**
     * @param contentResolver the SMS provider's resolver; unused, the provider can't hold a tag
     * @param ids             thread ids, comma separated
     * @param tag             the tab the threads' recipients go to
     */
    public static void updateTagOfRecipients(ContentResolver contentResolver, String ids, String tag) {
        ConversationStore.updateUserTag(Global.getInstance(), ids, tag);
    }
}
