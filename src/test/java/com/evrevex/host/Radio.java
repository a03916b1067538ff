package com.evrevex.host;

import android.content.Intent;
import android.provider.Telephony;

import java.io.ByteArrayOutputStream;

/** The host's radio: an SMS as the modem delivers it, a 3GPP SMS-DELIVER PDU in an SMS_DELIVER broadcast. */
public final class Radio {

    private Radio() {
    }

    /** @param from an international number, or a business sender such as VM-HDFCBK */
    public static Intent smsDeliver(String from, String text) {
        ByteArrayOutputStream pdu = new ByteArrayOutputStream();
        pdu.write(0x00); // no SMSC
        pdu.write(0x04); // SMS-DELIVER
        String digits = from.replace("+", "");
        if (digits.matches("[0-9]+")) {
            pdu.write(digits.length());
            pdu.write(0x91); // international number
            writeSemiOctets(pdu, digits);
        } else {
            pdu.write((from.length() * 7 + 3) / 4); // length in semi-octets
            pdu.write(0xD0); // alphanumeric sender
            pack(pdu, from);
        }
        pdu.write(0x00); // protocol id
        pdu.write(0x00); // GSM 7-bit alphabet
        writeSemiOctets(pdu, "24121810300000"); // timestamp yyMMddHHmmss, zone 0
        pdu.write(text.length());
        pack(pdu, text);
        Intent intent = new Intent(Telephony.Sms.Intents.SMS_DELIVER_ACTION);
        intent.putExtra("pdus", new Object[]{pdu.toByteArray()});
        intent.putExtra("format", "3gpp");
        return intent;
    }

    // GSM 7-bit packing
    private static void pack(ByteArrayOutputStream out, String text) {
        int carry = 0;
        int bits = 0;
        for (char c : text.toCharArray()) {
            carry |= (c & 0x7f) << bits;
            bits += 7;
            while (bits >= 8) {
                out.write(carry & 0xff);
                carry >>= 8;
                bits -= 8;
            }
        }
        if (bits > 0) {
            out.write(carry & 0xff);
        }
    }

    private static void writeSemiOctets(ByteArrayOutputStream out, String digits) {
        String padded = digits.length() % 2 == 0 ? digits : digits + "F";
        for (int i = 0; i < padded.length(); i += 2) {
            out.write(Integer.parseInt("" + padded.charAt(i + 1) + padded.charAt(i), 16));
        }
    }
}
