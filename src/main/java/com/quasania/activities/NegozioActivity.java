/*
 * Shop screen that lists items loaded from the server. The ListView is bound to a NegozioAdapter,
 * and onCreate starts LoadNegozio, which clears the adapter, fetches the rows for DaGame.id
 * through AcquistaController.getNegozio in the background, and then adds each row through
 * displayDati. Back returns to AcquistaActivity.
 */
package com.quasania.activities;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.quasania.R;
import com.quasania.adapters.NegozioAdapter;
import com.quasania.controllers.AcquistaController;
import com.quasania.model.DaGame;
import com.quasania.utils.Utility;

import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.conn.ConnectTimeoutException;

public class NegozioActivity extends AppCompatActivity {

    /**
     * Each row is a map of string fields.
     */
    private ArrayList<HashMap<String, String>> itemNegozio;

    NegozioAdapter adapter;

    private ListView lis;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_negozio);

        lis = (ListView) findViewById(R.id.lis);

        itemNegozio = new ArrayList<>();
        adapter = new NegozioAdapter(NegozioActivity.this, itemNegozio);
        lis.setAdapter(adapter);

        itemNegozio = new ArrayList<>();

        new LoadNegozio().execute();
    }

    @Override
    public void onBackPressed() {
        this.back();
    }

    private void back(){
        startActivity(new Intent(NegozioActivity.this, AcquistaActivity.class));
        finish();
    }

    private void displayDati(ArrayList<HashMap<String, String>> result){
        // A null or empty result leaves the list blank, for example after a caught network
        // exception.
        if(result != null && result.size()>0){
            for (int i =0 ; i < result.size() ; i++){
                adapter.add(result.get(i));
            }
            // A single notify after all rows are added redraws the list once.
            adapter.notifyDataSetChanged();
        }
    }

    private class LoadNegozio extends AsyncTask<String, String, String>{

        private ArrayList<HashMap<String, String>> result;

        @Override
        protected void onPreExecute() {
            // Clearing before the load stops a repeated run from showing rows twice.
            adapter.clear();
        }

        @Override
        protected String doInBackground(String... params) {
            AcquistaController controller = new AcquistaController();

            // Network exceptions only show a toast, which leaves result null.
            try {
                result = controller.getNegozio(DaGame.id);
            } catch (UnsupportedEncodingException | ClientProtocolException e){
                Utility.mostraToast(NegozioActivity.this, NegozioActivity.this.getString(R.string.connessioneErrore));
            } catch (SocketTimeoutException | ConnectTimeoutException e){
                Utility.mostraToast(NegozioActivity.this, NegozioActivity.this.getString(R.string.connessioneLenta));
            }

            // Always returns "OK"; onPostExecute uses the result field instead.
            return "OK";
        }

        protected void onPostExecute(String result) {
            NegozioActivity.this.displayDati(this.result);
        }
    }

}
