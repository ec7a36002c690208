/*
 * A plain holder for the signed-in user's fields, with a getter and setter for each except avatar,
 * which has only a getter and so stays null here; no method checks or converts what it is given.
 */
package com.eltavo.pay.sdk.account;

/**
 * The logged-in user as the game sees it: the pay server's uid and access token, and what the
 * account SDK told about the person.
 */
public class UserInfo {
	private int openId;
	private String accessToken;
	private String nickName;
	private String username;
	private String avatar;
	private String birthday;
	private boolean authenticated;
	/**
	 * Stays -1 until setRealage is called, so an age that was never set can be told apart from a
	 * real age of 0.
	 */
	private int realage = -1;

	public int getOpenId() {
		return openId;
	}

	public void setOpenId(int openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public boolean isAuthenticated() {
		return authenticated;
	}

	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
	}

	public int getRealage() {
		return realage;
	}

	public void setRealage(int realage) {
		this.realage = realage;
	}

	@Override
	public String toString() {
		// Leaves out avatar; a null field prints as the text null through string concatenation.
		return "UserInfo{openId=" + openId + ", accessToken=" + accessToken + ", nickName=" + nickName
				+ ", username=" + username + ", birthday=" + birthday + ", authenticated=" + authenticated
				+ ", realage=" + realage + "}";
	}
}
