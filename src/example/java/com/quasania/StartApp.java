package com.quasania;

import android.app.Activity;
import android.net.ConnectivityManager;

import com.quasania.model.DaGame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a fresh device would, under Robolectric, against the server stand-in on this
 * machine, and prints the screen it ends on. Not a test: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		System.out.println("Server stand-in at " + Device.server().url());
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		Activity screen = Device.launch();
		System.out.println("Screen: " + screen.getClass().getSimpleName());
		for (Activity next; (next = Device.next()) != null; ) {
			screen = next;
			System.out.println("Screen: " + screen.getClass().getSimpleName());
		}
		System.out.println("Tables loaded: " + DaGame.listaTipo.size() + " types, " + DaGame.listaCategoria.size()
				+ " categories, " + DaGame.listaNazione.size() + " nations");
		for (String text : Device.texts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("Toast: " + ShadowToast.getTextOfLatestToast());
		}
	}
}
