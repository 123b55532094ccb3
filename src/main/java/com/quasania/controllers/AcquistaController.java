/*
 * Sends shop requests for one user to the game server and turns the replies into plain data.
 * acquistaQuote posts the purchase fields and reports the outcome as a Boolean. getNegozio posts
 * an empty form and copies each item of the returned JSON array into a string map keyed by the TAG
 * constants. Both build their address from DaGame.urlServer plus the user id, and both use the one
 * JSONParser this controller holds.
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

public class AcquistaController {

	// JSON Node names
	public static String TAG_ID = "id";
	/**
	 * The TAG fields are both the keys read from each JSON item and the keys of the returned maps.
	 * They are public and not final, so reassigning one changes what every later call reads and
	 * what callers must look up.
	 */
	public static String TAG_CODICE = "codice";
	public static String TAG_DESCRIZIONE = "descrizione";
	public static String TAG_ORDINAMENTO = "ordinamento";
	public static String TAG_PREZZO = "prezzo";
	public static String TAG_QUOTE = "quote";

	private JSONParser jsonParser = new JSONParser();

	public AcquistaController() {
		super();
	}

	/*
	
	* compra le quote nel negozio
	
	*/
	public Boolean acquistaQuote(Long userId, int nazione, int tipo,
			int categoria, String url, int totQuote)
			throws UnsupportedEncodingException, ClientProtocolException,
			SocketTimeoutException, ConnectTimeoutException {

		// For userId 42 the address is urlServer followed by "users/42/compra_quote.do". A null
		// userId throws NullPointerException here, before any request is made.
		String fullUrl = DaGame.urlServer.concat("users/")
				.concat(userId.toString()).concat("/compra_quote.do");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("nazione", String.valueOf(nazione)));
		params.add(new BasicNameValuePair("tipo", String.valueOf(tipo)));
		params.add(new BasicNameValuePair("categoria", String.valueOf(categoria)));
		params.add(new BasicNameValuePair("url", url));
		params.add(new BasicNameValuePair("totQuote",String.valueOf(totQuote)));

		// getting JSON string from URL
		try {
			// The method returns true whenever this call completes, whatever Boolean it yields.
			// Any exception, the declared checked ones included, is printed and becomes false, so
			// none of them reaches the caller.
			jsonParser.makeHttpRequestForBoolean(fullUrl, "POST", params);

		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;

	}

	public ArrayList<HashMap<String, String>> getNegozio(Long userId) throws UnsupportedEncodingException,
			ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		ArrayList<HashMap<String, String>> valoriNegozioList = new ArrayList<HashMap<String, String>>();

		String fullUrl = DaGame.urlServer.concat("users/")
				.concat(userId.toString()).concat("/get_negozio.do");
		
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONArray jArray = jsonParser.makeHttpRequestForArray(fullUrl, "POST",
				params);

		// A null array leaves the list empty, so a failed request looks the same as an empty shop.
		if (jArray != null) {

			// looping through All Products
			for (int i = 0; i < jArray.length(); i++) {

				try {
					// If an item lacks any of the six keys, getString throws JSONException and
					// only that item is skipped, so the list can be shorter than the array.
					JSONObject c = (JSONObject) jArray.get(i);

					// Storing each json item in variable
					String id = c.getString(TAG_ID);
					String codice = c.getString(TAG_CODICE);
					String descrizione = c.getString(TAG_DESCRIZIONE);
					String ordinamento = c.getString(TAG_ORDINAMENTO);
					String prezzo = c.getString(TAG_PREZZO);
					String quote = c.getString(TAG_QUOTE);

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();

					// adding each child node to HashMap key => value
					map.put(TAG_ID, id);
					map.put(TAG_CODICE, codice);
					map.put(TAG_DESCRIZIONE, descrizione);
					map.put(TAG_ORDINAMENTO, ordinamento);
					map.put(TAG_PREZZO, prezzo);
					map.put(TAG_QUOTE, quote);
					// adding HashList to ArrayList
					valoriNegozioList.add(map);

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		return valoriNegozioList;

	}

}
