/*
 * Owns a single XMPP-over-TCP connection to the chat server and every operation built on it:
 * connecting, logging in, presence, one-to-one and group messages, roster changes and
 * publish-subscribe channels. getInstance builds the one instance, whose constructor stores the
 * credentials and calls init, which creates the listeners and then the configured connection. Most
 * network work is handed to ChatLibWorker instead of running on the caller's thread. After connect
 * succeeds, XMPPConnectionListener drives the rest: connected creates the PubSubManager and
 * requests login, and authenticated sends presence, attaches channel and chat listeners and
 * creates the MUCManager. Connection events either reset or keep the cached one-to-one chats
 * through the chatCreated flag, and each lifecycle event is forwarded to an optional
 * CallbacksToParent.
 */
package com.android.library.chatapp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chatapp.listener.GetChannelsListener;
import com.android.library.chatapp.listener.GroupCreatedListener;
import com.android.library.chatapp.listener.MessageListener;
import com.android.library.chatapp.listener.MessagePacketListener;
import com.android.library.chatapp.listener.PubSubEventListener;
import com.android.library.chatapp.listener.RosterListener;
import com.android.library.chatapp.listener.RosterLoadListener;
import com.android.library.chatapp.model.Channel;
import com.android.library.chatapp.model.ChatMessage;
import com.android.library.chatapp.model.RosterItem;
import com.android.library.chatapp.utils.ChatAppPrefUtils;
import com.android.library.chatapp.utils.ChatLibConstants;
import com.android.library.chatapp.utils.ChatLibWorker;
import com.android.library.http.HTTPLibrary;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.ReconnectionManager;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.chat.Chat;
import org.jivesoftware.smack.chat.ChatManager;
import org.jivesoftware.smack.chat.ChatManagerListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.parsing.ExceptionLoggingCallback;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.disco.packet.DiscoverItems;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;
import org.jivesoftware.smackx.pubsub.LeafNode;
import org.jivesoftware.smackx.pubsub.PubSubManager;
import org.jivesoftware.smackx.receipts.DeliveryReceiptManager;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Connection utility class to connect, auth, manage connection and do related jobs
 */

public class ChatController implements PingFailedListener {
    /**
     * Static, so they hold the credentials of whichever instance was built; they are read by the
     * connection configuration, by login and by the HTTP roster update.
     */
    public static String loginUser;
    public static String passwordUser;
    /**
     * Static and shared by every method; it is assigned in initialiseConnection.
     */
    static XMPPTCPConnection connection;
    static ChatController instance = null;
    /**
     * Handler bound to the main thread's looper, created when the class is loaded.
     */
    public static Handler uiHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached one-to-one chats keyed by the receiver string exactly as passed, so "bob" and a full
     * JID for the same user become separate entries.
     */
    HashMap<String, Chat> chatMap = new HashMap<>();
    /**
     * 1000 * 30 = 30000 milliseconds, used as the connect timeout.
     */
    public static int DEFAULT_CONNECT_TIMEOUT = 1000 * 30;
    ChatCreatedListener chatManagerListener;
    MessageListener stanzaListener;
    RosterListener rosterListener;
    PubSubManager pubSubManager;
    PubSubEventListener pubSubEventListener;
    MUCManager mucManager;
    /**
     * While false, the next getChat call discards chatMap and starts a fresh one; the connection
     * listener clears it on close, on failure and on authentication, and sets it on a successful
     * reconnection.
     */
    private boolean chatCreated = false;
    Context context;
    String serverAddress;
    Gson gson;
    ChatLibWorker workerThread;

    /**
     * The context as passed, not the application context, is tested for CallbacksToParent, so an
     * Activity that implements it receives events. init runs last because the configuration reads
     * the credentials and server address stored just before.
     */
    private ChatController(Context context, String serverAddress, String username, String password) {
        this.serverAddress = serverAddress;
        loginUser = username;
        passwordUser = password;
        this.context = context.getApplicationContext();
        if (context instanceof CallbacksToParent) callbacksToParent = (CallbacksToParent) context;
        init();
    }

