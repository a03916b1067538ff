package com.evrevex.ui.sms.rchatthread;

import com.android.library.chathistory.entities.MapViewChatModel;
import com.evrevex.communication.mms.reosmms.MmsUtils;
import com.evrevex.ui.sms.pnr.MapPickerListener;
import com.google.android.gms.maps.model.LatLng;

final class MapClickListener implements MapPickerListener {
	final ChatThreadAdapter.MapViewHolder holder;
	final MapViewChatModel model;

	MapClickListener (ChatThreadAdapter.MapViewHolder holder, MapViewChatModel model) {
		super();
		this.holder = holder;
		this.model = model;
		return;
	}

	@Override
	public final void onLocationSelected(LatLng location)
	{
		if (this.holder.adapter.actionMode != null) {
			ChatThreadAdapter.toggleSelectionOf(this.holder.adapter, this.holder, this.model.getId(), this.holder.getAdapterPosition());
		}
		else {
			MmsUtils.openInGoogleMaps(this.holder.adapter.activity, location);
		}
		return;
	}

	@Override
	public final void onReset()
	{
		if (this.holder.adapter.actionMode == null) {
			ChatThreadAdapter.toggleSelectionOf(this.holder.adapter, this.holder, this.model.getId(), this.holder.getAdapterPosition());
			this.holder.adapter.actionMode = this.holder.adapter.activity.startActionMode(this.holder.adapter.actionModeCallback);
		}
		return;
	}
}
