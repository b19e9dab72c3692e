/*
 * Holds one earned badge in a mutable bean: id, level, experience, creation time, image url, name
 * and explanation text. Only the id and url can be read back through getters; the other five
 * fields have setters only.
 */
package com.prinodor.model;

/**
 * One badge a user has earned.
 */
public class UserBadge {
	private int id;
	private int badgeLv;
	private int badgeExp;
	private String createTime;
	private String url;
	private String badgeName;
	private String explain;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setBadgeLv(int badgeLv) {
		this.badgeLv = badgeLv;
	}

	public void setBadgeExp(int badgeExp) {
		this.badgeExp = badgeExp;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setBadgeName(String badgeName) {
		this.badgeName = badgeName;
	}

	public void setExplain(String explain) {
		this.explain = explain;
	}
}
