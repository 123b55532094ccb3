/*
 * Shows a list of user rows (picture, position, name, total and an optional link) that can be
 * filtered by type, nation and category, and shows a purchased-over-expected total above it. If
 * DaGame.id is not positive, the screen logs out of Facebook and goes to the splash screen
 * instead. The three spinners write their selection into static DaGame fields.
 * LoadMoreListViewGenerale reads those fields, fetches rows through RiepilogoController on a
 * background thread and hands them to displayDati, which appends them to the adapter.
 * GetQuoteAcquistate separately fetches the purchased total and writes it into DaGame before
 * displaying it.
 */
package com.quasania.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.quasania.R;
import com.quasania.controllers.RiepilogoController;
import com.quasania.model.DaGame;
import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class RiepilogoActivity extends AppCompatActivity {

	private RiepilogoAdapter adapter;
	private TextView quoteTotaliComprate;
	private Button btnFiltra;
	private Spinner spinnerTipo;
	private Spinner spinnerNazione;
	private Spinner spinnerCategoria;
	
	//lista generale
	private ListView riepilogoGenerale;
	/**
	 * Footer row shown under the list while a load runs; displayDati removes it after the load
	 * ends, whether or not rows came back.
	 */
	private View loadMoreViewGenerale;
	/**
	 * Offset and page size passed to getQuote; each load resets start to 0, so every request asks
	 * for the first 50 rows.
	 */
	private int start = 0;
	private int limit = 50;
	private ArrayList<HashMap<String, String>> itemQuota;
	/**
	 * Set true when a load starts and back to false after rows are displayed or a caught
	 * connection error occurs; stopLoading is set only when a load returns no rows.
	 */
	private boolean loadingMore = false;
	private boolean stopLoading = false;
	/**
	 * Receives the activity results forwarded from onActivityResult.
	 */
	private CallbackManager sCallbackManager;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_riepilogo);

        // A non-positive id means no user is logged in. The SDK is initialised before LoginManager
        // is used, and finish() keeps this screen off the back stack.
        if (DaGame.id <= 0){
			FacebookSdk.sdkInitialize(getApplicationContext());
			LoginManager.getInstance().logOut();
			startActivity(new Intent(RiepilogoActivity.this, SplashScreenActivity.class));
        	finish();
        }
        else{
        	
        	// Zero matches the prompt entries added first in each spinner: position 0 for type and
        	// id "0" for nation and category.
        	DaGame.nazioneRiepilogoScelta = 0;
        	DaGame.tipoRiepilogoScelto = 0;
        	DaGame.categoriaRiepilogoScelta = 0;
        	
        	quoteTotaliComprate = (TextView) findViewById(R.id.quoteTotaliComprate);
        	
        	btnFiltra = (Button) findViewById(R.id.btnFiltra);
        	// Removing the transformation method shows the button label exactly as written instead
        	// of the default all-caps style.
        	btnFiltra.setTransformationMethod(null);
        	
        	spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
        	spinnerNazione = (Spinner) findViewById(R.id.spinnerNazione);
        	spinnerCategoria = (Spinner) findViewById(R.id.spinnerCategoria);
        	
			// SRC_ATOP tints only the opaque pixels of the spinner background, so the drawable
			// keeps its shape.
			spinnerTipo.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue), PorterDuff.Mode.SRC_ATOP);
			spinnerNazione.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue), PorterDuff.Mode.SRC_ATOP);
			spinnerCategoria.getBackground().setColorFilter(getResources().getColor(R.color.com_facebook_blue), PorterDuff.Mode.SRC_ATOP);
        	
	    	//lista generale
			riepilogoGenerale = (ListView) findViewById(R.id.lis);
	    	itemQuota = new ArrayList<HashMap<String, String>>();
			adapter = new RiepilogoAdapter(this, itemQuota);
	    	
	    	LayoutInflater layoutinflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    	loadMoreViewGenerale = layoutinflater.inflate(R.layout.row_load_more, null, false);
	    	
	    	// The footer is added before setAdapter because older Android versions reject
	    	// addFooterView once an adapter is set.
	    	riepilogoGenerale.addFooterView(loadMoreViewGenerale);	
	    	riepilogoGenerale.setAdapter(adapter);
	    	
			itemQuota = new ArrayList<HashMap<String,String>>();
	    	
	    	start = 0;
			limit = 50;	
	    	loadingMore = false;
	    	
	    	// Both tasks clear the adapter in onPreExecute, which runs synchronously inside
	    	// execute(), so the list is emptied before either result arrives.
	    	new LoadMoreListViewGenerale().execute();
	    	new GetQuoteAcquistate().execute();
	
			sCallbackManager = CallbackManager.Factory.create();	
	    	
	    	addListeners();
	    	addItemsOnSpinner();
  
        }

    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
        // Lets Facebook login or share flows started from this screen receive their results.
        sCallbackManager.onActivityResult(requestCode, resultCode, data);
    }
    
    private void addListeners(){
    	
    	btnFiltra.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {

    	    	// Re-runs the load with whatever filter values the spinners last stored; the list
    	    	// is cleared and refilled from offset 0.
    	    	new LoadMoreListViewGenerale().execute();
    	    	
    		}
    	});

    	spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
				// The type filter is the raw spinner position, so because the prompt sits at 0,
				// the entry at listaTipo index 1 is sent as 2.
				DaGame.tipoRiepilogoScelto = pos;
	    		
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
    	});
    	spinnerNazione.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
				// The nation filter is the parsed Tabella id, not the position, which is saved
				// separately so the spinner can be restored; parseInt throws if the id is not
				// numeric.
				DaGame.nazioneRiepilogoScelta = Integer.parseInt( ((Tabella) parent.getItemAtPosition(pos)).getId() );
			    DaGame.nazioneRiepilogoPosizione = pos;
			    
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
    	});
    	spinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() { 
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				
				DaGame.categoriaRiepilogoScelta = Integer.parseInt( ((Tabella) parent.getItemAtPosition(pos)).getId() );
			    DaGame.categoriaRiepilogoPosizione = pos;
			    
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) { }
    	});
		
    }

    /**
     * Each spinner gets a prompt entry followed by the matching DaGame list; Tabella.toString
     * supplies the text ArrayAdapter displays.
     */
    private void addItemsOnSpinner() {  	
    
		//SPINNER TIPO
    	List<String> list = new ArrayList<String>();
    	list.add(getString(R.string.promptSpinnerTipo));
		
        for(int i=0;i<DaGame.listaTipo.size();i=i+1){
        	list.add(DaGame.listaTipo.get(i).get("nome"));
        }
        
		ArrayAdapter<String> dataAdapterTipo = new ArrayAdapter<String>(RiepilogoActivity.this, R.layout.spinner_item_lega, list);
		dataAdapterTipo.setDropDownViewResource(R.layout.dropdown_item);
		
		spinnerTipo.setAdapter(dataAdapterTipo);
    	// tipoRiepilogoScelto was reset to 0 in onCreate, so this always shows the prompt on
    	// entry.
    	spinnerTipo.setSelection(DaGame.tipoRiepilogoScelto);
    	
		//SPINNER NAZIONE   	
		ArrayList<Tabella> listSp = new ArrayList<Tabella>();
    	listSp.add(new Tabella("0",getString(R.string.promptSpinnerNazione)));
		
        for(int i=0;i<DaGame.listaNazione.size();i=i+1){
        	listSp.add(new Tabella(DaGame.listaNazione.get(i).get("id"), DaGame.listaNazione.get(i).get("nome")));
        }
        
		ArrayAdapter<Tabella> dataAdapter = new ArrayAdapter<Tabella>(RiepilogoActivity.this, R.layout.spinner_item_lega, listSp);
		dataAdapter.setDropDownViewResource(R.layout.dropdown_item);
		
    	spinnerNazione.setAdapter(dataAdapter);
    	// Nation and category positions survive between visits, because onCreate does not reset
    	// them and only back() does.
    	spinnerNazione.setSelection(DaGame.nazioneRiepilogoPosizione);
		
		//SPINNER CATEGORIA
		ArrayList<Tabella> listCategoria = new ArrayList<Tabella>();
		listCategoria.add(new Tabella("0",getString(R.string.promptSpinnerCategoria)));
		
        for(int i=0;i<DaGame.listaCategoria.size();i=i+1){
        	listCategoria.add(new Tabella(DaGame.listaCategoria.get(i).get("id"), DaGame.listaCategoria.get(i).get("nome")));
        }
        
		ArrayAdapter<Tabella> dataAdapterCategoria = new ArrayAdapter<Tabella>(RiepilogoActivity.this, R.layout.spinner_item_lega, listCategoria);
		dataAdapterCategoria.setDropDownViewResource(R.layout.dropdown_item);
		
		spinnerCategoria.setAdapter(dataAdapterCategoria);
		spinnerCategoria.setSelection(DaGame.categoriaRiepilogoPosizione);
		
		
    }

	@Override
	public void onBackPressed() { 
		
		back();
		
	}
	
	/**
	 * Clears the saved spinner positions so the next visit starts on the prompts, then explicitly
	 * reopens MainActivity and closes this screen.
	 */
	private void back(){
		
		DaGame.categoriaRiepilogoPosizione = 0;
		DaGame.nazioneRiepilogoPosizione = 0;
		
		startActivity(new Intent(RiepilogoActivity.this, MainActivity.class));
        finish();
		
	}
	
	@Override
    protected void onDestroy() {
		
		itemQuota = null;

        super.onDestroy();
        
    }
    
	/**
	 * Pairs a server id with a display name for the nation and category spinners.
	 */
	private class Tabella {

	    private String id;
	    private String nome;
	    
	    public Tabella(){}
	    public Tabella(String id, String nome){
	    	this.id=id;
	    	this.nome=nome;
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

	    @Override
	    public String toString() {
	        return nome;
	    }
	    
	}

	/**
	 * A null or empty result sets stopLoading and leaves loadingMore unchanged. Otherwise, each
	 * row is appended to the adapter, which also appends it to the list the adapter was built on.
	 */
	private void displayDati(ArrayList<HashMap<String, String>> data) {
	
		if(data==null || data.size()==0){
			stopLoading = true;
		}
		else{

			for(int i=0;i<data.size();i=i+1){
				adapter.add(data.get(i));
			}
			
		    adapter.notifyDataSetChanged();
		    
	    	loadingMore = false;
			
		}
		
        riepilogoGenerale.removeFooterView(loadMoreViewGenerale);
		
	}
	
	// i Toast vanno mostrati sul thread principale, anche se richiesti dai task in background
	private void mostraToast(final int messaggio) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Html.fromHtml lets the message string resources contain simple markup.
				Toast.makeText(RiepilogoActivity.this, Html.fromHtml(getString(messaggio)), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * riepilogo is the same list given to super, so rows added through adapter.add are visible to
	 * get(position).
	 */
	public class RiepilogoAdapter extends ArrayAdapter<HashMap<String, String>> {
	
		private Context context;
		private ArrayList<HashMap<String, String>> riepilogo;
			
		public RiepilogoAdapter(Activity context, ArrayList<HashMap<String, String>> classifica) {
			
			super(context, R.layout.row_riepilogo, classifica);
			this.context = context;
			this.riepilogo = classifica;
			
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A fresh row is inflated on every call; convertView is not reused.
			View rowView = inflater.inflate(R.layout.row_riepilogo, null, true);
			
			ImageView immagine = (ImageView) rowView.findViewById(R.id.img);
			
			HashMap<String, String> current = riepilogo.get(position);
			
			String facebookId = current.get(RiepilogoController.TAG_FACEBOOKID);
			// The profile picture comes from the Facebook Graph picture endpoint for the row's
			// Facebook id and is loaded asynchronously into the ImageView.
			String completeUrlImmagine = "https://graph.facebook.com/"+facebookId+"/picture?type=large";
    		
			ImageLoader.getInstance().displayImage(completeUrlImmagine, immagine, DaGame.defaultOptions);

	    	//POSIZIONE
		    TextView posizione = (TextView) rowView.findViewById(R.id.posizione);
		    posizione.setText(current.get(RiepilogoController.TAG_POSIZIONE));
	    
		    //USERNAME
		    TextView username = (TextView) rowView.findViewById(R.id.username);
		    String nome = current.get(RiepilogoController.TAG_USERNAME);
	    	// A name longer than 25 characters is cut to 22 and ends with "...", so a 30-character
	    	// name is shown as 25 characters. The value must be non-null because length() is
	    	// called on it.
	    	if(nome.length()>25)
	    		username.setText(nome.substring(0,22).concat("..."));
	    	else
	    		username.setText(nome);
	    	
	    	//TOTALE QUOTE
	    	TextView totQuote = (TextView) rowView.findViewById(R.id.totQuote);
	 	    totQuote.setText(current.get(RiepilogoController.TAG_TOTQUOTE));
	    	
	 	    //URL
	 	    String itemUrl = current.get(RiepilogoController.TAG_URL);
	 	    String urlMostrato = "";
	 	    // The same 25/22 truncation applies to the link text only; the full itemUrl is still
	 	    // used when the row is tapped.
	 	    if(itemUrl.length()>25)
	 	    	urlMostrato = itemUrl.substring(0,22).concat("...");
	 	    else
	 	    	urlMostrato = itemUrl;

	 	    TextView url = (TextView) rowView.findViewById(R.id.url);
	 	    url.setText(urlMostrato);

	 	    // An empty link hides its field, and the next check also leaves the row without a
	 	    // click listener.
	 	    if(itemUrl.equals(""))
 	    		url.setVisibility(View.GONE);
	 	    
	 	    if(!itemUrl.equals("")){
	 	    
			 	   rowView.setOnClickListener(new View.OnClickListener() {
			 		  public void onClick(View v) {
			 			  
		 				Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://".concat(itemUrl)));
		 				startActivity(myIntent);
	
			 		  }
			 	   });
		 	   
		 	} 
	    	
	    	rowView.invalidate();
	    	return rowView;
			
		}
	
	} 
	
	/**
	 * Reloads the list from the current DaGame filters. On a caught connection error, result stays
	 * null, which displayDati treats as an empty load.
	 */
	private class LoadMoreListViewGenerale extends AsyncTask<String, String, String> {
		
		private ArrayList<HashMap<String, String>> result;
		
		@Override
		protected void onPreExecute() {
			adapter.clear();
			loadingMore = true;
		}
		
		@Override
		protected String doInBackground(String... params) {

	    	RiepilogoController riepilogoController = new RiepilogoController();

	    	// Because the offset is reset here, the filter button and onCreate both always fetch
	    	// the first page.
	    	start = 0;
	    	try {
				result=riepilogoController.getQuote(DaGame.nazioneRiepilogoScelta, DaGame.tipoRiepilogoScelto, DaGame.categoriaRiepilogoScelta,
												 start, limit);
			}  catch (UnsupportedEncodingException | ClientProtocolException e) {
				mostraToast(R.string.connessioneErrore);
				loadingMore = false;
			} catch (SocketTimeoutException | ConnectTimeoutException e){
				mostraToast(R.string.connessioneLenta);
				loadingMore = false;
			} 
			
		 	// onPostExecute reads the result field, not this returned string.
		 	return "OK";
		}
		
		@Override
		protected void onPostExecute(String result2) {
			
			displayDati(result);
			
		}
	
	}
	
	/**
	 * Fetches the purchased total and updates the header text; problemi records whether the fetch
	 * hit a caught connection error.
	 */
	private class GetQuoteAcquistate extends AsyncTask<String, String, String> {
		
		private Long result;
		private boolean problemi = false;
		
		@Override
		protected void onPreExecute() {
			// This also empties the row list, so starting this task clears rows shown by the other
			// task if they have already arrived.
			adapter.clear();
		}
		
		@Override
		protected String doInBackground(String... params) {

	    	RiepilogoController riepilogoController = new RiepilogoController();

	    	start = 0;
	    	try {
	    		result=riepilogoController.getQuoteAcquistate();
			}  catch (UnsupportedEncodingException | ClientProtocolException e) {
				problemi = true;
				mostraToast(R.string.connessioneErrore);
			} catch (SocketTimeoutException | ConnectTimeoutException e){
				problemi = true;
				mostraToast(R.string.connessioneLenta);
			} 
			
		 	return "OK";
		}
		
		@Override
		protected void onPostExecute(String result2) {
			
			if(!problemi){
				
				// The total is stored in DaGame before display, so other screens can read it.
				DaGame.totQuoteAcquistate = result;
				// Builds the label, a space, then purchased "/" expected; for 12 purchased of 40
				// expected the text ends with "12/40".
				quoteTotaliComprate.setText( getString(R.string.quoteTotaliComprate).concat(" ").concat( String.valueOf(DaGame.totQuoteAcquistate).concat( "/" ).concat(String.valueOf(DaGame.totQuotePreviste)) ));
				
			}
			else{
				Toast.makeText(RiepilogoActivity.this, Html.fromHtml(getString(R.string.connessioneErrore)), Toast.LENGTH_LONG).show();
			}
				
		}
	
	}
	
}
