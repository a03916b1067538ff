package com.evrevex.ui.sms.rchatthread;

final class BClosure2 implements Runnable {
	final ChatThreadAdapter.MessageViewHolder holder;
	final ChatThreadAdapter adapter;

	BClosure2 (ChatThreadAdapter adapter, ChatThreadAdapter.MessageViewHolder holder) {
		super();
		this.adapter = adapter;
		this.holder = holder;
		return;
	}

	@Override
	public final void run() {
		if (this.holder != null) {
			this.holder.itemView.animate().alpha(0.0f).setDuration(500).withEndAction(new Runnable() {
				@Override
				public void run() {
					BClosure2.this.holder.itemView.animate().alpha(1f).setDuration(500);
				}
			});
		}
		return;
	}
}
