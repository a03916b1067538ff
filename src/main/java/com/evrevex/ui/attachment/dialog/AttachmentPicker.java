/*
 * Turns a chosen attachment type, given as a string resource id, into either a permission request
 * or a chosen-attachment report on the callback. For each type, MmsUtils supplies a permission
 * array. A non-empty array is passed to requestAttachmentPermissions with a request code specific
 * to that type, from 8001 to 8005. An empty array leads to onAttachmentChosen. Location also
 * requires callback.isLocationEnabled, and shows the disabled dialog when it is false. The
 * callback must be assigned before selectAttachment is called.
 */
package com.evrevex.ui.attachment.dialog;

import com.evrevex.Global;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.analytics.event.AnalyticsEvent;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.communication.mms.reosmms.MmsUtils;
import com.evrevex.osp.message.R;

/* Handles the selection of an attachment type: missing permissions are requested
 * through the callback, otherwise the chosen attachment is reported to it.
 * An analytics event is posted for the selection.
 */
public final class AttachmentPicker {
    /**
     * Dereferenced in every matched case, so it has to be non-null whenever attachType matches one
     * of the cases.
     */
    AttachmentActionHandler callback;

    private AttachmentMarker marker = null;

    /* set when location permissions have been requested */

    boolean pendingLocation = false;


    /**
     * attachType is compared against R.string ids. An unmatched value leaves attachmentType unset
     * on the event, but the event is still posted.
     */
    public final void selectAttachment (int attachType) {
        AnalyticsEvent analyticsEvent = UtilFunctions.createAnalyticsEvent();
        String []permissions = null;
        switch (attachType) {

            case R.string.take_picture:

                analyticsEvent.attachmentType = Global.getInstance().getString(R.string.take_picture);
                permissions = MmsUtils.getCameraPermissions();
                // For example, if getCameraPermissions returns two names, both are requested with
                // code 8003 and onAttachmentChosen is not called.
                if (permissions.length > 0) {
                    callback.requestAttachmentPermissions(permissions, 8003);
                } else {
                    callback.onAttachmentChosen(attachType);
                }
                break;

            case R.string.contact:

                analyticsEvent.attachmentType = Global.getInstance().getString(R.string.contact);
                permissions = MmsUtils.getContactPermissions();
                if (permissions.length > 0) {
                    callback.requestAttachmentPermissions(permissions, 8001);
                } else {
                    callback.onAttachmentChosen(attachType);
                }
                break;

            case R.string.location:

                analyticsEvent.attachmentType = Global.getInstance().getString(R.string.location);
                permissions = MmsUtils.getLocationPermissions();
                if (permissions.length > 0) {
                    // The early return flags the pending request and skips the analytics post at
                    // the end, so a location selection that needs permissions posts no event.
                    pendingLocation = true;
                    callback.requestAttachmentPermissions(permissions, 8005);
                    return;
                } else {
                    if (permissions.length >0) {
                        if (callback.isLocationEnabled()) {
                            callback.requestAttachmentPermissions(permissions, 8005);
                        } else {
                            callback.showLocationDisabledDialog();
                        }

                    } else {
                        // With no permissions to request, the attachment is reported only if the
                        // callback says location is enabled; otherwise the disabled-location
                        // dialog is shown.
                        if (callback.isLocationEnabled()) {
                            callback.onAttachmentChosen(attachType);
                        } else {
                            callback.showLocationDisabledDialog();
                        }
                    }
                }
                break;

            case R.string.images:

                analyticsEvent.attachmentType = Global.getInstance().getString(R.string.images);
                permissions = MmsUtils.getStoragePermissions();
                if (permissions.length > 0) {
                    callback.requestAttachmentPermissions(permissions, 8002);
                } else {
                    callback.onAttachmentChosen(attachType);
                }
                break;
            case R.string.audio:

                analyticsEvent.attachmentType = Global.getInstance().getString(R.string.audio);
                permissions = MmsUtils.getAudioPermissions();
                if (permissions.length > 0) {
                    callback.requestAttachmentPermissions(permissions, 8004);
                } else {
                    callback.onAttachmentChosen(attachType);
                }
                break;
        }
        // Posted after every path except the early location return, including calls whose type
        // matched no case.
        AnalyticsEvents.postAnalyticsEvent("all", "Delivered", "", "Del_Attachment", analyticsEvent);
    }
}
