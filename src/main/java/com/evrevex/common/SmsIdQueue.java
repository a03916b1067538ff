package com.evrevex.common;

import com.evrevex.Global;

import java.util.ArrayList;

public class SmsIdQueue {

    public ArrayList<String> ids;

    private static volatile SmsIdQueue instance = null;

    private SmsIdQueue() {
        ids = new ArrayList<>();
    }

    public static SmsIdQueue getInstance() {

        if (instance == null) {
            synchronized (SmsIdQueue.class) {
                if (instance == null) {
                    Global.getInstance().getApplicationContext();
                    instance = new SmsIdQueue();
                }
            }
        }
        return instance;
    }

    public final void addId(String id) {
        if (ids != null) {
            ids.add(id);
        }
    }

}
