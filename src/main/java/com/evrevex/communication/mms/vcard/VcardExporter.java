/*
 * Writes a list of contact models into a single vCard 3.0 file in the app media folder and returns
 * a chat model pointing at that file. Name entries supply the N and FN lines and the chat model's
 * contact name. Phone and email entries add TEL or EMAIL lines only when selected. A readable
 * summary of the name and selected numbers is built alongside and stored as the chat model's body.
 * Any I/O error is logged and the method returns null.
 */
package com.evrevex.communication.mms.vcard;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.mms.contact.ContactModel;
import com.evrevex.communication.mms.contact.ContactNameModel;
import com.evrevex.communication.mms.email.EmailContact;
import com.evrevex.communication.mms.phone.PhoneContact;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;

/**
 * <p><code>VcardExporter<code/> is class for generation of vcard file given list of contatct representative model
 * i.e. {@link com.evrevex.communication.mms.contact.ContactModel}.</p>
 */
public class VcardExporter {

    private static final String TAG = VcardExporter.class.getSimpleName();

    public static ContactViewChatModel exportContacts(List<ContactModel> contactModels) {
        try {
            ContactViewChatModel contactViewChatModel = new ContactViewChatModel();
            File storageDir = new File(UtilFunctions.getMediaFolderPath());
            StringBuilder sb = new StringBuilder();
            // mkdirs also creates missing parent folders; if it fails, the FileWriter below throws
            // instead.
            if (!storageDir.exists()) {
                storageDir.mkdirs();
            }

            // The millisecond timestamp prefix gives each export its own file name, ending in
            // _contact.vcf.
            File mediaFile = new File(UtilFunctions.getMediaFolderPath(), System.currentTimeMillis() + "_contact.vcf");
            FileWriter fw = new FileWriter(mediaFile);
            // Every model in the list goes into this one BEGIN/END card, and each line ends in
            // CRLF.
            fw.write("BEGIN:VCARD\r\n");
            fw.write("VERSION:3.0\r\n");
            int i = 0;
            // An empty list still yields a file with only the BEGIN, VERSION and END lines, an
            // unset contactId and an empty body.
            for (ContactModel contactModel : contactModels) {
                // i is 0 only for the first model, so that model's contactId becomes the chat
                // model's id.
                if (i == 0) {
                    contactViewChatModel.contactId = contactModel.contactId;
                }
                i++;
                if (contactModel instanceof ContactNameModel) {
                    CLog.log(TAG, "contact name model string " +
                            ((ContactNameModel) contactModel).toString());
                    fw.write("N: " + ((ContactNameModel) contactModel).displayName + "\r\n");
                    fw.write("FN: " + ((ContactNameModel) contactModel).displayName + "\r\n");
                    // If several name models appear, each writes its own N and FN lines, and the
                    // last one's name is kept as the contact name.
                    contactViewChatModel.contactName = ((ContactNameModel) contactModel).displayName;
                    // For example, name Ann with selected number 555 gives the body "Ann :-
                    // \n555\n".
                    sb.append(((ContactNameModel) contactModel).displayName).append(" :- \n");
                } else if (contactModel instanceof PhoneContact) {
                    String phnString = null;

                    // Unselected numbers produce neither a TEL line nor a summary entry.
                    if (((PhoneContact) contactModel).selected) {
                        phnString = "TEL;TYPE=WORK: " + ((PhoneContact) contactModel).number + "\r\n";
                    }

                    if (phnString != null) {
                        if (i != 0) {
                            sb.append(((PhoneContact) contactModel).number);
                            sb.append("\n");
                            i++;
                        }
                        fw.write(phnString);
                    }
                } else if (contactModel instanceof EmailContact) {
                    String emailString = null;
                    if (((EmailContact) contactModel).selected) {
                        // The type is inserted as given, so type home with address x gives
                        // EMAIL;TYPE=home,INTERNET:x. Emails never enter the summary.
                        emailString = "EMAIL;TYPE=" + ((EmailContact) contactModel).type + ",INTERNET:" + ((EmailContact) contactModel).address + "\r\n";
                    }

                    if (emailString != null) {
                        fw.write(emailString);
                    }
                }
            }

            fw.write("END:VCARD\r\n");
            // Closing flushes the written lines to disk before the file path is handed out.
            fw.close();

            // The media URL holds the local absolute file path.
            contactViewChatModel.setMediaUrl(mediaFile.getAbsolutePath());
            contactViewChatModel.setBody(String.valueOf(sb));
            CLog.log(TAG, " vcf file path is " + contactViewChatModel.getMediaUrl());
            return contactViewChatModel;
        } catch (IOException e) {
            CLog.log(TAG, "IOException is " + e);
            e.printStackTrace();
            return null;
        }
    }
}
