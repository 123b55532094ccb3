/*
 * Handles the login and setup calls to the game server. The two login methods post a Facebook id
 * and read back a JSON object whose codiceLogin decides the outcome. They fill a LoginResultGame
 * and, on code "000", pass it to DaGame.initializeUserInfo. The two list methods post filters and
 * copy each element of the returned JSON array into a string map. All four methods use one
 * JSONParser, and the login methods also overwrite the loginResult field.
 */
package com.quasania.controllers;

import com.quasania.model.DaGame;
import com.quasania.model.LoginResultGame;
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

public class LoginController {

	/**
	 * Holds the last JSON reply from either login method. Each call replaces it, and it is set
	 * back to null when reading it fails.
	 */
	private JSONObject loginResult = null;

	private JSONParser jsonParser = new JSONParser();

	public LoginController() {
		super();
	}

	/*
	
	* Effettua il login verso il server utilizzando l'id facebook
	
	*/
	public LoginResultGame effettuaLoginByFbId(String fbId) throws UnsupportedEncodingException,
			ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// The Facebook id is sent both as the "facebookid" form field and as a path segment of the
		// address below.
		params.add(new BasicNameValuePair("facebookid", fbId));

		String fullUrl = DaGame.urlServer.concat("/users/")
				.concat(fbId).concat("/exec_login_byfbid.do");
		
		loginResult = jsonParser.makeHttpRequest(fullUrl, "POST",
				params);

		LoginResultGame loginResultGame = new LoginResultGame();
		
