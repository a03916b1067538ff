package com.android.library.chatapp;

import android.content.Context;

import com.android.library.chatapp.listener.GroupCreatedListener;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chatapp.utils.ChatLibConstants;
import com.android.library.chatapp.utils.ChatLibWorker;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.MultiUserChatManager;
import org.jivesoftware.smackx.xdata.Form;

/**
 * Group chats of a connection: creates rooms, joins the rooms the user belongs to (kept in prefs) and the ones
 * the user is invited to, and sends group messages
 */

public class MUCManager implements InvitationListener {

    private static MUCManager instance;
    private final Context context;
    private final XMPPConnection connection;
    private final MessageListener listener;
    private final MultiUserChatManager manager;

    private MUCManager(Context context, XMPPConnection connection, MessageListener listener) {
        this.context = context;
        this.connection = connection;
        this.listener = listener;
        manager = MultiUserChatManager.getInstanceFor(connection);
        manager.addInvitationListener(this);
    }

    /**
     * Returns the manager of this connection and rejoins the user's rooms
     */

    public static synchronized MUCManager getInstance(Context context, XMPPConnection connection, MessageListener listener) {
        if (instance == null || instance.connection != connection) instance = new MUCManager(context, connection, listener);
        instance.rejoinRooms();
        return instance;
    }

    private void rejoinRooms() {
        ChatLibWorker.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                Set<String> rooms = ChatAppPrefUtils.getInstance(context).getMucList();
                if (rooms == null) return;
                DiscussionHistory history = new DiscussionHistory();
                history.setMaxStanzas(0);
                for (String room : rooms) {
                    try {
                        MultiUserChat muc = manager.getMultiUserChat(room);
                        muc.addMessageListener(listener);
                        if (!muc.isJoined()) muc.join(getNickname(), null, history, connection.getPacketReplyTimeout());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Creates and configures the room, joins it and invites the members
     */

    public void createMuc(final String groupId, final String groupName, final String groupDescription, final List<RosterItem> members, final GroupCreatedListener groupCreatedListener) {
        ChatLibWorker.getInstance().runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    String room = getRoomJid(groupId);
                    MultiUserChat muc = manager.getMultiUserChat(room);
                    muc.addMessageListener(listener);
                    muc.create(getNickname());
                    Form form = muc.getConfigurationForm().createAnswerForm();
                    form.setAnswer("muc#roomconfig_roomname", groupName);
                    if (groupDescription != null) form.setAnswer("muc#roomconfig_roomdesc", groupDescription);
                    form.setAnswer("muc#roomconfig_persistentroom", true);
                    muc.sendConfigurationForm(form);
                    for (RosterItem member : members) {
                        String jid = member.getUserId().contains("@") ? member.getUserId() : member.getUserId() + "@" + ChatLibConstants.ServerConstants.DOMAIN;
                        muc.invite(jid, groupName);
                    }
                    ChatAppPrefUtils.getInstance(context).updateMuc(new HashSet<>(Collections.singleton(room)));
                    if (groupCreatedListener != null) groupCreatedListener.onGroupCreatedSucessfully();
                } catch (Exception e) {
                    e.printStackTrace();
                    if (groupCreatedListener != null) groupCreatedListener.onGroupCreationFailed();
                }
            }
        });
    }

    public void sendMessage(String room, Message message) throws SmackException, XMPPException {
        manager.getMultiUserChat(getRoomJid(room)).sendMessage(message);
    }

    /**
     * Joins the room the user was invited to and remembers it
     */

    @Override
    public void invitationReceived(XMPPConnection conn, MultiUserChat room, String inviter, String reason, String password, Message message) {
        try {
            room.addMessageListener(listener);
            room.join(getNickname(), password);
            ChatAppPrefUtils.getInstance(context).updateMuc(new HashSet<>(Collections.singleton(room.getRoom())));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String getNickname() {
        return ChatAppPrefUtils.getInstance(context).getUsername();
    }

    /**
     * Full room address: the group id at the server's group chat service (discovered once, kept in prefs)
     */

    private String getRoomJid(String room) throws SmackException, XMPPException {
        if (room.contains("@")) return room;
        String service = ChatAppPrefUtils.getInstance(context).getMucService();
        if (service == null) {
            List<String> services = manager.getServiceNames();
            service = services.isEmpty() ? "conference." + ChatLibConstants.ServerConstants.DOMAIN : services.get(0);
            ChatAppPrefUtils.getInstance(context).saveMucService(service);
        }
        return room + "@" + service;
    }
}
