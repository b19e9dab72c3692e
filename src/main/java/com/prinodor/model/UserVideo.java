/*
 * Holds one posted video with its media strings, counters, creation time, int flags and a
 * UserInfo, and parcels all twelve fields. writeToParcel and CREATOR.createFromParcel use the same
 * order, with the nested UserInfo written by writeValue in the middle, so that user's own field
 * list becomes part of this layout. VideoComment embeds this class the same way.
 */
package com.prinodor.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 用户发布的主页视频
 */
public class UserVideo implements Parcelable {
    private String video;           //视频
    private String videoImage;      //视频封面图片
    private String explanation;         //视频说明
    private int love;               //点赞数
    private int comNum;             //评论数
    private int playNum;            //播放量
    private String createTime; //创建时间
    private int id;                 //主键
    /**
     * The flags are plain ints with no range checks; a value outside the commented codes is stored
     * and parceled unchanged.
     */
    private int isLove;             //是否点赞 0否1是
    private int isPlay;             //是否在线播放  0否1是
    private int isPublic;           //是否公开 1私有 2是公开
    private UserInfo userInfo;

    public int getIsPublic() {
        return isPublic;
    }

    public void setIsPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    public int getIsPlay() {
        return isPlay;
    }

    public void setIsPlay(int isPlay) {
        this.isPlay = isPlay;
    }

    public String getCreateTime() {
        return createTime;
    }

    public int getComNum() {
        return comNum;
    }

    public void setComNum(int comNum) {
        this.comNum = comNum;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsLove() {
        return isLove;
    }

    public void setIsLove(int isLove) {
        this.isLove = isLove;
    }

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getVideoImage() {
        return videoImage;
    }

    public void setVideoImage(String videoImage) {
        this.videoImage = videoImage;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public int getLove() {
        return love;
    }

    public void setLove(int love) {
        this.love = love;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public int getPlayNum() {
        return playNum;
    }

    public void setPlayNum(int playNum) {
        this.playNum = playNum;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these twelve values back in this same order, id first and
        // isPublic last.
        dest.writeInt(id);
        dest.writeString(video);
        dest.writeString(videoImage);
        dest.writeString(explanation);
        dest.writeInt(love);
        dest.writeInt(playNum);
        // writeValue writes a null marker or the UserInfo class name followed by its 20 fields, so
        // the reading side needs readValue with a class loader that can find UserInfo.
        dest.writeValue(userInfo);
        dest.writeString(createTime);
        dest.writeInt(comNum);
        dest.writeInt(isLove);
        dest.writeInt(isPlay);
        dest.writeInt(isPublic);
    }

    public static final Creator<UserVideo> CREATOR = new Creator<UserVideo>() {
        @Override
        public UserVideo createFromParcel(Parcel source) {
            UserVideo userVideo = new UserVideo();
            userVideo.setId(source.readInt());
            userVideo.setVideo(source.readString());
            userVideo.setVideoImage(source.readString());
            userVideo.setExplanation(source.readString());
            userVideo.setLove(source.readInt());
            userVideo.setPlayNum(source.readInt());
            // The cast holds because only a UserInfo or null is written at this position.
            userVideo.setUserInfo((UserInfo) source.readValue(UserInfo.class.getClassLoader()));
            userVideo.setCreateTime(source.readString());
            userVideo.setComNum(source.readInt());
            userVideo.setIsLove(source.readInt());
            userVideo.setIsPlay(source.readInt());
            userVideo.setIsPublic(source.readInt());

            return userVideo;
        }

        @Override
        public UserVideo[] newArray(int size) {
            // Parcel calls this when reading arrays of UserVideo; the new slots start as null.
            return new UserVideo[size];
        }
    };

}
