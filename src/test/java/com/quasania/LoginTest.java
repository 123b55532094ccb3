/*
 * Robolectric tests of the login screen: a Facebook sign-in that registers the user, stores the
 * session and opens the main screen; refused and slow logins that show an error toast and store
 * nothing; and the help screen returning on back to the screen it came from.
 * LoginManager.giveAccount sets the account the next Facebook sign-in yields.
 */
package com.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.facebook.login.LoginManager;
import com.quasania.activities.HelpActivity;
import com.quasania.activities.LoginActivity;
import com.quasania.activities.MainActivity;
import com.quasania.model.DaGame;
import com.quasania.utils.DatiSessione;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * Starts a screen directly, as the system would for an explicit intent.
	 */
	private Activity open(Class<? extends Activity> screen) throws Exception {
		return Device.open(new Intent(app, screen));
	}

	@Test
	public void facebookSignInRegistersStoresAndOpensMain() throws Exception {
		LoginManager.getInstance().giveAccount("fb-7", "Giovanni Battista Maria Rossi Bianchi");
		Activity login = open(LoginActivity.class);
		login.findViewById(R.id.authFBButton).performClick();
		Activity main = Device.next();
		assertTrue(main instanceof MainActivity);
		// the name is cut at 30 characters, then its spaces go
		assertEquals("GiovanniBattistaMariaRossi", ((TextView) main.findViewById(R.id.username)).getText().toString());
		// The session keeps both the Facebook id and the server id, the latter stored as a string.
		SharedPreferences prefs = app.getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE);
		assertEquals("fb-7", prefs.getString(DatiSessione.KEY_FACEBOOKID, null));
		assertEquals(String.valueOf(DaGame.id), prefs.getString(DatiSessione.KEY_ID, null));
		// Registering the same Facebook id again returns the same id, so a second login does not
		// create a second user.
		assertEquals(DaGame.id, Device.register("fb-7", "Giovanni"));
	}

	@Test
	public void refusedOrSlowLoginShowsErrorToast() throws Exception {
		String server = DaGame.urlServer;
		// Requests go to a path under the server that the test expects to fail; this must give the
		// connessioneErrore toast and leave no Facebook id stored.
		DaGame.urlServer = server + "missing/";
		try {
			LoginManager.getInstance().giveAccount("fb-8", "Anna");
			open(LoginActivity.class).findViewById(R.id.authFBButton).performClick();
			Device.settle();
			assertEquals(app.getString(R.string.connessioneErrore), ShadowToast.getTextOfLatestToast());
			assertFalse(app.getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE).contains(DatiSessione.KEY_FACEBOOKID));
		} finally {
			DaGame.urlServer = server;
		}
		// A server that never answers must give the slower connessioneLenta toast instead, and
		// again store nothing.
		try (ServerSocket silent = Device.silentServer()) {
			open(LoginActivity.class).findViewById(R.id.authFBButton).performClick();
			Device.settle();
			assertEquals(app.getString(R.string.connessioneLenta), ShadowToast.getTextOfLatestToast());
			assertFalse(app.getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE).contains(DatiSessione.KEY_FACEBOOKID));
		}
	}

	@Test
	public void helpReturnsWhereItCameFrom() throws Exception {
		open(LoginActivity.class).findViewById(R.id.regolamento).performClick();
		Activity help = Device.next();
		assertTrue(help instanceof HelpActivity);
		assertEquals(app.getString(R.string.helpTitolo), ((TextView) help.findViewById(R.id.lblHelpTitolo)).getText().toString());
		assertEquals(app.getString(R.string.helpText), ((TextView) help.findViewById(R.id.lblHelpText)).getText().toString());
		// Back from help must lead to the screen that opened it: first the login screen, then the
		// main screen.
		help.onBackPressed();
		assertTrue(Device.next() instanceof LoginActivity);

		// Gives the main screen a user name before it is opened.
		DaGame.username = "Mario";
		open(MainActivity.class).findViewById(R.id.btnHelp).performClick();
		Device.next().onBackPressed();
		assertTrue(Device.next() instanceof MainActivity);
	}
}
