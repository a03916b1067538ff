// Stand-in for Answers (com.crashlytics.sdk.android:answers): not served here; only the members this app calls.
package com.crashlytics.android.answers;

import java.util.LinkedHashMap;
import java.util.Map;

/** Holds the attributes put on it; nothing is sent anywhere. */
public class ContentViewEvent {

    private final Map<String, Object> attributes = new LinkedHashMap<>();

    public ContentViewEvent putContentId(String contentId) {
        attributes.put("contentId", contentId);
        return this;
    }

    public ContentViewEvent putContentName(String contentName) {
        attributes.put("contentName", contentName);
        return this;
    }

    public ContentViewEvent putContentType(String contentType) {
        attributes.put("contentType", contentType);
        return this;
    }

    public ContentViewEvent putCustomAttribute(String key, String value) {
        attributes.put(key, value);
        return this;
    }

    @Override
    public String toString() {
        return "contentView" + attributes;
    }
}
