// Stand-in for AOSP vCard (com.android.vcard, frameworks/opt/vcard): not served here; only the members this app calls, parsing done by ez-vcard.
package com.android.vcard;

import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import ezvcard.VCard;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.FormattedName;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

import java.util.ArrayList;
import java.util.List;

/** One contact read from a vCard: its name, phone numbers and e-mail addresses. */
public class VCardEntry {

    public static class PhoneData {

        private final String number;
        private final int type;

        public PhoneData(String number, int type) {
            this.number = number;
            this.type = type;
        }

        public String getNumber() {
            return number;
        }

        /** One of ContactsContract.CommonDataKinds.Phone.TYPE_*. */
        public int getType() {
            return type;
        }
    }

    public static class EmailData {

        private final String address;
        private final int type;

        public EmailData(String address, int type) {
            this.address = address;
            this.type = type;
        }

        public String getAddress() {
            return address;
        }

        /** One of ContactsContract.CommonDataKinds.Email.TYPE_*. */
        public int getType() {
            return type;
        }
    }

    private final String formattedName;
    private final String structuredName;
    private final List<PhoneData> phoneList = new ArrayList<>();
    private final List<EmailData> emailList = new ArrayList<>();

    VCardEntry(VCard vcard) {
        FormattedName fn = vcard.getFormattedName();
        formattedName = fn != null ? trimToNull(fn.getValue()) : null;
        structuredName = joinName(vcard.getStructuredName());
        for (Telephone tel : vcard.getTelephoneNumbers()) {
            String number = tel.getText();
            if (number == null && tel.getUri() != null) {
                number = tel.getUri().getNumber();
            }
            number = trimToNull(number);
            if (number != null) {
                phoneList.add(new PhoneData(number, phoneType(tel.getTypes())));
            }
        }
        for (ezvcard.property.Email email : vcard.getEmails()) {
            String address = trimToNull(email.getValue());
            if (address != null) {
                emailList.add(new EmailData(address, emailType(email.getTypes())));
            }
        }
    }

    /** FN, else the structured name, else the first number or address, else "". */
    public String getDisplayName() {
        if (formattedName != null) {
            return formattedName;
        }
        if (structuredName != null) {
            return structuredName;
        }
        if (!phoneList.isEmpty()) {
            return phoneList.get(0).getNumber();
        }
        if (!emailList.isEmpty()) {
            return emailList.get(0).getAddress();
        }
        return "";
    }

    /** The phone numbers, or null when there are none (as AOSP). */
    public List<PhoneData> getPhoneList() {
        return phoneList.isEmpty() ? null : phoneList;
    }

    /** The e-mail addresses, or null when there are none (as AOSP). */
    public List<EmailData> getEmailList() {
        return emailList.isEmpty() ? null : emailList;
    }

    private static String joinName(StructuredName name) {
        if (name == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String part : name.getPrefixes()) {
            append(sb, part);
        }
        append(sb, name.getGiven());
        for (String part : name.getAdditionalNames()) {
            append(sb, part);
        }
        append(sb, name.getFamily());
        for (String part : name.getSuffixes()) {
            append(sb, part);
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    private static void append(StringBuilder sb, String part) {
        part = trimToNull(part);
        if (part != null) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(part);
        }
    }

    private static String trimToNull(String s) {
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.isEmpty() ? null : s;
    }

    private static int phoneType(List<TelephoneType> types) {
        boolean home = types.contains(TelephoneType.HOME);
        boolean work = types.contains(TelephoneType.WORK);
        if (types.contains(TelephoneType.FAX)) {
            return home ? Phone.TYPE_FAX_HOME : work ? Phone.TYPE_FAX_WORK : Phone.TYPE_OTHER_FAX;
        }
        if (types.contains(TelephoneType.PAGER)) {
            return work ? Phone.TYPE_WORK_PAGER : Phone.TYPE_PAGER;
        }
        if (types.contains(TelephoneType.CELL)) {
            return work ? Phone.TYPE_WORK_MOBILE : Phone.TYPE_MOBILE;
        }
        if (types.contains(TelephoneType.CAR)) {
            return Phone.TYPE_CAR;
        }
        if (types.contains(TelephoneType.ISDN)) {
            return Phone.TYPE_ISDN;
        }
        if (home) {
            return Phone.TYPE_HOME;
        }
        if (work) {
            return Phone.TYPE_WORK;
        }
        if (types.contains(TelephoneType.MSG)) {
            return Phone.TYPE_MMS;
        }
        return Phone.TYPE_OTHER;
    }

    private static int emailType(List<EmailType> types) {
        if (types.contains(EmailType.HOME)) {
            return Email.TYPE_HOME;
        }
        if (types.contains(EmailType.WORK)) {
            return Email.TYPE_WORK;
        }
        return Email.TYPE_OTHER;
    }
}
