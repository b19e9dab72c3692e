/*
 * Holds one comment with optional video and voice paths, text, cSender and cReceiver strings, a
 * creation time, two nested UserInfo objects and one UserVideo, and parcels it. writeToParcel and
 * CREATOR.createFromParcel move ten fields in matching order. The nested objects go through
 * writeValue and readValue, so the UserVideo carries its own UserInfo inside it. The public isDel
 * flag is not parceled and comes back false.
 */
package com.prinodor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户发布的封面视频评论
 */
public class VideoComment implements Parcelable {
    private int id; //评论id
    private String video;       //评论视频路径
    private String voice;       //音频路径
    private String comment;     //评论内容
    private String cSender;     //评论用户的账号
    /**
     * isDel has no accessors, so callers read and write the field directly.
     */
    public boolean isDel;       //是否被删除

    public String getcReceiver() {
        return cReceiver;
    }

    public void setcReceiver(String cReceiver) {
        this.cReceiver = cReceiver;
    }

    public String getcSender() {
        return cSender;
    }

    public void setcSender(String cSender) {
        this.cSender = cSender;
    }

    /**
     * cReceiver is declared after its accessors; declaration order has no effect on the parcel,
     * which follows writeToParcel.
     */
    private String cReceiver;   //视频的id号
    private UserInfo userInfo;
    private UserInfo userInfoR;
    private UserVideo userVideo;
    private String createTime; //评论时间

    public UserVideo getUserVideo() {
        return userVideo;
    }

    public void setUserVideo(UserVideo userVideo) {
        this.userVideo = userVideo;
    }

    public UserInfo getUserInfoR() {
        return userInfoR;
    }

    public void setUserInfoR(UserInfo userInfoR) {
        this.userInfoR = userInfoR;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getVideo() {
        return video;
    }

    /**
     * setPhoto and setVideo both assign the video field; there is no separate photo field.
     */
    public void setPhoto(String video) {
        this.video = video;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(video);
        dest.writeString(voice);
        dest.writeString(comment);
        dest.writeString(cSender);
        dest.writeString(cReceiver);
        // The nested objects are written as userInfo, userVideo, then userInfoR, and
        // createFromParcel reads them in that order, even though userInfoR is declared before
        // userVideo.
        dest.writeValue(userInfo);
        dest.writeValue(userVideo);
        dest.writeValue(userInfoR);
        dest.writeString(createTime);
    }

    public static final Creator<VideoComment> CREATOR = new Creator<VideoComment>() {
        @Override
        public VideoComment createFromParcel(Parcel source) {
            VideoComment videoComment = new VideoComment();
            videoComment.setId(source.readInt());
            videoComment.setVideo(source.readString());
            videoComment.setVoice(source.readString());
            videoComment.setComment(source.readString());
            videoComment.setcSender(source.readString());
            videoComment.setcReceiver(source.readString());
            videoComment.setUserInfo((UserInfo) source.readValue(UserInfo.class.getClassLoader()));
            // Each readValue gets the loader of the class it expects; the casts hold because only
            // that class or null is written at each position.
            videoComment.setUserVideo((UserVideo) source.readValue(UserVideo.class.getClassLoader()));
            videoComment.setUserInfoR((UserInfo) source.readValue(UserInfo.class.getClassLoader()));
            videoComment.setCreateTime(source.readString());
            return videoComment;
        }

        @Override
        public VideoComment[] newArray(int size) {
            // Parcel calls this when reading arrays of VideoComment; the new slots start as null.
            return new VideoComment[size];
        }
    };
}
