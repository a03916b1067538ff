/*
 * Shows an alert dialog chosen by the launching intent's action. The seats action lists numbered
 * seat entries, and the status action offers PNR or train status and launches the matching
 * activity with the intent's journey extras. Picking an item or cancelling finishes the activity.
 * shownDialog stops a resume from stacking a second dialog.
 */
package com.evrevex.notification;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import com.android.apps.config.util.CLog;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.utils.UtilFunctions;
import com.evrevex.osp.message.R;
import com.evrevex.permission.PermissionActivity;

public class ShowIrctcInformationAlertDialogs extends Activity {

    /**
     * Option indices matching the order of the status dialog's two items.
     */
    private final int firstFlag = 0;
    private final int secondFlag = 1;
    /**
     * The activity itself, used as the context for starting the follow-up activities.
     */
    Context hostContext;
    /**
     * Set when a dialog is built; onResume returns early while it is still showing.
     */
    private AlertDialog shownDialog;

    public ShowIrctcInformationAlertDialogs() {
        hostContext = this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the required permissions the activity finishes and requests them; finishing
        // inside onCreate skips onResume, so no dialog is shown.
        if (PermissionActivity.hasRequiredPermissions()) {
            CLog.debug("testIrctc", "insde on create irctcinfo");
        } else {
            finish();
            PermissionActivity.requestRequiredPermissions();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (shownDialog != null && shownDialog.isShowing()) {
            return;
        }

        String action;
        Intent intent = getIntent();
        action = intent.getAction();

        if (action.equals("com.evrevex.action.showirctcseats")) {
            AnalyticsEvents.logCardCreated("firebase", "Irctc");

            String seatNumbers = intent.getStringExtra("com.evrevex.key.irctcseats");
            String classString = intent.getStringExtra("com.evrevex.key.irctcclass");

            CLog.debug("testIrctc", "inside alert builder show irctc seats");
            // Seat numbers arrive comma-separated and are numbered with the class; "S1-23,S1-24"
            // with class "SL" becomes "1. SL S1-23" and "2. SL S1-24".
            final String[] seatsArray = seatNumbers.split(",");
            for (int i = 0; i < seatsArray.length; i++) {
                seatsArray[i] = (i + 1) + ". " + classString + " " + seatsArray[i];
                CLog.debug("testIrctc", "seat = " + seatsArray[i]);
            }

            // Failures while building or showing the seat dialog are only logged, and the activity
            // then stays open without a dialog.
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this, UtilFunctions.getDialogThemeId());
                builder.setTitle(getString(R.string.seats_information));
                // The seat list is informational, so tapping any entry just closes the activity.
                builder.setItems(seatsArray, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        finish();
                    }
                });
                AlertDialog alert = builder.create();
                shownDialog = alert;
                alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });
                // Touching outside cancels the dialog, which fires the cancel listener and
                // finishes the activity.
                alert.setCanceledOnTouchOutside(true);
                alert.show();
            } catch (Exception e) {
                CLog.debug("testIrctc", "exception in seats alert = " + e);
            }

        } else if (action.equals("com.evrevex.action.showirctcstatus")) {
            AnalyticsEvents.logCardCreated("firebase", "Irctc");

            // Captured as finals so the option listener can forward them.
            final String pnrNumber = intent.getStringExtra("com.evrevex.key.irctcpnr");
            final String trainNumber = intent.getStringExtra("com.evrevex.key.irctctrain");
            final String dateOfJourney = intent.getStringExtra("com.evrevex.key.dateofjourney");
            final String fromTo = intent.getStringExtra("com.evrevex.message.key.irctcfromto");

            // Index 0 opens PNR status and index 1 opens train status, matching firstFlag and
            // secondFlag.
            final CharSequence[] options = {getString(R.string.pnr_status), getString(R.string.train_status)};
            AlertDialog.Builder builder = new AlertDialog.Builder(this, UtilFunctions.getDialogThemeId());
            builder.setTitle(getString(R.string.check_status));
            builder.setItems(options, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int option) {
                    if (option == firstFlag) {
                        AnalyticsEvents.logCardCreated("firebase", "Irctc");

                        Intent intentIRCTCPnr = new Intent(hostContext, ShowIrctcPnrInfoActivity.class);
                        intentIRCTCPnr.setAction("com.evrevex.action.showirctcpnrstatus");
                        intentIRCTCPnr.putExtra("com.evrevex.key.irctcpnr", pnrNumber);
                        // Starts the PNR screen in a new task; only the PNR number is forwarded.
                        intentIRCTCPnr.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        hostContext.startActivity(intentIRCTCPnr);
                        finish();
                    } else if (option == secondFlag) {

                        AnalyticsEvents.logCardCreated("firebase", "Irctc");

                        // Starts the train screen with the train number, journey date and from-to
                        // extras.
                        Intent intentIRCTCTrain = new Intent(hostContext, ShowIrctcTrainInfoActivity.class);
                        intentIRCTCTrain.setAction("com.evrevex.action.showirctctrainstatus");

                        intentIRCTCTrain.putExtra("com.evrevex.key.irctctrain", trainNumber);
                        intentIRCTCTrain.putExtra("com.evrevex.key.dateofjourney", dateOfJourney);
                        intentIRCTCTrain.putExtra("com.evrevex.message.key.irctcfromto", fromTo);

                        intentIRCTCTrain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        hostContext.startActivity(intentIRCTCTrain);
                        finish();
                    }
                }
            });
            AlertDialog alert = builder.create();
            shownDialog = alert;
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    finish();
                }
            });
            alert.setCanceledOnTouchOutside(true);
            alert.show();
        }

    }

}
