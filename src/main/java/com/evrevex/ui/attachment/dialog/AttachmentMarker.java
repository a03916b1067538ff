/*
 * Declares an empty package-private interface that types can implement as a tag.
 */
package com.evrevex.ui.attachment.dialog;

interface AttachmentMarker {
}