		try {
			// A null reply returns a LoginResultGame on which no setter has been called.
			if (loginResult != null) {
				// Only "000" counts as success, and then every user field is copied. Any other
				// code copies just the code and the message.
				if ("000".equals(loginResult.getString("codiceLogin"))) {
					loginResultGame.setId(loginResult.getLong("id"));
					loginResultGame.setUsername(loginResult.getString("username"));
					loginResultGame.setFacebookId(loginResult.getString("facebookid"));
					loginResultGame.setLocale(loginResult.getString("locale"));
					loginResultGame.setTotquotepreviste(loginResult.getLong("totquotepreviste"));
					loginResultGame.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultGame.setErrorMessage(loginResult.getString("msgLogin"));
					// This runs last, so it receives the object with every field set. If any
					// getter above throws, it is never reached.
					DaGame.initializeUserInfo(loginResultGame);
				} else {
					loginResultGame.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultGame.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
	
		} catch (JSONException | NullPointerException e) {
			// A missing or mistyped key ends up here. The object is still returned with whatever
			// setters already ran, and loginResult is cleared.
			e.printStackTrace();
			loginResult = null;
		}
	
		return loginResultGame;
		
	}

	/*
	
	* Effettua il check dell'id facebook presso il server
	
	*/
	public LoginResultGame checkFacebookId(String fbUserName, String fbId, String locale)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException,
			ConnectTimeoutException {

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		JSONObject jO = new JSONObject();
		try {
			jO.put("username", fbUserName);
			jO.put("facebookid", fbId);
			jO.put("locale", locale);
			// "form" is added only after all three puts succeed, and it carries username,
			// facebookid and locale as one JSON text. If a put throws, neither field is sent.
			params.add(new BasicNameValuePair("form", jO.toString()));
			params.add(new BasicNameValuePair("facebookid", fbId));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// This address is urlServer followed directly by the id and "/check_facebookid.do", with
		// no "users/" segment.
		String fullUrl = DaGame.urlServer.concat(fbId)
				.concat("/check_facebookid.do");

		loginResult = jsonParser.makeHttpRequest(fullUrl, "POST", params);

		LoginResultGame loginResultGame = new LoginResultGame();
		
		try {
			if (loginResult != null) {
				// The reply is read the same way as in effettuaLoginByFbId. "000" fills the user
				// and initializes it, and any other code fills only the code and the message.
				if ("000".equals(loginResult.getString("codiceLogin"))) {
					loginResultGame.setId(loginResult.getLong("id"));
					loginResultGame.setUsername(loginResult.getString("username"));
					loginResultGame.setFacebookId(loginResult.getString("facebookid"));
					loginResultGame.setLocale(loginResult.getString("locale"));
					loginResultGame.setTotquotepreviste(loginResult.getLong("totquotepreviste"));
					loginResultGame.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultGame.setErrorMessage(loginResult.getString("msgLogin"));
					DaGame.initializeUserInfo(loginResultGame);
				} else {
					loginResultGame.setErrorCode(loginResult.getString("codiceLogin"));
					loginResultGame.setErrorMessage(loginResult.getString("msgLogin"));
				}
			}
	
		} catch (JSONException | NullPointerException e) {
			e.printStackTrace();
			loginResult = null;
		}
		return loginResultGame;
	
	}

	/*
	
	* Restituisce la lista parametri dal server
	
	*/
	public ArrayList<HashMap<String, String>> getListaParametri() throws UnsupportedEncodingException,
			ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {

		// The request carries no form fields. A failed request returns null, while an empty reply
		// returns an empty list, unlike the shop and ranking calls.
		ArrayList<HashMap<String, String>> listaParametriMap = new ArrayList<HashMap<String, String>>();

		String fullUrl = DaGame.urlServer
				.concat("users/get_lista_parametri.do");
		
		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// getting JSON string from URL
		JSONArray jArray = jsonParser.makeHttpRequestForArray(fullUrl, "POST",
				params);
		// a failed request gives no list, which the caller takes as a connection error
		if (jArray == null) {
			return null;
		}

		// looping through all parametri
		for (int i = 0; i < jArray.length(); i++) {

			try {
				JSONObject c = (JSONObject) jArray.get(i);

				// Storing each json item in variable
				final String TAG_CODICE = "codice";
				String codice = c.getString(TAG_CODICE);
				final String TAG_VALORE = "valore";
				String valore = c.getString(TAG_VALORE);

				// tmp hashmap for single parametro
				HashMap<String, String> map = new HashMap<String, String>();

				// adding each child node to HashMap key => value
				map.put(TAG_CODICE, codice);
				map.put(TAG_VALORE, valore);

				// adding HashList to ArrayList
				listaParametriMap.add(map);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return listaParametriMap;
		
	}

	/*
	
	* getListaTabelle dal server
	
	*/
	public ArrayList<HashMap<String, String>> getListaTabelle(boolean filtraLocale, String locale)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException,
			ConnectTimeoutException {

		ArrayList<HashMap<String, String>> listaTabelleMap = new ArrayList<HashMap<String, String>>();

		String fullUrl = DaGame.urlServer.concat("users/")
				.concat("get_listatabelle.do");

		// Building Parameters
		List<NameValuePair> params = new ArrayList<NameValuePair>();

		// The boolean is sent as the text "true" or "false", and locale is sent as given.
		params.add(new BasicNameValuePair("filtraLocale", String
				.valueOf(filtraLocale)));
		params.add(new BasicNameValuePair("locale", locale));

		// getting JSON string from URL
		JSONArray jArray = jsonParser.makeHttpRequestForArray(fullUrl, "POST",
				params);
		// a failed request gives no list, which the caller takes as a connection error
		if (jArray == null) {
			return null;
		}

		// looping through all tabelle
		for (int i = 0; i < jArray.length(); i++) {

			try {
				JSONObject c = (JSONObject) jArray.get(i);

				// Storing each json item in variable
				final String TAG_AID = "id";
				// Each map stores id, nome, locale and nometabella under those same JSON key
				// names. An element missing any of the four is skipped.
				String id = c.getString(TAG_AID);
				final String TAG_ANOME = "nome";
				String nome = c.getString(TAG_ANOME);
				final String TAG_ALOCALE = "locale";
				String alocale = c.getString(TAG_ALOCALE);
				final String TAG_ANOMETABELLA = "nometabella";
				String nometabella = c.getString(TAG_ANOMETABELLA);

				// tmp hashmap for single tabella
				HashMap<String, String> map = new HashMap<String, String>();

				// adding each child node to HashMap key => value
				map.put(TAG_AID, id);
				map.put(TAG_ANOME, nome);
				map.put(TAG_ALOCALE, alocale);
				map.put(TAG_ANOMETABELLA, nometabella);

				// adding HashList to ArrayList
				listaTabelleMap.add(map);

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		return listaTabelleMap;
		
	}

}
