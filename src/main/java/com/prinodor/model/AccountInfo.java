package com.prinodor.model;

/**
 * The signed-in account as the server returns it: id, account name, type, and the reply code.
 */
public class AccountInfo {
	/**
	 * id and status are ints as the server sends them; code is the reply code, not the account id.
	 */
	private int id;
	private int code;
	private String account;
	private int status;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setCode(int code) {
		this.code = code;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
