package com.evrevex.ui.sms.rchatthread;

import android.app.Dialog;
import android.view.View;

import com.android.library.chathistory.entities.Message;

final class FailedMessageDeleteClickListener implements View.OnClickListener {
	final ChatThreadAdapter.TextViewHolder holder;
	final Dialog dialog;
	final Message message;

	FailedMessageDeleteClickListener (ChatThreadAdapter.TextViewHolder holder, Message message, Dialog dialog) {
		super();
		this.holder = holder;
		this.message = message;
		this.dialog = dialog;
		return;
	}

	@Override
	public final void onClick(View view)
	{
		this.holder.adapter.listener.onDeleteRequested(this.message);
		this.dialog.dismiss();
		return;
	}
}
