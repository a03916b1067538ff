/*
 * Carries one roster entry: a user id, a display name and the action to apply for it, all fixed at
 * construction.
 */
package com.android.library.chatapp.model;

public class RosterItem {
    String userId;
    String name;
    ACTION action;

    public RosterItem(String userId, String name, ACTION operation) {
        this.userId = userId;
        this.name = name;
        this.action = operation;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public ACTION getAction() {
        return action;
    }

    @Override
    public String toString() {
        // The action is left out of this text form.
        return "RosterItem{" +
                "userId='" + userId + '\'' +
                ", name='" + name + '\'' +
                '}';
    }

    public enum ACTION {
        ADD,
        DELETE,
        UPDATE,
        NONE
    }
}
