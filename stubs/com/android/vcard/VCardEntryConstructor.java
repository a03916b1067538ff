// Stand-in for AOSP vCard (com.android.vcard, frameworks/opt/vcard): not served here; only the members this app calls, parsing done by ez-vcard.
package com.android.vcard;

import ezvcard.VCard;

import java.util.ArrayList;
import java.util.List;

/** Turns each parsed vCard into a VCardEntry and hands it to the entry handlers. */
public class VCardEntryConstructor implements VCardInterpreter {

    private final List<VCardEntryHandler> entryHandlers = new ArrayList<>();

    public VCardEntryConstructor() {
    }

    public void addEntryHandler(VCardEntryHandler entryHandler) {
        entryHandlers.add(entryHandler);
    }

    /** AOSP drops a half-built entry here; entries are built whole in this stand-in, so nothing is left over. */
    public void clear() {
    }

    @Override
    public void onVCardStarted() {
        for (VCardEntryHandler handler : entryHandlers) {
            handler.onStart();
        }
    }

    @Override
    public void onEntryParsed(VCard vcard) {
        VCardEntry entry = new VCardEntry(vcard);
        for (VCardEntryHandler handler : entryHandlers) {
            handler.onEntryCreated(entry);
        }
    }

    @Override
    public void onVCardEnded() {
        for (VCardEntryHandler handler : entryHandlers) {
            handler.onEnd();
        }
    }
}
