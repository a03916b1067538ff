/*
 * Models one chat message, with text, media, effect and status fields, and moves it between three
 * forms. fromCursor builds it from a database row, and toContentValues writes the same column
 * names back. writeToParcel and the Parcel constructor carry it between components, and copyOf
 * reuses that pair to clone it. The effect label in attachedAnimationText is never set directly:
 * setAttachedAnimation and parseEffect derive it from the animation name, and parseEffect also
 * strips a "(sent with X Effect)" suffix from the body. Equality comes from BaseModel, so two
 * messages are equal when their ids match.
 */
package com.android.library.chathistory.entities;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * This class represents a message (which belongs to a conversation/thread).
 */
public class Message extends BaseModel implements Parcelable {

    // ATTACH ANIMATION
    protected String attachedAnimation;

    /**
     * Label derived from attachedAnimation through updateEffectText. It has no setter and is not a
     * database column, so fromCursor derives it again while the parcel path copies it as is.
     */
    protected String attachedAnimationText;

    public final String getAttachedAnimation() {
        return attachedAnimation;
    }

    /**
     * Stores the name as given but matches it case-insensitively, so "slam" yields the label
     * "(sent with Slam Effect)". Any other value, null included, clears the label to an empty
     * string.
     */
    public final void setAttachedAnimation(String attachedAnimation) {
        this.attachedAnimation = attachedAnimation;
        if ("Slam".equalsIgnoreCase(attachedAnimation)) {
            updateEffectText("Slam");
        } else if ("Loud".equalsIgnoreCase(attachedAnimation)) {
            updateEffectText("Loud");
        } else {
            updateEffectText("Off");
        }
    }

    public final String getAttachedAnimationText() {
        return attachedAnimationText;
    }

    /**
     * Maps "Off" in any case to an empty label and wraps every other type in the "(sent with ...
     * Effect)" phrase, which is the same pattern parseEffect searches a body for.
     */
    private void updateEffectText(String type) {
        if (type.equalsIgnoreCase("Off")) {
            this.attachedAnimationText = "";
        } else {
            this.attachedAnimationText = "(sent with " + type + " Effect)";
        }
    }

    /**
     * Mutates and returns the same message. It needs the marker "(sent with " followed later by "
     * Effect)". The text between them becomes attachedAnimation, and everything from the marker on
     * is cut from the body, which is then trimmed. Example: in "Hi (sent with Slam Effect)" the
     * marker is at 3, the name starts at 3 + 11 = 14 and " Effect)" sits at 18, so the body
     * becomes "Hi" and the animation "Slam".
     */
    public static Message parseEffect(Message message) {
        String body = message.body;
        // The end search starts after the marker, so an earlier " Effect)" cannot end the name. A
        // body lacking either part is returned untouched.
        if (body != null && body.contains("(sent with ") && body.indexOf(" Effect)", body.indexOf("(sent with ") + 11) >= 0) {
            message.body = body.substring(0, body.indexOf("(sent with ")).trim();
            String animation = body.substring(body.indexOf("(sent with ") + 11, body.indexOf(" Effect)", body.indexOf("(sent with ") + 11));
            message.attachedAnimation = animation;
            // A name other than Slam or Loud is still stored, but it leaves attachedAnimationText
            // as it was before the call.
            if (animation == null) {
                message.updateEffectText("Off");
            } else if (animation.equalsIgnoreCase("Slam")) {
                message.updateEffectText("Slam");
            } else if (animation.equalsIgnoreCase("Loud")) {
                message.updateEffectText("Loud");
            }
        }
        return message;
    }

