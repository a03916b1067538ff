// Stand-in for AOSP vCard (com.android.vcard, frameworks/opt/vcard): not served here; only the members this app calls, parsing done by ez-vcard.
package com.android.vcard;

public interface VCardEntryHandler {

    default void onStart() {
    }

    void onEntryCreated(VCardEntry entry);

    default void onEnd() {
    }
}
