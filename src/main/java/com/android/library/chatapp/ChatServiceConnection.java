package com.android.library.chatapp;

import com.android.library.chatlib.CommunicationServiceConnection;

/**
 * The ChatLib activities' connection to the chat service: CommunicationServiceConnection without status callbacks
 */

public class ChatServiceConnection extends CommunicationServiceConnection {

    public ChatServiceConnection() {
        super(null);
    }
}
