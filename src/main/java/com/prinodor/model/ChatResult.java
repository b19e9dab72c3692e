/*
 * Plain holder for one received chat line: the content, the time, sender and receiver ids as
 * strings, and an int type. Only senderId has a getter; the other fields are set through setters.
 */
package com.prinodor.model;

/**
 * One chat line as received from the chat socket.
 */
public class ChatResult {
	private String content;
	private String time;
	private String senderId;
	private String receiverId;
	private int type;

	public void setContent(String content) {
		this.content = content;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getSenderId() {
		return senderId;
	}

	public void setSenderId(String senderId) {
		this.senderId = senderId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public void setType(int type) {
		this.type = type;
	}
}
