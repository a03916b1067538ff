package com.evrevex.ui.sms.rchatthread;

import android.view.animation.AnimationSet;

import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.AnimationUtils;

final class AttachedAnimationRunnable implements Runnable {
	final ChatThreadAdapter.TextViewHolder holder;
	final Message message;

	AttachedAnimationRunnable (ChatThreadAdapter.TextViewHolder holder, Message message) {
		super();
		this.holder = holder;
		this.message = message;
		return;
	}

	@Override
	public final void run()
	{
		AnimationSet animation = AnimationUtils.createAnimation(this.message.getAttachedAnimation(), (this.message.getType() != 2)?AnimationUtils.Direction.LTR:AnimationUtils.Direction.RTL);
		if (animation != null) {
			this.holder.rootContainer.startAnimation(animation);
		}
		return;
	}
}
