package com.evrevex.cards.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.evrevex.cards.model.CardItem;

/**
 * Card View Holder
 */
public abstract class CardViewHolder<P extends CardItem> extends RecyclerView.ViewHolder implements View.OnClickListener {

    //Card Item
    protected P card;

    public CardViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Bind the Card Item to the ViewHolder and register for the card states
     */
    public final void bind(P card) {
        this.card = card;
        this.card.register(this);
    }

    /**
     * Unbind the View holder by forgetting the bound card
     */
    public final void unbind() {
        //Forget about card;
        this.card = null;
    }

}
