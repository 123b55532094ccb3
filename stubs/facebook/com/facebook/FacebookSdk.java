// Stand-in for the Facebook SDK (no Facebook servers here): see com.facebook.login.LoginManager.
package com.facebook;

import android.content.Context;

public class FacebookSdk {

	/** The stand-in has nothing to set up. */
	public static void sdkInitialize(Context context) {
	}
}
