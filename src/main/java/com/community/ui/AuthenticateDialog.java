/*
 * Shows the community auth layout as a dialog fragment with a transparent window background, and
 * on API 21 and up its content is clipped to its outline. A ViewSwitcher holds two pages. The
 * send-OTP button moves it to the next page with a slide-in-left and slide-out-right animation
 * pair. The close button dismisses the fragment. Views are looked up on each onCreateView and kept
 * in fields.
 */
package com.community.ui;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ViewSwitcher;

import com.evrevex.osp.message.R;

public class AuthenticateDialog extends DialogFragment {

    ViewSwitcher viewSwitcher;
    EditText otpField;
    EditText phoneNumberField;
    Button sendOtpButton;
    Button verifyButton;

    public static AuthenticateDialog newInstance(){
        return new AuthenticateDialog();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The two-argument inflate attaches the layout to container when container is non-null;
        // when it is null, it returns the layout root itself.
        View view=inflater.inflate(R.layout.community_auth_screen,container);

        // A transparent window lets only the layout's own background show around the content.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // setClipToOutline exists only from API 21; on older versions the content is not clipped.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            view.setClipToOutline(true);
        }

        view.findViewById(R.id.auth_btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        viewSwitcher=(ViewSwitcher)view.findViewById(R.id.auth_vs);
        Animation slideOut=AnimationUtils.loadAnimation(getActivity(),android.R.anim.slide_out_right);
        Animation slideIn=AnimationUtils.loadAnimation(getActivity(),android.R.anim.slide_in_left);
        viewSwitcher.setInAnimation(slideIn);
        viewSwitcher.setOutAnimation(slideOut);

        otpField=(EditText)view.findViewById(R.id.auth_et_otp);
        phoneNumberField=(EditText)view.findViewById(R.id.auth_et_number);

        sendOtpButton=(Button)view.findViewById(R.id.auth_btn_send_otp);
        sendOtpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Moves from the first page to the second; ViewSwitcher wraps around, so on the
                // second page it returns to the first.
                viewSwitcher.showNext();
            }
        });

        verifyButton=(Button)view.findViewById(R.id.auth_btn_verify);
        verifyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        return view;
    }
}
