/*
 * Runs the startup sequence: it drops a duplicate launcher start, fixes the device language,
 * checks connectivity, and then chains three async tasks. CheckVersionCode compares the server's
 * required version with the installed versionCode. On a match it loads the saved session from
 * shared preferences and starts GetListaTabelle. GetListaTabelle fills the static DaGame lists and
 * then either opens LoginActivity or runs AttemptLoginByFbId. That last task opens MainActivity or
 * LoginActivity depending on the returned error code. The fields versionCode and facebookId carry
 * state between these steps, so each task relies on the one before it having filled them.
 */
package com.quasania.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quasania.R;
import com.quasania.controllers.LoginController;
import com.quasania.model.DaGame;
import com.quasania.model.LoginResultGame;
import com.quasania.utils.Connectivity;
import com.quasania.utils.DatiSessione;
import com.quasania.utils.JSONParser;
import com.quasania.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class SplashScreenActivity extends Activity {
	
	/**
	 * Filled in onCreate before CheckVersionCode runs; it stays 0 if the package lookup fails, so
	 * the comparison then matches only a server value of 0.
	 */
	private int versionCode = 0;
	// dati autenticazione
	private String facebookId;
	private String username;
	// accesso ai metodi delle api di autenticazione da parte del server
	private LoginController controller = new LoginController();
	// progress bar del caricamento
	private ProgressBar pb;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// se l'app è già avviata e viene rilanciata dal launcher, chiudo questa istanza
		if (!isTaskRoot()) {
            // Runs only when another activity already sits at the root of the task, so finishing
            // here returns the user to that task instead of restarting the startup chain.
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                finish();
                return;
            }
        }
		
		// Initialized before the layout and the tasks, so it runs ahead of the LoginManager calls
		// made later in the chain.
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_splashscreen);
		overridePendingTransition(R.anim.fadein, R.anim.fadeout);
		
		pb = (ProgressBar) findViewById(R.id.pb);
		pb.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.MULTIPLY);
		
		// reperisco la lingua del dispositivo
		DaGame.deviceLanguage = Locale.getDefault().toString();
		// Only the exact strings en_EN and it_IT are kept, and anything else falls back to en_EN;
		// for example it_CH or en_US both become en_EN. This value is later sent with the table
		// request.
		if(!(DaGame.deviceLanguage.equals("en_EN") || DaGame.deviceLanguage.equals("it_IT"))) {
			DaGame.deviceLanguage = "en_EN";
		}
		
		// controllo se il tipo e lo stato della connettività
		NetworkInfo network = Connectivity.getNetworkInfo(this);
		// Three outcomes: fast starts the chain, neither fast nor very slow doubles the timeouts
		// and then starts it, and no connection or very slow shows the blocking dialog.
		if(Connectivity.isConnected(this) && !Connectivity.isConnectionVerySlow(network.getType(), network.getSubtype())) {
			if(!Connectivity.isConnectionFast(network.getType(), network.getSubtype())) {
				// The timeouts are static on JSONParser, so the doubled values apply to every
				// later request in the process; a connect timeout of 5000 becomes 10000.
				JSONParser.setConnectionTimeout(2*JSONParser.getConnectionTimeout());
				JSONParser.setSocketTimeout(2*JSONParser.getSocketTimeout());
				Toast.makeText(this, getString(R.string.connessioneLenta), Toast.LENGTH_LONG).show();
			}
			versionCode = 0;
			PackageManager manager = this.getPackageManager();
			PackageInfo info;
			try {
				// Only reached on a usable connection; the code read here is compared with the
				// server value in CheckVersionCode.onPostExecute.
				info = manager.getPackageInfo(getPackageName(), 0);
				versionCode = info.versionCode;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
			// Starts the chain; every later step is launched from the previous task's
			// onPostExecute on the main thread.
			new CheckVersionCode().execute();
		} else {
			// With no connection or a very slow one, the chain never starts and the OK button is
			// the only way out: it closes the dialog and finishes the activity.
			final Dialog dialog = new Dialog(SplashScreenActivity.this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(R.layout.alert_ok);
            TextView titolo = (TextView)dialog.findViewById(R.id.titolo);
            titolo.setText(getString(R.string.alertAttenzione));
            TextView messaggio = (TextView)dialog.findViewById(R.id.messaggio);
            messaggio.setText(getString(R.string.connessioneAssente));
            // Not cancelable, so the back key and outside touches cannot dismiss it; the user must
            // press OK.
            dialog.setCancelable(false);
            Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
            dialogButton.setText(getString(R.string.alertBtnOk));
            // if button is clicked, close the custom dialog
            dialogButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
             
            dialog.show();
            Utility.setFullScreen(dialog, SplashScreenActivity.this, 90, 60);
		}
		
	}

	/**
	 * Metodo che apre un dialog per informare che, c'è una nuova versione sul PlayStore
	 * @param c contesto di partenza
	 * @param title titolo del dialog
	 * @param message messaggio di avvertimento (nuova versione)
	 * @param layout layout del dialog da usare
	 */
	private void creaDialogPlaystore(Context c, String title, String message, int layout) {
    	
		// Shown when the installed version differs from the server's; the chain stops here.
		final Dialog dialog = new Dialog(c);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(layout);
        TextView t = (TextView)dialog.findViewById(R.id.titolo);
        t.setText(title);
        TextView m = (TextView)dialog.findViewById(R.id.messaggio);
        m.setText(message);
        dialog.setCancelable(false);
        Button dialogButton = (Button) dialog.findViewById(R.id.dialogButtonOK);
        dialogButton.setText(getString(R.string.alertBtnOk));
        // if button is clicked, close the custom dialog
        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // The OK button opens the store listing through ACTION_VIEW but does not finish
                // this activity, so the splash stays underneath.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quasania"));
                startActivity(intent);
            }
        });
         
        dialog.show();
       	Utility.setFullScreen(dialog, SplashScreenActivity.this, 90, 60);
    }
	
	/**
	 * Async Task per l'estrapolazione di tutte le liste di informazioni memorizzate sul server
	 *
	 */
	class GetListaTabelle extends AsyncTask<String, String, String> {

		/**
		 * Set when one of the four caught network exceptions occurs; in that case result is never
		 * assigned and stays null.
		 */
		private boolean problemi;
		
		private ArrayList<HashMap<String, String>> result;
		
		public GetListaTabelle() {}
		
		@Override
		protected void onPreExecute() {
			// Reset before each run so a flag from an earlier failure cannot carry over.
			problemi = false;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				// Passes true and the normalized language from onCreate; the returned rows are
				// read in onPostExecute.
				result = controller.getListaTabelle(true, DaGame.deviceLanguage);
			} catch (UnsupportedEncodingException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneErrore));
				problemi = true;
			} catch (ClientProtocolException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneErrore));
				problemi = true;
			} catch (SocketTimeoutException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneLenta));
				problemi = true;
			} catch (ConnectTimeoutException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneLenta));
				problemi = true;
			}
			// The return value is ignored; onPostExecute works from the result and problemi fields
			// instead.
			return "OK";
		}

		@Override
        protected void onPostExecute(String results) {        	
			if(result != null) {
				for(int i=0; i<result.size(); i++) {
					// Rows are routed by their nometabella value: tipo goes to listaTipo,
					// categoria goes to listaCategoria, and any other value goes to listaNazione.
					// The lists are appended to and never cleared.
					if(result.get(i).get("nometabella").equals("tipo")) {
						DaGame.listaTipo.add(result.get(i));
					} else if(result.get(i).get("nometabella").equals("categoria")) {
						DaGame.listaCategoria.add(result.get(i));
					} else {
						DaGame.listaNazione.add(result.get(i));
					}
				}	
				if(!problemi) {
					// A null or empty facebookId (the preference default) means no saved login, so
					// the SDK session is logged out and the user goes to LoginActivity.
					if(facebookId == null || "".equals(facebookId)) {
						LoginManager.getInstance().logOut();
						startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
						finish();
					} else {
						new AttemptLoginByFbId().execute();
					}
				} else {
					LoginManager.getInstance().logOut();
				}
			} else {
				// A failed request leaves result null; the splash is then relaunched and repeats
				// the connectivity and version checks.
				Toast.makeText(SplashScreenActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
        		// Starts a new splash instance in place of this one, which repeats every onCreate check.
        		startActivity(new Intent(SplashScreenActivity.this, SplashScreenActivity.class));	
        		finish();
			}
        }
		
	}
	
	/**
	 * Async Task per effettuare il login da facebook o da local memory
	 *
	 */
	class AttemptLoginByFbId extends AsyncTask<String, String, String> {
		
		private boolean problemi;
		
		/**
		 * Holds the server's login reply; doInBackground returns its error code, which reaches
		 * onPostExecute as the String parameter.
		 */
		private LoginResultGame result;
		
		public AttemptLoginByFbId() {}
		
		@Override
		protected void onPreExecute() {
			problemi = false;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			try {
				result = controller.effettuaLoginByFbId(facebookId);
				// DaGame.id was read from preferences with default 0, so zero or a negative value
				// here sends the user to LoginActivity.
				if(DaGame.id <= 0) {
					startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
					finish();
				}
			} catch (UnsupportedEncodingException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneErrore));
				problemi = true;
			} catch (ClientProtocolException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneErrore));
				problemi = true;
			} catch (SocketTimeoutException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneLenta));
				problemi = true;
			} catch (ConnectTimeoutException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneLenta));
				problemi = true;
			}
			// Returns null when an exception left result unset; onPostExecute tests the field, not
			// this value.
			return result != null ? result.getErrorCode() : null;
		}

		@Override
        protected void onPostExecute(String result) {        	
			if(this.result != null) {
				if(!problemi) {
					// Only the code 000 leads to MainActivity; any other code logs out and opens
					// LoginActivity.
					if("000".equals(result)) {
						FacebookSdk.sdkInitialize(getApplicationContext());
		     	        // A fresh CallbackManager is created and registered with empty handlers
		     	        // just before MainActivity starts.
		     	        CallbackManager callbackManager = CallbackManager.Factory.create();
		     	        LoginManager.getInstance().registerCallback(callbackManager,
		     	                new FacebookCallback<LoginResult>() {
		     	                    @Override
		     	                    public void onSuccess(LoginResult loginResult) {}
		     	 
		     	                    @Override
		     	                    public void onCancel() {}
		     	 
		     	                    @Override
		     	                    public void onError(FacebookException exception) {}
		     	        });
		     	        startActivity(new Intent(SplashScreenActivity.this, MainActivity.class));
						finish();
					} else {
						LoginManager.getInstance().logOut();
						startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
						finish();
					}
				} else {  
					LoginManager.getInstance().logOut();
				}
			} else {
				// Unlike GetListaTabelle, a null result here does not relaunch the splash; it logs
				// out and opens LoginActivity.
				LoginManager.getInstance().logOut();
				startActivity(new Intent(SplashScreenActivity.this, LoginActivity.class));
				finish();
			}
        }
		
	}
	
	/**
	 * Controlla sul server la versione corrente dell'installazione di Quasania 
	 * per determinare se ci potrebbe addirittura essere una nuova versione su Play Store
	 *
	 */
	private class CheckVersionCode extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;
		
		private boolean problemi;
		
		@Override
		protected void onPreExecute() {
			problemi = false;
		}
		
		@Override
		protected String doInBackground(String... arg0) {
			// Uses a local LoginController rather than the activity's field.
			LoginController controller = new LoginController();
			try {
				result = controller.getListaParametri();
			} catch (UnsupportedEncodingException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneErrore));
				problemi = true;
			} catch (ClientProtocolException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneErrore));
				problemi = true;
			} catch (SocketTimeoutException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneLenta));
				problemi = true;
			} catch (ConnectTimeoutException e) {
				Utility.mostraToast(SplashScreenActivity.this, getString(R.string.connessioneLenta));
				problemi = true;
			}
			return "OK";
		}
		
		protected void onPostExecute(String result) {
			// a failed request leaves the list null
			if(!problemi && this.result != null) {
				// versione richiesta dal server: se diversa da quella installata si rimanda al Play Store
				int currentVersion = Integer.parseInt(this.result.get(0).get("valore"));
				if(versionCode == currentVersion) {
					SharedPreferences pref = getSharedPreferences(DatiSessione.PREFS_NAME, MODE_PRIVATE);
					// The defaults "0" and "" stand for no saved session, which leads
					// GetListaTabelle to open LoginActivity.
					DaGame.id = Integer.parseInt(pref.getString(DatiSessione.KEY_ID, "0"));
					username = pref.getString(DatiSessione.KEY_USERNAME, "");
					facebookId = pref.getString(DatiSessione.KEY_FACEBOOKID, "");
					new GetListaTabelle().execute();
				} else {
					creaDialogPlaystore(SplashScreenActivity.this, getString(R.string.alertAttenzione), getString(R.string.vaiPlayStore), R.layout.alert_ok);
				}
			} else {
				// On failure the activity only shows a toast and stays on the splash with no
				// further task running.
				Toast.makeText(SplashScreenActivity.this, getString(R.string.connessioneErrore), Toast.LENGTH_LONG).show();
			}
		}
		
	}
	
}
