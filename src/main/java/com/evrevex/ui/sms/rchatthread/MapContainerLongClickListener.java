package com.evrevex.ui.sms.rchatthread;

import android.view.View;

import com.android.library.chathistory.entities.MapViewChatModel;

final class MapContainerLongClickListener implements View.OnLongClickListener {
	final ChatThreadAdapter.MapViewHolder holder;
	final MapViewChatModel model;

	MapContainerLongClickListener (ChatThreadAdapter.MapViewHolder holder, MapViewChatModel model) {
		super();
		this.holder = holder;
		this.model = model;
		return;
	}

	@Override
	public final boolean onLongClick(View view)
	{
		boolean handled = true;
		if (this.holder.adapter.actionMode == null) {
			ChatThreadAdapter.toggleSelectionOf(this.holder.adapter, this.holder, this.model.getId(), this.holder.getAdapterPosition());
			this.holder.adapter.actionMode = this.holder.adapter.activity.startActionMode(this.holder.adapter.actionModeCallback);
		}
		else {
			handled = false;
		}
		return handled;
	}
}
