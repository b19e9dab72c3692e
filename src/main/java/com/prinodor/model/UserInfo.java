/*
 * Holds a user's profile (name, gender, signature, several picture strings, counters, age, lv,
 * address, three id strings and an isFans value) and parcels it so other model classes can embed
 * it through writeValue. writeToParcel and CREATOR.createFromParcel move 20 fields in the same
 * order. headPic, loveVideoNum and videoNum are not among them, so after a parcel round trip they
 * come back as null, 0 and 0. ChatRecord, FensBean, UserVideo and VideoComment all nest a
 * UserInfo, so each of them carries the same loss.
 */
package com.prinodor.model;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo  implements Parcelable {

    private String userName;
    private String gender;
    private String signature;
    private String headPic;
    /**
     * Unlike headPic, nHeadPic and nRoundHeadPic are parceled, as the last two writes.
     */
    private String nHeadPic;
    private String nRoundHeadPic;

    private String bgPic;
    private int fansNum;
    private int attentionNum;
    private int charmNum;
    private int assetNum;
    private int account;
    private int  age;
    private int  lv;
    private String  constellation;
    private String  address;
    private int  isFans;
    private int id;
    private int loveVideoNum;
    private int videoNum;

    /**
     * These accessors sit above the openId declaration; Java resolves field names across the whole
     * class, so that order has no effect.
     */
    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    private String openId;
    private String opQqId;
    private String opSinaId;

    public String getOpQqId() {
        return opQqId;
    }

    public void setOpQqId(String opQqId) {
        this.opQqId = opQqId;
    }

    public String getOpSinaId() {
        return opSinaId;
    }

    public void setOpSinaId(String opSinaId) {
        this.opSinaId = opSinaId;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * loveVideoNum and videoNum exist only in memory, because writeToParcel skips them.
     */
    public int getLoveVideoNum() {
        return loveVideoNum;
    }

    public void setLoveVideoNum(int loveVideoNum) {
        this.loveVideoNum = loveVideoNum;
    }

    public int getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * headPic is not parceled, so a UserInfo read from a parcel has it null even if the sender had
     * set it.
     */
    public String getHeadPic() {
        return headPic;
    }

    public void setHeadPic(String headPic) {
        this.headPic = headPic;
    }

    public String getBgPic() {
        return bgPic;
    }

    public void setBgPic(String bgPic) {
        this.bgPic = bgPic;
    }

    public int getFansNum() {
        return fansNum;
    }

    public void setFansNum(int fansNum) {
        this.fansNum = fansNum;
    }

    public int getAttentionNum() {
        return attentionNum;
    }

    public void setAttentionNum(int attentionNum) {
        this.attentionNum = attentionNum;
    }

    public int getCharmNum() {
        return charmNum;
    }

    public void setCharmNum(int charmNum) {
        this.charmNum = charmNum;
    }

    public int getAssetNum() {
        return assetNum;
    }

    public void setAssetNum(int assetNum) {
        this.assetNum = assetNum;
    }

    public int getAccount() {
        return account;
    }

    public void setAccount(int account) {
        this.account = account;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public int getLv() {
        return lv;
    }

    public void setLv(int lv) {
        this.lv = lv;
    }

    public String getConstellation() {
        return constellation;
    }

    public void setConstellation(String constellation) {
        this.constellation = constellation;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getIsFans() {
        return isFans;
    }

    public void setIsFans(int isFans) {
        this.isFans = isFans;
    }

    public String getnHeadPic() {
        return nHeadPic;
    }

    public void setnHeadPic(String nHeadPic) {
        this.nHeadPic = nHeadPic;
    }

    public String getnRoundHeadPic() {
        return nRoundHeadPic;
    }

    public void setnRoundHeadPic(String nRoundHeadPic) {
        this.nRoundHeadPic = nRoundHeadPic;
    }

    @Override
    public int describeContents() {
        // 0 tells Android the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The sequence of 20 writes (11 strings, 9 ints) is the parcel layout; createFromParcel
        // reads exactly the same sequence.
        dest.writeString(userName);
        dest.writeString(gender);
        dest.writeString(signature);
        dest.writeString(bgPic);
        // writeString also carries null, but ints have no null, so an unset counter travels as 0.
        dest.writeInt(fansNum);
        dest.writeInt(attentionNum);
        dest.writeInt(charmNum);
        dest.writeInt(assetNum);
        dest.writeInt(age);
        dest.writeInt(lv);
        dest.writeString(constellation);
        dest.writeString(address);
        dest.writeInt(id);
        dest.writeInt(account);
        dest.writeString(opQqId);
        dest.writeString(opSinaId);
        dest.writeString(openId);
        dest.writeInt(isFans);
        dest.writeString(nHeadPic);
        dest.writeString(nRoundHeadPic);

    }

    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel source) {
            // The setters fill the new object in write order; values are read by position, not by
            // name, so any mismatch with writeToParcel's order would put values into the wrong
            // fields without an error.
            UserInfo user= new UserInfo();
            user.setUserName(source.readString());
            user.setGender(source.readString());
            user.setSignature(source.readString());
            user.setBgPic(source.readString());
            user.setFansNum(source.readInt());
            user.setAttentionNum(source.readInt());
            user.setCharmNum(source.readInt());
            user.setAssetNum(source.readInt());
            user.setAge(source.readInt());
            user.setLv(source.readInt());
            user.setConstellation(source.readString());
            user.setAddress(source.readString());
            user.setId(source.readInt());
            user.setAccount(source.readInt());
            user.setOpQqId(source.readString());
            user.setOpSinaId(source.readString());
            user.setOpenId(source.readString());
            user.setIsFans(source.readInt());
            user.setnHeadPic(source.readString());
            user.setnRoundHeadPic(source.readString());
            return user;
        }
        @Override
        public UserInfo[] newArray(int size) {
            // Parcel calls this when reading arrays of UserInfo; the new slots start as null.
            return new UserInfo[size];
        }
    };
}
