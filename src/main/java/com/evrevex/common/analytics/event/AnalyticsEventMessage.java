package com.evrevex.common.analytics.event;

/**
 * Analytics event of a message moved from one tag to another.
 */
public class AnalyticsEventMessage extends AnalyticsEvent {
    public String categoryFrom;
    public String categoryTo;
}
