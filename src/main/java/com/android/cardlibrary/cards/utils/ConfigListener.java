/*
 * Declares an empty ConfigListener class with no fields or methods.
 */
package com.android.cardlibrary.cards.utils;

public class ConfigListener {

}
