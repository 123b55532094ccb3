/*
 * Robolectric tests of how Connectivity sorts network kinds and of JSONParser's request methods,
 * each of which turns the reply into one kind of value and, in the cases checked, gives null when
 * the reply is of another kind, has an error status or the port is closed. The request paths are
 * routes that GameServer.answer serves, so the expected values follow from it. A socket timeout,
 * unlike those failures, reaches the caller as SocketTimeoutException.
 */
package com.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;

import com.quasania.model.DaGame;
import com.quasania.utils.Connectivity;
import com.quasania.utils.JSONParser;

import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	private final List<NameValuePair> none = new ArrayList<>();

	@Test
	public void connectionsFallInThreeClasses() {
		// Three classes: WiFi and LTE are fast, GPRS very slow, and UMTS or UNKNOWN neither.
		int mobile = ConnectivityManager.TYPE_MOBILE;
		assertTrue(Connectivity.isConnectionFast(ConnectivityManager.TYPE_WIFI, 0));
		assertTrue(Connectivity.isConnectionFast(mobile, TelephonyManager.NETWORK_TYPE_LTE));
		assertTrue(Connectivity.isConnectionVerySlow(mobile, TelephonyManager.NETWORK_TYPE_GPRS));
		for (int middle : new int[] {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_UNKNOWN}) {
			assertFalse(Connectivity.isConnectionFast(mobile, middle));
			assertFalse(Connectivity.isConnectionVerySlow(mobile, middle));
		}
		Device.noNetwork();
		assertFalse(Connectivity.isConnected(RuntimeEnvironment.getApplication()));
	}

	@Test
	public void parserReadsEachKindOfReplyAndNullOnAnythingElse() throws Exception {
		Device.reset();
		JSONParser parser = new JSONParser();
		List<NameValuePair> params = new ArrayList<>();
		// checkFacebookId refuses with 001 unless the form's facebookid equals the id in the path
		// and username is not empty.
		params.add(new BasicNameValuePair("form", new JSONObject().put("username", "Anna").put("facebookid", "fb-a").toString()));
		JSONObject login = parser.makeHttpRequest(DaGame.urlServer + "fb-a/check_facebookid.do", "POST", params);
		assertEquals("000", login.getString("codiceLogin"));
		assertEquals("Anna", login.getString("username"));
		assertEquals(1, parser.makeHttpRequestForArray(DaGame.urlServer + "users/get_lista_parametri.do", "POST", none).length());
		assertEquals(Long.valueOf(0), parser.makeHttpRequestForLong(DaGame.urlServer + "users/get_quote_acquistate.do", "POST", none));
		params.clear();
		// compraQuote parses all four with Integer.parseInt, so leaving one out would make the
		// server reply 400.
		for (String name : new String[] {"nazione", "tipo", "categoria", "totQuote"}) {
			params.add(new BasicNameValuePair(name, "1"));
		}
		// If Anna is the first user registered she got id users.size()+1 = 1, so users/1 is her
		// and the purchase is accepted.
		assertEquals(Boolean.TRUE, parser.makeHttpRequestForBoolean(DaGame.urlServer + "users/1/compra_quote.do", "POST", params));
		// a reply that is not of the kind asked for, an error status, a closed port
		assertNull(parser.makeHttpRequest(DaGame.urlServer + "users/get_quote_acquistate.do", "POST", none));
		// answer returns null for an unknown path, which handle sends as 404.
		assertNull(parser.makeHttpRequestForArray(DaGame.urlServer + "users/unknown.do", "POST", none));
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		assertNull(parser.makeHttpRequestForLong("http://127.0.0.1:" + closed + "/com/users/get_quote_acquistate.do", "POST", none));
	}

	@Test
	public void parserGivesUpAfterTheSocketTimeout() throws Exception {
		int socketTimeout = JSONParser.getSocketTimeout();
		// Lowered to 300 ms so the wait is short; the static value is restored in finally.
		JSONParser.setSocketTimeout(300);
		// accepted by the system, never answered
		try (ServerSocket silent = new ServerSocket(0)) {
			new JSONParser().makeHttpRequestForArray("http://127.0.0.1:" + silent.getLocalPort() + "/", "POST", none);
			fail("no timeout");
		} catch (SocketTimeoutException e) {
			// expected
		} finally {
			JSONParser.setSocketTimeout(socketTimeout);
		}
	}
}
