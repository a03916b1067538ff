package com.evrevex.ui.sms.rchatthread;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.cardlibrary.cards.CardLib;
import com.android.cardlibrary.cards.models.BaseCardModel;
import com.android.library.chathistory.database.MessageDao;
import com.evrevex.Global;
import com.evrevex.common.utils.Prefs;
import com.evrevex.host.Host;
import com.evrevex.osp.message.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectAllActionsTest {

    private RChatThreadActivity thread;

    // with all selected, starring and deleting leave out the message tapped out of the selection, which keeps its card;
    // with none tapped out, starring stars every message
    @Test
    public void selectAllActsOnAllButTheMessageTappedOut() throws Exception {
        Host.setUpDevice();
        Host.makeDefaultSmsAppWithSim();
        Prefs.putBoolean("KEY_SHOW_DELETE_DIALOGE", false);
        Host.deliverSms("+919812345678", "Your OTP is 482913 for login. Do not share it.");
        Host.deliverSms("+919812345678", "Your OTP is 730155 for payment. Do not share it.");
        Host.await(() -> CardLib.getCards(Global.getInstance()).size() == 2);
        thread = ThreadScreenTest.openFromHome();
        String kept = thread.messages.get(0).getSmsId();

        selectAllButFirst();
        act(R.id.action_star);
        assertFalse(MessageDao.isMessageFlagged(thread, kept));
        assertTrue(MessageDao.isMessageFlagged(thread, thread.messages.get(1).getSmsId()));

        selectAllButFirst();
        act(R.id.action_delete);
        assertEquals(1, thread.messages.size());
        assertEquals(kept, thread.messages.get(0).getSmsId());
        List<BaseCardModel> cards = CardLib.getCards(Global.getInstance());
        assertEquals(1, cards.size());
        assertEquals(kept, cards.get(0).getSmsId());

        act(R.id.action_selectDeselectAll_chat_thread);
        act(R.id.action_star);
        assertTrue(thread.messages.get(0).isStar());
        assertTrue(MessageDao.isMessageFlagged(thread, kept));
    }

    private void selectAllButFirst() throws Exception {
        act(R.id.action_selectDeselectAll_chat_thread);
        layOut().getChildAt(0).findViewById(R.id.item_chat_text_content).performClick();
    }

    // long-presses the thread's first message, then taps the action mode's item
    private void act(int action) throws Exception {
        RecyclerView list = layOut();
        if (thread.adapter.actionMode == null) {
            list.getChildAt(0).findViewById(R.id.item_chat_text_content).performLongClick();
        }
        thread.adapter.actionModeCallback.onActionItemClicked(thread.adapter.actionMode, new RoboMenuItem(action));
        Host.settle();
    }

    private RecyclerView layOut() {
        RecyclerView list = (RecyclerView) thread.findViewById(R.id.chatThreadRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
