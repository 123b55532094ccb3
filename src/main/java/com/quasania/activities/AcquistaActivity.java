/*
 * Lets the user pick a type, nation and category, enter a web address, and pay through Google Play
 * Billing for the SKU held in DaGame.skuScelto. The picks and the billing client sit in static
 * DaGame fields, so they outlive this screen while the user visits NegozioActivity. A purchase
 * runs from the buy button through purchase and initiatePurchase into the Play billing flow. Play
 * answers in onPurchasesUpdated, handlePurchases acknowledges or consumes the matching purchase,
 * and the listeners then start AcquistaQuote, which sends the picks to the server through
 * AcquistaController. When the server accepts, the picks are cleared and the user returns to
 * MainActivity.
 */
package com.quasania.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.quasania.R;
import com.quasania.controllers.AcquistaController;
import com.quasania.model.DaGame;
import com.quasania.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class AcquistaActivity extends AppCompatActivity implements PurchasesUpdatedListener, ConsumeResponseListener{

	/**
	 * SKU of the purchase in progress; handlePurchases acts only on purchases whose SKU equals it.
	 * Being static, it keeps its value across instances of this screen, so the restore query in
	 * onCreate handles only purchases matching the value an earlier purchase call in this process
	 * left here.
	 */
	public static String PRODUCT_ID = "";

	private EditText url;
	private Spinner spinnerTipo;
	private Spinner spinnerNazione;
	private Spinner spinnerCategoria;
	private Button btnCompra;
	private Button btnScegli;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acquista);

		
		spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
		spinnerNazione = (Spinner) findViewById(R.id.spinnerNazione);
		spinnerCategoria = (Spinner) findViewById(R.id.spinnerCategoria);
		url = (EditText) findViewById(R.id.url);

		// SRC_ATOP tints only the pixels the background already draws, so the spinner shape keeps
		// its transparency.
		spinnerTipo.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue), PorterDuff.Mode.SRC_ATOP);
		spinnerNazione.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue), PorterDuff.Mode.SRC_ATOP);
		spinnerCategoria.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue), PorterDuff.Mode.SRC_ATOP);

		// Brings back the address that btnScegli saved before opening the shop.
		url.setText(DaGame.url);
		btnScegli = (Button) findViewById(R.id.btnScegli);
		btnCompra = (Button) findViewById(R.id.btnCompra);
		// A null transformation shows the labels as written instead of in the theme's all-caps
		// style.
		btnCompra.setTransformationMethod(null);
		btnScegli.setTransformationMethod(null);

		
		
		// This activity is the PurchasesUpdatedListener. The client is kept in DaGame so purchase,
		// handlePurchases and onDestroy share one connection.
		DaGame.billingClient =  BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        DaGame.billingClient .startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Once connected, purchases Play still lists as owned are passed to
                // handlePurchases, so a purchase left unfinished earlier can be completed and
                // credited now.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // Ecco il codice di ripristino acquisti
                    Purchase.PurchasesResult purchasesResult = DaGame.billingClient .queryPurchases(BillingClient.SkuType.INAPP);

                    List<Purchase> lista = purchasesResult.getPurchasesList();
                    if (lista != null && lista.size() > 0) {
                    	handlePurchases(lista);
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
            }
        });
		
		// Listeners are attached before the spinners are filled, so the selections restored in
		// addItemsOnSpinner also report through them and rewrite the same DaGame fields.
		addListeners();
		addItemsOnSpinner();
	}

	// Effettuare l'acquisto
    public void purchase(final String codice) {
		// With a ready client the purchase starts at once. Otherwise the client is rebuilt and the
		// purchase starts only after setup returns OK; a failed setup ends the attempt with no
		// message.
		if(DaGame.billingClient .isReady()){
			PRODUCT_ID = codice;
			initiatePurchase(codice);
		}
		else{
			DaGame.billingClient  = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
            DaGame.billingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                	if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                		PRODUCT_ID = codice;
                		initiatePurchase(codice);
                	}
                }
                @Override
                public void onBillingServiceDisconnected() {
                }
            });
		}
	}
 
	/**
	 * Asks Play for the details of this one SKU, requested as INAPP in both branches, and launches
	 * the billing flow with the first result. An error or an empty result shows nothing to the
	 * user.
	 */
	private void initiatePurchase(String codice) {
		List<String> skuList = new ArrayList<> ();
		PRODUCT_ID = codice;
        skuList.add(codice);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        if(codice.equals("remove_ads")){
            params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        else{
        	params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        }
        DaGame.billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null && skuDetailsList.size() > 0) {
                    BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList.get(0))
                            .build();
                    DaGame.billingClient.launchBillingFlow(AcquistaActivity.this, flowParams);
                }
            }
        });
    }
 
	/**
	 * OK hands the new purchases on. ITEM_ALREADY_OWNED reloads the owned INAPP purchases so an
	 * owned item can still be finished and credited. Every other code, cancellation included, is
	 * ignored.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, @Nullable List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
        	Purchase.PurchasesResult queryAlreadyPurchasesResult =  DaGame.billingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> alreadyPurchases = queryAlreadyPurchasesResult.getPurchasesList();
            if(alreadyPurchases!=null){
                handlePurchases(alreadyPurchases);
            }
        }
	}

    /**
     * Only purchases that match PRODUCT_ID and are in the PURCHASED state are handled, so pending
     * ones wait. For "remove_ads", an unacknowledged purchase is acknowledged and an acknowledged
     * one is consumed. Other SKUs get the reverse: an unacknowledged purchase is consumed and an
     * acknowledged one is acknowledged. Each matching purchase starts its own request.
     */
    void handlePurchases(List<Purchase> lista) {
        for (Purchase purchase : lista) {
            if (PRODUCT_ID.equals(purchase.getSku()) && purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
                if (purchase.isAcknowledged()) {
                	if(PRODUCT_ID.equals("remove_ads")){
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        DaGame.billingClient.consumeAsync(params, consumeListener);
                    }
                    else{
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        DaGame.billingClient.acknowledgePurchase(params, ackPurchase);
                    }
                }
                else {
                	if(PRODUCT_ID.equals("remove_ads")){
                        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        DaGame.billingClient.acknowledgePurchase(params, ackPurchase);
                    }
                    else{
                        ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
                        DaGame.billingClient.consumeAsync(params, consumeListener);
                    }

                }
            }
        }
    }

    /**
     * An OK acknowledgement starts AcquistaQuote to record the purchase on the server; any other
     * code is dropped silently.
     */
    AcknowledgePurchaseResponseListener ackPurchase=new AcknowledgePurchaseResponseListener() {
        @Override
        public void  onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
				new AcquistaQuote().execute();
             }
        }
    };

	/**
	 * An OK consumption starts AcquistaQuote. Consuming also lets the same SKU be bought again.
	 */
	ConsumeResponseListener consumeListener=new ConsumeResponseListener() {
        @Override
        public void onConsumeResponse( BillingResult billingResult, String purchaseToken) {
            if ( billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
            	new AcquistaQuote().execute();
            }
        }
    };

    /**
     * Starts AcquistaQuote without checking the response code, unlike consumeListener.
     */
    @Override
    public void onConsumeResponse( BillingResult billingResult, String outToken) {
        new AcquistaQuote().execute();
    }

    /**
     * The client is static, so once its connection is ended a later purchase call finds it not
     * ready and reconnects.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (DaGame.billingClient  != null) {
        	DaGame.billingClient.endConnection();
        }
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	private void addListeners() {
		
		btnCompra.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// When Utility.checkHack returns true, the purchase is blocked and a warning is
				// shown.
				if (Utility.checkHack(AcquistaActivity.this)){
					Toast.makeText(AcquistaActivity.this, getString(R.string.hackAlert), Toast.LENGTH_LONG).show();
				}else{
					// A totQuote of 0 means nothing was chosen in the shop, so the user is asked
					// to choose first.
					if(DaGame.totQuote != 0){
						purchase(DaGame.skuScelto);
					} else {
						Toast.makeText(AcquistaActivity.this, getString(R.string.selezioneObbligatoria), Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		btnScegli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Saves the typed address so onCreate can restore it on return. finish keeps this
				// screen off the back stack.
				DaGame.url = url.getText().toString();
				Intent intent = new Intent(AcquistaActivity.this, NegozioActivity.class);
				startActivity(intent);
				finish();
			}

		});
		
		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int posizione, long id) {
				// Stores the raw position, so the prompt row gives 0. addItemsOnSpinner restores
				// the spinner from this same value.
				DaGame.tipoScelto = posizione;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerNazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int posizione, long id) {
				// Keeps both the server id, which is sent in the request, and the position, which
				// restores the spinner. The prompt row's id "0" gives 0.
				Tabella tabella = (Tabella) adapter.getItemAtPosition(posizione);
				DaGame.nazioneScelta = Integer.parseInt(tabella.getId());
				DaGame.nazionePosizione = posizione;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		spinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> adapter, View view,
					int posizione, long id) {
				// Same scheme as the nation spinner: the server id is sent and the position
				// restores the selection.
				Tabella tabella = (Tabella) adapter.getItemAtPosition(posizione);
				DaGame.categoriaScelta = Integer.parseInt(tabella.getId());
				DaGame.categoriaPosizione = posizione;
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

	}

	/****
	 * ASyncTask per comprare le quote
	 *
	 */
	@SuppressWarnings("unused")
	private class AcquistaQuote extends AsyncTask<String, String, String> {

		/**
		 * The server's verdict from acquistaQuote; it stays false if an exception is thrown.
		 */
		private boolean result;
		/**
		 * Set when a network exception occurs, so onPostExecute shows the connection error instead
		 * of a verdict.
		 */
		private boolean problemi;
		String urlWeb = "";


		@Override
		protected void onPreExecute() {
			// The address is read here on the UI thread, before the background work, because views
			// are meant to be touched only on that thread.
			problemi = false;
			if(url.getText() != null){
				urlWeb = url.getText().toString();
			}
		}

		@Override
		protected String doInBackground(String... params) {
			AcquistaController controller = new AcquistaController();
			try {
				// The type is sent as its spinner position, while nation and category are sent as
				// the ids taken from Tabella.
				result = controller.acquistaQuote(DaGame.id, DaGame.nazioneScelta, DaGame.tipoScelto, DaGame.categoriaScelta, urlWeb, DaGame.totQuote);
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				Toast.makeText(AcquistaActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
				problemi = true;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				Toast.makeText(AcquistaActivity.this, getString(R.string.connessioneLenta), Toast.LENGTH_LONG).show();
				problemi = true;
			}
			// The returned string carries nothing; onPostExecute decides from result and problemi.
			return ("OK");
		}

		@Override
		protected void onPostExecute(String args) {
			// On acceptance, every pick is cleared just as in back(), so the next visit starts
			// empty. A refusal keeps the user here with the picks intact.
			if (!problemi) {
				if (result) {
					DaGame.skuScelto = "";
					DaGame.totQuote = 0;
					DaGame.tipoScelto = 0;
					DaGame.nazioneScelta = 0;
					DaGame.categoriaScelta = 0;
					DaGame.categoriaPosizione = 0;
					DaGame.nazionePosizione = 0;
					Toast.makeText(AcquistaActivity.this, getString(R.string.negozioAcquistoOk), Toast.LENGTH_LONG).show();
					Intent i = new Intent(AcquistaActivity.this, MainActivity.class);
					startActivity(i);
					finish();
				} else {
					Toast.makeText(AcquistaActivity.this, getString(R.string.negozioAcquistoKo), Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(AcquistaActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			}
		}
	}

	/* Inizio spinner quote */
	private void addItemsOnSpinner() {
		// Each list opens with a prompt row, so spinner position i maps to list entry i-1. For
		// example, position 2 is DaGame.listaTipo.get(1).
		List<String> list = new ArrayList<String>();

		list.add(getString(R.string.promptSpinnerTipo));
		for (int i = 0; i < DaGame.listaTipo.size(); i++) {
			list.add(DaGame.listaTipo.get(i).get("nome"));
		}

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spinner_item_lega, list);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		spinnerTipo.setAdapter(dataAdapter);
		spinnerTipo.setSelection(DaGame.tipoScelto);

		List<Tabella> list1 = new ArrayList<Tabella>();

		// The prompt row's id "0" makes choosing it set nazioneScelta to 0. ArrayAdapter shows
		// each row through Tabella.toString, that is its name.
		list1.add(new Tabella("0", getString(R.string.promptSpinnerNazione)));
		for (int i = 0; i < DaGame.listaNazione.size(); i++) {
			list1.add(new Tabella(DaGame.listaNazione.get(i).get("id"), DaGame.listaNazione.get(i).get("nome")));
		}

		ArrayAdapter<Tabella> dataAdapter1 = new ArrayAdapter<Tabella>(this, R.layout.spinner_item_lega, list1);
		dataAdapter1.setDropDownViewResource(R.layout.dropdown_item);
		spinnerNazione.setAdapter(dataAdapter1);
		// Restored by position rather than by id, which relies on listaNazione keeping its order
		// between visits.
		spinnerNazione.setSelection(DaGame.nazionePosizione);

		List<Tabella> list2 = new ArrayList<Tabella>();

		list2.add(new Tabella("0", getString(R.string.promptSpinnerCategoria)));
		for (int i = 0; i < DaGame.listaCategoria.size(); i++) {
			list2.add(new Tabella(DaGame.listaCategoria.get(i).get("id"), DaGame.listaCategoria.get(i).get("nome")));
		}

		ArrayAdapter<Tabella> dataAdapter2 = new ArrayAdapter<Tabella>(this, R.layout.spinner_item_lega, list2);
		dataAdapter2.setDropDownViewResource(R.layout.dropdown_item);
		spinnerCategoria.setAdapter(dataAdapter2);
		spinnerCategoria.setSelection(DaGame.categoriaPosizione);
	}

	@Override
	public void onBackPressed() {
		back();
	}

	/**
	 * Clears the picks and SKU but not DaGame.url, then returns to MainActivity.
	 */
	private void back() {
		DaGame.skuScelto = "";
		DaGame.totQuote = 0;
		DaGame.tipoScelto = 0;
		DaGame.nazioneScelta = 0;
		DaGame.categoriaScelta = 0;
		DaGame.categoriaPosizione = 0;
		DaGame.nazionePosizione = 0;
		Intent intent = new Intent(AcquistaActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
	
	/**
	 * Pairs a server id with its display name for the nation and category spinners.
	 */
	private class Tabella {
		private String id;
		private String nome;
		
		public Tabella() {}

		public Tabella(String id, String nome) {
			super();
			this.id = id;
			this.nome = nome;
		}

		public String getId() {
			return id;
		}

		public void setId(String id) {
			this.id = id;
		}

		public String getNome() {
			return nome;
		}

		public void setNome(String nome) {
			this.nome = nome;
		}
		
		public String toString() {
			return nome;
		}
	}
}
