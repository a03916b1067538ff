package com.evrevex.ui.sms.commercial;

final class HighlightBlinkRunnable implements Runnable {

    final CommercialChatAdapter adapter;
    final CommercialChatAdapter.MessageViewHolder holder;

    HighlightBlinkRunnable(CommercialChatAdapter adapter, CommercialChatAdapter.MessageViewHolder holder) {
        super();
        this.adapter = adapter;
        this.holder = holder;
    }

    public final void run() {
        holder.itemView.animate().alpha(0.0F).setDuration(500L).withEndAction(new Runnable() {
            public void run() {
                holder.itemView.animate().alpha(1.0F).setDuration(500L);
            }
        });
    }
}
