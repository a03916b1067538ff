package com.android.library.chathistory.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

public class Account extends BaseModel implements Parcelable {

	public static final Creator<Account> CREATOR = new Creator() {
		public Account createFromParcel(final Parcel in) {
			return new Account(in);
		}

		public Account[] newArray(final int size) {
			return new Account[size];
		}
	};

	protected String username;
	protected String password;
	protected int options = 0;

	protected String displayName = null;
	protected String hostname = null;
	protected int port = 5222;
	protected String rosterVersion;
	protected String avatar;
	private Presence.Status status = Presence.Status.ONLINE;
	private String statusMessage = null;

	private Account(final String uuid, final String username, final String password, final int options,
					final String rosterVersion, final String avatar, final String displayname, final String hostname,
					final int port, final Presence.Status presenceStatus, final String presenceStatusMessage) {
		this.id = uuid;
		this.username = username;
		this.password = password;
		this.options = options;
		this.rosterVersion = rosterVersion;
		this.avatar = avatar;
		this.displayName = displayname;
		this.hostname = hostname;
		this.port = port;
		this.status = presenceStatus;
		this.statusMessage = presenceStatusMessage;
	}

	public Account(final String uuid, final String username, final String password) {
		this(uuid, username, password, 0, null, "", null, null, 5222, Presence.Status.ONLINE, null);
	}

	public static Account fromCursor(final Cursor cursor) {
		return new Account(cursor.getString(cursor.getColumnIndex("account_uuid")), cursor.getString(cursor
				.getColumnIndex("username")), cursor.getString(cursor.getColumnIndex("password")), cursor
				.getInt(cursor.getColumnIndex("options")), cursor.getString(cursor.getColumnIndex("rosterversion")),
				cursor.getString(cursor.getColumnIndex("avatar")), cursor.getString(cursor.
				getColumnIndex("display_name")), cursor.getString(cursor.getColumnIndex("hostname")), cursor
				.getInt(cursor.getColumnIndex("port")), Presence.Status.fromShowString(cursor.getString(cursor
				.getColumnIndex("status"))), cursor.getString(cursor.getColumnIndex("status_message")));
	}

	public final ContentValues toContentValues() {
		ContentValues values = new ContentValues();
		values.put("account_uuid", this.id);
		if ((this.username != null) && (this.username.contains("@"))) {
			int atPos = this.username.indexOf("@");
			String user = this.username.substring(0, atPos);
			String domain;
			if (this.username.contains("/")) {
				domain = this.username.substring(atPos + 1, this.username.indexOf("/"));
			} else {
				domain = this.username.substring(atPos + 1, this.username.length());
			}
			values.put("username", user);
			values.put("server", domain);
		} else {
			values.put("username", this.username);
			values.put("server", this.hostname);
		}
		values.put("password", this.password);
		values.put("options", Integer.valueOf(this.options));
		values.put("rosterversion", this.rosterVersion);
		values.put("avatar", this.avatar);
		values.put("display_name", this.displayName);
		values.put("hostname", this.hostname);
		values.put("port", Integer.valueOf(this.port));
		values.put("status", this.status.toShowString());
		values.put("status_message", this.statusMessage);
		return values;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeString(this.username);
		dest.writeString(this.password);
		dest.writeInt(this.options);
		dest.writeString(this.rosterVersion);
		dest.writeString(this.avatar);
		dest.writeString(this.displayName);
		dest.writeString(this.hostname);
		dest.writeInt(this.port);
		int tempStatus;
		if (this.status == null) {
			tempStatus = -1;
		} else {
			tempStatus = this.status.ordinal();
		}
		dest.writeInt(tempStatus);
		dest.writeString(this.statusMessage);
	}

	protected Account(final Parcel in) {
		this.username = in.readString();
		this.password = in.readString();
		this.options = in.readInt();
		this.rosterVersion = in.readString();
		this.avatar = in.readString();
		this.displayName = in.readString();
		this.hostname = in.readString();
		this.port = in.readInt();
		int tmpStatus = in.readInt();
		this.status = (tmpStatus == -1 ? null : Presence.Status.values()[tmpStatus]);
		this.statusMessage = in.readString();
	}
}
