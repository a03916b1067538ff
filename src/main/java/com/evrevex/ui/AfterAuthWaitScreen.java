package com.evrevex.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evrevex.osp.message.R;

// Shown once the phone number is verified, while the account is set up (the chat login follows); closes when it is
public class AfterAuthWaitScreen extends AppCompatActivity {

    private final BroadcastReceiver accountReady = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void show(Context context) {
        context.startActivity(new Intent(context, AfterAuthWaitScreen.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setText(R.string.after_auth_wait);
        setContentView(message);
        LocalBroadcastManager.getInstance(this).registerReceiver(accountReady, new IntentFilter("com.community.action_account_ready"));
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(accountReady);
        super.onDestroy();
    }
}
