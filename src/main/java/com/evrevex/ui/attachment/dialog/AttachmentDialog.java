/*
 * Shows a small frameless popup of six attachment buttons beside an anchor view, opening and
 * closing it with a circular reveal on Lollipop and later. A button click first requires the app
 * to be the default SMS app, then maps the button to a title string resource id and hands that id
 * to an AttachmentPicker whose callback is this fragment. Permission results come back to
 * onRequestPermissionsResult, which either reports a denial or calls onAttachmentChosen to launch
 * the place picker, contact picker, camera or AttachmentActivity. Results for request codes 901
 * and 9003 are passed to the hosting activity through AttachmentPickListener, while selectedId and
 * pendingView carry a click over to its delayed continuation.
 */
package com.evrevex.ui.attachment.dialog;

import android.animation.Animator;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleableRes;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SearchEvent;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.LinearLayout;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.crashlytics.android.Crashlytics;
import com.evrevex.Global;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.ui.attachment.AttachmentActivity;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AttachmentDialog extends DialogFragment implements View.OnClickListener, AttachmentActionHandler {

    private static final String logTag = AttachmentDialog.class.getSimpleName();
    /**
     * Inflated popup content, set in onCreateView and used by both reveal animations, the touch
     * callback and dismissWithAnimation, so none of those may run before the view exists.
     */
    View rootView;
    /**
     * Screen coordinates of the anchor, x at index 0 and y at index 1; filled by the private
     * constructor and read again from the arguments in onCreate, so a recreated fragment still has
     * it.
     */
    int[] anchorLocation;
    /**
     * Set only on the instance built in create; a fragment recreated through the public
     * constructor has it null and relies on the arguments instead.
     */
    private View anchorView;
    /**
     * Hosting activity, cast in onAttach; receives picked contacts, picked files and the camera
     * target uri.
     */
    private AttachmentPickListener listener;
    private TypedArray attachTitles;
    private TypedArray attachIcons;
    /**
     * Rebuilt on each bindAttachmentButtons call with this fragment as its callback; its
     * pendingLocation flag is read and cleared in onRequestPermissionsResult.
     */
    private AttachmentPicker requester;
    /**
     * Title string resource id of the last clicked button, kept so onRequestPermissionsResult can
     * continue with the same choice after the permission prompt.
     */
    private int selectedId;
    /**
     * Button clicked while the app was not the default SMS app; replayed from request 20 in
     * onActivityResult once the app is default, and cleared by any click that goes ahead.
     */
    private View pendingView = null;

    /**
     * Used by the framework when it recreates the fragment; everything needed then comes from the
     * arguments.
     */
    public AttachmentDialog() {
    }

    private AttachmentDialog(View view){
        anchorView = view;
        anchorLocation = new int[2];
        // Captured once, at creation; if the anchor moves afterwards the popup still opens at the
        // old spot.
        anchorView.getLocationOnScreen(anchorLocation);
    }

    /**
     * The two resource array ids, the anchor location and the anchor's measured width go into the
     * arguments because only those survive recreation. The anchor should already be measured,
     * otherwise its width is 0 and the popup's right edge lines up with the anchor's left edge
     * instead of its center.
     */
    public static AttachmentDialog create(View view) {
        AttachmentDialog dialog = new AttachmentDialog(view);
        Bundle args = new Bundle();
        args.putInt("com.evrevex.attachTitles", R.array.attachment_titles);
        args.putInt("com.evrevex.attachmenticons", R.array.attachment_icons);
        args.putIntArray("com.evrevex.anchorLocation", dialog.anchorLocation);
        args.putInt("com.evrevex.anchorWidth", view.getMeasuredWidth());
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtained here and recycled in onDestroy; the arrays must not be read after onDestroy.
        attachTitles = getResources().obtainTypedArray(getArguments().getInt("com.evrevex.attachTitles"));
        attachIcons= getResources().obtainTypedArray(getArguments().getInt("com.evrevex.attachmenticons"));
        anchorLocation = getArguments().getIntArray("com.evrevex.anchorLocation");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with obtainTypedArray in onCreate.
        attachTitles.recycle();
        attachIcons.recycle();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // requestFeature must come before content is set on the window, which is why the window is
        // configured here before the view is inflated and returned.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setDimAmount(0.1f);
        getDialog().setCanceledOnTouchOutside(true);
        // Replacing the window callback routes every key and touch event through windowCallback
        // first, which is how a touch outside the popup triggers the animated dismiss.
        getDialog().getWindow().setCallback(windowCallback);
        setStyle(DialogFragment.STYLE_NO_FRAME, android.R.style.Theme_Dialog);

        rootView = inflater.inflate(R.layout.layout_attachment, container, false);
        // Measured with unspecified specs so the natural width and height are known before layout;
        // the x position and the reveal radius both use them.
        rootView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        bindAttachmentButtons(rootView);

        // Returning true consumes every key; only back does anything, and it closes the popup with
        // the animation instead of the default immediate dismiss.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                CLog.debug("ReosMessageTag", " on key back");

                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissWithAnimation();
                }
                return true;
            }
        });

        final DisplayMetrics dm2 = getActivity().getResources().getDisplayMetrics();
        getDialog().getWindow().setGravity(Gravity.TOP | Gravity.LEFT);

        // 15 dp and 30 dp converted to pixels; at a density of 2 they become 30 px and 60 px.
        final int offsetY = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, dm2);
        final int offsetX = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dm2);

        final WindowManager.LayoutParams params = getDialog().getWindow().getAttributes();
        // Puts the popup's right edge on the anchor's horizontal center, with the window
        // positioned from its top-left corner. Example: anchor x 600, anchor width 80, popup width
        // 400 gives x = 600 + 40 - 400 = 240, so the popup spans 240 to 640.
        params.x = anchorLocation[0] + getArguments().getInt("com.evrevex.anchorWidth") / 2 - rootView.getMeasuredWidth();
        // Places the popup 15 dp below the anchor's top edge.
        params.y = anchorLocation[1] + offsetY;

        getDialog().getWindow().setAttributes(params);
        rootView.setVisibility(View.VISIBLE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Posted so the reveal starts after the view is attached and laid out.
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    int[] loc = new int[2];
                    rootView.getLocationOnScreen(loc);

                    // The reveal center is the anchor's screen position shifted 30 dp left and 15
                    // dp up, then used as a point inside rootView.
                    final int cx = anchorLocation[0] - offsetX;
                    final int cy = anchorLocation[1] - offsetY;
                    // Radius reaches the farthest corner from the center, so the full circle
                    // covers the view. Example: cx 100 and cy 50 in a 400 by 200 view give
                    // hypot(max(100, 300), max(50, 150)) = hypot(300, 150), about 335.
                    float distest = (float) Math.hypot(Math.max(cx, rootView.getMeasuredWidth() - cx ),
                            Math.max(cy, rootView.getMeasuredHeight() - cy ));

                    try {
                        Animator anim = android.view.ViewAnimationUtils.createCircularReveal(rootView, cx, cy, 0, distest);
                        anim.setDuration(400);
                        rootView.setVisibility(View.VISIBLE);
                        anim.start();
                    }catch (IllegalStateException ise){
                        // If the reveal cannot be created or started, the popup is closed rather
                        // than left on screen; the allowing-state-loss form avoids an exception
                        // when state is already saved.
                        dismissAllowingStateLoss();
                    }

                }
            });
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement AttachmentPickListener; any other host fails at attach
        // time.
        if (context instanceof AttachmentPickListener) {
            listener = (AttachmentPickListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CLog.debug(logTag, "onActivityResult frag " + requestCode + " " + resultCode);

        // 901 is the AttachmentActivity result and 9003 the contact picker result; 20 is treated
        // as the answer to the default SMS prompt.
        switch (requestCode) {
            case 901:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        // getInt yields 0 when the key is missing, which matches no case, so the
                        // result is dropped; type 1 carries a contact, and types 3 and 4 carry a
                        // list of strings passed on together with the type.
                        int bundleType = extras.getInt("com.evrevex.attachmentType");
                        switch (bundleType) {
                            case 1:
                                ContactViewChatModel contactViewModel = extras
                                        .getParcelable("com.evrevex.attachedContact");
                                CLog.debug(logTag, "contactViewModel path " + contactViewModel.getMediaUrl());
                                listener.onContactPicked(contactViewModel);
                                break;
                            case 3:
                            case 4:
                                ArrayList<String> list = extras.getStringArrayList("com.evrevex.attachList");
                                listener.onFilesPicked(list, bundleType);
                                break;

                        }
                    }
                }
                break;

            case 9003:
                // Only a failed or cancelled pick is reported, as a null contact; a successful
                // pick is not handled in this branch.
                if (data == null || data.getData() == null) {
                    //failed to pick contact
                    listener.onContactPicked(null);
                }
                break;
            case 20:
                // The default SMS status is read again rather than taken from resultCode; if the
                // app is now default, the click saved in pendingView is replayed through onClick.
                boolean isDefaultApp = UtilFunctions.isDefaultSmsApp();
                CLog.debug("testDefaultCallBack", "isDefaultSmsApp " + isDefaultApp);
                if (isDefaultApp) {
                    onClick(pendingView);
                }
                if (resultCode == Activity.RESULT_CANCELED) {
                    //User did not allow the app to be default so show the diag
                    UtilFunctions.showSetDefaultDialog(null, this,
                            Prefs.getString("key_from", ""),
                            Prefs.getString("KEY_SPACE_TYPE", ""));
                } else {
                    // When not cancelled, the outcome, default or not, is logged with the saved
                    // origin and space type prefs.
                    AnalyticsEvents.logSetDefault(isDefaultApp,
                            Prefs.getString("key_from", ""),
                            Prefs.getString("KEY_SPACE_TYPE", ""));
                }
                break;

        }
    }

    @Override
    public final void requestAttachmentPermissions(String[] permissions, int requestCode) {
        CLog.debug(logTag, "request permission called " + permissions.length);

        // An empty array is skipped, so no prompt appears and onRequestPermissionsResult is not
        // called for it.
        if (permissions.length > 0) {
            // The fragment's own requestPermissions is used so the result comes back to this
            // fragment's onRequestPermissionsResult.
            requestPermissions(permissions, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CLog.debug(logTag, "onRequestPermissionsResult called ");

        AttachmentPicker requester = this.requester;
        int selectedId = this.selectedId;

        // An empty result means the request was interrupted; nothing happens and the user can
        // click again.
        if (grantResults.length == 0) {
            return;
        }

        // One denial is enough to stop; the whole permission array goes to onPermissionDenied,
        // which decides whether to offer the settings page.
        for (int g : grantResults) {
            if (g == PackageManager.PERMISSION_DENIED) {
                requester.callback.onPermissionDenied(requestCode, permissions);
                return;
            }
        }

        // Set by the picker for a location choice and cleared before the check so it cannot carry
        // over to a later choice. With location off, the settings dialog is shown and the place
        // picker is not opened.
        if (requester.pendingLocation) {
            requester.pendingLocation = false;
            if (!requester.callback.isLocationEnabled()) {
                requester.callback.showLocationDisabledDialog();
                return;
            }
        }

        // All permissions were granted, so the choice saved by onClick continues.
        requester.callback.onAttachmentChosen(selectedId);
    }

    /**
     * Must run on every inflation because it wires listeners onto the new buttons; the layout has
     * to contain all six ids, or setting a listener fails on a null view.
     */
    private void bindAttachmentButtons(View view) {
        requester = new AttachmentPicker();
        requester.callback = this;


        LinearLayout attachmentFirst = (LinearLayout) view.findViewById(R.id.attachment_first);
        LinearLayout attachmentSecond = (LinearLayout) view.findViewById(R.id.attachment_second);
        LinearLayout attachmentThird = (LinearLayout) view.findViewById(R.id.attachment_third);
        LinearLayout attachmentFourth = (LinearLayout) view.findViewById(R.id.attachment_fourth);
        LinearLayout attachmentFifth = (LinearLayout) view.findViewById(R.id.attachment_fifth);
        LinearLayout attachmentSixth = (LinearLayout) view.findViewById(R.id.attachment_sixth);

        LinearLayout[] attachmentButtons = new LinearLayout[]{
            attachmentFirst,
            attachmentSecond,
            attachmentThird,
            attachmentFourth,
            attachmentFifth,
            attachmentSixth
        };


        // The count 6 must match both the button array and attachmentIndices.
        for (int i = 0; i < 6; i++) {

            attachmentButtons[i].setOnClickListener(this);
        }

    }

    @Override
    public void onClick(View view) {
        // Every attachment requires the app to be the default SMS app; otherwise the click is
        // saved and the default request is made instead.
        if (!UtilFunctions.isDefaultSmsApp()) {
            UtilFunctions.requestDefaultSmsApp(null, this, "", "MMS");
            pendingView = view;
            return;
        }

        pendingView = null;

        switch (view.getId()) {
            case R.id.attachment_first:
                // Button i reads entry attachmentIndices[i] of the titles array as a resource id,
                // so each choice is identified by its title string resource, or -1 if the entry is
                // not a resource. Example: the third button reads entry 2.
                selectedId = attachTitles.getResourceId(attachmentIndices[0], -1);
                // selectedId is stored first because selectAttachment may end in a permission
                // prompt whose result needs it.
                requester.selectAttachment(selectedId);
                break;
            case R.id.attachment_second:
                selectedId = attachTitles.getResourceId(attachmentIndices[1], -1);
                requester.selectAttachment(selectedId);
                break;
            case R.id.attachment_third:
                selectedId = attachTitles.getResourceId(attachmentIndices[2], -1);
                requester.selectAttachment(selectedId);
                break;
            case R.id.attachment_fourth:
                selectedId = attachTitles.getResourceId(attachmentIndices[3], -1);
                requester.selectAttachment(selectedId);
                break;
            case R.id.attachment_fifth:
                selectedId = attachTitles.getResourceId(attachmentIndices[4], -1);
                requester.selectAttachment(selectedId);
                break;
            case R.id.attachment_sixth:
                selectedId = attachTitles.getResourceId(attachmentIndices[5], -1);
                requester.selectAttachment(selectedId);
                break;
        }
    }

    @Override
    public final void onAttachmentChosen(int selectedId) {
        // Branches compare title resource ids; any id not named here, including -1, goes to
        // AttachmentActivity as its attachment type.
        if (R.string.location == selectedId) {
            try {
                CLog.debug(logTag, " placepicker calling");

                PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                getActivity().startActivityForResult(builder.build(getActivity()),
                        9008);
                CLog.debug(logTag, "place picker called returned ");
            } catch (GooglePlayServicesRepairableException e) {
                // Both Play services errors get the same update dialog, and the picker is not
                // opened.
                showPlayServicesDialog();
                CLog.debug(logTag, "Exception in Place picker " + e);
            } catch (GooglePlayServicesNotAvailableException e) {
                showPlayServicesDialog();
                CLog.debug(logTag, "Exception in Place picker  google services not available " + e);
            }

        } else if (R.string.contact == selectedId) {
            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
            getActivity().startActivityForResult(intent, 9003);
        } else if (R.string.take_picture == selectedId) {
            Activity activity = getActivity();
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // Without an app that handles image capture, nothing is launched, but the popup still
            // closes.
            if (intent.resolveActivity(Global.getInstance().getPackageManager()) != null) {
                File f = null;
                try {
                    // Prefix is JPEG_ plus date and time plus an underscore; createTempFile adds
                    // its own random part before .jpg, so two shots in the same second still get
                    // different files.
                    String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
                    File storageDir = new File(UtilFunctions.getMediaFolderPath());
                    // The mkdirs result is not checked; a folder that cannot be created surfaces
                    // as the IOException below.
                    if (!storageDir.exists()) {
                        storageDir.mkdirs();
                    }

                    f = File.createTempFile(
                            timeStamp,  /* prefix */
                            ".jpg",     /* suffix */
                            storageDir  /* directory */
                    );
                    Uri uri = Uri.parse(f.getAbsolutePath());
                    // The listener learns the target path before the camera starts; the file stays
                    // empty until a capture completes.
                    listener.onImagePicked(uri);
                } catch (IOException e) {
                    CLog.debug(logTag, "Error creating file for camera");
                    try {
                        // An IllegalStateException from the logging call is swallowed so that
                        // logging cannot break this flow.
                        Crashlytics.logException(e);
                    }catch (IllegalStateException ise){

                    }
                }

                if (f != null) {
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(f));
                    activity.startActivityForResult(intent, 9006);
                }
            }

        } else {
            // Every other title id is handed to AttachmentActivity as its attachment type; its
            // result comes back as request 901.
            Intent intent = new Intent(getActivity(), AttachmentActivity.class);
            intent.putExtra("com.evrevex.attachmentType", selectedId);

            getActivity().startActivityForResult(intent, 901);
        }

        // Reached on every branch, so the popup closes whether or not anything was launched.
        dismissWithAnimation();

    }

    @Override
    public final void onPermissionDenied(int requestId, String[] permissions) {
        // The settings dialog is shown once any permission can no longer be asked for
        boolean dontAskAgain = false;
        // shouldShowRequestPermissionRationale returns false after a denial with don't-ask-again,
        // so one such permission is enough to send the user to settings.
        for (String permission : permissions) {
            if (!shouldShowRequestPermissionRationale(permission)) {
                dontAskAgain = true;
                break;
            }
        }

        // A plain denial shows nothing; tapping again brings back the system prompt.
        if (!dontAskAgain) {
            return;
        }

        // Request ids map to messages; an unknown id shows nothing.
        switch (requestId) {
            case 8004:
                showPermissionRationale(getString(R.string.audio_perms_msg));
                break;
            case 8003:
                showPermissionRationale(getString(R.string.camera_permission_msg));
                break;
            case 8001:
                showPermissionRationale(getString(R.string.contact_permission_msg));
                break;
            case 8002:
                showPermissionRationale(getString(R.string.images_permission_msg));
                break;
            case 8005:
                showPermissionRationale(getString(R.string.location_perm_msg));
                break;
        }

    }

    private void showPermissionRationale(String msg) {
        UtilFunctions.showConfirmDialog(getActivity(), msg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        // Opens this app's details page in system settings; 8001 has no case in
                        // onActivityResult, so returning from settings triggers nothing here.
                        startActivityForResult(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                        Uri.fromParts("package", getActivity().getPackageName(), null)),
                                8001);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private void showPlayServicesDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), UtilFunctions.getDialogThemeId());
        builder.setMessage(R.string.update_play_service_msg)
                .setTitle(R.string.update_paly_service_diag_title);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                try {
                    // Tries the store app first; if there is none, ActivityNotFoundException falls
                    // back to the Play services page on the web.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=com.google.android.gms")));
                } catch (ActivityNotFoundException anfe) {

                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                            "https://play.google.com/store/apps/details?id=com.google.android.gms")));
                }
            }
        });
        // The negative button only closes the dialog.
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {

            }
        });

        AlertDialog diag = builder.create();
        diag.show();
    }

    @Override
    public final boolean isLocationEnabled() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        // Location counts as on when either the GPS or the network provider is enabled.
        boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);

        return isGpsEnabled || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public final void showLocationDisabledDialog() {
        final Dialog dialog = new Dialog(getContext());

        View layout = LayoutInflater.from(getContext()).inflate(R.layout.dialog_location_disabled, null);
        LinearLayout noLinearLayout = (LinearLayout) layout.findViewById(R.id.noLinearLayout);
        LinearLayout yesLinearLayout = (LinearLayout) layout.findViewById(R.id.yesLinearLayout);

        dialog.setContentView(layout);
        // Transparent window background, so the layout's own background applied below forms the
        // visible shape.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        UtilFunctions.applyDialogBackground(getContext(), layout);

        dialog.show();

        noLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CLog.debug("testMakeDeafult", "no clicked");
                dialog.dismiss();
            }
        });
        yesLinearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then opens the system location settings; the place picker is
                // not reopened afterwards, so the user has to choose location again.
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(getActivity(), UtilFunctions.getDialogThemeId());

    }

    public interface AttachmentPickListener {

        void onImagePicked(Uri uri);

        void onContactPicked(ContactViewChatModel contactViewChatModel);

        void onFilesPicked(ArrayList<String> list, int type);

    }

    @StyleableRes
    private int[] attachmentIndices = new int[]  {
            0, 1, 2, 3, 4, 5
    };

    /**
     * Plays the reveal in reverse around the anchor position, then dismisses. It needs rootView,
     * so it may only run after onCreateView.
     */
    public final void dismissWithAnimation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            rootView.post(new Runnable() {
                @Override
                public void run() {
                    // Unlike the opening reveal, the closing circle is centered on the raw anchor
                    // position without the dp offsets.
                    final int cx = anchorLocation[0];
                    final int cy = anchorLocation[1];
                    float distest = (float) Math.hypot(Math.max(cx, rootView.getMeasuredWidth() - cx ),
                            Math.max(cy, rootView.getMeasuredHeight() - cy ));
                    try {
                        Animator anim = ViewAnimationUtils.createCircularReveal(rootView, cx, cy, distest, 0);
                        anim.setDuration(400);

                        anim.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {

                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {
                                // This can be reached more than once (back key, outside touch, a
                                // chosen attachment); the visibility check avoids dismissing a
                                // popup that is already gone.
                                if (isVisible()) {
                                    dismissAllowingStateLoss();
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {
                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        rootView.setVisibility(View.VISIBLE);
                        anim.start();
                    }catch (IllegalStateException e){
                        dismissAllowingStateLoss();
                    }
                }
            });
        } else {
            // Before Lollipop there is no reveal, so the popup closes at once.
            dismissAllowingStateLoss();
        }
    }

    /**
     * Takes the dialog's place as the window's callback; only key and touch events are forwarded,
     * and every other hook declines by returning false or null, so the window gets no menus,
     * search or action modes.
     */
    private Window.Callback windowCallback = new Window.Callback() {
        @Override
        public boolean dispatchKeyEvent(KeyEvent keyEvent) {
            // Forwarded to the dialog so its key listener sees the back key; returning false lets
            // the window's default handling go on.
            getDialog().dispatchKeyEvent(keyEvent);
            return false;
        }

        @Override
        public boolean dispatchKeyShortcutEvent(KeyEvent keyEvent) {
            return false;
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // rootView's bounds in its parent are compared with the touch position: a touch inside
            // goes to the dialog, one outside closes the popup with the animation. true is
            // returned either way, so no touch reaches the window's default handling.
            Rect rect = new Rect(rootView.getLeft(), rootView.getTop(), rootView.getRight(), rootView.getBottom());
            if (rect.contains((int) ev.getX(), (int) ev.getY())) {
                getDialog().dispatchTouchEvent(ev);
            } else {
                dismissWithAnimation();
            }
            return true;
        }

        @Override
        public boolean dispatchTrackballEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean dispatchGenericMotionEvent(MotionEvent motionEvent) {
            return false;
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent accessibilityEvent) {
            return false;
        }

        @Nullable
        @Override
        public View onCreatePanelView(int i) {
            return null;
        }

        @Override
        public boolean onCreatePanelMenu(int i, Menu menu) {
            return false;
        }

        @Override
        public boolean onPreparePanel(int i, View view, Menu menu) {
            return false;
        }

        @Override
        public boolean onMenuOpened(int i, Menu menu) {
            return false;
        }

        @Override
        public boolean onMenuItemSelected(int i, MenuItem menuItem) {
            return false;
        }

        @Override
        public void onWindowAttributesChanged(WindowManager.LayoutParams layoutParams) {

        }

        @Override
        public void onContentChanged() {

        }

        @Override
        public void onWindowFocusChanged(boolean b) {

        }

        @Override
        public void onAttachedToWindow() {
        }

        @Override
        public void onDetachedFromWindow() {

        }

        @Override
        public void onPanelClosed(int i, Menu menu) {

        }

        @Override
        public boolean onSearchRequested() {
            return false;
        }

        @Override
        public boolean onSearchRequested(SearchEvent searchEvent) {
            return false;
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback) {
            return null;
        }

        @Nullable
        @Override
        public ActionMode onWindowStartingActionMode(ActionMode.Callback callback, int i) {
            return null;
        }

        @Override
        public void onActionModeStarted(ActionMode actionMode) {
        }

        @Override
        public void onActionModeFinished(ActionMode actionMode) {
        }
    };
}
