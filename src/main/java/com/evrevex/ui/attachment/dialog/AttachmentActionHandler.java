package com.evrevex.ui.attachment.dialog;

/**
 * Callbacks used while picking an attachment.
 */
interface AttachmentActionHandler {
    /**
     * Opens the picker for the chosen attachment.
     * @param chosenId the id of the attachment chosen by the user
     */
    void onAttachmentChosen(int chosenId);

    /**
     * Called when a requested permission was denied.
     * @param requestId the id of the permission request
     * @param permissions the permissions that were requested
     */
    void onPermissionDenied(int requestId, String[] permissions);

    /**
     * Requests the given runtime permissions.
     * @param permissions the permissions that need to be requested
     * @param requestId the request id to identify the group of permission requests
     */
    void requestAttachmentPermissions(String[] permissions, int requestId);

    boolean isLocationEnabled();

    void showLocationDisabledDialog();
}
