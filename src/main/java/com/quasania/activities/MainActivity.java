/*
 * Home screen shown after login. Each time it is created it sets up the Universal Image Loader
 * singleton with default options that draw images rounded and cache them in memory and on disk. It
 * shows DaGame.username and wires four buttons to the ClassificaActivity, AcquistaActivity,
 * RiepilogoActivity and HelpActivity screens, finishing itself each time. Two layout rows open a
 * plain-text share chooser and the app's store page. Back logs out of Facebook when a Facebook id
 * is known, deletes the saved Facebook id and returns to LoginActivity.
 */
package com.quasania.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quasania.R;
import com.quasania.model.DaGame;
import com.quasania.utils.DatiSessione;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class MainActivity extends AppCompatActivity {

    private Context context;
    private Button btnClassifica, btnCompra, btnVedi, btnHelp;
    private TextView username;
    private LinearLayout layShare, layLike;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        context = getApplicationContext();

        // The options are kept in DaGame.defaultOptions as well as set as the loader's default,
        // with a 500-pixel corner radius for the rounded display.
        DaGame.defaultOptions = new DisplayImageOptions.Builder()
                .displayer(new RoundedBitmapDisplayer(500))
                .cacheInMemory(true)
                .cacheOnDisc(true)
                .build();

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .defaultDisplayImageOptions(DaGame.defaultOptions)
                .build();
        // The singleton must be initialised before any screen asks it to display an image.
        ImageLoader.getInstance().init(config);

        username = (TextView) findViewById(R.id.username);
        username.setText(DaGame.username);
        btnClassifica = (Button) findViewById(R.id.btnClassifica);
        btnCompra = (Button) findViewById(R.id.btnCompra);
        btnVedi = (Button) findViewById(R.id.btnVedi);
        btnHelp = (Button) findViewById(R.id.btnHelp);

        // Null transformations keep each button label in its written case instead of all caps.
        btnCompra.setTransformationMethod(null);
        btnVedi.setTransformationMethod(null);
        btnClassifica.setTransformationMethod(null);
        btnHelp.setTransformationMethod(null);

        layLike = (LinearLayout) findViewById(R.id.layLike);
        layShare = (LinearLayout) findViewById(R.id.layShare);

        addListeners();
    }

    private void addListeners() {
        btnClassifica.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, ClassificaActivity.class));
                finish();
            }
        });

        btnCompra.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, AcquistaActivity.class));
                finish();
            }
        });

        btnVedi.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                startActivity(new Intent(MainActivity.this, RiepilogoActivity.class));
                finish();
            }
        });

        btnHelp.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Sets "main" in DaGame.backHelp, the same field LoginActivity sets to "login"
                // before opening the help screen.
                DaGame.backHelp = "main";
                startActivity(new Intent(MainActivity.this, HelpActivity.class));
                finish();
            }
        });

        layShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                // The shared text is the invitation string followed by the app's store address.
                String shareBody = getString(R.string.invitoFb)+" https://play.google.com/store/apps/details?id=com.quasania";
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                // The chooser has an empty title; the NEW_TASK flag lets it start as its own task.
                Intent shareIntent = Intent.createChooser(sharingIntent, "");
                shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(shareIntent);
            }
        });

        layLike.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Opens the store page in whatever app handles the address, without finishing this
                // screen.
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.quasania"));
                startActivity(intent);

            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back always logs the user out instead of leaving the app.
        this.back();
    }

    private void back(){
        SharedPreferences mPrefs = getSharedPreferences(DatiSessione.PREFS_NAME, MODE_PRIVATE);
        SharedPreferences.Editor editor = mPrefs.edit();

        // The Facebook logout runs only when a non-empty id is held; the SDK is initialised first
        // because LoginManager needs it.
        if (DaGame.facebookId != null && !DaGame.facebookId.equals("")) {
            FacebookSdk.sdkInitialize(getApplicationContext());
            LoginManager.getInstance().logOut();
        }
        // Only the Facebook id is removed; the saved game id under KEY_ID stays in preferences.
        editor.remove(DatiSessione.KEY_FACEBOOKID);
        editor.apply();

        startActivity(new Intent(MainActivity.this, LoginActivity.class));
        finish();
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
