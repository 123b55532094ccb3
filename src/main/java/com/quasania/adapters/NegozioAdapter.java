/*
 * Turns shop rows, keyed by AcquistaController tags, into row_negozio views that show a price
 * button and a description picked by the row's id. Tapping either the row or its price button
 * stores the chosen code and quote count in static DaGame fields. It then opens AcquistaActivity
 * and finishes the host, so the context passed in must be an Activity.
 */
package com.quasania.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.quasania.R;
import com.quasania.activities.AcquistaActivity;
import com.quasania.controllers.AcquistaController;
import com.quasania.model.DaGame;

import java.util.ArrayList;
import java.util.HashMap;

public class NegozioAdapter extends ArrayAdapter<HashMap<String, String>> {
     
	private Context context;

    private ArrayList<HashMap<String, String>> negozio;
 
    public NegozioAdapter(Context context, ArrayList<HashMap<String, String>> negozio) {
        super(context, R.layout.row_negozio, negozio);
        this.context = context;
        this.negozio = negozio;
    }
     
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.row_negozio, null, true);

        HashMap<String, String> item = negozio.get(position);
        
        // Id and quote are parsed from strings and captured as finals for the click listeners
        // below.
        final int id = Integer.parseInt(item.get(AcquistaController.TAG_ID));
        final int quote = Integer.parseInt(item.get(AcquistaController.TAG_QUOTE));
        final String codice = item.get(AcquistaController.TAG_CODICE);
        final Button prezzo = (Button) rowView.findViewById(R.id.btnPrezzo);
       	prezzo.setText(item.get(AcquistaController.TAG_PREZZO));
       	TextView descrizione = (TextView) rowView.findViewById(R.id.descrizione);
       	// Only ids 1 to 5 have description strings; any other id leaves the layout's default text.
       	switch(id) {
			case 1: descrizione.setText(context.getString(R.string.negozio1));
					break;
			case 2: descrizione.setText(context.getString(R.string.negozio2));
					break;
			case 3: descrizione.setText(context.getString(R.string.negozio3));
					break;
			case 4: descrizione.setText(context.getString(R.string.negozio4));
					break;
			case 5: descrizione.setText(context.getString(R.string.negozio5));
					break;
		}
        
        // The row and the price button run the same steps, so tapping anywhere on the row acts
        // like the button.
        rowView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Both statics are set before the start call, so they are in place when
				// AcquistaActivity starts.
				DaGame.skuScelto = codice;
				DaGame.totQuote = quote;
				context.startActivity(new Intent(context, AcquistaActivity.class));
				((Activity)context).finish();
			}
        	
        });
        
        prezzo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Same steps as the row listener; the host is finished, so returning from the
				// purchase screen does not come back to this list.
				DaGame.skuScelto = codice;
				DaGame.totQuote = quote;
				context.startActivity(new Intent(context, AcquistaActivity.class));
				((Activity)context).finish();
			}
        	
        });
        
        return rowView;
    }    
    
}