    public void setMessageListener(MessagePacketListener listener) {
        // Delegates to the MessageListener created in init, which the constructor always runs, so
        // stanzaListener is set by the time this can be called.
        stanzaListener.setMessagePacketListener(listener);
    }

    /**
     * Returns the single controller instance, creating it on the first call
     */

    public static ChatController getInstance(Context context, String serverAddress, String username, String password) {
        // Not synchronized, and once the instance exists every later call returns it unchanged,
        // ignoring the new context, server and credentials.
        return (instance == null) ? (instance = new ChatController(context, serverAddress, username, password)) : instance;
    }

    public enum BROADCAST_TYPE {
        SENT, RECEIVE, ACKNOWLEDGE
    }

    CallbacksToParent callbacksToParent;

    /**
     * Creates the helpers and listeners and initialises the connection
     */

    public void init() {
        // Listeners are created before initialiseConnection because it registers stanzaListener on
        // the new connection; calling init again replaces all of them and the connection.
        gson = new Gson();
        workerThread = ChatLibWorker.getInstance();
        chatManagerListener = new ChatCreatedListener();
        stanzaListener = new MessageListener(context);
        rosterListener = new RosterListener(context);
        pubSubEventListener = new PubSubEventListener(context);
        initialiseConnection();
    }

    /**
     * initiliase the connection with construction XMPPTCPConnnectionConfig
     */

