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

import com.android.library.chatlib.CommunicationService;
import com.community.api.model.registration.AuthResponseModel;
import com.community.ui.AuthActivity;
import com.digits.sdk.android.Digits;
import com.evrevex.common.utils.Prefs;
import com.evrevex.common.utils.RmnCallbacks;
import com.evrevex.host.Host;
import com.evrevex.host.HostSmsProvider;
import com.evrevex.osp.message.R;
import com.evrevex.ui.AfterAuthWaitScreen;
import com.evrevex.ui.homescreen.ConversationListFragment;
import com.evrevex.ui.homescreen.HomeScreenActivity;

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

    // adding a business sender to a group asks for sign-in first: the phone number is verified by the server, the account saved and the chat login started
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
        Digits.setPhoneNumber("+919812345678");
        Robolectric.buildActivity(AuthActivity.class, signIn).setup();
        Host.await(() -> AuthResponseModel.obtain() != null);

        assertEquals("+919812345678", AuthResponseModel.obtain().getDetails().getPhone_number());
        assertEquals(server.users.get("+919812345678").get("id").getAsString(), AuthResponseModel.obtain().getDetails().getId());
        assertEquals("Authentication successful", ShadowToast.getTextOfLatestToast());
        assertEquals(AfterAuthWaitScreen.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertTrue(started(CommunicationService.class));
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

    private static boolean started(Class<?> service) {
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                return true;
            }
        }
        return false;
    }
}
