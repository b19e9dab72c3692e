package com.prinodor.cao;

/**
 * One draft row of the table cao: _id, userid, status (yu, up, upno), video path, time.
 */
public class CaoGao {
	/**
	 * Every column is held as a String, _id and time included, so callers must convert them before
	 * any numeric use.
	 */
	private String id;
	private String userid;
	private String status;
	private String video;
	private String time;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
