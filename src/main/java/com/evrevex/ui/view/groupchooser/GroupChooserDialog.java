/*
 * Lets the user pick one commercial group for a contact's thread and submit that choice to a
 * server. newInstance stores the thread id, contact, new and old tag types, last message and the
 * CGModel as arguments. onViewCreated reads them back, shows the contact and last message, and
 * fills the list through GroupChooserAdapter. Cancel replaces this dialog with BusinessNameDialog,
 * the info button opens TutorialDialog, and done posts the selected group with the stored
 * credentials. If the reply contains Success, the thread's SMS tag moves from the old type to the
 * new one, and a snackbar offers undo.
 */
package com.evrevex.ui.view.groupchooser;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.apps.config.Config;
import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.http.HTTPLibrary;
import com.community.api.model.registration.AuthResponseModel;
import com.evrevex.Global;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonElement;

import retrofit2.Response;

public final class GroupChooserDialog extends DialogFragment implements View.OnClickListener, GroupChooserAdapter.GroupSelectionListener {

    /**
     * These four fields are copied from the arguments in onViewCreated. Most click handlers read
     * the arguments again, but the info button uses threadId, tagType and contactJid from these
     * fields.
     */
    String threadId;
    String contactJid;
    int tagType;
    String lastMessage;
    private GroupChooserAdapter adapter;
    /**
     * Starts empty and is replaced by the model's list. The adapter is created only when a model
     * was passed, so otherwise it stays null.
     */
    private List<CGModel.Groups> groups = new ArrayList<>();
    private RecyclerView servicesRecyclerView;
    private LinearLayout doneLayout;
    private LinearLayout cancelLayout;
    private TextView titleText;
    private TextView lastMsgText;
    private LinearLayout topLayout;
    private TextView submitText;
    private RelativeLayout titleLayout;

    /**
     * phoneNumber is stored under key_contact_jid and is later shown as the title and sent as
     * received_code. oldTagType lets the submission compare the new tag with the thread's current
     * one.
     */
    public static GroupChooserDialog newInstance(String threadId, int tagType, String phoneNumber, CGModel groups, int oldTagType, String previousMsg) {
        GroupChooserDialog frag = new GroupChooserDialog();
        Bundle args = new Bundle();
        args.putString("key_thread_id", threadId);
        args.putString("key_contact_jid", phoneNumber);
        args.putInt("tag_type", tagType);
        args.putInt("tag_type_old", oldTagType);
        args.putString("key_last_msg", previousMsg);
        args.putParcelable("KEY_CG_MODEL", groups);
        frag.setArguments(args);
        return frag;
    }

