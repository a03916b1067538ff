package com.evrevex.blockmute;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.evrevex.Global;
import com.evrevex.common.chatstore.MessageStore;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    // the block list shows the blocked numbers (the mute list the muted ones) and unblocks one
    @Test
    public void blockedAndMutedNumbersAreListedAndOneIsUnblocked() throws Exception {
        Host.setUpDevice();
        MessageStore.setBlockOrMute("+919800000001", 0);
        MessageStore.setBlockOrMute("+919800000002", 1);

        BlockListActivity muted = open(1);
        assertEquals(1, list(muted).getAdapter().getItemCount());
        BlockListActivity blocked = open(0);
        RecyclerView rows = list(blocked);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("+919800000001", ((TextView) rows.getChildAt(0).findViewById(R.id.senderNameTextView)).getText().toString());

        rows.getChildAt(0).findViewById(R.id.unblockContactImgv).performClick();
        Host.settle();
        assertEquals(0, MessageStore.getBlockedList(0).size());
        assertEquals(1, MessageStore.getBlockedList(1).size());
    }

    private static BlockListActivity open(int type) {
        Intent intent = new Intent(Global.getInstance(), BlockListActivity.class).putExtra("com.evrevex.block_type", type);
        BlockListActivity activity = Robolectric.buildActivity(BlockListActivity.class, intent).setup().get();
        RecyclerView rows = list(activity);
        rows.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 480, 800);
        return activity;
    }

    private static RecyclerView list(BlockListActivity activity) {
        return (RecyclerView) activity.findViewById(R.id.rv_block_contacts);
    }
}
