/*
 * Hosts FeatureListFragment and opens FeatureSubmitActivity with request code 2. A RESULT_OK reply
 * carrying "posted_feature" is passed to the fragment's addFeature, so the new feature appears
 * without reloading the list.
 */
package com.community.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.community.api.model.features.FeatureModel;
import com.community.ui.fragments.FeatureListFragment;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.utils.ActionBarHelper;
import com.evrevex.osp.message.R;
import com.evrevex.settings.ThemeHelper;

public class FeatureActivity extends AppCompatActivity{

    ActionBarHelper header;
    FeatureListFragment listFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Applied before super.onCreate and setContentView so the inflated views pick up the
        // chosen theme.
        getTheme().applyStyle(new ThemeHelper(this).getCurrentTheme().getResId(), true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feature);

        AnalyticsEvents.logEngaged();
        SmsIdQueue.getInstance().addId(FeatureActivity.class.getName());

        header = new ActionBarHelper(this);
        header.title.setText("Feature List");

        listFragment = FeatureListFragment.newInstance();
        // On recreation this runs again and replaces any restored fragment with a new one.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, listFragment).commit();
    }

    public void startFeatureSubmitActivity(View view){

        Intent intent = new Intent(this, FeatureSubmitActivity.class);
        startActivityForResult(intent, 2);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsEvents.logBrowsingDepth();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 2 ties this to startFeatureSubmitActivity; any other result is ignored.
        if(requestCode == 2 && resultCode == Activity.RESULT_OK){

            FeatureModel.Features feature = data.getParcelableExtra("posted_feature");
            if(listFragment != null) {
                listFragment.addFeature(feature);
            }

        }
    }
}
