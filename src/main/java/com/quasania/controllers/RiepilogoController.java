/*
 * Queries purchase summaries from the game server: the total of quote bought, and a page of
 * purchases filtered by nazione, tipo and categoria. The total comes back from the parser as a
 * Long. The page arrives as a JSON array whose elements are copied into string maps keyed by the
 * TAG constants, which are also the JSON keys. Neither call sends a user id.
 */
package com.quasania.controllers;

import com.quasania.model.DaGame;
import com.quasania.utils.JSONParser;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RiepilogoController {

	// JSON Node names
	public static String TAG_USERNAME = "username";
	/**
	 * These keys differ from ClassificaController's: the count is under "quote" and the id under a
	 * lowercase "facebookid". Maps from each controller must therefore be read with that
	 * controller's own constants.
	 */
	public static String TAG_TOTQUOTE = "quote";
	public static String TAG_URL = "url";
	public static String TAG_FACEBOOKID = "facebookid";
	public static String TAG_POSIZIONE = "posizione";

	/**
	 * Holds the array of the latest getQuote call, and each call overwrites it.
	 */
	private JSONArray quoteResult = null;

	private JSONParser jsonParser = new JSONParser();

	public RiepilogoController() {
		super();
	}

	/*
	
	* Restituisce il totale delle quote acquistate, -1 in caso di errore
	
	*/
	public Long getQuoteAcquistate() throws UnsupportedEncodingException, ClientProtocolException,
			SocketTimeoutException, ConnectTimeoutException {

		String fullUrl = DaGame.urlServer
				.concat("users/get_quote_acquistate.do");
			
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		try {
			// Any exception, the declared checked ones included, is caught below, so callers get
			// -1 instead of an exception. Whatever the parser returns is passed through unchanged.
			return (jsonParser.makeHttpRequestForLong(fullUrl, "POST",
					params));
		} catch (Exception e) {
			e.printStackTrace();
			return (-1L);
		}
		
	}

	/*
	
	* Restituisce le quote comprate in una nazione, 
	* per tipo e categoria
	
	*/
	public ArrayList<HashMap<String, String>> getQuote(int nazione, int tipo, int categoria, int position, int size)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException,
			ConnectTimeoutException {

		ArrayList<HashMap<String, String>> quoteList = new ArrayList<HashMap<String, String>>();

		String fullUrl = DaGame.urlServer.concat("users/")
				.concat("get_quote.do");
	
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// All five filters are sent as decimal text, so position 0 and size 20 become "0" and
		// "20".
		params.add(new BasicNameValuePair("nazione", String.valueOf(nazione)));
		params.add(new BasicNameValuePair("tipo", String.valueOf(tipo)));
		params.add(new BasicNameValuePair("categoria", String.valueOf(categoria)));
		params.add(new BasicNameValuePair("position", String.valueOf(position)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));
		
		// getting JSON string from URL
		quoteResult = jsonParser.makeHttpRequestForArray(fullUrl, "POST",
				params);
		// When no array comes back, the empty list is returned, which looks the same as having no
		// purchases.
		if (quoteResult != null) {
			// looping through all quote
			for (int i = 0; i < quoteResult.length(); i++) {
				JSONObject c;
				try {
					// A missing key throws JSONException, and only that element is dropped from
					// the list.
					c = (JSONObject) quoteResult.get(i);
					// Storing each json item in variable
					String username = c.getString(TAG_USERNAME);
					String totQuote = c.getString(TAG_TOTQUOTE);
					String urlQuota = c.getString(TAG_URL);
					String fbId = c.getString(TAG_FACEBOOKID);
					String posizione = c.getString(TAG_POSIZIONE);

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					// adding each child node to HashMap key => value
					map.put(TAG_USERNAME, username);
					map.put(TAG_TOTQUOTE, totQuote);
					map.put(TAG_URL, urlQuota);
					map.put(TAG_FACEBOOKID, fbId);
					map.put(TAG_POSIZIONE, posizione);

					// adding HashList to ArrayList
					quoteList.add(map);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return quoteList;
		
	}

}
