/*
 * Carries four string values of a login response, fixed by a single four-argument constructor and
 * changeable afterward through setters.
 */
package com.ralsazo.yangche.http.model;

public class LoginResult {
	private String result;
	private String user_id;
	private String open_pwd;
	private String open_name;
	
	/**
	 * The only constructor, so every instance must be given all four values at once; none are
	 * checked and any may be null.
	 */
	public LoginResult(String result, String user_id, String open_pwd,
			String open_name) {
		super();
		this.result = result;
		this.user_id = user_id;
		this.open_pwd = open_pwd;
		this.open_name = open_name;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public String getOpen_pwd() {
		return open_pwd;
	}

	public void setOpen_pwd(String open_pwd) {
		this.open_pwd = open_pwd;
	}

	public String getOpen_name() {
		return open_name;
	}

	public void setOpen_name(String open_name) {
		this.open_name = open_name;
	}

	/**
	 * Prints result, user_id and open_pwd; open_name is not included.
	 */
	@Override
	public String toString() {
		return "LoginResult [result=" + result + ", user_id=" + user_id
				+ ", open_pwd=" + open_pwd + "]";
	}
	
}
