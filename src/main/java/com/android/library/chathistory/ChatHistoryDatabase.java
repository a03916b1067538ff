/*
 * Keeps an app's chat history in one SQLite database: accounts, conversations, messages, contacts,
 * commercial groups, drafts and a blocklist. A single helper instance comes from getInstance,
 * which also stores the application context in the static contextRef that insertConversation and
 * the nested static helpers depend on. onCreate builds the schema plus triggers that copy each
 * conversation's latest message or draft into its last_msg columns, and onUpgrade runs
 * fall-through migrations from the stored version. Message saves insert a row, create the missing
 * conversation and retry when the insert fails, notify weakly held listeners, then raise the
 * per-tag count for the whole commercial group. CommercialGroupUtils assigns conversations to
 * groups and recomputes group totals, and ContactQueries reads and writes the contacts table.
 */
package com.android.library.chathistory;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Pair;

import com.android.library.chathistory.entities.Account;
import com.android.library.chathistory.entities.CGModel;
import com.android.library.chathistory.entities.Contact;
import com.android.library.chathistory.entities.Conversation;
import com.android.library.chathistory.entities.DateChatModel;
import com.android.library.chathistory.entities.Message;
import com.android.library.chathistory.statement.TableNames;
import com.evrevex.common.utils.PhoneNumberHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

public class ChatHistoryDatabase extends SQLiteOpenHelper implements ChatStore {

    /**
     * Volatile so the double-checked locking in getInstance never hands another thread a partly
     * built helper.
     */
    private static volatile ChatHistoryDatabase instance = null;
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version on the
     * next open; the migration switch handles stored versions 1 through 6.
     */
    private final static int DATABASE_VERSION = 7;
    private final static String DATABASE_NAME = "chatHistory";

    /**
     * Listeners are held weakly, so registering does not keep them alive; entries whose referent
     * has been collected stay in the list and are skipped at notify time.
     */
    private final List<WeakReference<ChatHistoryListener>> listeners = new ArrayList<>();
    /**
     * Called by onUpgrade after the migration commits, so it must be set before the first open
     * that triggers an upgrade.
     */
    public DatabaseUpgradeListener upgradeListener;
    /**
     * Holds the application context captured by the first getInstance call; insertConversation
     * reads it when building content values and when refreshing group counts.
     */
    public static WeakReference<Context> contextRef;

    public interface DatabaseUpgradeListener {
        void onDatabaseUpgraded();
    }

    /**
     * The context passed on the first call is the only one used; later calls return the existing
     * instance and ignore their argument.
     */
    public static ChatHistoryDatabase getInstance(Context context) {
        if (instance == null) {
            synchronized (ChatHistoryDatabase.class) {
                if (instance == null) {
                    // The application context is stored instead of the caller's context, so an
                    // activity passed here is not retained, and contextRef is set before the
                    // constructor runs.
                    contextRef = new WeakReference<>(context.getApplicationContext());
                    instance = new ChatHistoryDatabase(contextRef.get());
                }
            }
        }
        return instance;
    }

    private ChatHistoryDatabase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("PRAGMA foreign_keys=ON;");

        // Account rows; contacts reference account_uuid with cascade, so deleting an account
        // deletes its contacts.
        db.execSQL("CREATE TABLE accounts("
                + "account_uuid TEXT PRIMARY KEY,"
                + "username TEXT,"
                + "server TEXT,"
                + "password TEXT,"
                + "display_name TEXT, "
                + "status TEXT,"
                + "status_message TEXT,"
                + "rosterversion TEXT,"
                + "options NUMBER, "
                + "avatar TEXT, "
                + "hostname TEXT, "
                + "port NUMBER DEFAULT 5222)");

        // One row per conversation. Conversations sharing a commercial_group value form one group.
        // The last_msg columns are kept current by the triggers below, and main_count,
        // notification_count and promo_count hold group totals for message tags 0, 1 and 2.
        db.execSQL("CREATE TABLE conversations (uuid TEXT PRIMARY KEY NOT NULL, "
                + "virtual_id TEXT, " + "name TEXT, "
                + "im_account_uuid TEXT, "
                + "contactJid TEXT, "
                + "created NUMBER, "
                + "last_msg_id TEXT, "
                + "last_msg TEXT, "
                + "last_msg_time NUMBER DEFAULT 0, "
                + "last_msg_type NUMBER, "
                + "last_msg_status NUMBER, "
                + "conversation_status NUMBER DEFAULT 0, "
                + "mode NUMBER, "
                + "main_count INTEGER DEFAULT 0, "
                + "notification_count INTEGER DEFAULT 0, "
                + "promo_count INTEGER DEFAULT 0, "
                + "conversation_user_tag TEXT,"
                + "commercial_group TEXT,"
                + "last_date INTEGER,"
                + "unread_messages INTEGER,"
                + "attributes TEXT, "
                + "commercial_group_id TEXT "

                + ");");

        // The foreign key makes an insert whose conversation_uuid has no conversation row fail,
        // which saveMessage uses to detect that it must create the conversation; deleting a
        // conversation removes its messages.
        db.execSQL("CREATE TABLE messages( message_uuid TEXT PRIMARY KEY NOT NULL, "
                + "conversation_uuid TEXT, "
                + "account_uuid TEXT, "
                + "body TEXT, "
                + "animation TEXT, "
                + "from_me NUMBER, "
                + "type INTEGER, "
                + "message_tag NUMBER, "
                + "sim_id NUMBER, "
                + "date NUMBER, "
                + "counterpart TEXT, "
                + "media_name TEXT, "
                + "media_mime_type TEXT, "
                + "media_size NUMBER, "
                + "media_url TEXT, "
                + "media_duration NUMBER, "
                + "media_hash TEXT, "
                + "latitude NUMBER, "
                + "longitude NUMBER, "
                + "media_thumb TEXT, "
                + "media_extra TEXT, "
                + "status NUMBER,"
                + "serverMsgId TEXT, "
                + "edited TEXT, "
                + "read NUMBER DEFAULT 1, "
                + "oob INTEGER, "
                + "errorMsg TEXT, "
                + "star NUMBER DEFAULT 0, "

                + "FOREIGN KEY(conversation_uuid) REFERENCES " + "conversations(uuid) ON DELETE CASCADE);");