    @Nullable
    @Override
    public final View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with a null parent, so the root element's layout params are not resolved
        // against a container.
        return inflater.inflate(R.layout.group_chooser_dialog, null);
    }

    @Override
    public final void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        topLayout = (LinearLayout) view.findViewById(R.id.dialogTopLinearLayout);
        titleLayout = (RelativeLayout) view.findViewById(R.id.titleLinearLayout);
        titleText = (TextView) view.findViewById(R.id.quick_reply_title);
        submitText = (TextView) view.findViewById(R.id.submitTv);
        servicesRecyclerView = (RecyclerView) view.findViewById(R.id.servicesRecycleView);
        cancelLayout = (LinearLayout) view.findViewById(R.id.cancelLinearLayoutLinearLayout);
        doneLayout = (LinearLayout) view.findViewById(R.id.doneLinearLayout);
        doneLayout.setOnClickListener(this);
        cancelLayout.setOnClickListener(this);
        view.findViewById(R.id.infoButton).setOnClickListener(this);


        // The model may be null; in that case no adapter or layout manager is attached to the
        // list.
        CGModel model = getArguments().getParcelable("KEY_CG_MODEL");

        threadId = getArguments().getString("key_thread_id");
        contactJid = getArguments().getString("key_contact_jid");
        tagType = getArguments().getInt("tag_type");
        lastMessage = getArguments().getString("key_last_msg");
        CLog.debug("testLastMsg", "groupChooser : " + lastMessage);

        // The title shows the contact value passed in, not a fixed heading.
        titleText.setText(contactJid);

        lastMsgText = (TextView) view.findViewById(R.id.lastMsgTv);
        lastMsgText.setText(lastMessage);


        if (model != null) {
            groups = model.groups;
            adapter = new GroupChooserAdapter(groups, this);
            LinearLayoutManager contactLayoutManager = new LinearLayoutManager(getActivity());
            servicesRecyclerView.setLayoutManager(contactLayoutManager);
            servicesRecyclerView.setItemAnimator(new DefaultItemAnimator());
            servicesRecyclerView.setAdapter(adapter);
        }

        UtilFunctions.setTransparentBackground(getDialog());

    }

    @Override
    public final void onClick(View v) {

        switch (v.getId()) {
            // Any existing EnterBusinessDetailDialog is removed in the same transaction that shows
            // the new one, so the old dialog is replaced rather than stacked. This dialog is then
            // dismissed, allowing state loss.
            case R.id.cancelLinearLayoutLinearLayout: {
                String threadId = getArguments().getString("key_thread_id");
                int tagType = getArguments().getInt("tag_type");
                int oldTagType = getArguments().getInt("tag_type_old");
                String lastMsg = getArguments().getString("key_last_msg");
                final String contactJid = getArguments().getString("key_contact_jid");
                FragmentTransaction transaction1 = getFragmentManager().beginTransaction();
                FragmentManager fm = getActivity().getSupportFragmentManager();
                Fragment prev = fm.findFragmentByTag("EnterBusinessDetailDialog");
                if (prev != null) {
                    transaction1.remove(prev);
                }
                BusinessNameDialog.newInstance(threadId, tagType, contactJid, oldTagType, lastMsg).show(transaction1, "EnterBusinessDetailDialog");
                CLog.debug("testLastMsg", "lastMsg : " + lastMsg);
                this.dismissAllowingStateLoss();
                break;
            }

            // Opens the tutorial on top of this dialog, which stays open underneath.
            case R.id.infoButton: {
                String previousMessage = getArguments().getString("key_last_msg");
                TutorialDialog
                        .newInstance(threadId, tagType, contactJid, false, previousMessage)
                        .show(getFragmentManager().beginTransaction(), "BusinessTutorialDialog");

                break;
            }


            case R.id.doneLinearLayout: {
                final int xtagType = getArguments().getInt("tag_type");
                final String contactJid1 = getArguments().getString("key_contact_jid");
                CGModel.Groups serviceModel;
                // Requires the adapter, which exists only when a CGModel was passed. With no
                // selection, a toast asks for one and no request is sent.
                if (adapter.selectedPosition != -1) {
                    serviceModel = adapter.groups.get(adapter.selectedPosition);
                } else {
                    serviceModel = null;
                }
                if (serviceModel == null) {
                    MessageUtils.showToast("Please select a service first");
                    return;
                }
                String serviceName = serviceModel.groupName;
                String serviceId = String.valueOf(serviceModel.groupServerId);
                // call server
                // and depending on previous state, it will shift tags locally
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                // The progress dialog is shown before the request and is dismissed in every
                // callback and on a JSON error.
                dialog.setIndeterminate(false);
                dialog.setMessage("Loading...");
                dialog.show();

                JSONObject postObject = new JSONObject();
                try {
                    AuthResponseModel authResponseModel = AuthResponseModel.obtain();
                    postObject.put("user_id", authResponseModel.getDetails().getId());
                    postObject.put("password", authResponseModel.getDetails().getPassword());
                    postObject.put("category", xtagType);
                    postObject.put("received_code", contactJid1);
                    // A server id of 0 is sent as an empty group_id. For example, groupServerId 0
                    // gives "" while 42 gives "42".
                    postObject.put("group_id", Integer.valueOf(serviceId) == 0 ? "" : serviceId);
                    postObject.put("group_name", serviceName);
                    // phone_number is always sent empty; the contact goes in received_code
                    // instead.
                    postObject.put("phone_number", "");
                    postObject.put("country_code", Prefs.getCountryCode());
                } catch (JSONException e) {
                    // On a JSON error the progress dialog closes and no request is made, but the
                    // chooser itself stays open.
                    e.printStackTrace();
                    dialog.dismiss();
                    return;
                }
                // the password is masked in the log output
                String password = postObject.optString("password");
                // JSONObject.quote yields the password in its quoted, escaped JSON form, which is
                // exactly how it appears in toString, so replace matches it.
                String loggedObject = password.isEmpty() ? postObject.toString() : postObject.toString().replace(JSONObject.quote(password), "\"***\"");
                CLog.debug("devlog postObject", "" + loggedObject);
                // Request code 105 is passed back to the callbacks, which do not use it. The base
                // URL and path are read from Config keys.
                HTTPLibrary.post(getActivity(), new HTTPLibrary.ApiCallback() {
                    @Override
                    public void onSuccess(int requestCode, Response<JsonElement> response) {
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        // Success is detected by a substring match on the whole body text, not by
                        // reading a parsed field.
                        if (response.body().toString().contains("Success")) {
                            Prefs.setGroupSubmitted(contactJid1, true);

                            // Both tag types are shifted down by one before being turned into type
                            // names. For example, tag_type 3 and tag_type_old 1 give indexes 2 and
                            // 0, and updateSmsTag moves the thread from the name for 0 to the name
                            // for 2.
                            final int newTagType = xtagType - 1;
                            final int oldTagType = getArguments().getInt("tag_type_old") - 1;
                            CLog.debug("testTags", "newTag : " + newTagType + " \n oldTag : " + oldTagType);
                            // The tag moves and undo is offered only when the types differ; when
                            // they match, the thread is just reported as updated under its current
                            // type.
                            if (oldTagType != newTagType) {
                                UtilFunctions.updateSmsTag(getArguments().getString("key_thread_id"), UtilFunctions.getSmsTypeName(newTagType), UtilFunctions.getSmsTypeName(oldTagType));
                                // If the fragment has lost its activity while the request ran, the
                                // snackbar is skipped, but the tag change above has already been
                                // applied.
                                if (getActivity() != null)
                                MessageUtils.showSnackbar(getActivity().findViewById(R.id.root_coordinateLayout), "Thank you for submission, group, We will notify you when approved...", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // revert
                                        CLog.debug("testTags", "undo clicked");
                                        // Undo clears the submitted flag and calls updateSmsTag
                                        // with the two type names swapped back.
                                        Prefs.setGroupSubmitted(contactJid1, false);
                                        UtilFunctions.updateSmsTag(getArguments().getString("key_thread_id"), UtilFunctions.getSmsTypeName(oldTagType), UtilFunctions.getSmsTypeName(newTagType));
                                    }
                                });
                            } else {
                                String _threadId = getArguments().getString("key_thread_id");
                                if (_threadId != null) {
                                    UtilFunctions.notifyThreadUpdated(UtilFunctions.getSmsTypeName(oldTagType), _threadId);
                                }
                            }


                        } else {
                            MessageUtils.showToast("Please try again.");
                        }
                        // The chooser closes after any server reply, whether or not it contained
                        // Success.
                        if (GroupChooserDialog.this.getDialog() != null) GroupChooserDialog.this.getDialog().dismiss();
                        CLog.debug("devlog response", "" + response.body().toString());
                    }

                    @Override
                    public void onError(int requestCode, Response<JsonElement> response) {
                        // onError and onFailure both show a retry toast and close both dialogs.
                        // Nothing was stored locally on these paths, so there is nothing to
                        // revert.
                        CLog.debug("devlog onError", "" + response.code());
                        MessageUtils.showToast("Please try again.");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (GroupChooserDialog.this.getDialog() != null) GroupChooserDialog.this.getDialog().dismiss();
                    }

                    @Override
                    public void onFailure(Throwable t) {
                        CLog.debug("devlog onFailure", "" + t.toString());
                        MessageUtils.showToast("Please try again.");
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        if (GroupChooserDialog.this.getDialog() != null) GroupChooserDialog.this.getDialog().dismiss();
                    }
                }, 105, Config.getInstance(Global.getInstance()).get("message.commercialGroupUrl"), Config.getInstance(Global.getInstance()).get("message.commercialGroupAppendUrl"), postObject, null);
                break;
            }
        }

    }

    @Override
    public final void onGroupSelected() {
        // The done button looks active from the first selection on; no code path restyles it back.
        submitText.setTextColor(Color.WHITE);
        doneLayout.setBackground(ContextCompat.getDrawable(getContext(), R.drawable.bottom_round_right_light_green));
    }
}
