/*
 * Hosts the fragment for one attachment type and returns the user's selection to the caller as an
 * activity result. onCreate applies the current theme, sets up the toolbar and links an
 * AttachmentHelper back to this activity as its host. It then reads the
 * "com.evrevex.attachmentType" extra, a string resource id, and shows the matching fragment
 * through showFragment. Each fragment reports back through one of the listener methods. That
 * method packs a type code and payload into an Intent, sets RESULT_OK and finishes.
 */
package com.evrevex.ui.attachment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.android.apps.config.util.CLog;
import com.android.library.chathistory.entities.ContactViewChatModel;
import com.crashlytics.android.Crashlytics;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.communication.mms.AudioRecordFragment;
import com.evrevex.communication.mms.ImageSelectFragment;
import com.evrevex.communication.mms.contact.ContactSelectorFragment;
import com.evrevex.communication.mms.location.LocationFragment;
import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;

import java.util.ArrayList;

/**
 * Activity for selecting an attachment; the selection is returned to the
 * calling activity through setResult.
 */

public class AttachmentActivity extends AppCompatActivity implements AudioRecordFragment.AudioRecordListener, ContactSelectorFragment.OnContactSelectedListener,
        ImageSelectFragment.ImageSelectListener, LocationFragment.OnFragmentInteractionListener, AttachmentFragmentHost {
    private final static String logTag = AttachmentActivity.class.getSimpleName();
    private AttachmentHelper helper;

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        // The theme style is applied before super.onCreate and setContentView, so the layout
        // inflated below already uses the current theme.
        Resources.Theme theme = getTheme();
        new ThemeHelper(this);
        theme.applyStyle(ThemeHelper.getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attachment);
        AnalyticsEvents.logEngaged();
        SmsIdQueue.getInstance().addId(AttachmentActivity.class.getName());
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar_contact_selector_frag));
        // getSupportActionBar is non-null here because the toolbar was installed as the support
        // action bar on the line above.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayShowTitleEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.app_name));
        this.helper = new AttachmentHelper();
        // Setting the host to this activity makes the helper.host.showFragment calls below run
        // this class's showFragment.
        this.helper.host = this;

        // The extra defaults to 0 when it is absent, and 0 skips the switch, so no fragment is
        // shown. Any value that is none of the listed string ids also shows nothing, and
        // take_picture only logs.
        if (null != getIntent() && getIntent().getIntExtra("com.evrevex.attachmentType", 0) != 0) {
            switch (getIntent().getIntExtra("com.evrevex.attachmentType", 0)) {
                case R.string.take_picture:
                    CLog.debug(AttachmentHelper.tag, "take picture selected ");
                    break;
                case R.string.contact:
                    // getStringExtra returns null when the extra is missing, and that null is
                    // passed unchanged to the contact fragment.
                    String uri = getIntent().getStringExtra("com.evrevex.contactUri");
                    CLog.debug(logTag, "data uri " + uri);
                    showFragment(ContactSelectorFragment.newInstance(uri));
                    break;
                case R.string.location:
                    this.helper.host.showFragment(LocationFragment.newInstance());
                    CLog.debug(AttachmentHelper.tag, "location selected ");
                    break;
                case R.string.audio:
                    CLog.debug(AttachmentHelper.tag, "audio fragment called ");
                    // The audio and image fragments both receive an empty string as their
                    // argument.
                    this.helper.host.showFragment(AudioRecordFragment.newInstance(""));
                    break;
                case R.string.images:
                    this.helper.host.showFragment(ImageSelectFragment.newInstance(""));
                    break;
            }
        }

    }

    @Override
    public void onBackPressed () {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 9006 is handled; results for any other code are left to the superclass
        // call above.
        switch (requestCode) {
            case 9006:
                // A non-OK result is only logged, with the logging call guarded against
                // IllegalStateException. The activity finishes either way.
                if (resultCode != RESULT_OK) {
                    try {
                        Crashlytics.log("result is not okay on callback from addroid camera, in AttachmentActivity " );
                    }catch (IllegalStateException e){
                        // Crashlytics not available
                    }
                    CLog.debug(logTag, "result is not okay on callback \" +\n                            \"from addroid camera, in AttachmentActivity ");
                }
                finish();
                break;

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsEvents.logBrowsingDepth ();

    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item) {
        boolean handled = false;
        switch (item.getItemId()) {

            // The toolbar's home/up button is routed to onBackPressed so it behaves like the back
            // key. Every other item returns false.
            case android.R.id.home:
                onBackPressed();
                handled = true;
                break;
        }
        return handled;
    }

    @Override
    public final void showFragment (Fragment fragment) {
        FragmentTransaction transaction = this.getSupportFragmentManager().beginTransaction();
        // replace swaps out whatever fragment is currently in frameLayout_attachment.
        // addToBackStack lets a back press pop that transaction.
        transaction.replace(R.id.frameLayout_attachment, fragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    @Override
    public void onSaveInstanceState (Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        CLog.debug(logTag, "onsavedinstance called ");
    }

    @Override
    protected void onRestoreInstanceState (Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        CLog.debug(logTag, "onrestore called " + savedInstanceState);
    }


    @Override
    public final void onImagesSelected (ArrayList<String> imageList) {
        // The image paths go under the "attachList" key with type code 3, and the caller receives
        // them through setResult before finish.
        Intent intent = new Intent();
        intent.putExtra("com.evrevex.attachmentType", 3);
        intent.putExtra("com.evrevex.attachList", imageList);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onContactSelected (ContactViewChatModel selectedContact) {
        // The contact goes under "attachedContact" with type code 1. For putExtra to accept it,
        // ContactViewChatModel must be Serializable or Parcelable.
        Intent intent = new Intent();
        intent.putExtra("com.evrevex.attachmentType", 1);
        intent.putExtra("com.evrevex.attachedContact", selectedContact);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onAudioRecorded (String uri) {
        CLog.debug(logTag, "audio recording finished true uri " + uri);
        // The single recording URI is wrapped in a list so the caller reads audio from the same
        // "attachList" key as images, distinguished by type code 4.
        ArrayList<String> audioUris = new ArrayList<>();
        audioUris.add(uri);
        Intent intent = new Intent();
        intent.putExtra("com.evrevex.attachmentType", 4);
        intent.putExtra("com.evrevex.attachList", audioUris);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        setResult(RESULT_OK, intent);
        finish();
    }

}
