package com.evrevex.ui.sms.rchatthread;

import com.android.vcard.VCardEntry;
import com.evrevex.communication.mms.reosmms.MmsUtils;

final class VCardContactInserter implements com.android.vcard.VCardEntryHandler {
	final ChatThreadAdapter.ContactViewHolder holder;

	VCardContactInserter (ChatThreadAdapter.ContactViewHolder holder) {
		super();
		this.holder = holder;
		return;
	}

	@Override
	public final void onStart() {
	}

	@Override
	public final void onEntryCreated(VCardEntry entry)
	{
		MmsUtils.insertContact(this.holder.adapter.activity, entry);
		return;
	}

	@Override
	public final void onEnd() {
	}
}
