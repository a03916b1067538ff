/*
 * Wraps a conversation list fragment in an object that implements DialogQueue.Listener and keeps
 * the fragment it was built with.
 */
package com.evrevex.ui.homescreen;

import com.evrevex.ui.view.DialogQueue;

final class BClosure implements DialogQueue.Listener {
    final ConversationListFragment fragment;

    BClosure(ConversationListFragment fragment) {
        this.fragment = fragment;
    }
}
