package com.evrevex.ui.homescreen;

import com.android.library.chathistory.entities.Conversation;
import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.threadpool.Priority;
import com.evrevex.threadpool.PriorityTask;
import com.evrevex.threadpool.ThreadPoolManager;

final class BlockOrMuteTask extends PriorityTask {
    final boolean block;
    final int type;
    final ThreadSelectionManager manager;

    BlockOrMuteTask(ThreadSelectionManager manager, Priority priority, boolean block, int type) {
        super(priority);
        this.manager = manager;
        this.block = block;
        this.type = type;
    }

    @Override
    public final void run() {
        for (Conversation conversation : this.manager.selectedThreads.values()) {
            if (this.block) {
                if (conversation.hasGroupName()) {
                    MessageStore.setConversationBlockOrMute(conversation.commercialGroupConversationIds, this.type);
                    continue;
                }
                MessageStore.setBlockOrMute(UtilFunctions.lookupContactName(conversation.contactJid), this.type);
                continue;
            }

            if (conversation.hasGroupName()) {
                MessageStore.unsetConversationBlockOrMute(conversation.commercialGroupConversationIds, this.type);
                continue;
            }

            MessageStore.unsetBlockOrMute(UtilFunctions.lookupContactName(conversation.contactJid), this.type);
        }

        ThreadPoolManager.getInstance().mainThreadExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (BlockOrMuteTask.this.type == 0) {
                    if (BlockOrMuteTask.this.block) {
                        MessageUtils.showToast(Global.getInstance().getString(R.string.contact_blocked));
                    } else {
                        MessageUtils.showToast(Global.getInstance().getString(R.string.contact_unblocked));
                    }
                } else if (BlockOrMuteTask.this.type == 1) {
                    if (BlockOrMuteTask.this.block) {
                        MessageUtils.showToast(Global.getInstance().getString(R.string.contact_muted));
                    } else {
                        MessageUtils.showToast(Global.getInstance().getString(R.string.contact_unmuted));
                    }
                }

                if (BlockOrMuteTask.this.manager.actionMode != null) {
                    BlockOrMuteTask.this.manager.actionMode.finish();
                }
            }
        });
    }
}
