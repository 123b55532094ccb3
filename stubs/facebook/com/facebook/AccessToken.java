// Stand-in for the Facebook SDK (no Facebook servers here): see com.facebook.login.LoginManager.
package com.facebook;

/** The signed-in account; the stand-in keeps the account's name with it for the "me" request. */
public class AccessToken {

	private static AccessToken currentAccessToken;

	private final String userId;
	final String name;

	public AccessToken(String userId, String name) {
		this.userId = userId;
		this.name = name;
	}

	public String getUserId() {
		return userId;
	}

	public static AccessToken getCurrentAccessToken() {
		return currentAccessToken;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		currentAccessToken = accessToken;
	}
}
