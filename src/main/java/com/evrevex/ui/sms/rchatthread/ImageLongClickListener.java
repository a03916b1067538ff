package com.evrevex.ui.sms.rchatthread;

import android.view.View;

import com.android.library.chathistory.entities.Message;

final class ImageLongClickListener implements View.OnLongClickListener {
	final ChatThreadAdapter.ImageViewHolder holder;
	final Message message;

	ImageLongClickListener (ChatThreadAdapter.ImageViewHolder holder, Message message) {
		super();
		this.holder = holder;
		this.message = message;
		return;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		boolean handled = true;
		if (this.holder.adapter.actionMode == null) {
			ChatThreadAdapter.toggleSelectionOf(this.holder.adapter, this.holder, this.message.getId(), this.holder.getAdapterPosition());
			this.holder.adapter.actionMode = this.holder.adapter.activity.startActionMode(this.holder.adapter.actionModeCallback);
		}
		else {
			handled = false;
		}
		return handled;
	}
}
