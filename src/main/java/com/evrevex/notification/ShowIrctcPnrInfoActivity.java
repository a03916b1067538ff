package com.evrevex.notification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.evrevex.osp.message.R;

// The PNR of a ticket SMS, opened from the IRCTC card's "PNR status" (no status service stands behind it)
public class ShowIrctcPnrInfoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView info = new TextView(this);
        info.setText(getString(R.string.pnr_status) + "\n" + getIntent().getStringExtra("com.evrevex.key.irctcpnr"));
        setContentView(info);
    }
}
