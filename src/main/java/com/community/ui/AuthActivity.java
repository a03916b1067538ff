/*
 * Runs phone verification through the Digits SDK. onCreate builds a DigitsAuthButton, attaches
 * authCallback and clicks it in code, so the flow starts without user input. On success with a
 * token, the callback signs the OAuth echo headers and stores them with the phone number through
 * OtpRequestModel.save. It then calls AuthUtils.sendAuthDataToServer(false) and shows a
 * non-cancelable progress dialog. The server outcome arrives as local broadcasts. An auth-success
 * action opens AfterAuthWaitScreen and finishes. An auth-failed action shows a toast and finishes.
 * The receiver is registered in onCreate and unregistered in onDestroy.
 */
package com.community.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Window;

import com.community.AuthUtils;
import com.community.api.model.registration.OtpRequestModel;
import com.evrevex.Global;
import com.evrevex.common.SmsIdQueue;
import com.evrevex.common.analytics.AnalyticsEvents;
import com.evrevex.common.utils.MessageUtils;
import com.evrevex.common.utils.IntentFilters;
import com.evrevex.ui.AfterAuthWaitScreen;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsOAuthSigning;
import com.digits.sdk.android.DigitsSession;
import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.DigitsException;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import java.util.Map;

public class AuthActivity extends Activity {

    /**
     * Created in onCreate after the Digits flow is started; the null checks in showProgressDialog
     * and in the receiver cover a call made before it exists.
     */
    ProgressDialog progressDialog;

    AuthCallback authCallback = new AuthCallback() {

        @Override
        public void success(DigitsSession session, String phoneNumber) {

            OtpRequestModel model=new OtpRequestModel();
            model.setPhoneNumber(phoneNumber);

            // With no token, nothing is saved or sent and no dialog shows; the activity stays open
            // after logging the failed auth.
            if(session.getAuthToken() != null){
                AnalyticsEvents.logAuth(true);
                TwitterAuthConfig authConfig = TwitterCore.getInstance().getAuthConfig();

                Map<String, String> headerMap = new DigitsOAuthSigning(authConfig, session.getAuthToken()).getOAuthEchoHeadersForVerifyCredentials();
                model.setAuthServiceProvider(headerMap.get("X-Auth-Service-Provider"));
                model.setCredentialsAuthorization(headerMap.get("X-Verify-Credentials-Authorization"));
                // Saving first lets a later onCreate find the pending verification through
                // OtpRequestModel.obtain.
                model.save();

                AuthUtils.sendAuthDataToServer(false);
                showProgressDialog();


            }
            else{
                AnalyticsEvents.logAuth(false);
            }

        }


        @Override
        public void failure(DigitsException exception) {
            AnalyticsEvents.logAuth(false);
            // Closes at once with no toast, unlike the server-failure path.
            finish();
        }


    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsEvents.logEngaged();
        SmsIdQueue.getInstance().addId(AuthActivity.class.getName());

        DigitsAuthButton digitsButton = new DigitsAuthButton(this);
        digitsButton.setText("Authenticate");
        digitsButton.setCallback(getAuthCallback());
        // Clicking in code opens the Digits flow as soon as the activity starts; the button is
        // never added to a layout.
        digitsButton.performClick();

        progressDialog = new ProgressDialog(this);
        // Window features must be requested before the dialog's content is set up, so this call
        // comes before any show.
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage("verifying....");
        progressDialog.setCancelable(false);

        IntentFilter filter = IntentFilters.addDefaultActions(new IntentFilter());
        LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, filter);

        // A complete stored OtpRequestModel means a server answer is still awaited, so the dialog
        // shows at once.
        if(OtpRequestModel.obtain()!=null){
            showProgressDialog();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AnalyticsEvents.logBrowsingDepth();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
    }

    public AuthCallback getAuthCallback(){
        return authCallback;
    }

    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (action != null) {

                if(action.equals("com.community.action_auth_success")){

                    // Dismisses only a dialog that is showing, on an activity that is not
                    // finishing.
                    if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }
                    MessageUtils.showToast("Authentication successful");
                    // Uses the application instance, so the wait screen does not depend on this
                    // activity, which finishes next.
                    AfterAuthWaitScreen.show(Global.getInstance());
                    if(!isFinishing()) {
                        finish();
                    }

                }
                else if(action.equals("com.community.action_auth_failed")){

                    if(!isFinishing() && progressDialog != null && progressDialog.isShowing()){
                        progressDialog.dismiss();
                    }

                    MessageUtils.showToast("Authentication failed, Please try again...");
                    if(!isFinishing()) {
                        finish();
                    }

                }
            }
        }
    };

    private void showProgressDialog(){
        // The isShowing check stops a second call from showing the dialog again.
        if(!isFinishing() && progressDialog != null && !progressDialog.isShowing()){
            progressDialog.show();
        }
    }

}
