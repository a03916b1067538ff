package com.android.library.chathistory.entities;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CGModel implements Parcelable {
	@SerializedName("status")
	private int status;

	@SerializedName("groups")
	public List<Groups> groups;

	public static class Groups implements Parcelable {
		public boolean selected = false;

		@SerializedName("phone_number")
		public String phoneNumber;

		@SerializedName("category_id")
		public int categoryId;

		@SerializedName("category")
		public String category;

		@SerializedName("group_name")
		public String groupName;

		@SerializedName("date")
		public long lastUpdate;

		@SerializedName("id")
		public int groupServerId;

		@SerializedName("icon")
		public String icon;

		public static Groups fromCursor(final Cursor cursor) {
			Groups groups = new Groups();
			cursor.moveToFirst();
			groups.category = cursor.getString(cursor.getColumnIndex
					("group_category"));
			groups.lastUpdate = cursor.getInt(cursor.getColumnIndex
					("last_update"));
			groups.groupName = cursor.getString(cursor.getColumnIndex
					("group_name"));
			groups.icon = cursor.getString(cursor.getColumnIndex
					("group_icon"));
			groups.groupServerId = cursor.getInt(cursor.getColumnIndex
					("group_server_id"));
			groups.phoneNumber = cursor.getString(cursor.getColumnIndex
					("phone_number"));
			groups.categoryId = cursor.getInt(cursor.getColumnIndex
					("category_id"));
			return groups;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(final Parcel dest, final int flags) {
			dest.writeString(this.phoneNumber);
			dest.writeInt(this.categoryId);
			dest.writeString(this.category);
			dest.writeString(this.groupName);
			dest.writeLong(this.lastUpdate);
			dest.writeInt(this.groupServerId);
			dest.writeString(this.icon);
			dest.writeStringList(this.groupCodes);
		}

		public Groups() {
		}

		protected Groups(final Parcel in) {
			this.phoneNumber = in.readString();
			this.categoryId = in.readInt();
			this.category = in.readString();
			this.groupName = in.readString();
			this.lastUpdate = in.readLong();
			this.groupServerId = in.readInt();
			this.icon = in.readString();
			this.groupCodes = in.createStringArrayList();
		}

		public static final Creator<Groups> CREATOR = new Creator<Groups>() {
			@Override
			public Groups createFromParcel(final Parcel source) {
				return new Groups(source);
			}

			@Override
			public Groups[] newArray(final int size) {
				return new Groups[size];
			}
		};

		@Override
		public boolean equals(final Object o) {
			if (this == o) {
				return true;
			}
			if (o == null || getClass() != o.getClass()) {
				return false;
			}
			final Groups groups = (Groups) o;
			return groupServerId == groups.groupServerId
					&& groupName.equals(groups.groupName);
		}

		@Override
		public int hashCode() {
			int result = groupName.hashCode();
			result = 31 * result + groupServerId;
			return result;
		}

		@SerializedName("group_codes")
		public List<String> groupCodes;
	}

	public CGModel() {

	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		dest.writeInt(this.status);
		dest.writeTypedList(this.groups);
	}

	protected CGModel(final Parcel in) {
		this.status = in.readInt();
		this.groups = in.createTypedArrayList(Groups.CREATOR);
	}

	public static final Creator<CGModel> CREATOR = new Creator<CGModel>() {
		@Override
		public CGModel createFromParcel(final Parcel source) {
			return new CGModel(source);
		}

		@Override
		public CGModel[] newArray(final int size) {
			return new CGModel[size];
		}
	};
}
