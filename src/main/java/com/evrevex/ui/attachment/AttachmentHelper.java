/*
 * Holds the fragment host that the activity assigns after creating it.
 */
package com.evrevex.ui.attachment;

public class AttachmentHelper {
    static final String tag = AttachmentHelper.class.getSimpleName();
    AttachmentFragmentHost host;
    private AttachmentSource source = null;

}
