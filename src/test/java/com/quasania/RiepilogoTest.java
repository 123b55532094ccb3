/*
 * Robolectric tests of the summary screen: a header with the total of quotas bought out of 1000,
 * the list of purchases, a nation filter, opening a purchase's site on tap, and a return to the
 * splash screen when there is no user id.
 */
package com.quasania;

import static com.quasania.ClassificaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.quasania.activities.SplashScreenActivity;
import com.quasania.controllers.AcquistaController;
import com.quasania.model.DaGame;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RiepilogoTest {

	@Before
	public void setUp() throws Exception {
		Device.reset();
	}

	@Test
	public void boughtQuotesWithHeaderFilterAndUrl() throws Exception {
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		// Launching the splash and following it loads the tables that the nation spinner shows.
		Device.launch();
		Device.next();
		long bruno = Device.register("fb-b", "Bruno");
		// Anna buys 5 quotas with a site and Bruno 10 without one, so the header must read 15/1000
		// and the list must have two rows.
		long anna = Device.register("fb-a", "Anna");
		new AcquistaController().acquistaQuote(anna, 1, 1, 1, "www.anna.it", 5);
		new AcquistaController().acquistaQuote(bruno, 2, 2, 2, "", 10);
		Activity riepilogo = Device.fromMain(R.id.btnVedi);
		assertEquals(riepilogo.getString(R.string.quoteTotaliComprate) + " 15/1000",
				((TextView) riepilogo.findViewById(R.id.quoteTotaliComprate)).getText().toString());
		ListView list = riepilogo.findViewById(R.id.lis);
		assertEquals(2, list.getAdapter().getCount());
		// Bruno's row comes first.
		assertEquals("Bruno", text(list.getAdapter().getView(0, null, list), R.id.username));

		((Spinner) riepilogo.findViewById(R.id.spinnerNazione)).setSelection(1);
		// Lets the spinner listener record the nation before the filter is applied, after which
		// only Anna's purchase remains.
		Device.settle();
		riepilogo.findViewById(R.id.btnFiltra).performClick();
		Device.settle();
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Intent site = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://www.anna.it", site.getDataString());
	}

	@Test
	public void withoutUserBackToSplash() throws Exception {
		// A user name is set but the id stays 0 from the reset, and the screen must still finish
		// and hand over to the splash screen.
		DaGame.username = "Mario";
		Activity riepilogo = Device.fromMain(R.id.btnVedi);
		assertTrue(riepilogo.isFinishing());
		assertEquals(SplashScreenActivity.class, Device.next().getClass());
	}
}
