/*
 * Turns leaderboard rows into row_classifica views; each row is a map keyed by
 * ClassificaController tags. Each row gets a profile image loaded by the row's Facebook id through
 * ImageLoader, plus position, a shortened username and a total. The current user's row is
 * highlighted by comparing its user id with DaGame.id.
 */
package com.quasania.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quasania.R;
import com.quasania.controllers.ClassificaController;
import com.quasania.model.DaGame;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class ClassificaAdapter extends ArrayAdapter<HashMap<String, String>> {
     
	private Context context;
	
    private ArrayList<HashMap<String, String>> classifica;
 
    public ClassificaAdapter(Activity context, ArrayList<HashMap<String, String>> classifica) {
        super(context, R.layout.row_classifica, classifica);
        this.context = context;
        this.classifica = classifica;
    }
     
    @Override
    public View getView(int position, View view, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A new row is inflated on every call and the recycled view is not reused, so no state
        // from another position can carry over.
        View rowView = inflater.inflate(R.layout.row_classifica, null, true);

        ImageView img = (ImageView) rowView.findViewById(R.id.img);
        
        HashMap<String, String> item = classifica.get(position);
        String faceId = item.get(ClassificaController.TAG_FACEBOOKID);
        
        ImageLoader imgLoader = ImageLoader.getInstance();
		// The image address is built from the row's Facebook id and shown with the shared
		// DaGame.defaultOptions.
		imgLoader.displayImage("https://graph.facebook.com/" + faceId + "/picture?type=large", img, DaGame.defaultOptions);
        
        TextView posizione = (TextView) rowView.findViewById(R.id.posizione);
        TextView username = (TextView) rowView.findViewById(R.id.username);
        TextView totQuote = (TextView) rowView.findViewById(R.id.totQuote);
        
        posizione.setText(item.get(ClassificaController.TAG_POSIZIONE));
        String user = item.get(ClassificaController.TAG_USERNAME);
        // limiti sulla lunghezza del nome utente per effetti grafici e non superare i limiti del rettangolo ove viene mostrato
        if(user.length() > 20) {
        	username.setText(user.substring(0, 17).concat("..."));
        } else {
        	username.setText(user);
        }    
        totQuote.setText(item.get(ClassificaController.TAG_TOTQUOTE));
        // evidenzia la riga dell'utente corrente
        if(item.get(ClassificaController.TAG_USERID).equals(String.valueOf(DaGame.id))) {
        	rowView.setBackgroundColor(context.getResources().getColor(R.color.colorGreen));
        }
        rowView.invalidate();
        
        return rowView;
    }    

}
