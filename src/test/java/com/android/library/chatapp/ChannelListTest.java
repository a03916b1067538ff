package com.android.library.chatapp;

import static org.junit.Assert.assertTrue;

import com.android.library.chatapp.listener.GetChannelsListener;
import com.android.library.chatapp.model.Channel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChannelListTest {

    // the channel list asked for before the controller has connected answers with an error
    @Test
    public void channelListBeforeConnectingAnswersWithAnError() throws Exception {
        ChatController.instance = null;
        ChatController controller = ChatController.getInstance(RuntimeEnvironment.getApplication(), "chatservice.example", "+919812345678", "secret");
        CountDownLatch error = new CountDownLatch(1);
        controller.getChannelsList(new GetChannelsListener() {
            @Override
            public void onChannelsFetched(List<Channel> channels) {
            }

            @Override
            public void onChannelsFetchedError() {
                error.countDown();
            }
        });
        assertTrue(error.await(10, TimeUnit.SECONDS));
    }
}
