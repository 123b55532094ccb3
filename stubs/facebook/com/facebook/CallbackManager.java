// Stand-in for the Facebook SDK (no Facebook servers here): see com.facebook.login.LoginManager.
package com.facebook;

import android.content.Intent;

/** The stand-in signs in without a login activity, so no activity result is ever its own. */
public interface CallbackManager {
	boolean onActivityResult(int requestCode, int resultCode, Intent data);

	class Factory {
		public static CallbackManager create() {
			return (requestCode, resultCode, data) -> false;
		}
	}
}
