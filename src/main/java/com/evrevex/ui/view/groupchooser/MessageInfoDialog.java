/*
 * Shows the details of one message in a titleless dialog that closes on an outside touch: its
 * address, SMS type name, time of day, and the SIM or IM channel it used. newInstance puts the
 * Message and a commercial-group flag into the arguments, and onCreateView reads them. For a
 * commercial group whose address is a phone number, the reply button opens RChatThreadActivity in
 * compose mode with that number as the only contact; otherwise the button is hidden.
 */
package com.evrevex.ui.view.groupchooser;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Message;
import com.evrevex.common.utils.PhoneNumberHelper;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.sms.rchatthread.RChatThreadActivity;

import java.util.ArrayList;

public final class MessageInfoDialog extends DialogFragment {
    /**
     * Read from the arguments in onCreateView and defaults to false when absent.
     */
    boolean isCommercialGroup;

    public MessageInfoDialog() {
    }

    public static MessageInfoDialog newInstance(Message messageBody, boolean isCommercialGroup) {
        Bundle args = new Bundle();
        args.putParcelable("key_message_body", messageBody);
        args.putBoolean("isCommercialGroup", isCommercialGroup);
        MessageInfoDialog frag = new MessageInfoDialog();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setStyle must run before the dialog is built in onCreateDialog, so it is called here in
        // onCreate.
        setStyle(STYLE_NO_TITLE, R.style.message_info_dialog);
    }

    @NonNull
    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        dialog.setCanceledOnTouchOutside(true);
        return dialog;

    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_message_info, container, false);

        Message message = getArguments().getParcelable("key_message_body");
        isCommercialGroup = getArguments().getBoolean("isCommercialGroup", false);

        TextView tv_from = (TextView) view.findViewById(R.id.tv_from);

        // With no message, every field keeps the layout's default text.
        if (message != null) {
            // Type 2 relabels the field as To; any other type keeps the From label.
            if (message.getType() == 2) {
                tv_from.setText(R.string.to);
            }

            TextView tv_from_value = (TextView) view.findViewById(R.id.tv_from_value);

            String msgRecipient = message.getAddress();
            tv_from_value.setText(message.getAddress());
            String type = UtilFunctions.indexToSmsTypeName(message.getSmsType());
            ((TextView) view.findViewById(R.id.tv_type_value)).setText(type);
            ((TextView) view.findViewById(R.id.tv_time_value)).setText(UtilFunctions.formatTimeOfDay(message.getDate()));

            // Assigned in every branch below, so it always has a value before being shown.
            String simTittle;

            if (message.getServerMessageId() != null) {
                // a non-null value marks an internal (IM) message
                simTittle = getString(R.string.im);
            } else {
                switch (message.simId) {
                    case 0: //first sim
                        simTittle = getString(R.string._1);
                        break;
                    case 1: //second sim
                        simTittle = getString(R.string.two);
                        break;
                    default: //invalid sim
                        simTittle = getString(R.string.not_available);
                        break;
                }
            }
            ((TextView) view.findViewById(R.id.tv_sim_value)).setText(simTittle);
            // Reads the number back from the view that holds message.getAddress(); it is final so
            // the click listener can capture it.
            final String fromNumber = ((TextView) view.findViewById(R.id.tv_from_value)).getText().toString();

            if (this.isCommercialGroup && PhoneNumberHelper.isPhoneNumber(fromNumber)) {
                Button btn_reply = (Button) view.findViewById(R.id.btn_reply);
                btn_reply.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(getActivity(), RChatThreadActivity.class);

                        // A one-element list carries the reply target as the selected contact, and
                        // key_from marks this launch as a compose.
                        ArrayList<Contact> contactList = new ArrayList<>(1);
                        contactList.add(new Contact(fromNumber));
                        intent.putParcelableArrayListExtra("SELECTED_CONTACTS", contactList);
                        intent.putExtra("key_from", "from_compose");
                        startActivity(intent);

                        // Dismissed after the activity starts, allowing state loss in case the
                        // host has already saved its state.
                        MessageInfoDialog.this.dismissAllowingStateLoss();
                    }
                });
            } else {
                view.findViewById(R.id.btn_reply).setVisibility(View.GONE);
            }
        }


        return view;
    }
}
