package com.community.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevex.host.Host;
import com.evrevex.osp.message.R;
import com.evrevex.ui.homescreen.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;

import server.ReplacementServer;

@RunWith(RobolectricTestRunner.class)
public class FeatureBoardTest {

    // from the home menu: a submitted feature is listed, opened with its comments, and a comment added to it is kept by the server
    @Test
    public void featureSubmittedListedOpenedAndCommented() throws Exception {
        ReplacementServer server = Host.startServer();
        Host.setUpDevice();
        HomeScreenActivity home = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        home.onOptionsItemSelected(new RoboMenuItem(R.id.action_feature_board));
        Intent board = shadowOf(home).getNextStartedActivity();
        FeatureActivity boardScreen = Robolectric.buildActivity(FeatureActivity.class, board).setup().get();

        boardScreen.findViewById(R.id.feature_btn_submit).performClick();
        Intent submit = shadowOf(boardScreen).getNextStartedActivityForResult().intent;
        FeatureSubmitActivity submitScreen = Robolectric.buildActivity(FeatureSubmitActivity.class, submit).setup().get();
        ((EditText) submitScreen.findViewById(R.id.et_title)).setText("Dark theme");
        ((EditText) submitScreen.findViewById(R.id.et_detail)).setText("A dark theme for the night");
        submitScreen.findViewById(R.id.btn_submit).performClick();
        Host.await(submitScreen::isFinishing);
        assertEquals("Dark theme", server.features.get(0).getAsJsonObject().get("title").getAsString());
        shadowOf(boardScreen).receiveResult(submit, Activity.RESULT_OK, shadowOf(submitScreen).getResultIntent());
        RecyclerView features = list(boardScreen);
        assertEquals("Dark theme", ((TextView) features.getChildAt(0).findViewById(R.id.feature_tv_title)).getText().toString());

        features.getChildAt(0).performClick();
        Intent open = shadowOf(boardScreen).getNextStartedActivity();
        FeatureDetailActivity detail = Robolectric.buildActivity(FeatureDetailActivity.class, open).setup().get();
        ((EditText) detail.findViewById(R.id.feature_et_reply_box)).setText("Yes please");
        detail.findViewById(R.id.feature_btn_reply_send).performClick();
        Host.await(() -> server.features.get(0).getAsJsonObject().getAsJsonArray("comments").size() == 1);

        FeatureDetailActivity reopened = Robolectric.buildActivity(FeatureDetailActivity.class, open).setup().get();
        Host.await(() -> ((RecyclerView) reopened.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
        assertEquals("Dark theme", ((TextView) reopened.findViewById(R.id.feature_tv_title)).getText().toString());
        assertEquals("Yes please", ((TextView) list(reopened).getChildAt(0).findViewById(R.id.comment_tv_text)).getText().toString());

        // a reply the server refuses (the feature is gone from it) does not stay listed as posted
        server.features.get(0).getAsJsonObject().addProperty("id", -1);
        ((EditText) reopened.findViewById(R.id.feature_et_reply_box)).setText("Soon?");
        reopened.findViewById(R.id.feature_btn_reply_send).performClick();
        assertEquals(2, ((RecyclerView) reopened.findViewById(R.id.rv)).getAdapter().getItemCount());
        Host.await(() -> ((RecyclerView) reopened.findViewById(R.id.rv)).getAdapter().getItemCount() == 1);
    }

    private static RecyclerView list(Activity activity) throws Exception {
        Host.settle();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }
}
