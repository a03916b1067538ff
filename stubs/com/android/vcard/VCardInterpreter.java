// Stand-in for AOSP vCard (com.android.vcard, frameworks/opt/vcard): not served here; only the members this app calls, parsing done by ez-vcard.
package com.android.vcard;

import ezvcard.VCard;

/**
 * Receives what the parser reads. AOSP hands over one property at a time; here each
 * vCard comes whole, as ez-vcard parsed it.
 */
public interface VCardInterpreter {

    void onVCardStarted();

    void onEntryParsed(VCard vcard);

    void onVCardEnded();
}
