package com.android.library.chathistory.statement;

import android.text.TextUtils;

import com.android.library.chathistory.entities.Conversation;

public final class ConversationStatement extends SqlStatement {

	public ConversationStatement() {
		sql = " INSERT INTO " + "conversations"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	}

	public final void insertConversation(final Conversation conversation) {

		if (conversation.getUuid() != null) {
			statement.clearBindings();

			statement.bindString(1,
					conversation.getUuid());
			if (conversation.name != null) {
				statement.bindString(3,
						conversation.name);
			}
			if (conversation.contactJid != null) {
				statement.bindString(5,
						conversation.contactJid);
			}

			statement.bindLong(6,
					conversation.created);

			if (conversation.lastMessageId != null) {
				statement.bindString(7,
						conversation.lastMessageId);
			}

			if (conversation.lastMsg != null) {
				statement.bindString(8,
						conversation.lastMsg);
			}

			statement.bindLong(9,
					conversation.lastMsgTime);

			statement.bindLong(10,
					conversation.type);

			statement.bindLong(12,
					conversation.status);

			if (conversation.userTag != null) {
				statement.bindString(17,
						conversation.userTag);
			}
			if (conversation.commercialGroup != null) {
				statement.bindString(18,
						conversation.commercialGroup);
			}
			statement.bindLong(19,
					conversation.lastDate);
			statement.bindLong(20,
					conversation.unreadMessages);

			try {
				statement.execute();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void updateGroupCounts(final Conversation conversation) {
		if (conversation != null && conversation.commercialGroup != null) {
			statement.clearBindings();
			statement.bindLong(1, conversation.mainCount);
			statement.bindLong(2, conversation.notificationCount);
			statement.bindLong(3, conversation.promoCount);

			statement.bindString(4, conversation.commercialGroup);
			try {
				statement.execute();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void updateCounts(final int mainCount, final int notificationCount,
							 final int promoCount, final String commercialGroup) {

		if (!TextUtils.isEmpty(commercialGroup)) {
			statement.clearBindings();

			statement.bindLong(1, mainCount);
			statement.bindLong(2, notificationCount);
			statement.bindLong(3, promoCount);

			statement.bindString(4, commercialGroup);
			try {
				statement.execute();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

	public final void prepareCountsUpdate() {
		sql = " UPDATE " + "conversations"
				+ "  SET " + "main_count"
				+ " = ? , " + "notification_count"
				+ " = ? , " + "promo_count"
				+ " = ? "
				+ "  WHERE " + "commercial_group"
				+ " = ?;";
	}

}
