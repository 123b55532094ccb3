// Stand-in for the Facebook SDK (no Facebook servers here): see com.facebook.login.LoginManager.
package com.facebook;

public interface FacebookCallback<RESULT> {
	void onSuccess(RESULT result);

	void onCancel();

	void onError(FacebookException error);
}