        // The UNIQUE clause with ON CONFLICT REPLACE means inserting a contact whose contact_id,
        // actual_number and systemname already exist replaces the old row instead of failing.
        db.execSQL("CREATE TABLE contacts("
                + "account_uuid TEXT, "
                + "servername TEXT, "
                + "systemname TEXT,"
                + "contact_id NUMBER,"
                + "contact_raw_id NUMBER,"
                + "actual_number TEXT,jid TEXT,"
                + "contact_label TEXT,"
                + "photouri TEXT,"
                + "status TEXT,"
                + "options NUMBER,"
                + "im_is_added NUMBER DEFAULT 0,"
                + "systemaccount NUMBER, "
                + "avatar TEXT, "
                + "last_presence TEXT, "
                + "last_time NUMBER, "

                + "FOREIGN KEY(account_uuid) " + "REFERENCES accounts(account_uuid) ON DELETE CASCADE, "
                + "UNIQUE(contact_id, actual_number, systemname) ON CONFLICT REPLACE);");

        db.execSQL("CREATE TABLE presence_templates(" + "presence_uuid TEXT, last_used NUMBER," + "message TEXT,"
                + "status TEXT," + "UNIQUE(message,status) ON CONFLICT REPLACE);");

        // Keyed by a contact or conversation id; is_contact tells which, and block and isMute
        // default to -1.
        db.execSQL("CREATE TABLE blocklist(contact_or_conversation_id TEXT PRIMARY KEY NOT NULL, is_contact INT, block INT DEFAULT -1,isMute INT DEFAULT -1,"
                + "UNIQUE(contact_or_conversation_id))");

        // Creates the commercial group table whose group_name the queries below join to
        // conversations.commercial_group and whose p_key they match to commercial_group_id.
        db.execSQL(CREATE_COMMERCIAL_GROUP_TABLE);

        // At most one draft per conversation; a second insert for the same conv_uuid replaces the
        // first, and the draft triggers below show it as the conversation's last message.
        db.execSQL("CREATE TABLE DRAFT("
                + "conv_uuid TEXT PRIMARY KEY NOT NULL, "
                + "body TEXT NOT NULL,"
                + "date INTEGER,"
                + "UNIQUE(conv_uuid) ON CONFLICT REPLACE);");

        // Uses IF NOT EXISTS because upgrade case 3 runs the same statement on databases that may
        // already hold the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS business_auto_complete(_id INTEGER PRIMARY KEY AUTOINCREMENT ,auto_complete_text TEXT );");

        // Matches the common filter of messages by conversation_uuid used by getMessages and the
        // group count subqueries.
        db.execSQL("CREATE INDEX messages_index ON messages(conversation_uuid, message_uuid);");
        db.execSQL("CREATE INDEX conversation_index ON conversations(uuid, commercial_group, last_msg_time);");

        // After a message insert, every conversation in the same commercial group whose
        // last_msg_time is older takes the message as its summary. Example: a group of A (last
        // 100) and B (last 200) receiving a message dated 150 in A updates only A. unread_messages
        // receives the message's read flag.
        db.execSQL("CREATE TRIGGER last_message_trigger " + " AFTER INSERT ON messages FOR EACH ROW " + " BEGIN "
                + " UPDATE conversations "
                + " SET last_msg_id =  new.message_uuid, last_msg =  new.body, last_msg_type =  new.type, last_msg_status =  new.status, conversation_status =  0, unread_messages =  new.read, last_msg_time =  new.date "
                + " WHERE commercial_group = ( SELECT commercial_group from conversations WHERE uuid = new.conversation_uuid) "
                + " AND last_msg_time < new.date; " + " END;");

        // After any message update, the group's summary rows whose last_msg_id is that message
        // pick up its new status; rows whose last message is another message are untouched.
        db.execSQL("CREATE TRIGGER last_message_status_trigger " + " AFTER UPDATE ON messages FOR EACH ROW "
                + " BEGIN "
                + " UPDATE conversations "
                + " SET last_msg_id =  old.message_uuid, last_msg =  old.body, last_msg_type =  old.type, last_msg_status =  new.status, last_msg_time =  old.date "
                + " WHERE commercial_group= " + " ( SELECT commercial_group from conversations WHERE uuid = old.conversation_uuid) "
                + " AND last_msg_id = new.message_uuid; " + " END;");

        // A changed draft becomes the summary, with last_msg_type 3, only when it is newer than
        // the current last message of that one conversation.
        db.execSQL("CREATE TRIGGER last_message_trigger_on_draft_update " + " AFTER UPDATE ON DRAFT FOR EACH ROW "
                + " BEGIN " + " UPDATE conversations " + " SET last_msg =  new.body, last_msg_time =  new.date, last_msg_type = '3' "
                + " WHERE uuid = new.conv_uuid  AND last_msg_time < new.date; " + " END;");

        // Same rule as the draft update trigger, for a newly inserted draft.
        db.execSQL("CREATE TRIGGER last_message_trigger_on_draft_insert " + " AFTER INSERT ON DRAFT FOR EACH ROW "
                + " BEGIN " + " UPDATE conversations " + " SET last_msg =  new.body, last_msg_type = '3', last_msg_time =  new.date "
                + " WHERE uuid = new.conv_uuid  AND last_msg_time < new.date; " + " END;");

