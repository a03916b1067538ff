/*
 * Holds the registration host and the path appended to it for account registration requests.
 */
package com.android.library.chatlib;

public class CommunicationConfig {
    public static class Register {
        public static String REGISTER_URL = "auth.message.example";
        /**
         * Built once when the class loads, so a later change to REGISTER_URL does not change this
         * value.
         */
        public static String REGISTER_BASE_URL = "https://" + REGISTER_URL;
        public static String REGISTER_APPEND_URL = "api/user/register/";
    }

}
