package com.android.library.chathistory.entities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

/**
 * A conversation (thread) of the chat history; its uuid is the Android SMS thread id.
 */
public class Conversation extends BaseModel implements Parcelable {

    public String name;
    public String accountUuid;
    public String contactJid;
    public long created;
    public int status;
    public int mode;
    public String userTag;
    public String attributes;
    // the column unread_messages holds the read flag of the last message
    public long unreadMessages;
    public boolean read;
    public String lastMessageId;
    public String lastMsg;
    public long lastMsgTime;
    public long lastDate;
    // type of the last message: 1 received, 2 sent, 3 draft
    public int type;
    public long mainCount;
    public long notificationCount;
    public long promoCount;
    public String commercialGroup;
    public String commercialGroupConversationIds;
    public String groupName;
    public CGModel.Groups groups;
    public Contact contact;
    public boolean savedContact;
    public boolean pendingInsert;

    public Conversation() {
    }

    public Conversation(String uuid, String name, String accountUuid, String contactJid, long created,
                        int status, int mode, String userTag, String attributes, int unreadMessages) {
        this.id = uuid;
        this.name = name;
        this.accountUuid = accountUuid;
        this.contactJid = contactJid;
        this.created = created;
        this.status = status;
        this.mode = mode;
        this.userTag = userTag;
        this.attributes = attributes;
        this.unreadMessages = unreadMessages;
        this.read = unreadMessages != 0;
    }

    public static Conversation fromCursor(Cursor cursor) {
        Conversation conversation = new Conversation(cursor.getString(cursor.getColumnIndex("uuid")),
                cursor.getString(cursor.getColumnIndex("name")),
                cursor.getString(cursor.getColumnIndex("im_account_uuid")),
                cursor.getString(cursor.getColumnIndex("contactJid")),
                cursor.getLong(cursor.getColumnIndex("created")),
                cursor.getInt(cursor.getColumnIndex("conversation_status")),
                cursor.getInt(cursor.getColumnIndex("mode")),
                cursor.getString(cursor.getColumnIndex("conversation_user_tag")),
                cursor.getString(cursor.getColumnIndex("attributes")),
                cursor.getInt(cursor.getColumnIndex("unread_messages")));
        conversation.lastDate = cursor.getLong(cursor.getColumnIndex("last_date"));
        conversation.lastMsg = cursor.getString(cursor.getColumnIndex("last_msg"));
        conversation.lastMsgTime = cursor.getLong(cursor.getColumnIndex("last_msg_time"));
        conversation.lastMessageId = cursor.getString(cursor.getColumnIndex("last_msg_id"));
        conversation.type = cursor.getInt(cursor.getColumnIndex("last_msg_type"));
        conversation.mainCount = cursor.getLong(cursor.getColumnIndex("main_count"));
        conversation.notificationCount = cursor.getLong(cursor.getColumnIndex("notification_count"));
        conversation.promoCount = cursor.getLong(cursor.getColumnIndex("promo_count"));
        conversation.commercialGroup = cursor.getString(cursor.getColumnIndex("commercial_group"));
        conversation.commercialGroupConversationIds = cursor.getString(cursor.getColumnIndex("commercial_group_conversation_ids"));
        conversation.groupName = cursor.getString(cursor.getColumnIndex("group_name"));
        if (conversation.groupName != null) {
            conversation.groups = new CGModel.Groups();
            conversation.groups.groupName = conversation.groupName;
            conversation.groups.phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
            conversation.groups.category = cursor.getString(cursor.getColumnIndex("group_category"));
            conversation.groups.icon = cursor.getString(cursor.getColumnIndex("group_icon"));
        }
        // the contact columns are there when the query joins the contacts table
        int jidIndex = cursor.getColumnIndex("jid");
        if (jidIndex != -1 && !cursor.isNull(jidIndex)) {
            conversation.contact = Contact.fromCursor(cursor);
        }
        return conversation;
    }

