package com.prinodor.model;

/**
 * One upload slot; its id is the progress row it shows in.
 */
public class VideoQuere {
	private int id;
	/**
	 * use marks the slot as taken; it starts false.
	 */
	private boolean use;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public boolean isUse() {
		return use;
	}

	public void setUse(boolean use) {
		this.use = use;
	}
}
