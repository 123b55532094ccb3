/*
 * Robolectric tests of the main screen: each button asks for its own screen, sharing wraps an
 * invite text in a chooser, the like button opens the store page, and back after a Facebook login
 * logs out, forgets the stored Facebook id and asks for the login screen. Only the started intents
 * are checked; the screens they name are not opened.
 */
package com.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.quasania.activities.AcquistaActivity;
import com.quasania.activities.ClassificaActivity;
import com.quasania.activities.HelpActivity;
import com.quasania.activities.LoginActivity;
import com.quasania.activities.MainActivity;
import com.quasania.activities.RiepilogoActivity;
import com.quasania.model.DaGame;
import com.quasania.utils.DatiSessione;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Takes the oldest intent the app has started and not yet read, so each call consumes one and
	 * the calls must follow the taps in order.
	 */
	private static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTheirScreens() throws Exception {
		DaGame.username = "Mario";
		Activity main = Device.open(new Intent(app, MainActivity.class));
		assertEquals("Mario", ((TextView) main.findViewById(R.id.username)).getText().toString());
		// The two arrays are parallel: tapping buttons[i] must start screens[i].
		int[] buttons = {R.id.btnClassifica, R.id.btnCompra, R.id.btnVedi, R.id.btnHelp};
		Class<?>[] screens = {ClassificaActivity.class, AcquistaActivity.class, RiepilogoActivity.class, HelpActivity.class};
		for (int i = 0; i < buttons.length; i++) {
			main.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(), started().getComponent().getClassName());
		}
		// The share text is the invitoFb string, a space and the store link, wrapped in an
		// ACTION_CHOOSER intent.
		main.findViewById(R.id.layShare).performClick();
		Intent chooser = started();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(app.getString(R.string.invitoFb) + " https://play.google.com/store/apps/details?id=com.quasania",
				share.getStringExtra(Intent.EXTRA_TEXT));
		// Like starts an intent whose data is the same store link.
		main.findViewById(R.id.layLike).performClick();
		assertEquals("https://play.google.com/store/apps/details?id=com.quasania", started().getDataString());
	}

	@Test
	public void backLogsOutAndForgetsStoredFacebookId() throws Exception {
		LoginManager.getInstance().giveAccount("fb-3", "Anna");
		Activity login = Device.open(new Intent(app, LoginActivity.class));
		login.findViewById(R.id.authFBButton).performClick();
		Activity main = Device.next();
		// Back from the main screen must clear the Facebook access token, remove the stored
		// Facebook id and ask for the login screen.
		main.onBackPressed();
		assertNull(AccessToken.getCurrentAccessToken());
		SharedPreferences prefs = app.getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE);
		assertFalse(prefs.contains(DatiSessione.KEY_FACEBOOKID));
		assertEquals(LoginActivity.class.getName(), started().getComponent().getClassName());
	}
}
