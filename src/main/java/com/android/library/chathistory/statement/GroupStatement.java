package com.android.library.chathistory.statement;

import com.android.library.chathistory.entities.CGModel;

public final class GroupStatement extends SqlStatement {

	public GroupStatement() {
		sql = " INSERT INTO " + TableNames.commercialGroupTable
				+ " VALUES (?,?,?,?,?,?,?,?);";
	}

	public final void insertGroup(final CGModel.Groups groups) {
		if (groups != null) {
			if (groups.groupServerId != 0 && groups.groupName != null) {
				statement.clearBindings();
				statement.bindString(2, String.valueOf(groups.groupServerId));
				statement.bindString(3, groups.groupName);
				if (groups.phoneNumber != null) {
					statement.bindString(4, groups.phoneNumber);
				}
				if (groups.categoryId != 0) {
					statement.bindLong(5, groups.categoryId);
				}
				if (groups.category != null) {
					statement.bindString(6, groups.category);
				}
				if (groups.icon != null) {
					statement.bindString(7, groups.icon);
				}
				try {
					statement.execute();
				} catch (final Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

}
