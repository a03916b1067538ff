package com.evrevex.notification;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;

/**
 * Pays a postpaid bill from its card (UtilFunctions.openBillPaymentInput): shows the amount, takes the
 * mobile number the bill is for (filled in from the SMS) and offers the apps that pay it.
 */
public class TakeNumberAsInputActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_take_number_as_input);

        final String billAmount = getIntent().getStringExtra("com.evrevex.key.billamount");
        final String billNumber = getIntent().getStringExtra("com.evrevex.key.billnumber");

        final TextView amountText = (TextView) findViewById(R.id.billAmountTv);
        final EditText numberInput = (EditText) findViewById(R.id.billNumberEt);
        final Button payButton = (Button) findViewById(R.id.payBillBtn);

        amountText.setText(getString(R.string.take_number_bill_amount, billAmount));
        if (billNumber != null) {
            numberInput.setText(billNumber);
            numberInput.setSelection(billNumber.length());
        }
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String number = numberInput.getText().toString().trim();
                if (TextUtils.isEmpty(number)) {
                    MessageUtils.showToast(getString(R.string.take_number_empty));
                    return;
                }
                UtilFunctions.showRechargeDialog(TakeNumberAsInputActivity.this, billAmount, number);
            }
        });
    }
}
