package com.evrevex.common.model;

import java.util.List;

/**
 * Answer of the app update check: {"response": {"apps": [{"appVersion", "updateImageUrl", "notifMessage"}]}}.
 */
public class UpdateResponse {
    public Response response;

    public static class Response {
        public List<AppUpdate> apps;

        public static class AppUpdate {
            public String appVersion;
            public String updateImageUrl;
            public String notifMessage;
        }
    }
}
