package com.evrevex.ui.sms.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.community.api.model.registration.AuthResponseModel;
import com.community.ui.AuthActivity;
import com.digits.sdk.android.Digits;
import com.evrevex.common.services.CommercialGroupSyncService;
import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.ConversationListFragment;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class BusinessGroupTest {

    private HomeScreenActivity home;

    // two business senders are put into one group on the server (a new name, then the suggested group); after a sync the PROMO tab shows the group, whose thread merges both;
    // a third, classified as Notifications, moves to NOTIFICATION and stays there after the sync
    @Test
    public void sendersClassifiedIntoAGroupAreMergedIntoItsThread() throws Exception {
        ReplacementServer server = Host.startServer();
        Host.setUpDevice();
        Prefs.putBoolean("com.evrevex.reosmessage.key.showbusinesstut", false);
        long now = System.currentTimeMillis();
        HostSmsProvider.addSms("AD-SHOPIN", "Big winter sale: 50% off on all shoes", now - 60000, 1, false);
        HostSmsProvider.addSms("BZ-SHOPKR", "Sandals at half price this weekend", now - 120000, 1, false);
        HostSmsProvider.addSms("VK-STYLUP", "Flat 40% off on jackets this week", now - 180000, 1, false);
        Digits.setPhoneNumber("+919811111111");
        Robolectric.buildActivity(AuthActivity.class).setup();
        Host.await(() -> AuthResponseModel.obtain() != null);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();

        classify("SHOPIN", R.id.promoRadioButton);
        DialogFragment nameDialog = awaitDialog("EnterBusinessDetailDialog");
        nameDialog.getView().findViewById(R.id.doneTextView).performClick();
        assertNotNull(((EditText) nameDialog.getView().findViewById(R.id.enter_business_name_et)).getError());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("GroupChooserDialog"));
        ((EditText) nameDialog.getView().findViewById(R.id.enter_business_name_et)).setText("Shoppers");
        nameDialog.getView().findViewById(R.id.doneTextView).performClick();
        choose();
        Host.await(() -> server.groups.size() == 1);

        classify("SHOPKR", R.id.promoRadioButton);
        choose();
        Host.await(() -> server.groups.get(0).getAsJsonObject().getAsJsonArray("group_codes").size() == 2);
        assertEquals("Shoppers", server.groups.get(0).getAsJsonObject().get("group_name").getAsString());

        classify("STYLUP", R.id.notificationRadioButton);
        nameDialog = awaitDialog("EnterBusinessDetailDialog");
        ((EditText) nameDialog.getView().findViewById(R.id.enter_business_name_et)).setText("Stylers");
        nameDialog.getView().findViewById(R.id.doneTextView).performClick();
        choose();
        Host.await(() -> ((RecyclerView) tab(1).getView()).getAdapter().getItemCount() == 1);

        CommercialGroupSyncService.sync();
        Host.runStartedServices();
        Host.await(() -> DatabaseUtils.queryNumEntries(ChatHistoryDatabase.getInstance(home).getReadableDatabase(), "commercial_group_table") == 2);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.await(() -> ((RecyclerView) tab(2).getView()).getAdapter().getItemCount() == 1);
        Host.await(() -> ((RecyclerView) tab(1).getView()).getAdapter().getItemCount() == 1);
        assertEquals("Stylers", ((TextView) list(tab(1)).getChildAt(0).findViewById(R.id.senderNameTextView)).getText().toString());
        RecyclerView promo = list(tab(2));
        assertEquals("Shoppers", ((TextView) promo.getChildAt(0).findViewById(R.id.senderNameTextView)).getText().toString());
        promo.getChildAt(0).performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(CommercialGroupActivity.class.getName(), open.getComponent().getClassName());
        CommercialGroupActivity group = Robolectric.buildActivity(CommercialGroupActivity.class, open).setup().get();
        Host.settle();
        assertEquals(2, group.messages.size());
    }

    private ConversationListFragment tab(int index) {
        return (ConversationListFragment) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(index);
    }

    private static RecyclerView list(Object listOwner) {
        RecyclerView list = listOwner instanceof ConversationListFragment ? (RecyclerView) ((ConversationListFragment) listOwner).getView() : (RecyclerView) listOwner;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    // the sender's "add business" button on the PROMO tab, then the chosen tab in the classify dialog
    private void classify(String sender, int tabButton) throws Exception {
        RecyclerView promo = list(tab(2));
        for (int i = 0; i < promo.getChildCount(); i++) {
            if (((TextView) promo.getChildAt(i).findViewById(R.id.senderNameTextView)).getText().toString().contains(sender)) {
                promo.getChildAt(i).findViewById(R.id.addBusinessIv).performClick();
            }
        }
        DialogFragment classify = awaitDialog("ClassifyDialog");
        classify.getView().findViewById(tabButton).performClick();
        classify.getView().findViewById(R.id.moveLinearLayout).performClick();
    }

    // picks the first group offered and submits it
    private void choose() throws Exception {
        DialogFragment chooser = awaitDialog("GroupChooserDialog");
        list(chooser.getView().findViewById(R.id.servicesRecycleView)).getChildAt(0).performClick();
        chooser.getView().findViewById(R.id.doneLinearLayout).performClick();
    }

    private DialogFragment awaitDialog(String tag) throws Exception {
        Host.await(() -> home.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
