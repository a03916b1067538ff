// Stand-in for AOSP vCard (com.android.vcard, frameworks/opt/vcard): not served here; only the members this app calls, parsing done by ez-vcard.
package com.android.vcard;

import com.android.vcard.exception.VCardException;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VCardParser_V21 {

    private final List<VCardInterpreter> interpreters = new ArrayList<>();

    public VCardParser_V21() {
    }

    public void addInterpreter(VCardInterpreter interpreter) {
        interpreters.add(interpreter);
    }

    /** Reads every vCard in the stream and hands each to the interpreters. */
    public void parse(InputStream is) throws IOException, VCardException {
        if (is == null) {
            throw new NullPointerException("InputStream must not be null.");
        }
        List<VCard> vcards = Ezvcard.parse(is).all();
        if (vcards.isEmpty()) {
            throw new VCardException("No vCard found in the input");
        }
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onVCardStarted();
        }
        for (VCard vcard : vcards) {
            for (VCardInterpreter interpreter : interpreters) {
                interpreter.onEntryParsed(vcard);
            }
        }
        for (VCardInterpreter interpreter : interpreters) {
            interpreter.onVCardEnded();
        }
    }
}
