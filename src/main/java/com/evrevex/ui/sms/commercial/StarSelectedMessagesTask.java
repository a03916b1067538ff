package com.evrevex.ui.sms.commercial;

import android.os.AsyncTask;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.chatstore.MessageStore;

final class StarSelectedMessagesTask extends AsyncTask {
    final CommercialChatAdapter adapter;
    final boolean starred;
    private Message lastMessage;
    private boolean selectionMode;
    private boolean noMessages;
    private String[] results;
    StringBuilder allIds;
    StringBuilder ids;

    StarSelectedMessagesTask(CommercialChatAdapter adapter, boolean starred) {
        super();
        this.adapter = adapter;
        this.starred = starred;
        this.lastMessage = null;
        this.selectionMode = false;
        this.noMessages = false;
        allIds = new StringBuilder();
        ids = new StringBuilder();
    }

    protected final Object doInBackground(Object... params) {
        CLog.debug("testStarImp", "ids : " + ids.toString());
        boolean flag = false;
        if (starred) {
            flag = MessageStore.updateMessageStar(this.ids.toString(), 1);
        } else {
            flag = MessageStore.updateMessageStar(this.ids.toString(), 0);
        }

        CLog.debug("testStarImp", "isSuccess : " + flag);
        return null;
    }

    protected final void onPostExecute(Object result) {
        super.onPostExecute(result);
    }

    protected final void onPreExecute() {
        super.onPreExecute();
        this.selectionMode = adapter.selectionMode;
        Message message;
        int i;
        if (adapter.selectionMode) {
            if (adapter.selectedMessages.isEmpty()) {
                CLog.debug("testStarImp", "mSelectedItems is empty ");

                for(i = 0; i < adapter.messages.size(); ++i) {
                    message = adapter.messages.get(i);
                    // only messages without a server id are collected for the store update
                    if (message.getServerMessageId() == null) {
                        if (this.ids.length() != 0) {
                            this.ids.append(",");
                        }

                        this.ids.append("'").append(message.getUuid()).append("'");
                    }

                    if (this.allIds.length() != 0) {
                        this.allIds.append(",");
                    }

                    this.allIds.append("'").append(message.getUuid()).append("'");
                }
            } else {
                for(i = 0; i < adapter.messages.size(); ++i) {
                    Message selected = adapter.selectedMessages.get(adapter.messages.get(i).getUuid());
                    if (selected == null) {
                        selected = adapter.messages.get(i);
                        selected.setStarred(starred);
                        if (selected.getServerMessageId() == null) {
                            if (this.ids.length() != 0) {
                                this.ids.append(",");
                            }

                            this.ids.append("'").append(selected.getUuid()).append("'");
                        }

                        if (this.allIds.length() != 0) {
                            this.allIds.append(",");
                        }

                        this.allIds.append("'").append(selected.getUuid()).append("'");
                    }
                }
            }
        } else {
            for(i = 0; i < adapter.selectedMessages.size(); ++i) {
                message = adapter.selectedMessages.valueAt(i);
                if (message.getServerMessageId() == null) {
                    if (this.ids.length() != 0) {
                        this.ids.append(",");
                    }

                    this.ids.append("'").append(adapter.selectedMessages.keyAt(i)).append("'");
                }

                if (this.allIds.length() != 0) {
                    this.allIds.append(",");
                }

                this.allIds.append("'").append(adapter.selectedMessages.keyAt(i)).append("'");
                message.setStarred(starred);
            }
        }

        this.results = new String[]{this.allIds.toString(), this.ids.toString()};
        if (adapter.messages.size() > 0) {
            this.lastMessage = adapter.messages.get(adapter.messages.size() - 1);
        } else {
            this.noMessages = true;
        }

        if (adapter.actionMode != null) {
            adapter.actionMode.finish();
        }
    }
}
