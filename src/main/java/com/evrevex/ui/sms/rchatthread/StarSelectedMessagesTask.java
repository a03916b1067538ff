package com.evrevex.ui.sms.rchatthread;

import android.os.AsyncTask;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.chatstore.MessageStore;

final class StarSelectedMessagesTask extends AsyncTask {
	private boolean noMessages;
	private String[] idArray;
	final ChatThreadAdapter adapter;
	final boolean starFlag;
	private boolean starring;
	private Message lastMessage;
	StringBuilder allIds;
	StringBuilder ids;

	StarSelectedMessagesTask (ChatThreadAdapter adapter, boolean starFlag) {
		super();
		this.lastMessage = null;
		this.starring = false;
		this.noMessages = false;
		this.allIds = new StringBuilder();
		this.ids = new StringBuilder();
		this.adapter = adapter;
		this.starFlag = starFlag;
		return;
	}

	@Override
	protected final Object doInBackground(Object[] params)
	{
		CLog.debug("testStarImp", "ids : " + this.ids.toString());
		CLog.debug("testStarImp", "isSuccess : " + MessageStore.updateMessageStar(this.ids.toString(), this.starFlag ? 1 : 0));
		return null;
	}

	@Override
	protected final void onPostExecute(Object result)
	{
		super.onPostExecute(result);
		return;
	}

	@Override
	protected final void onPreExecute()
	{
		int index = 0;
		super.onPreExecute();
		this.starring = this.adapter.selectionMode;
		if (!this.adapter.selectionMode) {
			while (index < this.adapter.selectedMessages.size()) {
				Message selected = this.adapter.selectedMessages.valueAt(index);
				if (selected.getServerMessageId() == null) {
					if (this.ids.length() != 0) {
						this.ids.append(",");
					}
					this.ids.append("'").append(this.adapter.selectedMessages.keyAt(index)).append("'");
				}
				if (this.allIds.length() != 0) {
					this.allIds.append(",");
				}
				this.allIds.append("'").append(this.adapter.selectedMessages.keyAt(index)).append("'");
				selected.setStarred(this.starFlag);
				index++;
			}
		}
		else {
			if (this.adapter.selectedMessages.isEmpty()) {
				CLog.debug("testStarImp", "mSelectedItems is empty ");
				while (index < this.adapter.messages.size()) {
					Message message = this.adapter.messages.get(index);
					message.setStarred(this.starFlag);
					if (message.getServerMessageId() == null) {
						if (this.ids.length() != 0) {
							this.ids.append(",");
						}
						this.ids.append("'").append(message.getId()).append("'");
					}
					if (this.allIds.length() != 0) {
						this.allIds.append(",");
					}
					this.allIds.append("'").append(message.getId()).append("'");
					index++;
				}
			}
			else {
				while (index < this.adapter.messages.size()) {
					Message selected = this.adapter.selectedMessages.get(this.adapter.messages.get(index).getId());
					if (selected == null) {
						selected = this.adapter.messages.get(index);
						selected.setStarred(this.starFlag);
						if (selected.getServerMessageId() == null) {
							if (this.ids.length() != 0) {
								this.ids.append(",");
							}
							this.ids.append("'").append(selected.getId()).append("'");
						}
						if (this.allIds.length() != 0) {
							this.allIds.append(",");
						}
						this.allIds.append("'").append(selected.getId()).append("'");
					}
					index++;
				}
			}
		}
		this.idArray = new String[]{this.allIds.toString(), this.ids.toString()};
		if (this.adapter.messages.size() > 0) {
			this.lastMessage = this.adapter.messages.get(this.adapter.messages.size() - 1);
		}
		else {
			this.noMessages = true;
		}
		if (this.adapter.actionMode != null) {
			this.adapter.actionMode.finish();
		}
		return;
	}
}
