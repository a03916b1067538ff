/*
 * Callback pair reporting whether a group was created or creation failed.
 */
package com.android.library.chatapp.listener;

public interface GroupCreatedListener {
    void onGroupCreatedSucessfully();
    void onGroupCreationFailed();
}
