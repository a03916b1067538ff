package com.evrevex.ui.sms.rchatthread;

final class HighlightBlinkRunnable implements Runnable {
	final ChatThreadAdapter.MessageViewHolder holder;
	final ChatThreadAdapter adapter;

	HighlightBlinkRunnable (ChatThreadAdapter adapter, ChatThreadAdapter.MessageViewHolder holder) {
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
					HighlightBlinkRunnable.this.holder.itemView.animate().alpha(1f).setDuration(500);
				}
			});
		}
		return;
	}
}
