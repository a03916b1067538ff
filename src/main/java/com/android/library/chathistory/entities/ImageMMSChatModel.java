package com.android.library.chathistory.entities;

public class ImageMMSChatModel extends Message {

    public ImageMMSChatModel() {
        viewType = 1;
    }

    public ImageMMSChatModel(int type) {
        this();
        setType(type);
    }
}
