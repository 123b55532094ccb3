/*
 * Sends form parameters to a URL and turns the reply body into a JSONObject, a JSONArray, a Long
 * or a Boolean. Each public method calls request(), which builds a new HTTP client from the two
 * static timeouts, runs a POST or GET, and returns the body only on status 200. A missing body or
 * an unparsable reply becomes null, while encoding, protocol and timeout exceptions reach the
 * caller. The timeouts are static, so a setter call changes every later request from any instance.
 */
package com.quasania.utils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Invia i parametri al server come form, con il metodo indicato, e legge la risposta
 */
public class JSONParser {

	// timeout in millisecondi, usati da ogni richiesta
	private static int connectionTimeout = 5000;
	/**
	 * Read timeout: a server that accepts the connection but never answers raises
	 * SocketTimeoutException after this many milliseconds.
	 */
	private static int socketTimeout = 5000;

	public static int getConnectionTimeout() {
		return connectionTimeout;
	}

	public static void setConnectionTimeout(int connectionTimeout) {
		JSONParser.connectionTimeout = connectionTimeout;
	}

	public static int getSocketTimeout() {
		return socketTimeout;
	}

	public static void setSocketTimeout(int socketTimeout) {
		JSONParser.socketTimeout = socketTimeout;
	}

	public JSONObject makeHttpRequest(String url, String method, List<NameValuePair> params)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String reply = request(url, method, params);
		try {
			// A null reply stays null, and malformed JSON also becomes null, so a caller cannot
			// tell the two cases apart.
			return reply == null ? null : new JSONObject(reply);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public JSONArray makeHttpRequestForArray(String url, String method, List<NameValuePair> params)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String reply = request(url, method, params);
		try {
			return reply == null ? null : new JSONArray(reply);
		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Long makeHttpRequestForLong(String url, String method, List<NameValuePair> params)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String reply = request(url, method, params);
		try {
			// The reply is trimmed first, so a body of "15\n" gives 15; any other non-numeric text
			// gives null.
			return reply == null ? null : Long.valueOf(reply.trim());
		} catch (NumberFormatException e) {
			e.printStackTrace();
			return null;
		}
	}

	public Boolean makeHttpRequestForBoolean(String url, String method, List<NameValuePair> params)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		String reply = request(url, method, params);
		// Boolean.valueOf is true only for "true" in any letter case, so a reply such as "yes" or
		// "1" gives false, never null.
		return reply == null ? null : Boolean.valueOf(reply.trim());
	}

	/**
	 * Testo della risposta, null se il server non risponde o non risponde 200
	 */
	private String request(String url, String method, List<NameValuePair> params)
			throws UnsupportedEncodingException, ClientProtocolException, SocketTimeoutException, ConnectTimeoutException {
		HttpParams httpParams = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(httpParams, connectionTimeout);
		HttpConnectionParams.setSoTimeout(httpParams, socketTimeout);
		DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
		try {
			HttpRequestBase httpRequest;
			// The comparison is exact and case-sensitive: "post" or any other value sends a GET.
			if ("POST".equals(method)) {
				HttpPost httpPost = new HttpPost(url);
				httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
				httpRequest = httpPost;
			} else {
				// For GET the parameters are URL-encoded as UTF-8 into the query string.
				httpRequest = new HttpGet(url + "?" + URLEncodedUtils.format(params, "UTF-8"));
			}
			HttpResponse httpResponse = httpClient.execute(httpRequest);
			// Any status but 200, for example 404 or 500, gives null rather than an exception.
			if (httpResponse.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
				return null;
			}
			return EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
		} catch (UnsupportedEncodingException | ClientProtocolException | SocketTimeoutException | ConnectTimeoutException e) {
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every exit, including the early null return and the rethrows, so no client
			// outlives its single request.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
