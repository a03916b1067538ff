package com.evrevex.ui.sms.rchatthread;

import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.RequestCode;
import com.evrevex.common.utils.UtilFunctions;

final class AudioDownloadClickListener implements View.OnClickListener {
	final ChatThreadAdapter.AudioViewHolder holder;
	final Message message;

	AudioDownloadClickListener (ChatThreadAdapter.AudioViewHolder holder, Message message) {
		super();
		this.holder = holder;
		this.message = message;
		return;
	}

	@Override
	public final void onClick(View view)
	{
		if (UtilFunctions.hasPermission("android.permission.WRITE_EXTERNAL_STORAGE")) {
			this.holder.progressBar.setVisibility(View.VISIBLE);
			this.holder.uploadIcon.setVisibility(View.GONE);
			this.message.setDownloadState(32);
			this.holder.adapter.controller.startDownload(this.message);
		}
		else {
			this.holder.progressBar.setVisibility(View.GONE);
			this.holder.uploadIcon.setVisibility(View.VISIBLE);
			this.message.setDownloadState(64);
			this.holder.adapter.controller.onDownloadBlocked(this.message);
			ActivityCompat.requestPermissions(this.holder.adapter.activity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, RequestCode.REQUEST_WRITE_EXTERNAL_STORAGE);
		}
		return;
	}
}