    /**
     * Also read and written through getThreadId and setThreadId.
     */
    @SerializedName("thread_id")
    @Expose
    protected String conversationUuid;
    /**
     * Also exposed as getAddress and setAddress. toContentValues stores null as SQL NULL.
     */
    @SerializedName("address")
    @Expose
    protected String counterpart;
    @SerializedName("body")
    @Expose
    protected String body;
    @SerializedName("date")
    @Expose
    protected long date;
    /**
     * -1 until set. setStatus and setDownloadState both write this field, so the last call wins.
     */
    @SerializedName("status")
    @Expose
    protected int status = -1;
    // 1 received, 2 sent (the Android box type); the content kind is viewType
    @SerializedName("type")
    @Expose
    protected int type = 0;
    /**
     * Stored as 1 or 0 in the "oob" column and parcelled as one byte.
     */
    protected boolean outOfBand = false;
    protected String edited = null;
    protected boolean read = true;
    // This flag indicates whether message has been star/un-star
    protected boolean star = false;
    /**
     * Persisted under the column "serverMsgId".
     */
    protected String serverMessageId = null;
    protected Conversation conversation = null;
    protected String errorMessage = null;
    /**
     * Stored in "from_me". fromCursor fills it through setFromMe after construction.
     */
    protected int fromMe;
    /**
     * Also read through getSmsType and getTag and written by setSmsType. Persisted as
     * "message_tag".
     */
    protected int msgTag;

    // Media fields
    protected String mediaUrl = null;
    protected String mediaMimeType = null;
    protected long mediaSize;
    protected String mediaThumb = null;
    protected String mediaName = null;
    protected long mediaDuration;
    protected String mediaHash = null;
    /**
     * Persisted under the columns "latitude" and "longitude". setMediaLongitude writes
     * mediaLongitide.
     */
    protected double mediaLatitude;
    protected double mediaLongitide;
    protected String mediaExtra = null;
    /**
     * Parcelled but not a database column, so fromCursor leaves it null. getFilePath returns
     * mediaUrl, not this field.
     */
    protected String downloadFilePath;

    /**
     * Column "account_uuid". fromCursor copies it after construction.
     */
    public String accountUuid;
    @SerializedName("sim_id")
    @Expose
    public int simId = -2;
    /**
     * Parcelled but never written to or read from the database.
     */
    public boolean dateVisible;
    // content kind: 0 text, 1 image, 2 contact, 3 audio, 5 location, 6 date header
    protected int viewType;
    /**
     * Neither parcelled nor stored, so copyOf and any parcel round trip reset it to 0.
     */
    protected int mode;

    // Method to set Conversation Object to Message Object
    public final void setConversation(Conversation conversation) {
        this.conversation = conversation;
    }

    public Message() {
    }

