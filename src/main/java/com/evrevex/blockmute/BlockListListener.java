/*
 * Empty callback type that BlockListActivity implements and passes to BlockListAdapter.
 */
package com.evrevex.blockmute;

public interface BlockListListener {

}