    public final ContentValues getContentValues(Context context) {
        // a conversation outside any commercial group is its own group
        if (commercialGroup == null) {
            commercialGroup = contactJid;
        }
        ContentValues values = new ContentValues();
        values.put("uuid", id);
        values.put("name", name);
        values.put("im_account_uuid", accountUuid);
        values.put("contactJid", contactJid);
        values.put("created", created);
        values.put("last_msg_id", lastMessageId);
        values.put("last_msg", lastMsg);
        values.put("last_msg_time", lastMsgTime);
        values.put("last_msg_type", type);
        values.put("conversation_status", status);
        values.put("mode", mode);
        values.put("main_count", mainCount);
        values.put("notification_count", notificationCount);
        values.put("promo_count", promoCount);
        values.put("conversation_user_tag", userTag);
        values.put("commercial_group", commercialGroup);
        values.put("last_date", lastDate);
        values.put("unread_messages", unreadMessages);
        values.put("attributes", attributes);
        return values;
    }

    public final String getUuid() {
        return id;
    }

    public final void setUuid(String uuid) {
        this.id = uuid;
    }

    public final String getThreadId() {
        return id;
    }

    public final void setThreadId(String threadId) {
        this.id = threadId;
    }

    public final String getAddress() {
        return contactJid;
    }

    public final boolean hasGroupName() {
        return !TextUtils.isEmpty(groupName);
    }

    public final boolean isCommercialGroup() {
        return groups != null;
    }

    /**
     * The tab of the conversation: the user's tag, else the kind most of its messages have.
     */
    public final String getCategory() {
        if (userTag != null && !"NOT_SET".equals(userTag)) {
            return userTag;
        }
        if (notificationCount > mainCount && notificationCount >= promoCount) {
            return "NOTIFICATION";
        } else if (promoCount > mainCount && promoCount > notificationCount) {
            return "PROMO";
        }
        return "MAIN";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(accountUuid);
        dest.writeString(contactJid);
        dest.writeLong(created);
        dest.writeInt(status);
        dest.writeInt(mode);
        dest.writeString(userTag);
        dest.writeString(attributes);
        dest.writeLong(unreadMessages);
        dest.writeByte((byte) (read ? 1 : 0));
        dest.writeString(lastMessageId);
        dest.writeString(lastMsg);
        dest.writeLong(lastMsgTime);
        dest.writeLong(lastDate);
        dest.writeInt(type);
        dest.writeLong(mainCount);
        dest.writeLong(notificationCount);
        dest.writeLong(promoCount);
        dest.writeString(commercialGroup);
        dest.writeString(commercialGroupConversationIds);
        dest.writeString(groupName);
        dest.writeParcelable(groups, flags);
        dest.writeParcelable(contact, flags);
        dest.writeByte((byte) (savedContact ? 1 : 0));
    }

    protected Conversation(Parcel in) {
        id = in.readString();
        name = in.readString();
        accountUuid = in.readString();
        contactJid = in.readString();
        created = in.readLong();
        status = in.readInt();
        mode = in.readInt();
        userTag = in.readString();
        attributes = in.readString();
        unreadMessages = in.readLong();
        read = in.readByte() != 0;
        lastMessageId = in.readString();
        lastMsg = in.readString();
        lastMsgTime = in.readLong();
        lastDate = in.readLong();
        type = in.readInt();
        mainCount = in.readLong();
        notificationCount = in.readLong();
        promoCount = in.readLong();
        commercialGroup = in.readString();
        commercialGroupConversationIds = in.readString();
        groupName = in.readString();
        groups = in.readParcelable(CGModel.Groups.class.getClassLoader());
        contact = in.readParcelable(Contact.class.getClassLoader());
        savedContact = in.readByte() != 0;
    }

    public static final Creator<Conversation> CREATOR = new Creator<Conversation>() {
        public Conversation createFromParcel(Parcel source) {
            return new Conversation(source);
        }

        public Conversation[] newArray(int size) {
            return new Conversation[size];
        }
    };
}
