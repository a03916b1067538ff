/*
 * Callbacks for user registration: a failure reason, or the registered address.
 */
package com.android.library.chatapp.listener;

public interface UserRegisterListener {

    void onRegisterFailure(String reason);

    void onRegisterSucessfull(String address);

}
