package com.evrevex.common.analytics.event;

/**
 * Values of one analytics event; fields left null are not sent.
 */
public class AnalyticsEvent {
    public String userId;
    public String category;
    public String sender;
    public String senderAddress;
    public String smsType;
    public String currentTag;
    public String isNotificationDisplayed;
    public String screenType;
    public String attachmentType;
    public String dataSize;
    public String eventKeyLanguageSelected;
    public String isSuccess;
    public String fileType;
    public String notificationType;
}
