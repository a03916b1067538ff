/*
 * Callback receiving the position of a newly selected tab.
 */
package com.evrevex.ui.homescreen;

public interface TabSelectionListener {

    void onTabSelected(int position);
}
