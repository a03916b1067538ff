package com.evrevex.ui;

import android.app.Activity;
import android.content.Intent;

public interface BaseContract {

    interface BaseView {
        Activity getHostActivity();
    }

    interface BasePresenter {
        void onShow();

        void onStart();

        void onStop();

        void handleIntent(Intent intent);

        void onPause();

        void onActivityResult(int requestCode, int resultCode);

        void trackScreen(String id, String eventCategory);
    }
}