        // When a conversation's commercial_group changes, every conversation in the new group
        // takes the conversation_user_tag that the scalar subquery returns, which SQLite takes
        // from the first matching row.
        db.execSQL("CREATE TRIGGER commercial_group_update_trigger " + " AFTER UPDATE OF commercial_group ON conversations "
                + " BEGIN " + " UPDATE conversations " + " SET conversation_user_tag =  ( SELECT conversation_user_tag FROM conversations WHERE commercial_group = new.commercial_group) "
                + " WHERE commercial_group = new.commercial_group; " + " END;");

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.beginTransaction();
        switch (oldVersion) {
            case 1:
                db.execSQL("DROP TABLE IF EXISTS " + TableNames.commercialGroupDetailTable);
                db.execSQL("DROP TABLE IF EXISTS " + TableNames.commercialGroupTable);
                db.execSQL(CREATE_COMMERCIAL_GROUP_TABLE);
                db.execSQL(CREATE_COMMERCIAL_GROUP_DETAIL_TABLE);
                // From version 1, each conversation becomes a group of its own, keyed by its
                // contactJid.
                db.execSQL("UPDATE conversations SET commercial_group=contactJid");
                // Seeds the detail table with one row per contactJid whose notification or promo
                // count outweighs its main count; the next step reads gid from this table.
                db.execSQL("insert into commercial_group_detail_table ( sender) select contactJid from conversations where (notification_count > main_count and notification_count >= promo_count) OR ( promo_count > main_count AND promo_count > notification_count) group by contactJid");
            case 2:
                // From version 2, commercial_group_id is added and filled from the detail table's
                // gid by a case-insensitive match on contactJid, after which the detail table is
                // dropped.
                db.execSQL("ALTER TABLE conversations ADD COLUMN commercial_group_id TEXT ;");
                Cursor cursor = db.query(TableNames.commercialGroupDetailTable, null,
                        "gid is not null", null, null, null, null);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            String gid = cursor.getString(cursor.getColumnIndex("gid"));
                            String sender = cursor.getString(cursor.getColumnIndex("sender"));
                            if (gid != null && gid.length() > 0) {
                                try {
                                    db.execSQL("UPDATE conversations SET commercial_group_id=? where contactJid = ? COLLATE NOCASE",
                                            new Object[]{gid, sender});
                                } catch (Exception ex) {
                                    // A failing row is logged and the loop moves on to the next
                                    // sender.
                                    ex.printStackTrace();
                                }

                            }
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                db.execSQL("DROP TABLE IF EXISTS " + TableNames.commercialGroupDetailTable);
            case 3:
                db.execSQL("CREATE TABLE IF NOT EXISTS business_auto_complete(_id INTEGER PRIMARY KEY AUTOINCREMENT ,auto_complete_text TEXT );");
            case 4:
                // From version 4, the three contact triggers are removed if present.
                db.execSQL("DROP TRIGGER IF EXISTS contact_insert_trigger");
                db.execSQL("DROP TRIGGER IF EXISTS contact_update_trigger");
                db.execSQL("DROP TRIGGER IF EXISTS contact_delete_trigger");
            case 5:
                // From version 5, adds the same group tag trigger that onCreate creates for new
                // databases.
                db.execSQL("CREATE TRIGGER commercial_group_update_trigger " + " AFTER UPDATE OF commercial_group ON conversations "
                        + " BEGIN " + " UPDATE conversations " + " SET conversation_user_tag =  ( SELECT conversation_user_tag FROM conversations WHERE commercial_group = new.commercial_group) "
                        + " WHERE commercial_group = new.commercial_group; " + " END;");
            case 6:
                // From version 6, adds the star column, default 0, that onCreate already includes.
                db.execSQL("ALTER TABLE messages ADD COLUMN star NUMBER DEFAULT 0 ;");
            default:
                break;
        }
        db.setTransactionSuccessful();
        db.endTransaction();

