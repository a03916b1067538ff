package com.android.library.chathistory.statement;

import com.android.library.chathistory.entities.Message;

public final class MessageStatement extends SqlStatement {

	public MessageStatement() {
		sql = " INSERT INTO " + "messages"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	}

	public final void insertMessage(final Message message) {

		if (message.getUuid() != null && message.getConversationUuid() != null) {
			statement.clearBindings();

			statement.bindString(1, message.getUuid());
			statement.bindString(2,
					message.getConversationUuid());
			if (message.getTimeSent() != null) {
				statement.bindString(4,
						message.getTimeSent());
			}
			statement.bindLong(6,
					message.getDirection());
			statement.bindLong(7,
					message.getEncryption());
			statement.bindLong(8,
					message.getStatus());
			statement.bindLong(9,
					message.type);
			statement.bindLong(10,
					message.getRead());
			statement.bindString(11,
					message.getBody());

			statement.bindLong(22,
					message.getConversationId());
			if (message.getRemoteResource() != null) {
				statement.bindString(23,
						message.getRemoteResource());
			}
			try {
				statement.execute();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

}
