package com.evrevex.ui.sms.commercial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.android.library.chathistory.database.MessageDao;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.chathistory.entities.ThreadStatus;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BusinessGroupActionsTest {

    private CommercialGroupActivity group;

    // in a business group's thread: the group is blocked and muted as a whole; selected messages stand out; a message is starred, shared, shown in its info and deleted
    @Test
    public void groupBlockedMutedAndItsMessageStarredSharedShownDeleted() throws Exception {
        Host.setUpDevice();
        ShadowTelephony.ShadowSms.setDefaultSmsPackage(RuntimeEnvironment.getApplication().getPackageName());
        Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        long now = System.currentTimeMillis();
        HostSmsProvider.addSms("AD-SHOPIN", "Big winter sale: 50% off on all shoes", now - 60000, 1, false);
        HostSmsProvider.addSms("BZ-SHOPKR", "Sandals at half price this weekend", now - 120000, 1, false);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();
        CGModel.Groups shoppers = new CGModel.Groups();
        shoppers.groupServerId = 7;
        shoppers.groupName = "Shoppers";
        shoppers.category = "3";
        shoppers.groupCodes = Arrays.asList("AD-SHOPIN", "BZ-SHOPKR");
        ChatHistoryDatabase.CommercialGroupUtils.saveGroups(home, Collections.singletonList(shoppers), false);
        home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.settle();
        RecyclerView promo = layout((RecyclerView) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(2).getView());
        promo.getChildAt(0).performClick();
        group = Robolectric.buildActivity(CommercialGroupActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Host.settle();
        assertEquals(2, group.messages.size());

        group.onOptionsItemSelected(new RoboMenuItem(R.id.action_block));
        Host.await(() -> listed(MessageStore.getBlockedList(0), "SHOPKR"));
        group.onOptionsItemSelected(new RoboMenuItem(R.id.action_mute));
        Host.await(() -> listed(MessageStore.getBlockedList(1), "SHOPIN"));

        // both messages selected stand out; the second deselected is drawn plain again, the first stays selected for the actions
        RecyclerView list = layout((RecyclerView) group.findViewById(R.id.commercial_group_recycler_view));
        Bitmap first = Host.draw(list.getChildAt(0));
        Bitmap second = Host.draw(list.getChildAt(1));
        list.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        layout(list).getChildAt(1).findViewById(R.id.item_chat_text_content).performClick();
        layout(list);
        assertFalse(Host.draw(list.getChildAt(0)).sameAs(first));
        assertFalse(Host.draw(list.getChildAt(1)).sameAs(second));
        list.getChildAt(1).findViewById(R.id.item_chat_text_content).performClick();
        assertTrue(Host.draw(layout(list).getChildAt(1)).sameAs(second));

        String id = group.messages.get(0).getId();
        act(R.id.action_star);
        assertTrue(MessageDao.isMessageFlagged(group, id));
        act(R.id.action_share);
        Intent send = shadowOf(group).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(group.messages.get(0).getBody()));
        act(R.id.action_info);
        assertNotNull(group.getSupportFragmentManager().findFragmentByTag("CommercialGroupActivity"));
        group.adapter.actionMode.finish();
        act(R.id.action_delete);
        assertEquals(1, group.messages.size());
    }

    // long-presses the thread's first message, then taps the action mode's item
    private void act(int action) throws Exception {
        RecyclerView list = layout((RecyclerView) group.findViewById(R.id.commercial_group_recycler_view));
        if (group.adapter.actionMode == null) {
            list.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        }
        group.adapter.actionMode.getMenu().performIdentifierAction(action, 0);
        Host.settle();
    }

    private static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static boolean listed(List<ThreadStatus> entries, String address) {
        for (ThreadStatus entry : entries) {
            if (entry.address != null && entry.address.contains(address)) {
                return true;
            }
        }
        return false;
    }
}
