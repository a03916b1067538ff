package com.evrevex.common.model;

/**
 * The "in_app_popup" of a push message.
 */
public class PopUpModal {
    // minutes between retries, as a number in a string
    public String retryCounter;
}
