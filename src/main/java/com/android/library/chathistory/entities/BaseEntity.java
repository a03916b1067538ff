package com.android.library.chathistory.entities;

/**
 * Base entity class.
 */
public class BaseEntity {

}
