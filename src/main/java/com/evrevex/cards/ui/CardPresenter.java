package com.evrevex.cards.ui;

import android.view.View;

import com.evrevex.cards.model.CardItem;
import com.evrevex.cards.ui.CardCallback;

/**
 * Card Presenter
 */
public abstract class CardPresenter<P extends CardItem> implements View.OnClickListener, CardCallback {

    //Card Item
    protected P card;

    /**
     * Bind the Card Item to the presenter and register for the card states
     */
    public final void bind(P card) {
        this.card = card;
        this.card.register(this);
    }
}
