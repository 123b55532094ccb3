/*
 * Fetches one page of the player ranking for a user from the game server and turns it into a list
 * of string maps. The page is chosen by position and size, sent as form fields. Each element of
 * the returned JSON array is copied into a map keyed by the TAG constants, which are also the JSON
 * keys read.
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

public class ClassificaController {

	// JSON Node names
	public static String TAG_USERID = "id";
	public static String TAG_USERNAME = "username";
	public static String TAG_TOTQUOTE = "totquote";
	public static String TAG_POSIZIONE = "posizione";
	public static String TAG_FACEBOOKID = "facebookId";

	/**
	 * Holds the array from the latest getClassifica call. Every call overwrites it, and the
	 * returned list is built from it within that same call.
	 */
	private JSONArray classificaResult = null;

	private JSONParser jsonParser = new JSONParser();

	public ClassificaController() {
		super();
	}

	/*
	
	* restituisce la classifica dei giocatori con relative quote acquistate
	
	*/
	public ArrayList<HashMap<String, String>> getClassifica(Long userId, long position, long size)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException,
			ConnectTimeoutException {

		ArrayList<HashMap<String, String>> classificaList = new ArrayList<HashMap<String, String>>();

		String fullUrl = DaGame.urlServer.concat("users/")
				.concat(userId.toString()).concat("/classifica.do");
		
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// Both values go as decimal text, so position 20 and size 10 are sent as "20" and "10".
		params.add(new BasicNameValuePair("position", String.valueOf(position)));
		params.add(new BasicNameValuePair("size", String.valueOf(size)));

		// getting JSON string from URL
		classificaResult = jsonParser.makeHttpRequestForArray(fullUrl, "POST", params);
		
		// When no array comes back, the empty list is returned, which looks the same as an empty
		// ranking.
		if (classificaResult != null) {
			// looping through all results
			for (int i = 0; i < classificaResult.length(); i++) {
				JSONObject c;
				try {
					// A missing key throws JSONException, which drops only this player and lets
					// the loop go on.
					c = (JSONObject) classificaResult.get(i);
					// Storing each json item in variable
					String username = c.getString(TAG_USERNAME);
					String totQuote = c.getString(TAG_TOTQUOTE);
					String posizione = c.getString(TAG_POSIZIONE);
					String userid = c.getString(TAG_USERID);
					String fbId = c.getString(TAG_FACEBOOKID);

					// creating new HashMap
					HashMap<String, String> map = new HashMap<String, String>();
					// adding each child node to HashMap key => value
					map.put(TAG_USERNAME, username);
					map.put(TAG_TOTQUOTE, totQuote);
					map.put(TAG_POSIZIONE, posizione);
					map.put(TAG_USERID, userid);
					map.put(TAG_FACEBOOKID, fbId);

					// adding HashList to ArrayList
					classificaList.add(map);

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		return classificaList;
		
	}

}
