/*
 * Plain holder for one notification: its id, time, text, type, read status, and sender and
 * receiver users. isCheck is a public field with no accessor, so callers set and read it directly.
 * tempId is stored apart from id, and nothing here links their values.
 */
package com.prinodor.model;

/**
 * One notification: 1 follow, 2 comment, 3 badge, 4 mention; status 0 is unread.
 */
public class MessageBean {
	/**
	 * Public and mutable, unlike the private fields below.
	 */
	public boolean isCheck;
	private int id;
	private String createTime;
	private String message;
	private int messageType;
	private int status;
	private int tempId;
	private UserInfo userInfoSender;
	/**
	 * Has only a setter here, while the sender can also be read back.
	 */
	private UserInfo userInfoReceiver;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getTempId() {
		return tempId;
	}

	public void setTempId(int tempId) {
		this.tempId = tempId;
	}

	public UserInfo getUserInfoSender() {
		return userInfoSender;
	}

	public void setUserInfoSender(UserInfo userInfoSender) {
		this.userInfoSender = userInfoSender;
	}

	public void setUserInfoReceiver(UserInfo userInfoReceiver) {
		this.userInfoReceiver = userInfoReceiver;
	}
}
