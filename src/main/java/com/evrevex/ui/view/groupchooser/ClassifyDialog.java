/*
 * Lets the user move a message thread to one of four categories and acts when Move is pressed.
 * Choosing main rewrites the thread's tag at once and offers an undo through a Snackbar. Choosing
 * notification or promotional posts the category and contact to the group suggestion endpoint
 * behind a progress dialog. The reply then opens GroupChooserDialog when it lists groups and
 * BusinessNameDialog when it lists none. Each network outcome closes this dialog, provided the
 * fragment is still attached.
 */
package com.evrevex.ui.view.groupchooser;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.AppCompatRadioButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.http.HTTPLibrary;
import com.evrevex.Global;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public final class ClassifyDialog extends DialogFragment {
    private TextView lastMsgView;

    /**
     * Uses the same argument keys as the other group chooser dialogs; they are read in
     * onViewCreated and again in the Move handler.
     */
    public static ClassifyDialog newInstance(String threadId, int tagType, String contactJid, String lastMsg) {
        ClassifyDialog fragment = new ClassifyDialog();
        Bundle bundle = new Bundle();
        bundle.putString("key_thread_id", threadId);
        bundle.putString("key_contact_jid", contactJid);
        bundle.putString("key_last_msg", lastMsg);
        bundle.putInt("tag_type", tagType);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.classify_message_dialoge, container, false);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        final AppCompatRadioButton mainRadioButton = (AppCompatRadioButton) view.findViewById(R.id.mainRadioButton);
        final AppCompatRadioButton notificationRadioButton = (AppCompatRadioButton) view.findViewById(R.id.notificationRadioButton);
        final AppCompatRadioButton promoRadioButton = (AppCompatRadioButton) view.findViewById(R.id.promoRadioButton);
        final AppCompatRadioButton spamRadioButton = (AppCompatRadioButton) view.findViewById(R.id.spamRadioButton);
        lastMsgView = (TextView) view.findViewById(R.id.lastMsgTv);

        // Shows the text of the message being classified.
        lastMsgView.setText(getArguments().getString("key_last_msg"));

        // Main is the choice selected when the dialog opens.
        mainRadioButton.setChecked(true);
        // Each button's listener unchecks the other three, so only the clicked button stays
        // selected.
        mainRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoRadioButton.setChecked(false);
                notificationRadioButton.setChecked(false);
                spamRadioButton.setChecked(false);
            }
        });
        promoRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mainRadioButton.setChecked(false);
                notificationRadioButton.setChecked(false);
                spamRadioButton.setChecked(false);
            }
        });
        notificationRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoRadioButton.setChecked(false);
                mainRadioButton.setChecked(false);
                spamRadioButton.setChecked(false);
            }
        });
        spamRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                promoRadioButton.setChecked(false);
                mainRadioButton.setChecked(false);
                notificationRadioButton.setChecked(false);
            }
        });
        LinearLayout cancelLinearLayout = (LinearLayout) view.findViewById(R.id.cancelLinearLayout);
        LinearLayout moveLinearLayout = (LinearLayout) view.findViewById(R.id.moveLinearLayout);

        cancelLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        moveLinearLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Bundle bundle = getArguments();
                final String threadId = bundle.getString("key_thread_id");
                final int tagType = bundle.getInt("tag_type");
                final String contactJid = bundle.getString("key_contact_jid");
                final String lastMsg = bundle.getString("key_last_msg");
                // The value stays -1 only if no button is checked, and then neither the main
                // branch nor the server request runs.
                int choosedTagType = -1;
                if (mainRadioButton.isChecked()) {
                    choosedTagType = 1;
                    // updateSmsTag receives the thread id, the new type name and the type name
                    // derived from the current tagType.
                    UtilFunctions.updateSmsTag(threadId, UtilFunctions.SMS_TYPE.MAIN.name(), UtilFunctions.getSmsTypeName(tagType));
                    // The Snackbar is attached to the activity's root_coordinateLayout, so it
                    // stays visible after this dialog is dismissed just below.
                    MessageUtils.showSnackbar(getActivity().findViewById(R.id.root_coordinateLayout), getString(R.string.thanks_for_submission), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Snackbar Action
                            CLog.log("testTags", "undo clicked");
                            // Undo repeats the update with the two type names swapped, which puts
                            // the earlier tag back.
                            UtilFunctions.updateSmsTag(getArguments().getString("key_thread_id"), UtilFunctions.getSmsTypeName(tagType), UtilFunctions.SMS_TYPE.MAIN.name());
                        }
                    });
                    dismissAllowingStateLoss();
                } else if (notificationRadioButton.isChecked()) {
                    choosedTagType = 2;
                } else if (promoRadioButton.isChecked()) {
                    choosedTagType = 3;
                } else if (spamRadioButton.isChecked()) {
                    choosedTagType = 4;
                }

                // Only notification (2) and promotional (3) go to the server, and the same number
                // is sent as the category.
                if (choosedTagType == 2 || choosedTagType == 3) {
                    final String cat = String.valueOf(choosedTagType);
                    // The current tag is passed on shifted by one; a thread with tagType 2 reaches
                    // the next dialog with oldTagType 3.
                    final int oldTagType = tagType + 1;
                    CLog.log("testLastMsg", "lastMsg : " + lastMsg);
                    final ProgressDialog dialog = new ProgressDialog(getActivity());
                    dialog.setIndeterminate(false);
                    dialog.setMessage("Loading...");
                    dialog.show();

                    JSONObject obj = new JSONObject();
                    // If building the request body fails, the progress dialog closes and no
                    // request is sent.
                    try {
                        obj.put("category", cat);
                        obj.put("received_code", contactJid);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dialog.dismiss();
                        return;
                    }
                    // Request code 105 is posted to the group/suggestion/ path under the base URL
                    // read from the message.commercialGroupUrl config entry.
                    HTTPLibrary.post(getActivity(), new HTTPLibrary.ApiCallback() {
                        @Override
                        public void onSuccess(int statusCode, Response<JsonElement> response) {
                            // The reply can arrive after the fragment is detached or the activity
                            // is finishing; returning here avoids touching a fragment manager that
                            // is gone.
                            if (getActivity() == null ||
                                    getActivity().isFinishing() ||
                                    !isAdded()) {
                                return;
                            }
                            // The isShowing check avoids dismissing a progress dialog that is
                            // already closed.
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            FragmentTransaction fragmentTransaction =
                                    getFragmentManager().beginTransaction();
                            JsonElement serverResponse = response.body();
                            // Gson maps the response body onto CGModel; a null model or a null or
                            // empty groups list takes the business name path.
                            CGModel cgModel = new Gson().fromJson(serverResponse, CGModel.class);
                            if (cgModel != null && cgModel.groups != null && cgModel.groups.size() > 0) {
                                // Any earlier dialog with the same tag is removed in the same
                                // transaction that shows the new one, so two copies do not stack.
                                Fragment prev = getFragmentManager().findFragmentByTag("GroupChooserDialog");
                                if (prev != null) {
                                    fragmentTransaction.remove(prev);
                                }
                                // parseInt turns the category string back into its number, so "3"
                                // becomes 3 again.
                                GroupChooserDialog chooseGroupDialog = GroupChooserDialog.newInstance(threadId, Integer.parseInt(cat), contactJid, cgModel, oldTagType, lastMsg);
                                chooseGroupDialog.show(fragmentTransaction, "GroupChooserDialog");
                            } else {
                                Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("EnterBusinessDetailDialog");
                                if (prev != null) {
                                    fragmentTransaction.remove(prev);
                                }
                                BusinessNameDialog businessNameDialog = BusinessNameDialog.newInstance(threadId, Integer.parseInt(cat), contactJid,
                                        oldTagType, lastMsg);
                                businessNameDialog.show(fragmentTransaction, "EnterBusinessDetailDialog");
                            }
                            // This dialog closes once the next dialog has been shown through the
                            // transaction.
                            dismissAllowingStateLoss();
                            CLog.log("ishroid response", "" + serverResponse.toString());
                        }

                        @Override
                        public void onError(int statusCode, Response<JsonElement> errorObject) {
                            // The status code is logged before the attached check, so it is
                            // recorded even when the fragment is gone.
                            CLog.log("ishroid onError", "" + errorObject.code());
                            if (getActivity() == null ||
                                    getActivity().isFinishing() ||
                                    !isAdded()) {
                                return;
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dismissAllowingStateLoss();
                        }

                        @Override
                        public void onFailure(Throwable e) {
                            CLog.log("ishroid onFailure", "" + e.toString());
                            // The connection message is requested before the attached check, so it
                            // does not depend on the fragment still being on screen.
                            MessageUtils.showToast("Connection failed...");
                            if (getActivity() == null ||
                                    getActivity().isFinishing() ||
                                    !isAdded()) {
                                return;
                            }
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            dismissAllowingStateLoss();
                        }
                    }, 105, Config.getInstance(Global.getInstance()).get("message.commercialGroupUrl"), "group/suggestion/", obj, null);

                }
            }
        });
        // The transparent background is applied after all listeners are set up.
        UtilFunctions.setTransparentBackground(getDialog());
    }
}