    /**
     * Sets only the box type. Every other field keeps its default, for example status -1 and simId
     * -2.
     */
    public Message(int value) {
        this.type = value;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one side must be
     * mirrored on the other, or later values are read from the wrong offsets. Booleans come back
     * from single bytes, and conversation is rebuilt with Conversation's class loader.
     */
    protected Message(Parcel parcel) {
        attachedAnimation = parcel.readString();
        attachedAnimationText = parcel.readString();
        conversationUuid = parcel.readString();
        counterpart = parcel.readString();
        body = parcel.readString();
        date = parcel.readLong();
        status = parcel.readInt();
        type = parcel.readInt();
        outOfBand = parcel.readByte() != 0; // outOfBand == true if byte != 0;

        edited = parcel.readString();

        read = parcel.readByte() != 0; //read == true if byte != 0;
        serverMessageId = parcel.readString();
        conversation = parcel.readParcelable(Conversation.class.getClassLoader());
        errorMessage = parcel.readString();
        fromMe = parcel.readInt();
        msgTag = parcel.readInt();
        mediaUrl = parcel.readString();
        mediaMimeType = parcel.readString();
        mediaSize = parcel.readLong();
        mediaThumb = parcel.readString();
        mediaName = parcel.readString();
        mediaDuration = parcel.readLong();
        mediaHash = parcel.readString();
        mediaLatitude = parcel.readDouble();
        mediaLongitide = parcel.readDouble();
        mediaExtra = parcel.readString();
        downloadFilePath = parcel.readString();
        accountUuid = parcel.readString();
        simId = parcel.readInt();
        dateVisible = parcel.readByte() != 0; //dateVisible == true if byte != 0;
        star = parcel.readByte() != 0; //star == true if byte != 0;
        viewType = parcel.readInt();
        id = parcel.readString();
    }

    /**
     * Called only by fromCursor. A null body becomes "", and setAttachedAnimation runs last so the
     * label is derived from the stored animation name.
     */
    private Message(String id,
                    String conversationUuid, String counterpart, String body,
                    String attachedAnimation,
                    long date, int status, int type,
                    String msgId, boolean isRead, boolean star, String edited, boolean oob, String errorMessage,
                    String mediaUrl, String mediaMimeType, long mediaSize, String mediaThumb, String mediaName, long mediaDuration, String mediaHash,
                    double mediaLatitude, double mediaLongitide, String mediaExtra) {
        this.id = id;
        this.conversationUuid = conversationUuid;
        this.counterpart = counterpart;
        if (body == null) {
            body = "";
        }
        this.body = body;
        this.date = date;
        this.status = status;
        this.type = type;
        this.serverMessageId = msgId;
        this.read = isRead;
        this.star = star;
        this.edited = edited;
        this.outOfBand = oob;
        this.errorMessage = errorMessage;

        this.mediaUrl = mediaUrl;
        this.mediaMimeType = mediaMimeType;
        this.mediaSize = mediaSize;
        this.mediaThumb = mediaThumb;
        this.mediaName = mediaName;
        this.mediaDuration = mediaDuration;
        this.mediaHash = mediaHash;
        this.mediaLatitude = mediaLatitude;
        this.mediaLongitide = mediaLongitide;
        this.mediaExtra = mediaExtra;
        setAttachedAnimation(attachedAnimation);
    }

    /**
     * Creates instance of {@link Message} using {@link Cursor}.
     *
     * @param cursor {@link Cursor} holding message data.
     * @return Message.
     */
    public static Message fromCursor(Cursor cursor) {
        // The cursor must sit on a row that has every column named here. The flags read, star and
        // oob count as true when above 0, matching the 1 or 0 that toContentValues writes.
        Message result = new Message(cursor.getString(cursor.getColumnIndex("message_uuid")),
                cursor.getString(cursor.getColumnIndex("conversation_uuid")),
                cursor.getString(cursor.getColumnIndex("counterpart")),
                cursor.getString(cursor.getColumnIndex("body")),
                cursor.getString(cursor.getColumnIndex("animation")),
                cursor.getLong(cursor.getColumnIndex("date")),
                cursor.getInt(cursor.getColumnIndex("status")),
                cursor.getInt(cursor.getColumnIndex("type")),
                cursor.getString(cursor.getColumnIndex("serverMsgId")),
                cursor.getInt(cursor.getColumnIndex("read")) > 0,
                cursor.getInt(cursor.getColumnIndex("star")) > 0,
                cursor.getString(cursor.getColumnIndex("edited")),
                cursor.getInt(cursor.getColumnIndex("oob")) > 0,
                cursor.getString(cursor.getColumnIndex("errorMsg")),
                cursor.getString(cursor.getColumnIndex("media_url")),
                cursor.getString(cursor.getColumnIndex("media_mime_type")),
                cursor.getLong(cursor.getColumnIndex("media_size")),
                cursor.getString(cursor.getColumnIndex("media_thumb")),
                cursor.getString(cursor.getColumnIndex("media_name")),
                cursor.getLong(cursor.getColumnIndex("media_duration")),
                cursor.getString(cursor.getColumnIndex("media_hash")),
                cursor.getDouble(cursor.getColumnIndex("latitude")),
                cursor.getDouble(cursor.getColumnIndex("longitude")),
                cursor.getString(cursor.getColumnIndex("media_extra")));
        // The constructor takes none of these four columns, so they are copied afterwards.
        // viewType, mode, dateVisible and downloadFilePath are not read at all.
        result.simId = cursor.getInt(cursor.getColumnIndex("sim_id"));
        result.msgTag = cursor.getInt(cursor.getColumnIndex("message_tag"));
        result.setFromMe(cursor.getInt(cursor.getColumnIndex("from_me")));
        result.accountUuid = cursor.getString(cursor.getColumnIndex("account_uuid"));
        return result;
    }

    /**
     * Exports this message to {@link ContentValues}.
     *
     * @return ContentValues
     */
    public final ContentValues toContentValues() {
        // Uses the same column names that fromCursor reads, so a saved message reloads with these
        // values. Booleans become 1 or 0. The effect label, conversation object, downloadFilePath,
        // viewType, mode and dateVisible are not written.
        ContentValues values = new ContentValues();
        values.put("message_uuid", id);
        values.put("conversation_uuid", conversationUuid);
        if (counterpart == null) {
            values.putNull("counterpart");
        } else {
            values.put("counterpart", counterpart);
        }
        values.put("account_uuid", accountUuid);
        values.put("body", body);
        values.put("animation", attachedAnimation);
        values.put("date", date);
        values.put("status", status);
        values.put("type", type);
        values.put("serverMsgId", this.serverMessageId);
        values.put("read", this.read ? 1 : 0);
        values.put("star", this.star ? 1 : 0);
        values.put("edited", this.edited);
        values.put("oob", outOfBand ? 1 : 0);
        values.put("errorMsg", this.errorMessage);
        values.put("message_tag", this.msgTag);
        values.put("media_url", this.mediaUrl);
        values.put("media_mime_type", this.mediaMimeType);
        values.put("media_size", this.mediaSize);
        values.put("media_thumb", this.mediaThumb);
        values.put("media_name", this.mediaName);
        values.put("media_duration", this.mediaDuration);
        values.put("media_hash", this.mediaHash);
        values.put("latitude", this.mediaLatitude);
        values.put("longitude", this.mediaLongitide);
        values.put("media_extra", this.mediaExtra);
        values.put("from_me", fromMe);
        values.put("sim_id", simId);
        return values;
    }

    public final String getConversationUuid() {
        return conversationUuid;
    }

    public final Conversation getConversation() {
        return conversation;
    }

    public final void setMediaExtra(String mediaExtra) {
        this.mediaExtra = mediaExtra;
    }

    public final void setMediaLongitude(double mediaLongitude) {
        this.mediaLongitide = mediaLongitude;
    }

    public final void setMediaLatitude(double mediaLatitude) {
        this.mediaLatitude = mediaLatitude;
    }

    public final void setMediaHash(String mediaHash) {
        this.mediaHash = mediaHash;
    }

    public final void setMediaDuration(long mediaDuration) {
        this.mediaDuration = mediaDuration;
    }

    public final void setMediaName(String mediaName) {
        this.mediaName = mediaName;
    }

    public final void setMediaThumb(String mediaThumb) {
        this.mediaThumb = mediaThumb;
    }

    public final long getMediaSize() {
        return this.mediaSize;
    }

    public final void setMediaSize(long photoSize) {
        this.mediaSize = photoSize;
    }

    public final String getMediaMimeType() {
        return this.mediaMimeType;
    }

    public final void setMediaMimeType(String mimeType) {
        this.mediaMimeType = mimeType;
    }

    public final String getMediaUrl() {
        return this.mediaUrl;
    }

    public final void setMediaUrl(String photoUrl) {
        this.mediaUrl = photoUrl;
    }

    public final String getErrorMessage() {
        return errorMessage;
    }

    public final void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public final String getServerMessageId() {
        return serverMessageId;
    }

    public final void setServerMessageId(String serverMessageId) {
        this.serverMessageId = serverMessageId;
    }

    public final boolean isRead() {
        return read;
    }

    public final void setRead(boolean read) {
        this.read = read;
    }

    public final boolean isStar() {
        return star;
    }

    public final void setStar(boolean star) {
        this.star = star;
    }

    public final void setEdited(String edited) {
        this.edited = edited;
    }

    public final void setOutOfBand(boolean outOfBand) {
        this.outOfBand = outOfBand;
    }

    public final int getType() {
        return type;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final int getStatus() {
        return this.status;
    }

    public final void setStatus(int status) {
        this.status = status;
    }

    /**
     * Not final, unlike the other accessors, so a subclass can override it and change what
     * getDateTime builds.
     */
    public long getDate() {
        return date;
    }

    public final void setDate(long date) {
        this.date = date;
    }

    public final String getBody() {
        return body;
    }

    /**
     * Stores the text as is. An effect suffix is only split off when parseEffect is called.
     */
    public final void setBody(String body) {
        this.body = body;
    }

    public final String getCounterpart() {
        return counterpart;
    }

    public final void setCounterpart(String counterpart) {
        this.counterpart = counterpart;
    }

    public final void setConversationUuid(String conversationUuid) {
        this.conversationUuid = conversationUuid;
    }

    public final int getFromMe() {
        return fromMe;
    }

    public final void setFromMe(int fromMe) {
        this.fromMe = fromMe;
    }

    public final int getMsgTag() {
        return msgTag;
    }

    public final void setMsgTag(int tag) {
        msgTag = tag;
    }

    public final String getDownloadFilePath() {
        return downloadFilePath;
    }

    public final void setDownloadFilePath(String downloadFilePath) {
        this.downloadFilePath = downloadFilePath;
    }

    /**
     * Alias of getConversationUuid; both read the same field.
     */
    public final String getThreadId() {
        return conversationUuid;
    }

    public final void setThreadId(String threadId) {
        this.conversationUuid = threadId;
    }

    /**
     * Alias of getCounterpart.
     */
    public final String getAddress() {
        return counterpart;
    }

    public final void setAddress(String address) {
        this.counterpart = address;
    }

    /**
     * getUuid and getSmsId both return BaseModel's id.
     */
    public final String getUuid() {
        return id;
    }

    public final void setUuid(String uuid) {
        this.id = uuid;
    }

    public final String getSmsId() {
        return id;
    }

    /**
     * getTimestamp, getTime and getDate all read date.
     */
    public final long getTimestamp() {
        return date;
    }

    public final void setTimestamp(long timestamp) {
        this.date = timestamp;
    }

    public final long getTime() {
        return date;
    }

    /**
     * getSmsType, getTag and getMsgTag all read msgTag.
     */
    public final int getSmsType() {
        return msgTag;
    }

    public final void setSmsType(int smsType) {
        this.msgTag = smsType;
    }

    public final int getTag() {
        return msgTag;
    }

    public final void setStarred(boolean starred) {
        this.star = starred;
    }

    /**
     * Writes status, overwriting whatever setStatus stored.
     */
    public final void setDownloadState(int downloadState) {
        this.status = downloadState;
    }

    /**
     * getMediaUri and getFilePath both return mediaUrl. downloadFilePath is reachable only through
     * getDownloadFilePath.
     */
    public final String getMediaUri() {
        return mediaUrl;
    }

    public final String getFilePath() {
        return mediaUrl;
    }

    public final String getMediaName() {
        return mediaName;
    }

    public final String getMediaExtra() {
        return mediaExtra;
    }

    /**
     * Alias of toContentValues. Each call builds a new ContentValues.
     */
    public final ContentValues getContentValues() {
        return toContentValues();
    }

    public final int getViewType() {
        return viewType;
    }

    /**
     * Writes viewType, which is read back through getViewType.
     */
    public final void setAttachmentType(int attachmentType) {
        this.viewType = attachmentType;
    }

    public final int getMode() {
        return mode;
    }

    public final void setMode(int mode) {
        this.mode = mode;
    }

    /**
     * Copies a message into a plain {@link Message} through its parcel.
     */
    public static Message copyOf(Message message) {
        // After writing, the parcel is rewound to position 0 before CREATOR reads it, or reading
        // would start past the data. recycle returns the parcel to Android's pool. The result is
        // always a plain Message built by CREATOR, so a subclass's extra state is dropped, and
        // mode is lost because writeToParcel omits it.
        Parcel parcel = Parcel.obtain();
        message.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Message copy = CREATOR.createFromParcel(parcel);
        parcel.recycle();
        copy.id = message.id;
        return copy;
    }

    /**
     * Omits viewType and mode. The nested conversation is printed through its own toString.
     */
    @Override
    public String toString() {
        return "Message{" +
                "attachedAnimation='" + attachedAnimation + '\'' +
                ", attachedAnimationText='" + attachedAnimationText + '\'' +
                ", conversationUuid='" + conversationUuid + '\'' +
                ", counterpart='" + counterpart + '\'' +
                ", body='" + body + '\'' +
                ", date=" + date +
                ", status=" + status +
                ", type=" + type +
                ", oob=" + outOfBand +
                ", edited='" + edited + '\'' +
                ", read=" + read +
                ", star=" + star +
                ", serverMessageId='" + serverMessageId + '\'' +
                ", conversation=" + conversation +
                ", errorMessage='" + errorMessage + '\'' +
                ", fromMe=" + fromMe +
                ", msgTag=" + msgTag +
                ", mediaUrl='" + mediaUrl + '\'' +
                ", mediaMimeType='" + mediaMimeType + '\'' +
                ", mediaSize=" + mediaSize +
                ", mediaThumb='" + mediaThumb + '\'' +
                ", mediaName='" + mediaName + '\'' +
                ", mediaDuration=" + mediaDuration +
                ", mediaHash='" + mediaHash + '\'' +
                ", mediaLatitude=" + mediaLatitude +
                ", mediaLongitide=" + mediaLongitide +
                ", mediaExtra='" + mediaExtra + '\'' +
                ", downloadFilePath='" + downloadFilePath + '\'' +
                ", accountUuid='" + accountUuid + '\'' +
                ", simId=" + simId +
                ", dateVisible=" + dateVisible +
                '}';
    }

    @Override
    public int describeContents() {
        // Returns 0, declaring no special content such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(attachedAnimation);
        dest.writeString(attachedAnimationText);
        dest.writeString(conversationUuid);
        dest.writeString(counterpart);
        dest.writeString(body);
        dest.writeLong(date);
        dest.writeInt(status);
        dest.writeInt(type);
        dest.writeByte((byte) (outOfBand ? 1 : 0));//if outOfBand == true, byte == 1
        dest.writeString(edited);
        dest.writeByte((byte) (read ? 1 : 0));//if isRead == true, byte == 1
        dest.writeString(serverMessageId);
        dest.writeParcelable(conversation, flags);
        dest.writeString(errorMessage);
        dest.writeInt(fromMe);
        dest.writeInt(msgTag);
        dest.writeString(mediaUrl);
        dest.writeString(mediaMimeType);
        dest.writeLong(mediaSize);
        dest.writeString(mediaThumb);
        dest.writeString(mediaName);
        dest.writeLong(mediaDuration);
        dest.writeString(mediaHash);
        dest.writeDouble(mediaLatitude);
        dest.writeDouble(mediaLongitide);
        dest.writeString(mediaExtra);
        dest.writeString(downloadFilePath);
        dest.writeString(accountUuid);
        dest.writeInt(simId);
        dest.writeByte((byte) (dateVisible ? 1 : 0));//if dateVisible == true, byte == 1
        dest.writeByte((byte) (star ? 1 : 0));//if star == true, byte == 1
        dest.writeInt(viewType);
        dest.writeString(id);
    }

    /**
     * Android looks up this static field to rebuild Message objects from parcels. copyOf also
     * calls it directly.
     */
    public static final Creator<Message> CREATOR = new Creator() {
        public Message createFromParcel(Parcel source) {
            return new Message(source);
        }

        public Message[] newArray(int size) {
            return new Message[size];
        }
    };

    /**
     * Builds a new DateChatModel from getDate() on each call and returns its date field.
     */
    public final Date getDateTime() {
        DateChatModel dateTimeModel = new DateChatModel(getDate());
        return dateTimeModel.date;
    }

}
