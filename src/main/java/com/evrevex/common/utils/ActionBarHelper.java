/*
 * Installs the activity's layout toolbar as its support action bar and turns off every built-in
 * title, home, up and logo display. Callers fill in the toolbar's own icon and title views
 * instead, and the toolbar's up indicator finishes the activity.
 */
package com.evrevex.common.utils;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evrevex.osp.message.R;

public final class ActionBarHelper {
    public ImageView icon;
    public TextView title;
    AppCompatActivity activity;
    Toolbar toolbar;

    public ActionBarHelper(AppCompatActivity appCompatActivity) {
        activity = appCompatActivity;
        // The activity's content view must already hold a view with id R.id.toolbar, or the
        // lookups on the toolbar below fail.
        toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
        activity.setSupportActionBar(toolbar);
        icon = (ImageView) toolbar.findViewById(R.id.icon);
        title = (TextView) toolbar.findViewById(android.support.design.R.id.title);
        activity.getSupportActionBar().setDisplayShowTitleEnabled(false);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        activity.getSupportActionBar().setHomeButtonEnabled(false);
        activity.getSupportActionBar().setDisplayShowHomeEnabled(false);
        activity.getSupportActionBar().setDisplayUseLogoEnabled(false);
        toolbar.findViewById(R.id.toolbarUpIndicator).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                activity.finish();
            }
        });
    }
}
