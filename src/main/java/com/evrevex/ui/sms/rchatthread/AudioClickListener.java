package com.evrevex.ui.sms.rchatthread;

import android.view.View;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

final class AudioClickListener implements View.OnClickListener {
	final ChatThreadAdapter.AudioViewHolder holder;
	final Message message;

	AudioClickListener (ChatThreadAdapter.AudioViewHolder holder, Message message) {
		super();
		this.holder = holder;
		this.message = message;
		return;
	}

	@Override
	public final void onClick(View view)
	{
		if (this.holder.adapter.actionMode != null) {
			ChatThreadAdapter.toggleSelectionOf(this.holder.adapter, this.holder, this.message.getId(), this.holder.getAdapterPosition());
		}
		else {
			if (this.message.getType() == 2) {
				UtilFunctions.openAudio(this.holder.adapter.activity, this.message.getMediaUri());
			}
			else {
				if (this.message.getType() != 1) {
					MessageUtils.showToast(this.holder.adapter.activity.getResources().getString(R.string.couldnt_open_media));
				}
				else {
					if (this.message.getStatus() != 3) {
						UtilFunctions.openAudio(this.holder.adapter.activity, this.message.getMediaUri());
					}
					else {
						MessageUtils.showToast(this.holder.adapter.activity.getResources().getString(R.string.couldnt_open_media));
					}
				}
			}
		}
		return;
	}
}