    private void initialiseConnection() {

        XMPPTCPConnectionConfiguration.Builder config = XMPPTCPConnectionConfiguration.builder();
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
        config.setServiceName(serverAddress);
        // Host and port come from the app config; a port value that is not an integer makes
        // Integer.parseInt throw, and no connection is built.
        config.setHost(Config.getInstance(context).get("chat.host"));
        config.setPort(Integer.parseInt(Config.getInstance(context).get("chat.port")));
        config.setConnectTimeout(DEFAULT_CONNECT_TIMEOUT);
        config.setUsernameAndPassword(loginUser, passwordUser);
        // Fixed resource part of the full JID, so every login from this library uses the same
        // resource.
        config.setResource("Android");

        // These static defaults are read when an XMPPTCPConnection is constructed, so they must be
        // set before the next line for stream management and resumption to apply to it.
        XMPPTCPConnection.setUseStreamManagementResumptiodDefault(true);
        XMPPTCPConnection.setUseStreamManagementDefault(true);
        connection = new XMPPTCPConnection(config.build());
        connection.addConnectionListener(new XMPPConnectionListener());
        // Stream-management acknowledgements of sent stanzas go to the same MessageListener that
        // handles incoming messages and receipts.
        connection.addStanzaAcknowledgedListener(stanzaListener);
        connection.setParsingExceptionCallback(new ExceptionLoggingCallback());

        PingManager pingManager = PingManager.getInstanceFor(connection);
        // The server is pinged every 600 seconds; a failed ping only reaches pingFailed.
        pingManager.setPingInterval(600);
        pingManager.registerPingFailedListener(this);

        // With a null filter, every incoming stanza reaches this listener; only Message stanzas
        // are inspected.
        connection.addAsyncStanzaListener(new StanzaListener() {

            @Override
            public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
                if (packet instanceof Message) {
                    CLog.log("ChatLibManager", "processPacket: "+packet.toString());
                    Message message = (Message) packet;
                    String from = message.getFrom();
                    // notifications from the server admin account ask for a roster sync
                    if (from.contains("admin@" + ChatLibConstants.ServerConstants.DOMAIN)) {
                        // The body must be JSON. For example, {"status":201,"notification_type":2}
                        // triggers syncRoster. A missing field reads as 0 through optInt and so
                        // never matches, and a non-JSON body is only logged.
                        String messageBody = message.getBody();
                        try {
                            JSONObject jsonObject = new JSONObject(messageBody);
                            int statusCode = jsonObject.optInt("status");
                            int notification_type = jsonObject.optInt("notification_type");

                            if ((statusCode == 200 || statusCode == 201) && (notification_type == 1 || notification_type == 2)) {
                                if(callbacksToParent != null) callbacksToParent.syncRoster();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        },null);
    }

    /**
     * Method to ensure that the connection is established, connecting if it is not
     */

    private void makeSureUserLoggedIn() throws IOException, XMPPException, SmackException {
        // Only the connected state is checked, not authentication; connecting is delegated to
        // connect().
        if (!connection.isConnected()) {
            CLog.log("ChatLibManager", "makeSureUserLoggedIn: for connect");
            connect();
        }
    }

    /**
     * method to close the connection with server
     */

    public synchronized void disconnect() {
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // The null check covers a disconnect before any connection was built; the
                // disconnect itself runs on the worker thread.
                if(connection != null){
                    connection.disconnect();
                }
            }
        });
    }

    /**
     * method to connect to server
     */


    public synchronized void connect() {
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Re-checked inside the task because the state may change between the call and the
                // moment the task runs.
                if (!connection.isConnected()) {
                    CLog.log("ChatLibManager", "connect() doInBackground: Connecting");
                    try {
                        connection.connect();
                        // This setup runs only after connection.connect() returns without
                        // throwing; a failed attempt is just logged and skips it.
                        ReconnectionManager reconnectionManager = ReconnectionManager.getInstanceFor(connection);
                        // The static default affects connections created later, while
                        // enableAutomaticReconnection turns reconnection on for this one.
                        ReconnectionManager.setEnabledPerDefault(true);
                        reconnectionManager.enableAutomaticReconnection();

                        DeliveryReceiptManager dm = DeliveryReceiptManager.getInstanceFor(connection);
                        // Receipts are returned for every received message that asks for one,
                        // outgoing messages request receipts, and incoming receipts go to
                        // stanzaListener.
                        dm.setAutoReceiptMode(DeliveryReceiptManager.AutoReceiptMode.always);
                        dm.autoAddDeliveryReceiptRequests();
                        dm.addReceiptReceivedListener(stanzaListener);

                        //rosterListener
                        Roster roster = Roster.getInstanceFor(connection);
                        // Every subscription request from another user is accepted automatically.
                        roster.setSubscriptionMode(Roster.SubscriptionMode.accept_all);
                        roster.addRosterListener(rosterListener);

                    } catch (IOException | SmackException | XMPPException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * login to server
     */

    public void login() {
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    CLog.log("XMPPController", "login: loginUser:" + loginUser);
                    // Login is skipped when the connection is already authenticated; failures are
                    // only printed, so callers see the outcome only through the connection
                    // listener's authenticated callback.
                    if (!connection.isAuthenticated()) {
                        connection.login(loginUser, passwordUser);
                    }
                } catch (SmackException.AlreadyLoggedInException e) {
                    e.printStackTrace();
                } catch (XMPPException | SmackException | IOException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * get channel list from server
     */

    public synchronized void getChannelsList(final GetChannelsListener listener) {
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // pubSubManager is created in afterConnected, so before the first connection the
                // listener gets the error callback at once.
                if (pubSubManager == null) {
                    // not connected yet
                    if (listener != null) listener.onChannelsFetchedError();
                    return;
                }
                try {
                    // A null node asks the pubsub service for its top-level nodes.
                    DiscoverItems items = pubSubManager.discoverNodes(null);
                    List<DiscoverItems.Item> list = items.getItems();
                    List<Channel> channelList = new ArrayList<>(list.size());
                    for (DiscoverItems.Item item : list) {
                        String nodeId = item.getNode();
                        // Items with an empty node id are left out, so the result can be shorter
                        // than the discovered list.
                        if (!nodeId.isEmpty()) channelList.add(new Channel(nodeId));
                    }
                    if (listener != null) listener.onChannelsFetched(channelList);
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    e.printStackTrace();
                    if (listener != null) listener.onChannelsFetchedError();
                }
            }
        });
    }

    /**
     * subscribe to a channel
     */

    public synchronized void subscribeToChannels(final Set<String> channels) {
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Returns silently before the first connection, with no callback; each channel is
                // handled on its own, so one failing node is logged and the loop moves on to the
                // next.
                if (pubSubManager == null) return; // not connected yet
                for (String channel : channels) {
                    try {
                        LeafNode node = (LeafNode) pubSubManager.getNode(channel);
                        // The item listener is attached before subscribing, and the subscription
                        // uses the bare JID built from loginUser and the fixed domain.
                        node.addItemEventListener(pubSubEventListener);
                        node.subscribe(loginUser + "@" + ChatLibConstants.ServerConstants.DOMAIN);
                    } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Attach channels listener
     */
    private void setPubsubListeners() {
        // Called from afterAuthenticated, it reads channel ids from preferences and relies on
        // pubSubManager already existing from afterConnected.
        Set<String> channels = ChatAppPrefUtils.getInstance(context).getSubscribedChannels();
        if (channels != null) {
            for (String channel : channels) {
                try {
                    LeafNode node = (LeafNode) pubSubManager.getNode(channel);
                    // Removing first keeps the listener from being registered twice on a node when
                    // authentication happens again after a reconnect.
                    node.removeItemEventListener(pubSubEventListener);
                    node.addItemEventListener(pubSubEventListener);
                } catch (SmackException.NoResponseException | XMPPException.XMPPErrorException | SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Set presence of user as available on server
     */

    public void sendPresence() {
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sends a plain available presence with no status or priority; when
                    // disconnected, the exception is only printed.
                    connection.sendPacket(new Presence(Presence.Type.available));
                } catch (SmackException.NotConnectedException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *  Send chat message to server
     */

    public void sendMessage(final ChatMessage data){
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                CLog.log("ChatLibManager", "sendMessage: init");
                // Saves the current counter to preferences without changing it.
                ChatLibManager.getInstance(context).updateMessageCount();
                try {
                    // A failure here is only printed and sending goes on anyway, so the send below
                    // may fail and be logged in turn.
                    makeSureUserLoggedIn();
                } catch (IOException | SmackException | XMPPException e) {
                    e.printStackTrace();
                }
                CLog.log("ChatLibManager", "sendMessage: user is logged in");
                // The whole ChatMessage is serialised to JSON as the body, and its msgid becomes
                // the stanza id, so acknowledgements and receipts refer to it.
                String body = gson.toJson(data);
                Chat newChat = getChat(data.getReceiver());
                Message message = new Message();
                message.setBody(body);
                message.setStanzaId(data.getMsgid());
                try{
                    // INDIVIDUAL and HEADER go through the cached one-to-one Chat with chat or
                    // headline type. GROUP goes through mucManager, which exists only after
                    // afterAuthenticated has run. Any exception, including a failed send, is only
                    // printed.
                    switch (data.getMessageType()){
                        case INDIVIDUAL:
                            message.setType(Message.Type.chat);
                            newChat.sendMessage(message);
                            break;
                        case HEADER:
                            message.setType(Message.Type.headline);
                            newChat.sendMessage(message);
                            break;
                        case GROUP:
                            mucManager.sendMessage(data.getReceiver(),message);
                            break;
                    }
                    CLog.log("ChatLibManager", "sendMessage: message send");
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Send an already built message packet to its recipient
     * @param packet the message to send
     */

    public void sendMessage(final Message packet){
        workerThread.runOnWorkerThread(new Runnable() {
            @Override
            public void run() {
                // Unlike the ChatMessage overload, the packet is sent as given, with its own type
                // and id, to the chat found for its "to" address.
                CLog.log("ChatLibManager", "sendMessage: init"+packet.toXML());
                ChatLibManager.getInstance(context).updateMessageCount();
                try {
                    makeSureUserLoggedIn();
                } catch (IOException | SmackException | XMPPException e) {
                    e.printStackTrace();
                }
                CLog.log("ChatLibManager", "sendMessage: user is logged in");
                Chat newChat = getChat(packet.getTo());

                try{
                    // Only NotConnectedException is caught here.
                    newChat.sendMessage(packet);
                }catch (SmackException.NotConnectedException e){
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     *
     * @param targetUser
     * Look for already existing chat , if found a previous Chat, return it , else create a new Chat object and return it
     */

    private Chat getChat(String targetUser) {
        // When chatCreated is false the map is thrown away first. For example, after
        // connectionClosed, getChat("bob") clears every cached chat, creates one for "bob" and
        // sets the flag, and a following getChat("alice") only adds "alice".
        if (!chatCreated) {
            chatMap = new HashMap<>();
            createNewChat(targetUser);
            chatCreated = true;
        } else {
            Chat chat = chatMap.get(targetUser);
            if (null == chat) {
                createNewChat(targetUser);
            }
        }
        return chatMap.get(targetUser);

    }

    /**
     *
     * @param targetUser
     * Create a newChat object
     */

    private synchronized void createNewChat(String targetUser) {
        String jid;
        // A bare user id gets the server domain appended, so "bob" becomes "bob@" plus DOMAIN.
        // Anything containing '@' is used as is, while the map key stays the original string.
        if(!targetUser.contains("@")) jid = targetUser+"@"+ ChatLibConstants.ServerConstants.DOMAIN;
        else jid = targetUser;

        // Locally created chats get stanzaListener here, which is why ChatCreatedListener skips
        // them.
        Chat newChat = ChatManager.getInstanceFor(connection).createChat(jid, stanzaListener);
        chatMap.put(targetUser, newChat);
    }

    /**
     *
     * @param groupId
     * @param groupName
     * @param members
     * initiate a new Multi user chat
     */

    public void createGroup(String groupId, String groupName, String groupDescription, List<RosterItem> members, GroupCreatedListener listener){
        // Runs on the caller's thread and needs mucManager, which is assigned only in
        // afterAuthenticated.
        mucManager.createMuc(groupId, groupName, groupDescription, members, listener);
    }

    /**
     * @param list
     * Method to update roster
     */

    public synchronized void updateRoster(List<RosterItem> list, RosterLoadListener listener) {
        // The runnable receives the current connection, list and listener, and runs on the worker
        // thread.
        workerThread.runOnWorkerThread(new RosterUpdateRunnable(connection,list,listener));
    }

    public void addUserToRoster(String userId){
        // Runs on the caller's thread. The entry uses the fixed name "user" and no groups, and the
        // domain is always appended, so userId must be a bare id.
        Roster roster = Roster.getInstanceFor(connection);
        try{
            roster.createEntry(userId+"@"+ ChatLibConstants.ServerConstants.DOMAIN, "user", null);
        }catch (SmackException.NotLoggedInException | SmackException.NoResponseException | SmackException.NotConnectedException | XMPPException.XMPPErrorException e){
            e.printStackTrace();
        }
    }

    /**
     * @param list
     * Method to update the roster
     */

    public synchronized void addUsersToRoster(List<RosterItem> list, RosterLoadListener listener) {
        // Unlike most methods, this runs on the caller's thread, including the connection check; a
        // failure is only printed and the HTTP call still goes ahead.
        try {
            makeSureUserLoggedIn();
        } catch (IOException | SmackException | XMPPException e) {
            e.printStackTrace();
        }
        // A null list does nothing and never calls the listener.
        if (list != null) {
            try {
                JSONObject jsonObject = new JSONObject();
                // The request body is {"jid": user@serverAddress, "password": ..., "rosters":
                // [...]}, listing only ADD items; for item A with ADD and item B with another
                // action, rosters is ["A"].
                jsonObject.put("jid", loginUser + "@" + serverAddress);
                jsonObject.put("password", passwordUser);
                JSONArray array = new JSONArray();
                for(RosterItem item : list){
                    if(item.getAction() == RosterItem.ACTION.ADD){
                        array.put(item.getUserId());
                    }
                }
                jsonObject.put("rosters",array);
                CLog.log("ChatLibManager", "addUsersToRoster: rosters:"+array.toString());



                // Request id 101 is passed through. Success reports a null list to the listener,
                // while an error status and a transport failure both map to onRosterLoadingFailed.
                HTTPLibrary.post(context, new HTTPLibrary.ApiCallback() {
                    @Override
                    public void onSuccess(int statusCode, Response<JsonElement> response) {
                        CLog.log("ChatLibManager", "onSuccess: " + response.body());
                        if (listener != null) listener.onRosterLoadedSuccessfully(null);
                    }

                    @Override
                    public void onError(int statusCode, Response<JsonElement> response) {
                        CLog.log("ChatLibManager", "onError: " + response.errorBody());
                        if (listener != null) listener.onRosterLoadingFailed();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        t.printStackTrace();
                        if (listener != null) listener.onRosterLoadingFailed();
                    }
                }, 101, Config.getInstance(context).get("chat.rosterUpdateUrl"), ChatLibConstants.ServerConstants.ROSTER_UPDATE_APPEND_ADDRESS, jsonObject, null);
            }catch (Exception e){e.printStackTrace();}
        }

    }

    @Override
    public void pingFailed() {
        // Only logs the failed server ping.
        CLog.log("ChatLibManager", "pingFailed: ");
    }

    /**
     * Listener for different actions on connection
     */

    public class XMPPConnectionListener implements ConnectionListener {

        /**
         * Runs on each successful connect; the PubSubManager is ensured before login is requested,
         * so channel calls work once login finishes.
         */
        @Override
        public void connected(XMPPConnection connection) {
            CLog.log("ChatLibManager", "connected: ");
            afterConnected();
            login();
        }

        @Override
        public void connectionClosed() {
            CLog.log("ChatLibManager", "connectionClosed: ");
            // Clearing the flag makes the next getChat rebuild the chat cache.
            chatCreated = false;
            if(callbacksToParent != null) callbacksToParent.connectionClosed();
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            CLog.log("ChatLibManager", "connectionClosedOnError: " + e.getMessage());
            // The same reset as a normal close, so an error close also discards cached chats on
            // the next send.
            chatCreated = false;
            if(callbacksToParent != null) callbacksToParent.connectionClosed();
        }

        @Override
        public void reconnectingIn(int seconds) {
            CLog.log("ChatLibManager", "reconnectingIn: ");
        }

        @Override
        public void reconnectionFailed(Exception e) {
            CLog.log("ChatLibManager", "reconnectionFailed: ");
            // The same reset as on a closed connection.
            chatCreated = false;
            if(callbacksToParent != null) callbacksToParent.connectionClosed();
        }

        @Override
        public void reconnectionSuccessful() {
            CLog.log("ChatLibManager", "reconnectionSuccessful: ");
            // Unlike the close cases, the flag is set, so chats cached before the drop are reused;
            // presence is then announced again.
            chatCreated = true;
            if(callbacksToParent != null) callbacksToParent.reconnectSucessfull();
            sendPresence();
        }

        @Override
        public void authenticated(XMPPConnection connection, boolean resumed) {
            CLog.log("ChatLibManager", "authenticated: ");
            // Runs on every authentication, including a resumed stream, so all of
            // afterAuthenticated is redone after each login.
            afterAuthenticated();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void afterConnected() {
        // Created only once, on the first connection, and reused afterwards.
        if (pubSubManager == null) pubSubManager = new PubSubManager(connection);
        if(callbacksToParent != null) callbacksToParent.onConnected();
    }

    private void afterAuthenticated() {
        // Presence is requested first; the pubsub listeners need pubSubManager from
        // afterConnected, and the chat listener is added on every authentication.
        sendPresence();
        setPubsubListeners();
        if(callbacksToParent != null) callbacksToParent.onAuthenticated();
        ChatManager.getInstanceFor(connection).addChatListener(chatManagerListener);
        mucManager = MUCManager.getInstance(context,connection,stanzaListener);
        // Reset so the first send after authentication starts with a fresh chat cache.
        chatCreated = false;
    }

    /**
     * Registered with ChatManager in afterAuthenticated.
     */
    private final class ChatCreatedListener implements ChatManagerListener {
        private ChatCreatedListener() {
        }

        @Override
        public final void chatCreated(Chat chat, boolean createdLocally) {
            // Only chats started by another user get the listener here, because locally created
            // ones were given it in createNewChat.
            if (!createdLocally) chat.addMessageListener(stanzaListener);
        }
    }

}
