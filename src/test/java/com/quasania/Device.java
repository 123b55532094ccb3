package com.quasania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quasania.activities.MainActivity;
import com.quasania.controllers.LoginController;
import com.quasania.model.DaGame;
import com.quasania.utils.JSONParser;

import gameserver.GameServer;

import java.io.IOException;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Plays the device around the app under Robolectric: its network, the server stand-in it reaches,
 * and the system that starts the screens the app asks for.
 */
public final class Device {

	private static GameServer server;
	private static final int SOCKET_TIMEOUT = JSONParser.getSocketTimeout();

	/** The server stand-in, started once and set as the app's daServer; it holds nothing at each call. */
	public static GameServer server() throws Exception {
		if (server == null) {
			server = GameServer.start(0);
			System.setProperty("daServer", server.url());
		}
		server.clear();
		return server;
	}

	/** An empty server and no user or tables in the app's memory, as each test starts. */
	public static void reset() throws Exception {
		DaGame.urlServer = server().url() + "/com/";
		JSONParser.setSocketTimeout(SOCKET_TIMEOUT);
		DaGame.listaTipo.clear();
		DaGame.listaCategoria.clear();
		DaGame.listaNazione.clear();
		DaGame.id = 0L;
		DaGame.username = null;
		DaGame.facebookId = null;
	}

	/** Registers a user on the server stand-in through the app's LoginController, which also makes it DaGame's user. */
	public static long register(String facebookId, String name) throws Exception {
		return new LoginController().checkFacebookId(name, facebookId, "en_EN").getId();
	}

	/** Points the app, until the next reset, at a server that takes each request and never answers, and waits 300 ms for it. */
	public static ServerSocket silentServer() throws IOException {
		ServerSocket silent = new ServerSocket(0);
		DaGame.urlServer = "http://127.0.0.1:" + silent.getLocalPort() + "/com/";
		JSONParser.setSocketTimeout(300);
		return silent;
	}

	/** A connected network of the given type and subtype. */
	public static void network(int type, int subType) {
		shadowOf(connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				type, subType, true, NetworkInfo.State.CONNECTED));
	}

	public static void noNetwork() {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	private static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** Starts SplashScreenActivity as the launcher does. */
	public static Activity launch() throws Exception {
		return open(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), "com.quasania.activities.SplashScreenActivity"));
	}

	/** Starts the screen of the intent, as the system does. */
	@SuppressWarnings("unchecked")
	public static Activity open(Intent intent) throws Exception {
		Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
		settle();
		return activity;
	}

	/** Opens the main screen and taps the button, as the user reaches the other screens. */
	public static Activity fromMain(int button) throws Exception {
		open(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).findViewById(button).performClick();
		return next();
	}

	/** Lets the app's background tasks and main thread run until they have nothing left to do. */
	public static void settle() throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < end; ) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			boolean idle = pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle();
			quiet = idle ? quiet + 1 : 0;
			Thread.sleep(idle ? 10 : 50);
		}
	}

	/** Starts the last screen that the app asked for, null if it asked for none. */
	public static Activity next() throws Exception {
		settle();
		Intent last = null;
		for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			if (intent.getComponent() != null) {
				last = intent;
			}
		}
		return last == null ? null : open(last);
	}

	/** The texts that the screen shows, in layout order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		if (view.getVisibility() != View.VISIBLE) {
			return texts;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
