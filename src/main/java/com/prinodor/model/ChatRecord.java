/*
 * Holds one chat message between two users, with the sender and receiver stored both as numeric
 * ids and as optional UserInfo objects, and passes it between Android components as a Parcelable.
 * writeToParcel and CREATOR.createFromParcel mirror each other field for field, so the order of
 * writes is the parcel layout and both sides must change together. The nested UserInfo objects go
 * through writeValue and readValue, which run UserInfo's own parcel code and carry a null user as
 * null.
 */
package com.prinodor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ChatRecord implements Parcelable{
    private int id;
    private String charMessage;
    private int charType;
    /**
     * Nothing ties charSender and charReceiver to the ids inside charSenderUser and
     * charReceiverUser; callers set each one separately.
     */
    private int charSender;
    private int charReceiver;
    private String createTime;
    private int isdelete;
    private int isread;
    private UserInfo charSenderUser;//發送者
    private UserInfo charReceiverUser;//接收者
    private int progressBar;
    private float voiceTime;//語音時間

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCharMessage() {
        return charMessage;
    }

    public void setCharMessage(String charMessage) {
        this.charMessage = charMessage;
    }

    public int getCharType() {
        return charType;
    }

    public void setCharType(int charType) {
        this.charType = charType;
    }

    public int getCharSender() {
        return charSender;
    }

    public void setCharSender(int charSender) {
        this.charSender = charSender;
    }

    public int getCharReceiver() {
        return charReceiver;
    }

    public void setCharReceiver(int charReceiver) {
        this.charReceiver = charReceiver;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getIsdelete() {
        return isdelete;
    }

    public void setIsdelete(int isdelete) {
        this.isdelete = isdelete;
    }

    public int getIsread() {
        return isread;
    }

    public void setIsread(int isread) {
        this.isread = isread;
    }

    public UserInfo getCharSenderUser() {
        return charSenderUser;
    }

    public void setCharSenderUser(UserInfo charSenderUser) {
        this.charSenderUser = charSenderUser;
    }

    public UserInfo getCharReceiverUser() {
        return charReceiverUser;
    }

    public int getProgressBar() {
        return progressBar;
    }

    public void setProgressBar(int progressBar) {
        this.progressBar = progressBar;
    }

    public float getVoiceTime() {
        return voiceTime;
    }

    public void setVoiceTime(float voiceTime) {
        this.voiceTime = voiceTime;
    }

    public void setCharReceiverUser(UserInfo charReceiverUser) {
        this.charReceiverUser = charReceiverUser;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel must read these 11 values back in exactly this order; adding or moving
        // a write without the same change there shifts every later field into the wrong setter.
        dest.writeInt(id);
        dest.writeString(charMessage);
        dest.writeInt(charType);
        // progressBar is never written, so after a parcel round trip it comes back as 0.
        dest.writeInt(charSender);
        dest.writeInt(charReceiver);
        dest.writeInt(isdelete);
        dest.writeInt(isread);
        dest.writeString(createTime);
        // For a non-null UserInfo, writeValue records a type tag and the class name before
        // UserInfo.writeToParcel's fields, and for null it writes only a null marker, so both
        // cases survive the round trip.
        dest.writeValue(charSenderUser);
        dest.writeValue(charReceiverUser);
        dest.writeFloat(voiceTime);
    }
    public static final Creator<ChatRecord> CREATOR = new Creator<ChatRecord>() {
        @Override
        public ChatRecord createFromParcel(Parcel source) {
            ChatRecord chatRecord = new ChatRecord();
            chatRecord.setId(source.readInt());
            chatRecord.setCharMessage(source.readString());
            chatRecord.setCharType(source.readInt());
            chatRecord.setCharSender(source.readInt());
            chatRecord.setCharReceiver(source.readInt());
            chatRecord.setIsdelete(source.readInt());
            chatRecord.setIsread(source.readInt());
            chatRecord.setCreateTime(source.readString());
            // readValue needs UserInfo's class loader to resolve the class name that writeValue
            // stored; the cast holds because only a UserInfo or null is written at this position.
            chatRecord.setCharSenderUser((UserInfo) source.readValue(UserInfo.class.getClassLoader()));
            chatRecord.setCharReceiverUser((UserInfo) source.readValue(UserInfo.class.getClassLoader()));
            chatRecord.setVoiceTime(source.readFloat());
            return  chatRecord;
        }

        @Override
        public ChatRecord[] newArray(int size) {
            // Parcel calls this when reading arrays of ChatRecord; the new slots start as null.
            return new ChatRecord[size];
        }
    };
}
