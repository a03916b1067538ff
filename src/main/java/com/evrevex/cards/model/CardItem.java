package com.evrevex.cards.model;

/**
 * Card Item: the card that a view holder or presenter binds, registering itself for its states
 */
public abstract class CardItem {

    //Whoever registered for the card states
    protected Object listener;

    public void register(Object listener) {
        this.listener = listener;
    }
}
