/*
 * Shows the ranking fetched from the server through ClassificaController in a ListView, with a
 * loading footer under the rows. Without a positive DaGame.id it logs out of Facebook and goes to
 * SplashScreenActivity instead. A single task loads the first 50 rows, and displayDati appends
 * them and then removes the footer.
 */
package com.quasania.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.quasania.R;
import com.quasania.adapters.ClassificaAdapter;
import com.quasania.controllers.ClassificaController;
import com.quasania.model.DaGame;
import com.quasania.utils.Utility;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class ClassificaActivity extends AppCompatActivity{

private ListView classificaGenerale;
	private ArrayList<HashMap<String, String>> itemClassifica;
	private ClassificaAdapter adapter;
	private View loadMoreViewGenerale;
	private TextView titolo;
        
	private CallbackManager   sCallbackManager;

    private int start = 0;
    /**
     * Default page size; onCreate raises it to 50 before the load starts.
     */
    private int limit = 20;
	private boolean  loadingMore = false;
	private boolean  stopLoading = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classifica);
		
		// An id of 0 or less means no logged-in user. The SDK is initialised before LoginManager
		// is used, and in this branch no views are set up and no load starts.
		if(DaGame.id <= 0){
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			Intent i = new Intent(ClassificaActivity.this, SplashScreenActivity.class);
			startActivity(i);
			finish();	
		}else{
			titolo = (TextView) findViewById(R.id.titolo);
			titolo.setText(Html.fromHtml(getString(R.string.classifica)));
			
			classificaGenerale = (ListView) findViewById(R.id.lis);
			itemClassifica = new ArrayList<HashMap<String, String>>();
			
			adapter = new ClassificaAdapter(ClassificaActivity.this, itemClassifica);

			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			loadMoreViewGenerale = inflater.inflate(R.layout.row_load_more, null, false);
			// The footer is added before setAdapter because older Android releases accept footers
			// only in that order.
			classificaGenerale.addFooterView(loadMoreViewGenerale);
			classificaGenerale.setAdapter(adapter);
			
			itemClassifica = new ArrayList<HashMap<String, String>>();
			start = 0;
			limit = 50;
			loadingMore = false;
			
			new LoadMoreListViewGenerale().execute();

			sCallbackManager = CallbackManager.Factory.create();
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes activity results on to the Facebook CallbackManager.
		sCallbackManager.onActivityResult(requestCode, resultCode, data);
	}

	
	@Override
	public void onBackPressed() {
		back();
	}
	
	private void back() {
		Intent intent = new Intent(ClassificaActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		itemClassifica = null;
		super.onDestroy();
	}

	/**
	 * ASyncTask che mi popola la prima volta la lista della classifica generale
	 *
	 */
	private class LoadMoreListViewGenerale extends AsyncTask<String, String, String> {

		private ArrayList<HashMap<String, String>> result;

		@Override
		protected void onPreExecute() {
			// Clearing the adapter first keeps a reload from duplicating rows.
			adapter.clear();
			loadingMore = true;
		}

		@Override
		protected String doInBackground(String... params) {
			ClassificaController controller = new ClassificaController();
			// Resetting start to 0 means this task always fetches the first page.
			start = 0;
			try {
				result = controller.getClassifica(DaGame.id, start, limit);
			} catch (UnsupportedEncodingException | ClientProtocolException e) {
				Utility.mostraToast(ClassificaActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)));
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e) {
				Utility.mostraToast(ClassificaActivity.this, Html.fromHtml(getString(R.string.connessioneLenta)));
				loadingMore = false;
			}
			return ("OK");
		}

		@Override
        protected void onPostExecute(String args) {
			// If an exception occurred, result is still null, and displayDati treats that like an
			// empty page.
			displayDati(result);
		}
	}

	private void displayDati(ArrayList<HashMap<String, String>> result) {
		// An empty or null page sets stopLoading. The footer is removed in both cases, so the
		// loading row disappears even after an error.
		if (result == null || result.size() == 0) {
			stopLoading = true;
		}
		else{
			for(int i =0;i<result.size();i++){
				adapter.add(result.get(i));
			}
			adapter.notifyDataSetChanged();
			loadingMore = false;
		}
		classificaGenerale.removeFooterView(loadMoreViewGenerale);
	}
}
