/*
 * Plain holder for two linked accounts, main and other, each with an account string, a display
 * name and a head image string; the setters do no checks, so any field stays null until it is set.
 */
package com.prinodor.model;

/**
 * This class is neither Parcelable nor Serializable, so it cannot be put into a Bundle or Intent
 * directly the way the other model classes can.
 */
public class PlatformInfo {
	private String  mainPlatAccount;  //环信主账号
	private String  otherPlatAccount;//环信副账号
	private String  mainPlatName; //主平台用户名称
	private String  otherPlatName; //副平台用户名称
	private String  mainPlatHeadImage; //头像
	private String  otherPlatHeadImage; //副平台头像

	public String getMainPlatAccount() {
		return mainPlatAccount;
	}

	public void setMainPlatAccount(String mainPlatAccount) {
		this.mainPlatAccount = mainPlatAccount;
	}

	public String getOtherPlatAccount() {
		return otherPlatAccount;
	}

	public void setOtherPlatAccount(String otherPlatAccount) {
		this.otherPlatAccount = otherPlatAccount;
	}

	public String getMainPlatName() {
		return mainPlatName;
	}

	public void setMainPlatName(String mainPlatName) {
		this.mainPlatName = mainPlatName;
	}

	public String getOtherPlatName() {
		return otherPlatName;
	}

	public void setOtherPlatName(String otherPlatName) {
		this.otherPlatName = otherPlatName;
	}

	public String getMainPlatHeadImage() {
		return mainPlatHeadImage;
	}

	public void setMainPlatHeadImage(String mainPlatHeadImage) {
		this.mainPlatHeadImage = mainPlatHeadImage;
	}

	public String getOtherPlatHeadImage() {
		return otherPlatHeadImage;
	}

	public void setOtherPlatHeadImage(String otherPlatHeadImage) {
		this.otherPlatHeadImage = otherPlatHeadImage;
	}
}
