/*
 * Holds a record that links two numeric ids (userInfo and fansInfo), with a msgRemind value, a
 * blockList value, a remark, a charCount and an optional embedded UserInfo, and parcels it for
 * passing between Android components. writeToParcel and CREATOR.createFromParcel move the same
 * nine values in the same order, and that order is the parcel layout.
 */
package com.prinodor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class FensBean implements Parcelable{
    private int id;
    private int userInfo;
    private int fansInfo;
    private String createTime;
    private int msgRemind;
    private int blockList;
    private String remark;
    /**
     * userInfoFan is an object while userInfo and fansInfo are plain ints; the setters do not keep
     * them consistent with each other.
     */
    private UserInfo userInfoFan;
    private int  charCount;
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getFansInfo() {
        return fansInfo;
    }

    public void setFansInfo(int fansInfo) {
        this.fansInfo = fansInfo;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getMsgRemind() {
        return msgRemind;
    }

    public void setMsgRemind(int msgRemind) {
        this.msgRemind = msgRemind;
    }

    public int getBlockList() {
        return blockList;
    }

    public void setBlockList(int blockList) {
        this.blockList = blockList;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public UserInfo getUserInfoFan() {
        return userInfoFan;
    }

    public void setUserInfoFan(UserInfo userInfoFan) {
        this.userInfoFan = userInfoFan;
    }

    public int getCharCount() {
        return charCount;
    }

    public void setCharCount(int charCount) {
        this.charCount = charCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // createFromParcel reads these nine values in the same order, so createTime written after
        // userInfoFan here must also be read after it there.
        dest.writeInt(id);
        dest.writeInt(userInfo);
        dest.writeInt(fansInfo);
        dest.writeInt(msgRemind);
        dest.writeInt(blockList);
        dest.writeString(remark);
        // writeValue writes either a null marker or the UserInfo class name plus its own fields,
        // so this variable-length entry sits mid-stream and every later read depends on it being
        // read back whole.
        dest.writeValue(userInfoFan);
        dest.writeString(createTime);
        dest.writeInt(charCount);
    }
    public static final Creator<FensBean> CREATOR = new Creator<FensBean>() {
        @Override
        public FensBean createFromParcel(Parcel source) {
            FensBean fensBean = new FensBean();
            fensBean.setId(source.readInt());
            fensBean.setUserInfo(source.readInt());
            fensBean.setFansInfo(source.readInt());
            fensBean.setMsgRemind(source.readInt());
            fensBean.setBlockList(source.readInt());
            fensBean.setRemark(source.readString());
            // The class loader lets readValue find UserInfo by the name that writeValue stored;
            // null comes back as null.
            fensBean.setUserInfoFan((UserInfo) source.readValue(UserInfo.class.getClassLoader()));
            fensBean.setCreateTime(source.readString());
            fensBean.setCharCount(source.readInt());
            return  fensBean;
        }

        @Override
        public FensBean[] newArray(int size) {
            return new FensBean[size];
        }
    };
}