        // Runs after the commit, on whatever thread opened the database.
        if (upgradeListener != null) {
            upgradeListener.onDatabaseUpgraded();
        }
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        // Each call re-enables foreign keys on the connection it returns, so inserts made through
        // it get the cascade and missing-conversation checks.
        final SQLiteDatabase sqLiteDatabase = super.getWritableDatabase();
        sqLiteDatabase.execSQL("PRAGMA foreign_keys=ON;");
        return sqLiteDatabase;
    }

    /**
     * No duplicate check; adding the same listener twice makes it get every notification twice.
     */
    public final void addListener(ChatHistoryListener listener) {
        listeners.add(new WeakReference<ChatHistoryListener>(listener));
    }

    /**
     * CONFLICT_IGNORE makes an existing uuid return -1 and leaves that row unchanged, so the
     * result is true only when a new conversation row was written.
     */
    private boolean insertConversation(Conversation conversation) {
        final SQLiteDatabase db = this.getWritableDatabase();
        long rowId = db.insertWithOnConflict("conversations", null, conversation.getContentValues(contextRef.get()),
                SQLiteDatabase.CONFLICT_IGNORE);

        // a conversation joining an existing commercial group needs the group totals recomputed
        if (rowId > 0 && !conversation.contactJid.equals(conversation.commercialGroup)) {
            // Builds one SQL string literal with embedded quotes doubled, e.g. group O'Neil
            // becomes 'O''Neil', the form refreshGroupCounts splices into its IN list.
            StringBuilder key = new StringBuilder("'" + conversation.commercialGroup.replace("'", "''") + "'");
            CommercialGroupUtils.refreshGroupCounts(contextRef.get(), key);
        }

        // Listeners are told about every successful insert, including one for a conversation whose
        // group equals its own contactJid.
        if (rowId != -1 && listeners != null) {
            for (WeakReference<ChatHistoryListener> reference : listeners) {
                if (reference.get() != null) {
                    reference.get().onConversationsChanged();
                }
            }
        }

        return rowId > 0;
    }

    /**
     * Returns true once the message row is stored, false when both inserts fail or any exception
     * is thrown. Listeners are notified before the group count is raised.
     */
    public final boolean saveMessage(Message message) {
        try {
            final SQLiteDatabase db = this.getWritableDatabase();
            long rowId = db.insert("messages", null, message.getContentValues());
            boolean conversationCreated = false;
            // the insert fails when the conversation row is missing; create it and retry
            if (rowId == -1) {
                Conversation conversation = new Conversation();
                conversation.setUuid(message.getConversationUuid());
                conversation.accountUuid = message.accountUuid;
                conversation.created = message.getTime();
                conversation.lastMsg = message.getBody();
                conversation.lastMsgTime = message.getTime();
                conversation.lastDate = message.getTime();
                conversation.contactJid = message.getCounterpart();
                conversation.read = message.isRead();
                if (message.accountUuid != null) {
                    conversation.accountUuid = message.accountUuid;
                }
                // Stores the message's read flag as 1 or 0, the same value the insert trigger
                // copies from messages.read into unread_messages.
                conversation.unreadMessages = message.isRead() ? 1 : 0;
                // Seeds the count column for the message's tag; for tag 1, for example,
                // notificationCount starts at 1 while the other two stay at their default.
                if (message.getTag() == 0) {
                    conversation.mainCount = 1;
                } else if (message.getTag() == 1) {
                    conversation.notificationCount = 1;
                } else if (message.getTag() == 2) {
                    conversation.promoCount = 1;
                }
                // True only when a new conversation row was written; it decides below whether the
                // tag count still needs raising.
                conversationCreated = this.insertConversation(conversation);
                // The retry can succeed only if the conversation row now exists; if it still
                // returns -1 the method returns false and no listener hears about it.
                rowId = db.insert("messages", null, message.getContentValues());
            }
            if (rowId != -1) {
                if (listeners != null) {
                    for (WeakReference<ChatHistoryListener> reference : listeners) {
                        if (reference.get() != null) {
                            reference.get().onMessageSaved(message);
                        }
                    }
                }
                // a conversation created above already counts the message
                if (!conversationCreated) {
                    // incrementTagCount does nothing when getConversation returns null or a
                    // conversation without a uuid.
                    this.incrementTagCount(message.getConversation(), message.getTag());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same flow as saveMessage, except the new conversation takes the given contactJid instead of
     * the message counterpart, the result of insertConversation is not used, and the tag count is
     * raised in every successful case.
     */
    public final boolean saveMessageToConversation(Message message, String contactJid) {
        try {
            final SQLiteDatabase db = this.getWritableDatabase();
            long rowId = db.insert("messages", null, message.getContentValues());
            if (rowId == -1) {
                Conversation conversation = new Conversation();
                conversation.setUuid(message.getConversationUuid());
                conversation.accountUuid = message.accountUuid;
                conversation.created = message.getTime();
                conversation.lastMsg = message.getBody();
                conversation.lastMsgTime = message.getTime();
                conversation.lastDate = message.getTime();
                conversation.contactJid = contactJid;
                conversation.read = message.isRead();
                if (message.getTag() == 0) {
                    conversation.mainCount = 1;
                } else if (message.getTag() == 1) {
                    conversation.notificationCount = 1;
                } else if (message.getTag() == 2) {
                    conversation.promoCount = 1;
                }
                conversation.unreadMessages = message.isRead() ? 1 : 0;
                this.insertConversation(conversation);
                rowId = db.insert("messages", null, message.getContentValues());
            }
            if (rowId != -1) {
                if (listeners != null) {
                    for (WeakReference<ChatHistoryListener> reference : listeners) {
                        if (reference.get() != null) {
                            reference.get().onMessageSaved(message);
                        }
                    }
                }
                this.incrementTagCount(message.getConversation(), message.getTag());
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Sets the tag's column for every conversation in the group to the group's current maximum
     * plus one. Example: promo_count values 3 and 5 with tag 2 both become 6. A column is chosen
     * only for tags 0, 1 and 2.
     */
    public final void incrementTagCount(Conversation conversation, int tag) {
        String column = null;
        if (conversation != null && conversation.getUuid() != null) {
            String commercialGroup = conversation.commercialGroup;
            if (commercialGroup == null || commercialGroup.length() <= 0) {
                // When the passed object lacks its group, the stored commercial_group is read by
                // uuid and written back onto the object.
                Cursor cursor = this.getReadableDatabase().query("conversations", new String[]{"commercial_group"},
                        "uuid = ? ", new String[]{conversation.getUuid()}, null, null, null);
                try {
                    if (cursor.moveToFirst()) {
                        conversation.commercialGroup = cursor.getString(cursor.getColumnIndex("commercial_group"));
                    }
                    cursor.close();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            String escapedGroup = conversation.commercialGroup;
            if (!TextUtils.isEmpty(escapedGroup)) {
                // Doubles single quotes because the group name is spliced into the SQL as a
                // literal, not bound.
                escapedGroup = escapedGroup.replaceAll("'", "''");
            }
            if (tag == 0) {
                column = "main_count";
            } else if (tag == 1) {
                column = "notification_count";
            } else if (tag == 2) {
                column = "promo_count";
            }
            String query = "UPDATE conversations  SET " + column + " = (SELECT MAX(" + column
                    + ") FROM conversations  WHERE commercial_group = '" + escapedGroup + "' ) + 1  WHERE commercial_group = '"
                    + escapedGroup + "'";
            this.getWritableDatabase().execSQL(query);
        }
    }

    /**
     * conversationUuids goes into IN(...) as is, so callers pass quoted values such as 'u1','u2'.
     * A limit of -1 means no limit, and a before of -1 means no upper date bound. Results run
     * newest first.
     */
    public final List<Message> getMessages(String conversationUuids, final int limit, final long before) {
        Cursor cursor = null;
        final SQLiteDatabase db = this.getReadableDatabase();
        String lim = limit != -1 ? String.valueOf(limit) : null;
        List<Message> messageList;
        try {
            if (before == -1) {
                cursor = db.query("messages", null, "conversation_uuid IN(" + conversationUuids + ")",
                        null,
                        null,
                        null,
                        "date DESC",
                        lim);
            } else {
                cursor = db.query(
                        "messages",
                        null,
                        "conversation_uuid IN(" + conversationUuids + ") and date<?",
                        new String[]{Long.toString(before)},
                        null,
                        null,
                        "date DESC",
                        lim
                );
            }

            messageList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                Message message = Message.fromCursor(cursor);
                DateChatModel chatModel = new DateChatModel(message.getTime());

                // When the DateChatModel of this message differs from the previous one, the
                // previous message, the oldest of its run, is flagged to show its date. Example:
                // M1 and M2 share a model and M3 does not, so M2 is flagged when M3 is read.
                if (!chatModel.equals(lastDateModel) && messageList.size() > 0) {
                    messageList.get(messageList.size() - 1).dateVisible = true;
                }
                // The model is kept in a field, so the next call, such as an older page with a
                // before value, compares its first message with this call's last one.
                lastDateModel = chatModel;
                messageList.add(message);

            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The oldest loaded message always shows its date, since nothing older in this result
        // follows it.
        if (messageList.size() > 0) {
            messageList.get(messageList.size() - 1).dateVisible = true;
        }
        return messageList;
    }

    /**
     * Written and read only by getMessages; no method here resets it between conversations.
     */
    public DateChatModel lastDateModel = null;

    /**
     * Maps the first row with this uuid through the ten-argument constructor, so only those
     * columns are filled; null when no row matches.
     */
    public final Conversation getConversationByUuid(String uuid) {
        Conversation conversation = null;
        Cursor cursor = this.getReadableDatabase().query("conversations", null, "uuid =? ", new String[]{uuid}, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    conversation = new Conversation(
                            cursor.getString(cursor.getColumnIndex("uuid")),
                            cursor.getString(cursor.getColumnIndex("name")),
                            cursor.getString(cursor.getColumnIndex("im_account_uuid")),
                            cursor.getString(cursor.getColumnIndex("contactJid")),
                            cursor.getLong(cursor.getColumnIndex("created")),
                            cursor.getInt(cursor.getColumnIndex("conversation_status")),
                            cursor.getInt(cursor.getColumnIndex("mode")),
                            cursor.getString(cursor.getColumnIndex("conversation_user_tag")),
                            cursor.getString(cursor.getColumnIndex("attributes")),
                            cursor.getInt(cursor.getColumnIndex("unread_messages")));
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return conversation;
    }

    /**
     * The uuid argument is bound as a single value, so exactly one conversation is updated; a null
     * account or account id does nothing.
     */
    public final static void setConversationAccount(Context context, String conversationUuids, Account account) {
        if (account == null || account.getId() == null) {
            return;
        }
        SQLiteDatabase db = getInstance(context).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("im_account_uuid", account.getId());
        db.update("conversations", values, "uuid=?", new String[]{conversationUuids});
    }

    /**
     * Detaches every conversation linked to this account id; a null or empty id does nothing.
     */
    public final static void clearConversationAccount(Context context, String imAccountUuid) {
        if (imAccountUuid != null && imAccountUuid.length() > 0) {
            SQLiteDatabase db = getInstance(context).getWritableDatabase();
            ContentValues values = new ContentValues();
            values.putNull("im_account_uuid");
            db.update("conversations", values, "im_account_uuid =? ", new String[]{imAccountUuid});
        }
    }

    /**
     * Listeners are told only when a row actually changed. The update also fires
     * last_message_status_trigger, which refreshes the group summary when this message is the
     * latest.
     */
    public final void updateMessageStatus(String uuid, int status) {
        final SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("status", status);
        if (db.update("messages", values, "message_uuid=?", new String[]{uuid}) > 0) {
            if (listeners != null) {
                for (WeakReference<ChatHistoryListener> reference : listeners) {
                    if (reference.get() != null) {
                        reference.get().onMessageStatusChanged(uuid, status);
                    }
                }
            }
        }
    }

    /**
     * Returns the first account whose username equals the given value, or null.
     */
    public final Account getAccountByUsername(String jid) {
        Account account = null;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.query("accounts", null, "username = ? ", new String[]{jid}, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                account = Account.fromCursor(cursor);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return account;
    }


    /**
     * Finds the commercial group whose comma-joined conversation uuids contain the argument as a
     * whole element. Example: for a group with ids a,b,c and argument b, the pattern '%,b,%'
     * matches, while an argument of ab matches nothing. Single quotes are stripped from the
     * argument before it is spliced in.
     */
    public final Conversation findConversationByGroupIds(String commercialGroupIds) {

        Cursor cursor = null;
        final SQLiteDatabase db = this.getReadableDatabase();

        String[] rawProjection = new String[]{
                "uuid",                                                 //0
                "name",                                                 //1
                "im_account_uuid",                                      //2
                "contactJid",                                           //3
                "conversation_status",                                  //4
                "created",                                              //5
                "mode",                                                 //6
                "conversation_user_tag",                                //7
                "attributes",                                           //8
                "last_date",                                            //9
                "last_msg",                                             //10
                "last_msg_time",                                        //11
                "last_msg_id",                                          //12
                "last_msg_type",                                        //13
                " MIN( unread_messages ) as unread_messages",           //14
                "main_count",                                           //15
                "notification_count",                                   //16
                "promo_count",                                          //17
                "commercial_group",                                     //18
                "phone_number",                                         //19
                "group_category",                                       //20
                "group_icon",                                           //21
                "group_name",                                           //22
                "GROUP_CONCAT( uuid ) as commercial_group_conversation_ids",          //23
                //Contact
                "account_uuid",                                         //24
                "servername",                                           //25
                "systemname",                                           //26
                "contact_id",                                           //27
                "contact_raw_id",                                       //28
                "actual_number",                                        //29
                "jid",                                                  //30
                "contact_label",                                        //31
                "photouri",                                             //32
                "status",                                               //33
                "options",                                              //34
                "im_is_added",                                          //35
                "systemaccount",                                        //36
                "avatar",                                               //37
                "last_presence",                                        //38
                "last_time"                                             //39
        };

        try {
            // Rows are grouped per commercial_group and filtered by HAVING on the concatenated
            // ids, with one pattern each for an exact match, a first, a last and a middle element.
            // The joins add contact and group columns to the projection.
            cursor = db.query("conversations LEFT JOIN contacts ON contactJid = jid LEFT JOIN " + TableNames.commercialGroupTable + " ON commercial_group = group_name", rawProjection, null, null, "commercial_group",
                    ("commercial_group_conversation_ids = '" + commercialGroupIds.replaceAll("'", "") + "'"
                            + " or commercial_group_conversation_ids like '" + commercialGroupIds.replaceAll("'", "") + ",%'"
                            + " or commercial_group_conversation_ids like '%," + commercialGroupIds.replaceAll("'", "") + "'"
                            + " or commercial_group_conversation_ids like '%," + commercialGroupIds.replaceAll("'", "") + ",%'"),
                    null, null);
            if (cursor == null) {
                return null;
            } else if (cursor.moveToFirst()) {
                return Conversation.fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Takes an unquoted comma list, e.g. a,b becomes IN ('a','b'). Grouping by uuid yields one row
     * per conversation, and commercial_group_conversation_ids is just that row's uuid, so each
     * result stands for a single conversation. Returns an empty list when nothing matches.
     */
    public final List<Conversation> getConversationsByUuids(String conversationUuids) {
        final SQLiteDatabase db = this.getReadableDatabase();
        String[] projection = new String[]{"uuid", "name", "im_account_uuid", "contactJid", "conversation_status", "created", "mode",
                "conversation_user_tag", "attributes", "last_date", "last_msg", "last_msg_time", "last_msg_id",
                "last_msg_type", " MIN( unread_messages ) as unread_messages", "main_count", "notification_count",
                "promo_count", "commercial_group", "phone_number", "group_category", "group_icon", "group_name",
                "uuid as commercial_group_conversation_ids"};
        String quotedUuids = conversationUuids.replace(",", "','");
        List<Conversation> conversations = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = db.query("conversations LEFT JOIN " + TableNames.commercialGroupTable
                    + " ON commercial_group=group_name", projection, "uuid IN ('" + quotedUuids + "')", null, "uuid", null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    conversations.add(Conversation.fromCursor(cursor));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return conversations;
    }

    /**
     * Since WHERE runs before GROUP BY, the concatenated ids hold only the conversations with this
     * contactJid in each group, not every member of the group. The first group row is returned, or
     * null.
     */
    public final Conversation findConversationByContactJid(String contactJid) {
        Cursor cursor = null;
        final SQLiteDatabase db = this.getReadableDatabase();
        String[] selectionArgs = new String[]{contactJid};
        String[] projection = new String[]{"uuid", "name", "im_account_uuid", "contactJid", "conversation_status", "created", "mode",
                "conversation_user_tag", "attributes", "last_date", "last_msg", "last_msg_time", "last_msg_id",
                "last_msg_type", " MIN( unread_messages ) as unread_messages", "main_count", "notification_count",
                "promo_count", "commercial_group", "phone_number", "group_category", "group_icon", "group_name",
                "GROUP_CONCAT( uuid ) as commercial_group_conversation_ids"};
        try {
            cursor = db.query("conversations LEFT JOIN " + TableNames.commercialGroupTable
                    + " ON commercial_group=group_name", projection, "contactJid = ?", selectionArgs, "commercial_group", null, null,
                    null);
            if (cursor == null) {
                return null;
            } else if (cursor.moveToFirst()) {
                return Conversation.fromCursor(cursor);
            } else {
                return null;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    public static final class CommercialGroupUtils {

        /**
         * Joins the group table's p_key to commercial_group_id for the contact's conversation. The
         * result starts as an empty Groups object and is replaced only when a row exists.
         */
        public final static CGModel.Groups getGroupForContact(Context context, String contactJid) {
            final SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();
            CGModel.Groups group = new CGModel.Groups();
            Cursor cursor = null;
            try {
                cursor = db.rawQuery("SELECT * from " + TableNames.commercialGroupTable + " JOIN conversations ON p_key = commercial_group_id WHERE contactJid = ?", new String[]{contactJid});
                if (cursor != null && cursor.getCount() > 0) {
                    group = CGModel.Groups.fromCursor(cursor);
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return group;
        }

        /**
         * Returns the group name paired with the comma-joined contactJids of its conversations;
         * null when the name is null, the group has no conversations, or the query throws.
         */
        private final static Pair<String, String> getContactsForGroup(Context context, String groupName) {

            Cursor cursor = null;
            Pair<String, String> data = null;

            if (groupName != null) {
                SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();
                try {
                    cursor = db.query("conversations left join " + TableNames.commercialGroupTable + " on commercial_group = group_name",
                            new String[]{"group_name", " GROUP_CONCAT( contactJid) as contactJid"},
                            "group_name is not null AND group_name = ?",
                            new String[]{groupName},
                            "group_name",
                            null,
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        String group_name = cursor.getString(cursor.getColumnIndex("group_name"));
                        String contacts = cursor.getString(cursor.getColumnIndex("contactJid"));
                        if (contacts != null && contacts.length() > 0) {
                            data = new Pair<>(group_name, contacts);
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            return data;
        }

        /**
         * Within one transaction, each group row is inserted, conversations that left the group
         * can be moved back to groups of their own, and the listed contacts are attached to the
         * group. The names of touched groups are gathered and their counts refreshed after the
         * transaction ends.
         */
        public final static void saveGroups(Context context, List<CGModel.Groups> groups, boolean shouldClearData) {
            if (groups != null && groups.size() > 0) {

                SQLiteDatabase db = null;
                StringBuilder keys = new StringBuilder();

                try {
                    db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();
                    db.beginTransaction();
                    for (CGModel.Groups gp : groups) {
                        if (gp != null) {
                            long result = -1;
                            ContentValues values = new ContentValues();
                            values.put("group_server_id", gp.groupServerId);
                            values.put("category_id", gp.categoryId);
                            values.put("phone_number", gp.phoneNumber);
                            values.put("group_category", gp.category);
                            values.put("group_icon", gp.icon);
                            values.put("last_update", gp.lastUpdate);
                            values.put("group_name", gp.groupName);
                            // The new row id, or -1 when the insert fails, is written below as
                            // commercial_group_id.
                            result = db.insert(TableNames.commercialGroupTable, null, values);
                            if (shouldClearData) {
                                try {
                                    Pair<String, String> data = getContactsForGroup(context, gp.groupName);
                                    List<String> oldGroup = null;
                                    if (data != null) {
                                        // Turns the joined jids into a mutable list, e.g. a,b
                                        // becomes [a, b]; a single jid becomes a one-element list.
                                        if (data.second.contains(",")) {
                                            oldGroup = new ArrayList<>(Arrays.asList(data.second.split(",")));
                                        } else {
                                            oldGroup = new ArrayList<>();
                                            oldGroup.add(data.second);
                                        }
                                    }
                                    List<String> newGroupList = gp.groupCodes;

                                    if (oldGroup != null && newGroupList != null) {
                                        // After removeAll, oldGroup keeps only the members missing
                                        // from the new list. Example: old [a, b, c] and new [b, c,
                                        // d] leaves [a], and a's conversations get
                                        // commercial_group a.
                                        boolean shouldRemove = oldGroup.removeAll(newGroupList);
                                        if (shouldRemove) {
                                            // contacts no longer in the group get their own commercial group again
                                            for (String groupContact : oldGroup) {
                                                ContentValues moveToMainTab = new ContentValues();
                                                moveToMainTab.put("commercial_group", groupContact);

                                                int res = db.update("conversations", moveToMainTab, "contactJid = ? COLLATE NOCASE", new String[]{groupContact});
                                                if (res > 0) {
                                                    // The key is the contact's own jid, because that is
                                                    // now the group value to refresh.
                                                    keys.append("'").append(groupContact.replace("'", "''")).append("',");
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                            for (String contact : gp.groupCodes) {
                                ContentValues values1 = new ContentValues();
                                values1.put("commercial_group", gp.groupName);
                                values1.put("commercial_group_id", result);
                                // Conversations tagged MAIN are left out of the group even when
                                // their contact is listed.
                                if (db.update("conversations", values1, "conversation_user_tag != 'MAIN' and contactJid = ? COLLATE NOCASE", new String[]{contact}) > 0) {
                                    keys.append("'").append(gp.groupName.replace("'", "''")).append("',");
                                }
                            }
                        }
                    }
                    db.setTransactionSuccessful();
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
                // Trims the trailing comma so the list fits inside IN (...), e.g. 'g1','a',
                // becomes 'g1','a'; repeated names are harmless there.
                if (keys.length() > 0) {
                    if (keys.charAt(keys.length() - 1) == ',') {
                        keys.deleteCharAt(keys.length() - 1);
                    }
                    refreshGroupCounts(context, keys);
                }
            }
        }

        /**
         * checkout must hold comma-separated quoted literals. For each matching group, every
         * member row gets counts of tag 0, 1 and 2 messages across all member conversations, plus
         * the group's maximum unread_messages and last_msg_time. Example: u1 with two tag-0 and
         * one tag-2 messages and u2 with one tag-0 give main_count 3, promo_count 1 and
         * notification_count 0 on both rows.
         */
        public final static void refreshGroupCounts(Context context, StringBuilder checkout) {

            SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();

            Cursor cursor = null;
            Cursor cursor_unread_messages = null;
            long maxTime = System.currentTimeMillis();
            int unread_messages = 0;

            try {

                cursor = db.query("conversations",
                        new String[]{"commercial_group", "GROUP_CONCAT( quote(uuid) ) as commercial_group_conversation_ids"},
                        "commercial_group IN (" + checkout.toString() + ") ", null, "commercial_group", null, null);

                // A transaction is opened only when at least one group matched, and commits after
                // all groups are updated.
                if (cursor != null && cursor.moveToFirst()) {
                    db.beginTransaction();
                    do {

                        String commercialGroupIDs = cursor.getString(cursor.getColumnIndex("commercial_group_conversation_ids")),
                                commercialGroup = cursor.getString(cursor.getColumnIndex("commercial_group"));

                        cursor_unread_messages = db.query("conversations",
                                new String[]{"max(unread_messages) as max_unread_messages, max(last_msg_time) as max_last_msg_time"}, "commercial_group = ?", new String[]{commercialGroup}, null, null, null);

                        if (cursor_unread_messages != null && cursor_unread_messages.moveToFirst()) {
                            unread_messages = cursor_unread_messages.getInt(cursor_unread_messages.getColumnIndex("max_unread_messages"));
                            maxTime = cursor_unread_messages.getLong(cursor_unread_messages.getColumnIndex("max_last_msg_time"));
                        }
                        if (cursor_unread_messages != null)
                            cursor_unread_messages.close();

                        String mainQuery = " UPDATE conversations "
                                + "SET main_count = ( SELECT count(message_tag) from messages where conversation_uuid IN ("
                                + commercialGroupIDs
                                + ") AND message_tag = 0 ),"
                                + "notification_count = ( SELECT count(message_tag) from messages where conversation_uuid IN ("
                                + commercialGroupIDs
                                + ") AND message_tag = 1 ),"
                                + "promo_count = ( SELECT count(message_tag) from messages where conversation_uuid IN ("
                                + commercialGroupIDs
                                + ") AND message_tag = 2 ),"
                                + "unread_messages = " + unread_messages + ", last_msg_time = " + maxTime + ", last_msg = ( SELECT last_msg from conversations where commercial_group = ?"
                                + " AND last_msg_time = " + maxTime + ") WHERE commercial_group = ?;";

                        db.execSQL(mainQuery, new Object[]{commercialGroup, commercialGroup});
                    } while (cursor.moveToNext());
                    db.setTransactionSuccessful();
                }
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.endTransaction();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        /**
         * Returns the comma-joined contactJids of conversations whose notification or promo count
         * exceeds their main count, or null when none match. Unless shouldUseNotMainOnly is set,
         * only rows with no commercial_group_id are kept when shouldReturnGroupedData is true, and
         * only rows with one when it is false.
         */
        public final static String getGroupedContactJids(Context context, boolean shouldReturnGroupedData, boolean shouldUseNotMainOnly) {
            String contactJids = null;
            Cursor cursor = null;
            SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();
            String selection;

            if (!shouldUseNotMainOnly)
                selection = " ( notification_count > main_count OR promo_count > main_count ) " + " AND commercial_group_id" + (shouldReturnGroupedData ? " IS NULL " : " IS NOT NULL ");
            else
                selection = " ( notification_count > main_count OR promo_count > main_count ) ";

            try {
                cursor = db.query("conversations", new String[]{"GROUP_CONCAT( contactJid ) as conversation_grouped"}
                        , selection, null, null, null, null);
                if (cursor != null) {

                    if (cursor.moveToFirst()) {
                        contactJids = cursor.getString(cursor.getColumnIndex("conversation_grouped"));
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return contactJids;
        }
    }

    public final static class ContactQueries {

        /**
         * The GLOB keeps contacts whose actual_number starts with a digit. Each result carries
         * only jid and phone number. Returns null rather than an empty list when no row matches.
         */
        public final static List<Contact> getAllNumericContacts(Context context) {

            List<Contact> contacts = null;
            Cursor cursor = null;
            cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().query("contacts", new String[]{"actual_number", "jid"}, "actual_number GLOB '[0-9]*'", null, null, null, null);
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        contacts = new ArrayList<>(cursor.getCount());
                        do {
                            String phoneNumber = cursor.getString(cursor.getColumnIndex("actual_number"));
                            String jid = cursor.getString(cursor.getColumnIndex("jid"));
                            Contact contact = new Contact(jid);
                            contact.setPhoneNumber(phoneNumber);
                            contacts.add(contact);
                        } while (cursor.moveToNext());
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
            if (cursor != null) {
                cursor.close();
            }
            return contacts;
        }

        /**
         * Each contact's jid is written to every row with the same actual_number, all in one
         * transaction.
         */
        public final static void updateContactJids(Context context, List<Contact> modifiedContacts) {
            SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();

            try {
                db.beginTransaction();
                for (Contact contact : modifiedContacts) {
                    ContentValues values = new ContentValues();
                    values.put("jid", contact.getJid());
                    db.update("contacts", values, "actual_number =? ", new String[]{contact.getPhoneNumber()});
                }
                db.setTransactionSuccessful();
            } finally {
                if (db != null && db.inTransaction()) {
                    db.endTransaction();
                }
            }
        }

        /**
         * Phone-like input also matches through Android's PHONE_NUMBERS_EQUAL, so differently
         * formatted numbers can still match; the second array holds the bound arguments. When
         * nothing matches, a new Contact built from the normalized number is returned.
         */
        public final static Contact findContactByNumber(Context context, String number) {
            SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();
            Cursor cursor = null;
            String selection = "actual_number = ?";
            String[] projection = new String[]{number};

            if (Contact.isPhoneNumber(number)) {
                selection = "(actual_number = ? OR PHONE_NUMBERS_EQUAL(actual_number,?) ) ";
                projection = new String[]{number, number};
            }

            try {
                cursor = db.query("contacts", null, selection, projection, null, null, null);
                if (cursor.moveToFirst()) {
                    return Contact.fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return new Contact(PhoneNumberHelper.normalizePhoneNumber(number));
        }

        /**
         * Same matching rule as findContactByNumber, applied to jid, but returns null when nothing
         * matches.
         */
        public final static Contact findContactByJid(Context context, String jid) {
            Cursor cursor = null;
            final SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();

            String selection = "jid = ?";
            String[] projection = new String[]{jid};

            if (Contact.isPhoneNumber(jid)) {
                selection = "(jid = ? OR PHONE_NUMBERS_EQUAL(jid,?) ) ";
                projection = new String[]{jid, jid};
            }

            try {
                cursor = db.query("contacts", null, selection, projection, null, null, null);
                if (cursor.moveToFirst()) {
                    return Contact.fromCursor(cursor);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return null;
        }

        /**
         * Sets account_uuid on each contact row with a matching jid, in one transaction; an empty
         * list does nothing.
         */
        public final static void assignAccount(Context context, List<Contact> contacts, Account account) {
            if (contacts.size() > 0) {
                SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getReadableDatabase();
                try {
                    db.beginTransaction();
                    ContentValues values = new ContentValues();
                    if (account != null) {
                        values.put("account_uuid", account.getId());
                    }
                    for (Contact contact : contacts) {
                        db.update("contacts", values, "jid=?", new String[]{contact.getJid()});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        }

        /**
         * Only the first matching row is read, because the loop breaks after it.
         */
        public final static Contact findContactById(Context context, String contactId) {
            Contact contact = null;
            Cursor cursor = ChatHistoryDatabase.getInstance(context).getReadableDatabase().query("contacts", null, "contact_id= ?", new String[]{contactId}, null, null, null);
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        contact = Contact.fromCursor(cursor);
                        break;
                    }
                } finally {
                    cursor.close();
                }
            }
            return contact;
        }

        /**
         * Each contact's full content values overwrite every row sharing its phone number; a null
         * or empty list does nothing.
         */
        public final static void updateContactNumbers(Context context, List<Contact> contacts) {
            if (contacts != null && contacts.size() > 0) {
                SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (Contact contact : contacts) {
                        db.update("contacts", contact.getContentValues(), "actual_number=?", new String[]{String.valueOf(contact.getPhoneNumber())});
                    }
                    db.setTransactionSuccessful();
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        }

        public final static void insertContacts(Context context, List<Contact> contacts) {
            if (contacts.size() > 0) {
                SQLiteDatabase db = ChatHistoryDatabase.getInstance(context).getWritableDatabase();
                try {
                    db.beginTransaction();
                    for (Contact contact : contacts) {
                        // A duplicate of contact_id, actual_number and systemname replaces the
                        // existing row through the table's conflict clause.
                        db.insert("contacts", null, contact.getContentValues());
                    }
                    db.setTransactionSuccessful();
                } finally {
                    if (db != null && db.inTransaction()) {
                        db.endTransaction();
                    }
                }
            }
        }

        /**
         * The ids become an IN list, e.g. {3, 7} gives contact_id IN (3,7); an empty set is
         * skipped so no empty IN clause is built.
         */
        public final static void deleteContacts(Context context, Set<Integer> contactIds) {
            if (contactIds.size() > 0) {
                ChatHistoryDatabase.getInstance(context).getWritableDatabase().delete("contacts",
                        "contact_id IN (" + TextUtils.join(",", contactIds) + ")", null);
            }
        }
    }

}
