package com.evrevex.ui.sms.rchatthread;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.UtilFunctions;

final class ImageUploadClickListener implements View.OnClickListener {
	final ChatThreadAdapter.ImageViewHolder holder;
	final Message message;

	ImageUploadClickListener (ChatThreadAdapter.ImageViewHolder holder, Message message) {
		super();
		this.holder = holder;
		this.message = message;
		return;
	}

	@Override
	public final void onClick(View view)
	{
		if (UtilFunctions.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			this.holder.adapter.controller.retryUpload(this.message);
			this.message.setDownloadState(32);
			this.holder.progressBar.setVisibility(0);
			this.holder.uploadIcon.setVisibility(8);
		}
		else {
			this.holder.uploadIcon.setVisibility(0);
			this.holder.progressBar.setVisibility(8);
			this.message.setDownloadState(64);
			this.holder.adapter.controller.onUploadBlocked(this.message);
			ActivityCompat.requestPermissions(this.holder.adapter.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 10002);
		}
		this.holder.deliveredIndicator.setVisibility(8);
		return;
	}
}
