// Stand-in for the Facebook SDK's sign-in (no Facebook servers here). The person at the device is
// played by the caller of giveAccount (a test, or the start example): a tap on LoginButton signs in
// that account and tells the button's callback, or tells a cancel when no account was given.
package com.facebook.login;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {

	private static final LoginManager instance = new LoginManager();

	private AccessToken account;

	public static LoginManager getInstance() {
		return instance;
	}

	/** Stand-in only: the account that the next sign-in gives; a null id gives none. */
	public void giveAccount(String userId, String name) {
		account = userId == null ? null : new AccessToken(userId, name);
	}

	/** Stand-in only: the sign-in that a tap on LoginButton starts. */
	public void logIn(FacebookCallback<LoginResult> callback) {
		if (account == null) {
			callback.onCancel();
		} else {
			AccessToken.setCurrentAccessToken(account);
			callback.onSuccess(new LoginResult(account));
		}
	}

	/** Nothing signs in through LoginManager itself here, so no result ever reaches this callback. */
	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
