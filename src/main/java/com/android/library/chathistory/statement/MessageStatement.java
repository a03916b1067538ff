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
			statement.bindString(4,
					message.getBody());
			statement.bindLong(6,
					message.getFromMe());
			statement.bindLong(7,
					message.getType());
			statement.bindLong(8,
					message.getMsgTag());
			statement.bindLong(9,
					message.simId);
			statement.bindLong(10,
					message.getDate());
			if (message.getCounterpart() != null) {
				statement.bindString(11,
						message.getCounterpart());
			}

			statement.bindLong(22,
					message.getStatus());
			statement.bindLong(25,
					message.isRead() ? 1 : 0);
			try {
				statement.execute();
			} catch (final Exception e) {
				e.printStackTrace();
			}
		}
	}

}
