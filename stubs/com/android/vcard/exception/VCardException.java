// Stand-in for AOSP vCard (com.android.vcard, frameworks/opt/vcard): not served here; only the members this app calls, parsing done by ez-vcard.
package com.android.vcard.exception;

public class VCardException extends Exception {

    public VCardException() {
        super();
    }

    public VCardException(String message) {
        super(message);
    }
}
