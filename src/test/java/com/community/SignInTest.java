package com.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.android.library.chathistory.ChatHistoryDatabase;
import com.community.api.model.registration.AuthResponseModel;
import com.community.ui.AuthActivity;
import com.digits.sdk.android.Digits;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.RmnCallbacks;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.AfterAuthWaitScreen;
import com.evrevex.ui.homescreen.ConversationListFragment;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smackx.ping.PingManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    // adding a business sender to a group asks for sign-in first: a number no one used before is verified by the server, the account saved and
    // its chat account made on the chat server; the wait screen closes once the chat login starts, and the chat logs in (it answers another
    // account's ping and keeps the message that account sends in its thread)
    @Test
    public void signInFromTheBusinessTutorialSavesTheAccountAndStartsChat() throws Exception {
        ReplacementServer server = Host.startServer();
        Host.setUpDevice();
        HostSmsProvider.addSms("AD-SHOPIN", "Big winter sale: 50% off on all shoes", System.currentTimeMillis(), 1, false);
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();

        ConversationListFragment promo = (ConversationListFragment) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(2);
        RecyclerView list = (RecyclerView) promo.getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.addBusinessIv).performClick();
        Host.settle();
        DialogFragment tutorial = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag("BusinessTutorialDialog");
        tutorial.getView().findViewById(R.id.btnGotIt).performClick();

        Intent signIn = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AuthActivity.class.getName(), signIn.getComponent().getClassName());
        String number = String.format("+9170%08d", System.currentTimeMillis() % 100000000);
        Digits.setPhoneNumber(number);
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        Host.await(() -> AuthResponseModel.obtain() != null);

        assertEquals(number, AuthResponseModel.obtain().getDetails().getPhone_number());
        assertEquals(server.users.get(number).get("id").getAsString(), AuthResponseModel.obtain().getDetails().getId());
        assertEquals("Authentication successful", ShadowToast.getTextOfLatestToast());
        Intent wait = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(AfterAuthWaitScreen.class.getName(), wait.getComponent().getClassName());
        AfterAuthWaitScreen waitScreen = Robolectric.buildActivity(AfterAuthWaitScreen.class, wait).setup().get();
        Host.runStartedServices();
        Host.await(() -> server.chatAccounts.containsKey(number));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(waitScreen.isFinishing());

        Host.runStartedServices();
        XMPPTCPConnection peer = Host.chatAccount("+919876543210", "secret");
        Host.await(() -> answersPing(peer, number + "@chatservice.example/Android"));
        Message welcome = new Message(number + "@chatservice.example", Message.Type.chat);
        welcome.setBody("Welcome to the community");
        peer.sendStanza(welcome);
        String threadId = String.valueOf(UtilFunctions.getThreadIdForPhone("+919876543210"));
        Host.await(() -> ChatHistoryDatabase.getInstance(home).getMessages("'" + threadId + "'", -1, -1).size() == 1);
        assertEquals("Welcome to the community", ChatHistoryDatabase.getInstance(home).getMessages("'" + threadId + "'", -1, -1).get(0).getBody());
        peer.disconnect();
    }

    // the server refuses a number that is not a phone number: the failure is shown and no account is saved
    @Test
    public void refusedSignInSavesNoAccount() throws Exception {
        Host.startServer();
        Digits.setPhoneNumber("not a number");
        Robolectric.buildActivity(AuthActivity.class).setup();
        Host.await(() -> "Authentication failed, Please try again...".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(AuthResponseModel.obtain());
    }

    // after the sign-out push the app counts the user as signed out: adding a business sender to a group asks to sign in again
    @Test
    public void signOutPushAsksToSignInAgain() throws Exception {
        Host.startServer();
        Host.setUpDevice();
        Prefs.putBoolean("com.evrevex.reosmessage.key.showbusinesstut", false);
        HostSmsProvider.addSms("AD-SHOPIN", "Big winter sale: 50% off on all shoes", System.currentTimeMillis(), 1, false);
        Digits.setPhoneNumber("+919811111112");
        Robolectric.buildActivity(AuthActivity.class).setup();
        Host.await(() -> AuthResponseModel.obtain() != null && "+919811111112".equals(AuthResponseModel.obtain().getDetails().getPhone_number()));
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        Host.runStartedServices();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        RmnCallbacks.dispatch("", "{\"response\":{\"signout\":true}}");
        RecyclerView list = (RecyclerView) ((FragmentPagerAdapter) ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter()).getItem(2).getView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.addBusinessIv).performClick();
        assertEquals(AuthActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    // the chat server hands a ping to the account's session only while it is logged in
    private static boolean answersPing(XMPPTCPConnection peer, String jid) {
        try {
            return PingManager.getInstanceFor(peer).ping(jid);
        } catch (Exception e) {
            return false;
        }
    }
}
