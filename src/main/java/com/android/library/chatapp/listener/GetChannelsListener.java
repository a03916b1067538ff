/*
 * Callback pair for a channel-list request: the fetched channels, or an error.
 */
package com.android.library.chatapp.listener;

import com.android.library.chatapp.model.Channel;

import java.util.List;

public interface GetChannelsListener {

    void onChannelsFetched(List<Channel> channels);

    void onChannelsFetchedError();

}
