package com.evrevex.cabs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

/**
 * The cab apps a ride can be booked with (UtilFunctions.openCabs): a tap opens the app, or its store
 * page when it is not installed.
 */
public class CabsListActivity extends AppCompatActivity {

    private static final String[] cabPackages = {"com.olacabs.customer"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cabs_list);

        final ListView cabsList = (ListView) findViewById(R.id.cabsList);
        cabsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
                new String[]{getString(R.string.cabs_ola)}));
        cabsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final String packageName = cabPackages[position];
                if (!UtilFunctions.launchAppByPackage(CabsListActivity.this, packageName)) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
                    } catch (ActivityNotFoundException e) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(
                                "https://play.google.com/store/apps/details?id=" + packageName)));
                    }
                }
            }
        });
    }
}
