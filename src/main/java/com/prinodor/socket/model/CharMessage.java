/*
 * Collects the five string fields of an outgoing chat message through setters and serialises them
 * as one JSON object with org.json in toString.
 */
package com.prinodor.socket.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 聊天 socket 发出的一条消息; toString() 是发送的单行 JSON
 */
public class CharMessage {
	private String type;
	private String sender;
	private String receiver;
	private String message;
	private String imei;

	public void setType(String type) {
		this.type = type;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public void setReceiver(String receiver) {
		this.receiver = receiver;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	/**
	 * {"type":..,"sender":..,"receiver":..,"message":..,"imei":..}, 空值为 "", 文字经 JSON 转义
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// Null fields become empty strings so that every key is always present. JSONObject.put
			// with a null value would remove the key instead.
			json.put("type", type == null ? "" : type);
			json.put("sender", sender == null ? "" : sender);
			json.put("receiver", receiver == null ? "" : receiver);
			json.put("message", message == null ? "" : message);
			json.put("imei", imei == null ? "" : imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
}
