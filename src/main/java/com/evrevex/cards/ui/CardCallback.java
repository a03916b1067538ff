package com.evrevex.cards.ui;

/**
 * Told the states of the card it registered for
 */
public interface CardCallback {
}
