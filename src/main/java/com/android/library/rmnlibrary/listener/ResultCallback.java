package com.android.library.rmnlibrary.listener;

public interface ResultCallback {
    public void onResult(String result, String message);
}
