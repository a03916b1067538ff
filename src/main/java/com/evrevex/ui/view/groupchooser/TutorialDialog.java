/*
 * Shows a one-page tutorial with a single button. Pressing the button clears a stored preference
 * flag. If an auth response is available, it then opens ClassifyDialog for the same thread, but
 * only when the dialog was created with update set to true. Without an auth response it starts
 * authentication instead. The tutorial closes in every case.
 */
package com.evrevex.ui.view.groupchooser;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.community.AuthUtils;
import com.community.api.model.registration.AuthResponseModel;
import com.evrevex.common.utils.Prefs;
import com.evrevex.osp.message.R;

public final class TutorialDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The update flag is stored under KEY_APP_UPDATED and decides in onClick whether
     * ClassifyDialog follows.
     */
    public static TutorialDialog newInstance(String threadId, int tagType, String contactJid, boolean update, String lastMsg) {
        TutorialDialog fragment = new TutorialDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key_thread_id", threadId);
        bundle.putString("key_contact_jid", contactJid);
        bundle.putString("key_last_msg", lastMsg);
        bundle.putInt("tag_type", tagType);
        bundle.putBoolean("KEY_APP_UPDATED", update);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public final void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set in onCreate, before the dialog is built, which is when setStyle has to
        // be called for it to take effect.
        setStyle(STYLE_NO_TITLE, R.style.transparentDialog);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.add_group_tutorial, null);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((Button) view.findViewById(R.id.btnGotIt)).setOnClickListener(this);

    }

    @Override
    public final void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnGotIt:
                // The flag is written before the branch, so it is cleared whichever path runs
                // below.
                Prefs.putBoolean("com.evrevex.reosmessage.key.showbusinesstut", false);
                // A non-null AuthResponseModel.obtain() decides between continuing with the thread
                // data and starting authentication.
                if (AuthResponseModel.obtain() != null) {
                    getArguments().getBoolean("key_from");
                    String threadId = getArguments().getString("key_thread_id");
                    int tagType = getArguments().getInt("tag_type");
                    String contactJid = getArguments().getString("key_contact_jid");
                    String lastMsg = getArguments().getString("key_last_msg");

                    boolean showDialog = getArguments().getBoolean("KEY_APP_UPDATED");
                    // BusinessNameDialog opens this dialog with update false, so from there the
                    // button only closes the tutorial.
                    if (showDialog) {
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        ClassifyDialog classifyDialog = ClassifyDialog.newInstance(threadId, tagType, contactJid, lastMsg);
                        classifyDialog.show(fragmentTransaction, "ClassifyDialog");
                    }
                }
                else{
                    AuthUtils.startAuthenticationProcess();
                }
                // The tutorial is dismissed after any ClassifyDialog has been shown through its
                // own transaction.
                dismiss();
                break;
        }
    }
}
