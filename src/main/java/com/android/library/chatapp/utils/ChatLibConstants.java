/*
 * Groups string constants for the chat server address and for action and extra names into three
 * nested holder classes.
 */
package com.android.library.chatapp.utils;

public class ChatLibConstants {

    public static class ServerConstants {
        public static String DOMAIN = "chatservice.example";
        public static String URL_PROTOCOL = "https";
        public static String ROSTER_UPDATE_DOMAIN = "register.chat.chatservice.example";
        /**
         * Built once when the class loads from URL_PROTOCOL and ROSTER_UPDATE_DOMAIN, giving the
         * protocol, "://", the domain and a trailing slash. Reassigning those non-final fields
         * later does not change it.
         */
        public static String ROSTER_UPDATE_ADDRESS = ServerConstants.URL_PROTOCOL + "://" + ServerConstants.ROSTER_UPDATE_DOMAIN + "/";
        public static String ROSTER_UPDATE_APPEND_ADDRESS = "api/user/roster/";
    }

    public static class MessageConstants {

        public static final String ACTION_NEW_MESSAGE_RECEIVED = "action_ack_received";
        public static final String ACTION_MESSAGE_RECEIVED_ON_SERVER = "action_message_received_on_server";
        public static final String ACTION_MESSAGE_RECEIVED_TO_RECIPIENT = "action_message_received_to_recipient";

    }

    public static class PubSubConstants {

        public static final String ACTION_NEW_EVENT_RECEIVED = "action_new_event_received";
        public static final String EXTRA_EVENT_TITLE = "extra_event_title";
        public static final String EXTRA_EVENT_MESSAGE = "extra_event_message";


    }


}
