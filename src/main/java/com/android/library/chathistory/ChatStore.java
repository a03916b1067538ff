package com.android.library.chathistory;

import com.android.library.chathistory.statement.TableNames;

/**
 * Tables of the commercial (business) groups.
 */
public interface ChatStore {

    String CREATE_COMMERCIAL_GROUP_TABLE = "CREATE TABLE IF NOT EXISTS " + TableNames.commercialGroupTable + "("
            + "p_key INTEGER PRIMARY KEY AUTOINCREMENT, "
            + "group_server_id TEXT, "
            + "group_name TEXT, "
            + "phone_number TEXT, "
            + "category_id INTEGER, "
            + "group_category TEXT, "
            + "group_icon TEXT, "
            + "last_update INTEGER, "
            + "UNIQUE(group_name) ON CONFLICT REPLACE);";

    String CREATE_COMMERCIAL_GROUP_DETAIL_TABLE = "CREATE TABLE IF NOT EXISTS " + TableNames.commercialGroupDetailTable + "("
            + "gid TEXT, "
            + "sender TEXT);";
}
