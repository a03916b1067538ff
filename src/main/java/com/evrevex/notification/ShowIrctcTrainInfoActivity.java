package com.evrevex.notification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evrevex.osp.message.R;

// The train, date and route of a ticket SMS, opened from the IRCTC card's "Train status"
public class ShowIrctcTrainInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText(getString(R.string.train_status) + "\n" + getIntent().getStringExtra("com.evrevex.key.irctctrain")
                + "\n" + getIntent().getStringExtra("com.evrevex.key.dateofjourney")
                + "\n" + getIntent().getStringExtra("com.evrevex.message.key.irctcfromto"));
        setContentView(info);
    }
}
