package com.android.library.chathistory.entities;

import com.google.android.gms.maps.model.LatLng;

public class MapViewChatModel extends Message {

    public LatLng location;

    public String locationAddress;

    public String locationName;

    public MapViewChatModel() {
        viewType = 5;
    }
}
