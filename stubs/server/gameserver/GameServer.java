// Stand-in for the app's game server, which is not here: an HTTP server on this machine that
// serves the requests as the app's controllers make them (POST, form parameters, paths under /com/),
// keeps in memory the users and purchases that the app sends and answers from them. Its fixed
// catalogue (parameters, tables, shop packs) is catalogue.json beside it.
package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GameServer {

	private static final Pattern CHECK_FACEBOOKID = Pattern.compile("([^/]+)/check_facebookid\\.do");
	// the app builds this path with a double slash, which the HTTP client may send as one
	private static final Pattern LOGIN_BYFBID = Pattern.compile("/?users/([^/]+)/exec_login_byfbid\\.do");
	private static final Pattern USER_REQUEST = Pattern.compile("users/(\\d+)/(get_negozio|compra_quote|classifica)\\.do");

	private final HttpServer http;
	private final JSONObject catalogue;
	// users by facebook id, in order of registration
	private final Map<String, JSONObject> users = new LinkedHashMap<>();
	private final List<JSONObject> purchases = new ArrayList<>();

	private GameServer(int port) throws IOException, JSONException {
		try (InputStream in = GameServer.class.getResourceAsStream("catalogue.json")) {
			catalogue = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/com/", this::handle);
		http.start();
	}

	/** Starts the server on 127.0.0.1 at the given port, 0 for any free one. */
	public static GameServer start(int port) throws IOException, JSONException {
		return new GameServer(port);
	}

	/** The address to give the app as daServer. */
	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	/** Forgets every user and purchase, as a freshly started server. */
	public synchronized void clear() {
		users.clear();
		purchases.clear();
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String reply;
		try {
			if (!"POST".equals(exchange.getRequestMethod())) {
				status = 405;
				reply = "";
			} else {
				reply = answer(exchange.getRequestURI().getPath().substring("/com/".length()),
						form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
				if (reply == null) {
					status = 404;
					reply = "";
				}
			}
		} catch (JSONException | RuntimeException e) {
			status = 400;
			reply = String.valueOf(e.getMessage());
		}
		byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private static Map<String, String> form(String body) {
		Map<String, String> form = new HashMap<>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return form;
	}

	/** The reply to a request on the path after /com/, null for an unknown path. */
	private String answer(String path, Map<String, String> form) throws JSONException {
		Matcher m;
		switch (path) {
			case "users/get_lista_parametri.do":
				return catalogue.getJSONArray("parametri").toString();
			case "users/get_listatabelle.do":
				return tabelle(Boolean.parseBoolean(form.get("filtraLocale")), form.get("locale")).toString();
			case "users/get_quote.do":
				return quote(number(form, "nazione"), number(form, "tipo"), number(form, "categoria"),
						number(form, "position"), number(form, "size")).toString();
			case "users/get_quote_acquistate.do":
				long total = 0;
				for (JSONObject purchase : purchases) {
					total += purchase.getLong("totQuote");
				}
				return String.valueOf(total);
		}
		if ((m = CHECK_FACEBOOKID.matcher(path)).matches()) {
			return checkFacebookId(m.group(1), new JSONObject(form.get("form"))).toString();
		}
		if ((m = LOGIN_BYFBID.matcher(path)).matches()) {
			JSONObject user = users.get(m.group(1));
			return user != null ? loginReply(user).toString()
					: new JSONObject().put("codiceLogin", "002").put("msgLogin", "Utente non registrato").toString();
		}
		if ((m = USER_REQUEST.matcher(path)).matches()) {
			JSONObject user = userById(Long.parseLong(m.group(1)));
			switch (m.group(2)) {
				case "get_negozio":
					return catalogue.getJSONArray("negozio").toString();
				case "compra_quote":
					return String.valueOf(user != null && compraQuote(user, form));
				default:
					return classifica(number(form, "position"), number(form, "size")).toString();
			}
		}
		return null;
	}

	private static int number(Map<String, String> form, String name) {
		return Integer.parseInt(form.get(name));
	}

	private JSONArray tabelle(boolean filtraLocale, String locale) throws JSONException {
		JSONArray all = catalogue.getJSONArray("tabelle");
		JSONArray rows = new JSONArray();
		for (int i = 0; i < all.length(); i++) {
			if (!filtraLocale || all.getJSONObject(i).getString("locale").equals(locale)) {
				rows.put(all.getJSONObject(i));
			}
		}
		return rows;
	}

	/** Registers a new facebook id; a form that isn't for that id or has no username is refused. */
	private JSONObject checkFacebookId(String facebookId, JSONObject form) throws JSONException {
		String username = form.optString("username");
		if (username.isEmpty() || !facebookId.equals(form.optString("facebookid"))) {
			return new JSONObject().put("codiceLogin", "001").put("msgLogin", "Dati di registrazione non validi");
		}
		JSONObject user = users.get(facebookId);
		if (user == null) {
			user = new JSONObject().put("id", users.size() + 1).put("username", username)
					.put("facebookid", facebookId).put("locale", form.optString("locale"));
			users.put(facebookId, user);
		}
		return loginReply(user);
	}

	private JSONObject loginReply(JSONObject user) throws JSONException {
		return new JSONObject(user.toString()).put("codiceLogin", "000").put("msgLogin", "Login effettuato")
				.put("totquotepreviste", catalogue.getLong("totquotepreviste"));
	}

	private JSONObject userById(long id) throws JSONException {
		for (JSONObject user : users.values()) {
			if (user.getLong("id") == id) {
				return user;
			}
		}
		return null;
	}

	private boolean compraQuote(JSONObject user, Map<String, String> form) throws JSONException {
		purchases.add(new JSONObject().put("user", user).put("nazione", number(form, "nazione"))
				.put("tipo", number(form, "tipo")).put("categoria", number(form, "categoria"))
				.put("url", form.containsKey("url") ? form.get("url") : "").put("totQuote", number(form, "totQuote")));
		return true;
	}

	/** Users ranked by quotes bought, the most first; position and size pick the page. */
	private JSONArray classifica(int position, int size) throws JSONException {
		List<JSONObject> ranking = new ArrayList<>();
		for (JSONObject user : users.values()) {
			long total = 0;
			for (JSONObject purchase : purchases) {
				if (purchase.getJSONObject("user") == user) {
					total += purchase.getLong("totQuote");
				}
			}
			ranking.add(new JSONObject().put("id", user.getLong("id")).put("username", user.getString("username"))
					.put("totquote", total).put("facebookId", user.getString("facebookid")));
		}
		return page(ranking, "totquote", position, size);
	}

	/** The purchases that match the filters (0 for any), the largest first. */
	private JSONArray quote(int nazione, int tipo, int categoria, int position, int size) throws JSONException {
		List<JSONObject> rows = new ArrayList<>();
		for (JSONObject purchase : purchases) {
			if ((nazione == 0 || purchase.getInt("nazione") == nazione) && (tipo == 0 || purchase.getInt("tipo") == tipo)
					&& (categoria == 0 || purchase.getInt("categoria") == categoria)) {
				JSONObject user = purchase.getJSONObject("user");
				rows.add(new JSONObject().put("username", user.getString("username")).put("quote", purchase.getLong("totQuote"))
						.put("url", purchase.getString("url")).put("facebookid", user.getString("facebookid")));
			}
		}
		return page(rows, "quote", position, size);
	}

	/** Sorts the rows by the key, the largest first, numbers their posizione and keeps one page. */
	private static JSONArray page(List<JSONObject> rows, String key, int position, int size) throws JSONException {
		rows.sort(Comparator.comparingLong((JSONObject row) -> row.optLong(key)).reversed());
		JSONArray page = new JSONArray();
		for (int i = position; i < rows.size() && i < position + size; i++) {
			page.put(rows.get(i).put("posizione", i + 1));
		}
		return page;
	}
}
