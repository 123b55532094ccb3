/*
 * Robolectric tests of buying quotas: the shop list and its pack choice, a server that never
 * answers, a paid purchase that the server records, an unpaid one that records nothing, and buying
 * refused without a pack or with a listed package installed. Each test starts from an empty
 * server, with the tables loaded by a normal startup and a registered user. Purchases are made to
 * succeed or not through BillingClient.payNextPurchase before the buy button is tapped.
 */
package com.quasania;

import static com.quasania.ClassificaTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.android.billingclient.api.BillingClient;
import com.quasania.activities.AcquistaActivity;
import com.quasania.activities.MainActivity;
import com.quasania.activities.NegozioActivity;
import com.quasania.controllers.RiepilogoController;
import com.quasania.model.DaGame;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AcquistaTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		Device.reset();
		app = RuntimeEnvironment.getApplication();
		// the startup loads the tables that the spinners show
		Device.network(ConnectivityManager.TYPE_WIFI, 0);
		// Launching the splash and following it to the next screen loads the type, category and
		// nation tables that the spinners show.
		Device.launch();
		Device.next();
		// Registering makes Mario the app's user, whose name the recorded purchase must carry.
		Device.register("fb-1", "Mario");
	}

	@Test
	public void shopListsPacksAndReturnsChoiceToPurchase() throws Exception {
		Activity negozio = Device.fromMain(R.id.btnCompra);
		negozio.findViewById(R.id.btnScegli).performClick();
		negozio = Device.next();
		assertTrue(negozio instanceof NegozioActivity);
		ListView list = negozio.findViewById(R.id.lis);
		ListAdapter rows = list.getAdapter();
		// Five packs, their descriptions taken from negozio1 to negozio5 in that order.
		assertEquals(5, rows.getCount());
		int[] descrizioni = {R.string.negozio1, R.string.negozio2, R.string.negozio3, R.string.negozio4, R.string.negozio5};
		for (int i = 0; i < 5; i++) {
			assertEquals(app.getString(descrizioni[i]), text(rows.getView(i, null, list), R.id.descrizione));
		}
		// The third pack's price is formatted with a decimal comma and the euro sign.
		assertEquals("6,99 €", text(rows.getView(2, null, list), R.id.btnPrezzo));
		rows.getView(2, null, list).performClick();
		// Tapping that row stores the chosen sku and its quota count, then returns to the purchase
		// screen.
		assertEquals("quote_10", DaGame.skuScelto);
		assertEquals(10, DaGame.totQuote);
		assertTrue(Device.next() instanceof AcquistaActivity);
	}

	@Test
	public void slowServerShowsToastAndEmptyShop() throws Exception {
		// The socket accepts connections but never replies, so the 300 ms read timeout fires;
		// try-with-resources closes it when the test ends.
		try (ServerSocket silent = Device.silentServer()) {
			Activity negozio = Device.open(new Intent(app, NegozioActivity.class));
			assertEquals(app.getString(R.string.connessioneLenta), ShadowToast.getTextOfLatestToast());
			assertEquals(0, ((ListView) negozio.findViewById(R.id.lis)).getAdapter().getCount());
		}
	}

	@Test
	public void paidPurchaseIsRecordedWithTheChoices() throws Exception {
		Activity acquista = Device.fromMain(R.id.btnCompra);
		((Spinner) acquista.findViewById(R.id.spinnerTipo)).setSelection(2);
		((Spinner) acquista.findViewById(R.id.spinnerNazione)).setSelection(3);
		((Spinner) acquista.findViewById(R.id.spinnerCategoria)).setSelection(1);
		((EditText) acquista.findViewById(R.id.url)).setText("www.example.it");
		// Lets the spinner selection listeners run before the pack is chosen, so the choices are
		// still in place when the purchase is made.
		Device.settle();
		acquista.findViewById(R.id.btnScegli).performClick();
		ListView list = Device.next().findViewById(R.id.lis);
		// The second row is the five-quota pack, as the recorded "5" below confirms.
		list.getAdapter().getView(1, null, list).findViewById(R.id.btnPrezzo).performClick();
		acquista = Device.next();

		BillingClient.payNextPurchase();
		acquista.findViewById(R.id.btnCompra).performClick();
		assertTrue(Device.next() instanceof MainActivity);
		assertEquals(app.getString(R.string.negozioAcquistoOk), ShadowToast.getTextOfLatestToast());
		// The first three arguments equal the nation, type and category selections made above: 3,
		// 2 and 1.
		List<HashMap<String, String>> bought = new RiepilogoController().getQuote(3, 2, 1, 0, 50);
		assertEquals(1, bought.size());
		assertEquals("5", bought.get(0).get("quote"));
		assertEquals("www.example.it", bought.get(0).get("url"));
		assertEquals("Mario", bought.get(0).get("username"));
	}

	@Test
	public void unpaidPurchaseRecordsNothingAndBackResetsChoices() throws Exception {
		// A pack is preset directly; since no payment is armed, tapping buy must open no screen
		// and record nothing.
		DaGame.skuScelto = "quote_5";
		DaGame.totQuote = 5;
		DaGame.nazionePosizione = 2;
		Activity acquista = Device.fromMain(R.id.btnCompra);
		acquista.findViewById(R.id.btnCompra).performClick();
		assertNull(Device.next());
		assertEquals(Long.valueOf(0), new RiepilogoController().getQuoteAcquistate());
		// Back clears the sku, the quota count and the nation position, then returns to the main
		// screen.
		acquista.onBackPressed();
		assertEquals("", DaGame.skuScelto);
		assertEquals(0, DaGame.totQuote);
		assertEquals(0, DaGame.nazionePosizione);
		assertTrue(Device.next() instanceof MainActivity);
	}

	@Test
	public void buyIsRefusedWithoutPackOrWithHackingTools() throws Exception {
		// With zero quotas chosen, buying is refused with the selezioneObbligatoria toast.
		DaGame.totQuote = 0;
		Activity acquista = Device.fromMain(R.id.btnCompra);
		acquista.findViewById(R.id.btnCompra).performClick();
		assertEquals(app.getString(R.string.selezioneObbligatoria), ShadowToast.getTextOfLatestToast());

		// Installs a package with this name; even with a pack chosen and payment armed, the
		// purchase must then be refused with the hackAlert toast and no screen opened.
		PackageInfo hack = new PackageInfo();
		hack.packageName = "cc.madkite.freedom";
		hack.applicationInfo = new ApplicationInfo();
		hack.applicationInfo.packageName = hack.packageName;
		shadowOf(app.getPackageManager()).installPackage(hack);
		DaGame.totQuote = 5;
		BillingClient.payNextPurchase();
		acquista.findViewById(R.id.btnCompra).performClick();
		assertEquals(app.getString(R.string.hackAlert), ShadowToast.getTextOfLatestToast());
		assertNull(Device.next());
	}
}
