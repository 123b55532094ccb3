/*
 * Robolectric tests that drive the app's start through the Device helper: a test sets the network
 * with Device.network or Device.noNetwork, calls Device.launch, then checks where the splash
 * leads, through the activity Device.next gives, the latest toast or the latest dialog read via
 * ShadowDialog. setUp runs Device.reset and fetches the application before each test. JSONParser's
 * timeouts are static, so the test that lets the launch double them puts the old values back in
 * finally, or later tests would run with doubled timeouts.
 */
package com.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.quasania.activities.LoginActivity;
import com.quasania.activities.MainActivity;
import com.quasania.model.DaGame;
import com.quasania.utils.DatiSessione;
import com.quasania.utils.JSONParser;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void storedLoginOpensMainScreen() throws Exception {
		long id = Device.register("fb-1", "Mario");
		// The stored preferences hold only the id and facebook id, and these statics are cleared,
		// so the name checked below cannot come from either.
		DaGame.id = 0L;
		DaGame.username = null;
		// commit writes synchronously, so the login is stored before the launch.
		app.getSharedPreferences(DatiSessione.PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(DatiSessione.KEY_ID, String.valueOf(id)).putString(DatiSessione.KEY_FACEBOOKID, "fb-1").commit();
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		Device.launch();
		Activity main = Device.next();
		assertTrue(main instanceof MainActivity);
		assertEquals("Mario", ((TextView) main.findViewById(R.id.username)).getText().toString());
	}

	@Test
	public void freshDeviceLoadsTablesAndOpensLogin() throws Exception {
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		Device.launch();
		assertTrue(Device.next() instanceof LoginActivity);
		assertTable(DaGame.listaTipo, "tipo", 2);
		assertTable(DaGame.listaCategoria, "categoria", 2);
		assertTable(DaGame.listaNazione, "nazione", 3);
	}

	/**
	 * Checks the count and that every row carries the given nometabella; an empty list passes the
	 * loop only when size is 0.
	 */
	private static void assertTable(List<HashMap<String, String>> rows, String nometabella, int size) {
		assertEquals(size, rows.size());
		for (HashMap<String, String> row : rows) {
			assertEquals(nometabella, row.get("nometabella"));
		}
	}

	@Test
	public void slowerConnectionDoublesTimeoutsAndGoesOn() throws Exception {
		// Read before the launch so the doubling can be checked and the defaults restored; e.g. a
		// connection timeout of 5000 must become 10000.
		int connection = JSONParser.getConnectionTimeout(), socket = JSONParser.getSocketTimeout();
		// By Connectivity, UMTS is neither fast nor very slow, the middle class this test covers.
		Device.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_UMTS);
		try {
			Device.launch();
			assertEquals(2 * connection, JSONParser.getConnectionTimeout());
			assertEquals(2 * socket, JSONParser.getSocketTimeout());
			assertEquals(app.getString(R.string.connessioneLenta), ShadowToast.getTextOfLatestToast());
			assertTrue(Device.next() instanceof LoginActivity);
		} finally {
			JSONParser.setConnectionTimeout(connection);
			JSONParser.setSocketTimeout(socket);
		}
	}

	@Test
	public void noOrVerySlowConnectionShowsBlockingDialogThatClosesTheApp() throws Exception {
		// EDGE stands for the very slow case; no network at all, below, must give the same dialog.
		Device.network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE);
		Activity splash = Device.launch();
		assertEquals(app.getString(R.string.connessioneAssente), dialogText(R.id.messaggio));
		Device.noNetwork();
		splash = Device.launch();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.connessioneAssente), dialogText(R.id.messaggio));
		dialog.findViewById(R.id.dialogButtonOK).performClick();
		assertTrue(splash.isFinishing());
		assertNull(Device.next());
	}

	@Test
	public void versionMismatchSendsToStorePage() throws Exception {
		// Reports an installed version code of 2, which this test expects the version check to
		// reject.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		Device.launch();
		assertEquals(app.getString(R.string.vaiPlayStore), dialogText(R.id.messaggio));
		// The tables stay empty because the mismatch stops the start before they load.
		assertTrue(DaGame.listaTipo.isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialogButtonOK).performClick();
		Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("https://play.google.com/store/apps/details?id=com.quasania", store.getDataString());
	}

	@Test
	public void failedOrSlowVersionCheckStaysOnSplashWithToast() throws Exception {
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		// The extra segment sends every request to a path the server does not know.
		DaGame.urlServer += "missing/";
		Device.launch();
		assertEquals(app.getString(R.string.connessioneErrore), ShadowToast.getTextOfLatestToast());
		try (ServerSocket silent = Device.silentServer()) {
			Device.launch();
			// showedToast checks every toast shown, not only the latest.
			assertTrue(ShadowToast.showedToast(app.getString(R.string.connessioneLenta)));
		}
		assertNull(Device.next());
	}

	private static String dialogText(int id) {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
	}
}
