package com.android.library.http.database;

import com.google.gson.JsonObject;

// One analytics batch of table_batch: its row id, the events and the url they go to
public class DBModel {

    private final String id;
    private final JsonObject gJsonObject;
    private final String url;

    public DBModel(String id, JsonObject gJsonObject, String url) {
        this.id = id;
        this.gJsonObject = gJsonObject;
        this.url = url;
    }

    public JsonObject getgJsonObject() {
        return gJsonObject;
    }

    public String getUrl() {
        return url;
    }
}
