package com.evrevex.ui.sms.rchatthread;

import android.view.View;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

final class ImageClickListener implements View.OnClickListener {
	final ChatThreadAdapter.ImageViewHolder holder;
	final Message message;

	ImageClickListener (ChatThreadAdapter.ImageViewHolder holder, Message message) {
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
				UtilFunctions.openImage(this.holder.adapter.activity, this.message.getMediaUri());
			}
			else {
				if (this.message.getType() != 1) {
					MessageUtils.showToast(this.holder.adapter.activity.getResources().getString(R.string.couldnt_open_image));
				}
				else {
					if (this.message.getStatus() != 4) {
						MessageUtils.showToast(this.holder.adapter.activity.getResources().getString(R.string.couldnt_open_image));
					}
					else {
						UtilFunctions.openImage(this.holder.adapter.activity, this.message.getMediaUri());
					}
				}
			}
		}
		return;
	}
}
