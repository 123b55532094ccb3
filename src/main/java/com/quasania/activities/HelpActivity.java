/*
 * Shows help text from HTML string resources. Back returns to whichever screen DaGame.backHelp
 * names.
 */
package com.quasania.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import com.quasania.R;
import com.quasania.model.DaGame;

public class HelpActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		
		TextView lblHelpTitolo = (TextView) findViewById(R.id.lblHelpTitolo);
		lblHelpTitolo.setText(Html.fromHtml(getString(R.string.helpTitolo)));
		TextView lblHelpText = (TextView) findViewById(R.id.lblHelpText);
		lblHelpText.setText(Html.fromHtml(getString(R.string.helpText)));
	}

	@Override
	public void onBackPressed() {
		back();
	}
	
	private void back(){
		// "main" leads back to MainActivity; any other value leads to LoginActivity.
		if(DaGame.backHelp.equals("main")){
			Intent intent = new Intent(HelpActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
		}else{
			Intent intent = new Intent(HelpActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
}
