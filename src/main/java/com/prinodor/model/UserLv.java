/*
 * Holds a user's level record in six setter-only fields: an id, three experience counts, the level
 * number and its title. No getter reads any of them back.
 */
package com.prinodor.model;

/**
 * A user's level and experience.
 */
public class UserLv {
	private int id;
	private int currentExp;
	private int baseExp;
	private int sunExp;
	private int lv;
	private String lvTitle;

	public void setId(int id) {
		this.id = id;
	}

	public void setCurrentExp(int currentExp) {
		this.currentExp = currentExp;
	}

	public void setBaseExp(int baseExp) {
		this.baseExp = baseExp;
	}

	public void setSunExp(int sunExp) {
		this.sunExp = sunExp;
	}

	public void setLv(int lv) {
		this.lv = lv;
	}

	public void setLvTitle(String lvTitle) {
		this.lvTitle = lvTitle;
	}
}
