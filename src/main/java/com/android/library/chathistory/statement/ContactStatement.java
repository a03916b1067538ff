package com.android.library.chathistory.statement;

import android.database.sqlite.SQLiteDatabase;

import com.android.library.chathistory.entities.Contact;

import java.util.List;

public final class ContactStatement extends SqlStatement {

	public ContactStatement() {
		sql = " INSERT INTO " + "contacts"
				+ " VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);";
	}

	public final void insertContacts(final SQLiteDatabase dbw, final List<Contact> datas) {
		try {
			compile(dbw);
			dbw.beginTransactionNonExclusive();
			for (Contact contact : datas) {
				statement.clearBindings();

				if (contact.getSystemName() != null) {
					statement.bindString(3,
							contact.getSystemName());
				}
				statement.bindLong(4,
						contact.getContactId());
				statement.bindLong(5,
						contact.contactRowId);
				if (contact.getActualNumber() != null) {
					statement.bindString(6,
							contact.getActualNumber());
				}
				if (contact.getFormattedNumber() != null) {
					statement.bindString(7,
							contact.getFormattedNumber());
				}
				if (contact.getContactLabel() != null) {
					statement.bindString(8,
							contact.getContactLabel());
				}
				if (contact.getPhotoUri() != null) {
					statement.bindString(9,
							contact.getPhotoUri());
				}
				if (contact.getStatus() != null) {
					statement.bindString(10,
							contact.getStatus());
				}
				if (contact.getSystemAccount() != null) {
					statement.bindString(13,
							contact.getSystemAccount());
				}
				statement.execute();
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			endTransaction(dbw);
		}
	}

}
