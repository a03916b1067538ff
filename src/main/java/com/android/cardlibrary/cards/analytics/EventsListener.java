package com.android.cardlibrary.cards.analytics;

/**
 * Used to get events callback from library to the app.
 * */
public interface EventsListener {
    void postEvent(String type,String category,String subCategory,String event);
}
