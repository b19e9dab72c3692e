/*
 * Plain holder for the server's latest-version reply: explanation text, download url and version
 * string, each with its own getter and setter.
 */
package com.prinodor.model;

/**
 * The latest app version that the server announces.
 */
public class App {
	private String explains;
	private String url;
	private String yayaVersion;

	public String getExplains() {
		return explains;
	}

	public void setExplains(String explains) {
		this.explains = explains;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getYayaVersion() {
		return yayaVersion;
	}

	public void setYayaVersion(String yayaVersion) {
		this.yayaVersion = yayaVersion;
	}
}
