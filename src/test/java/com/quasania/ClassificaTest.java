/*
 * Robolectric tests of the ranking screen: rows ordered by quotas bought, with long names
 * shortened and only the current user's row green, an empty list with a toast when the server
 * never answers, and a return to the splash screen when there is no user. Also holds text(), which
 * the other test classes import.
 */
package com.quasania;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quasania.activities.SplashScreenActivity;
import com.quasania.controllers.AcquistaController;
import com.quasania.model.DaGame;

import java.net.ServerSocket;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ClassificaTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void rankingInOrderWithOwnRowGreen() throws Exception {
		// Anna buys 5 quotas, Bruno 10 and Carla none, so the expected order is Bruno, Anna, Carla
		// with 0.
		long anna = Device.register("fb-a", "Anna");
		long bruno = Device.register("fb-b", "BrunoConUnNomeMoltoLungo");
		Device.register("fb-c", "Carla");
		AcquistaController acquista = new AcquistaController();
		acquista.acquistaQuote(anna, 1, 1, 1, "", 5);
		acquista.acquistaQuote(bruno, 1, 1, 1, "", 10);
		// Anna becomes the current user, so her row at index 1 is the one that must be green.
		DaGame.id = anna;
		Activity classifica = Device.fromMain(R.id.btnClassifica);
		ListView list = classifica.findViewById(R.id.lis);
		ListAdapter rows = list.getAdapter();
		assertEquals(3, rows.getCount());
		// Bruno's 24-character name keeps its first 17 characters followed by "...".
		String[][] expected = {{"1", "BrunoConUnNomeMol...", "10"}, {"2", "Anna", "5"}, {"3", "Carla", "0"}};
		for (int i = 0; i < expected.length; i++) {
			View row = rows.getView(i, null, list);
			assertEquals(expected[i][0], text(row, R.id.posizione));
			assertEquals(expected[i][1], text(row, R.id.username));
			assertEquals(expected[i][2], text(row, R.id.totQuote));
			// Each row is checked, so a green background on any row other than index 1 fails too.
			assertEquals(i == 1, row.getBackground() instanceof ColorDrawable
					&& ((ColorDrawable) row.getBackground()).getColor() == classifica.getColor(R.color.colorGreen));
		}
	}

	@Test
	public void slowServerShowsToastAndEmptyRanking() throws Exception {
		DaGame.id = Device.register("fb-a", "Anna");
		try (ServerSocket silent = Device.silentServer()) {
			ListView list = Device.fromMain(R.id.btnClassifica).findViewById(R.id.lis);
			assertEquals(RuntimeEnvironment.getApplication().getString(R.string.connessioneLenta), ShadowToast.getTextOfLatestToast());
			assertEquals(0, list.getAdapter().getCount());
		}
	}

	@Test
	public void withoutUserBackToSplash() throws Exception {
		// Without a registered user the ranking screen finishes at once and the splash screen is
		// started.
		Activity classifica = Device.fromMain(R.id.btnClassifica);
		assertTrue(classifica.isFinishing());
		assertEquals(SplashScreenActivity.class, Device.next().getClass());
	}

	/**
	 * Reads the text of a TextView inside a row; an id that is missing from the row makes
	 * findViewById return null and throws here.
	 */
	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}
}
