package com.android.library.rmnlibrary.listener;

public interface RegistrationListener {
    public void onRegistrationSuccess(int httpStatus, String response);

    public void onRegistrationErrorEncountered(int ioExp);

    public void onRegistrationErrorEncountered(String ioExp);
}
