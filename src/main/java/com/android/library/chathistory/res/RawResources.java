package com.android.library.chathistory.res;

import com.evrevex.osp.message.R;

/**
 * FlatBuffers files in res/raw: sender ids with their brand ids, and the brands (business groups).
 */
public final class RawResources {

    public static final int sender = R.raw.sender;
    public static final int brands = R.raw.brands;
}
