/*
 * Empty interface, typed by the helper's source field.
 */
package com.evrevex.ui.attachment;

interface AttachmentSource {

}
