package com.evrevex.common.model.promo;

/**
 * Title and message of a notification carried by a {@link PromoConfig}.
 */
public class PopUpContent {
    public String title;
    public String message;
}
