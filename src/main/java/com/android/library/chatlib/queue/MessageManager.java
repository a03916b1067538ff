/*
 * Receives chat packet callbacks from the service's ChatController and hands them to
 * CommunicationService.mHandler as MessageUpdateThread tasks. One instance is kept per service
 * object. The listener is registered with the controller only once that controller exists.
 */
package com.android.library.chatlib.queue;

import android.support.v4.util.ArrayMap;

import com.android.library.chatapp.ChatController;
import com.android.library.chatapp.listener.MessagePacketListener;
import com.android.library.chatlib.CommunicationService;

import java.util.ConcurrentModificationException;
import java.util.Map;

import org.jivesoftware.smack.packet.Message;

public class MessageManager implements MessagePacketListener {

    /**
     * Replaced whenever getInstance is given a different service, which also drops the previous
     * queue.
     */
    static MessageManager mInstance;
    private ArrayMap<String, MessageStatus> messageQueue;
    CommunicationService service;
    /**
     * Guards against registering this listener twice on the same controller.
     */
    private boolean isListenerActive = false;

    private MessageManager(CommunicationService service) {
        messageQueue = new ArrayMap<>(10);
        this.service = service;
        setMessageListener();
    }

    public static MessageManager getInstance(CommunicationService service) {
        // Comparison is by reference, so a recreated service always gets a fresh manager bound to
        // its own controller.
        if (mInstance == null || mInstance.service != service) {
            mInstance = new MessageManager(service);
        }
        return mInstance;
    }

    /**
     * Does nothing while the controller is null or after a successful registration, so it can be
     * retried once the controller is available.
     */
    public void setMessageListener() {
        ChatController controller = service.getController();
        if (controller != null && !isListenerActive) {
            controller.setMessageListener(this);
            isListenerActive = true;
        }
    }

    /**
     * Sends straight through the controller without touching messageQueue.
     */
    public void updateMessage(Message packet) {
        service.getController().sendMessage(packet);
    }

    private void sendMessage() {
        try {
            // Iterating while another thread alters the ArrayMap can raise
            // ConcurrentModificationException; it is caught and printed, and the remaining entries
            // are skipped.
            for (Map.Entry<String, MessageStatus> entry : messageQueue.entrySet()) {
                MessageStatus status = entry.getValue();
                service.getController().sendMessage(status.getMessage());
                status.setMessageStatus(32);
            }
        } catch (ConcurrentModificationException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onNewMessageReceived(Message packet) {
        // Posting to the handler moves the history update off the controller's callback thread.
        CommunicationService.mHandler.post(new CommunicationService.MessageUpdateThread(service,service.getAccount(),packet));
    }

    @Override
    public void onMessageSentToServer(String packetId) {
        CommunicationService.mHandler.post(new CommunicationService.MessageUpdateThread(service,service.getAccount(),packetId,2,4));
    }

    @Override
    public void onMessageSentToReceiver(String packetId) {
        CommunicationService.mHandler.post(new CommunicationService.MessageUpdateThread(service,service.getAccount(),packetId,0,4));
    }
}
