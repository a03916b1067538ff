package com.evrevex.ui.attachment;

import android.support.v4.app.Fragment;

/** Host that shows the fragment of a selected attachment type. */
interface AttachmentFragmentHost {
    void showFragment (Fragment fragment);
}
