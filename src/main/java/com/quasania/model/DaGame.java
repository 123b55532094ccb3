/*
 * Holds app-wide state in static fields: the server address, chosen once when the class loads,
 * plus lookup lists, the user's current selections, quota counts and the billing client. Other
 * code reads and writes these fields directly, and initializeUserInfo fills the user fields from a
 * login result.
 */
package com.quasania.model;

import com.android.billingclient.api.BillingClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;
import java.util.HashMap;

public class DaGame {
	/**
	 * Read only by the static initializer, which runs after this field is set, so changing it
	 * later does not change daServer or urlServer.
	 */
	public static String mode = "PRODUCTION" ;
	public static String username = null;
	public static String deviceLanguage;
	public static String facebookId;
	public static ArrayList< HashMap<String,String> > listaTipo = new ArrayList< HashMap<String,String> >() ;
	public static ArrayList< HashMap<String,String> > listaCategoria = new ArrayList< HashMap<String,String> >() ;
	public static ArrayList< HashMap<String,String> > listaNazione = new ArrayList< HashMap<String,String> >() ;
	public static long id = 0L;
	public static int nazioneScelta = 0;
	public static int tipoScelto = 0;
	public static int categoriaScelta = 0;
	public static int categoriaPosizione = 0 ;
	public static int nazionePosizione = 0 ;
	public static int nazioneRiepilogoScelta = 0;
	public static int tipoRiepilogoScelto = 0;
	public static int categoriaRiepilogoScelta = 0;
	public static int categoriaRiepilogoPosizione = 0 ;
	public static int nazioneRiepilogoPosizione = 0 ;
	public static String url = "";
	public static int totQuote = 0 ;
	public static String skuScelto = "";
	public static Long totQuotePreviste = 0L ;
	public static Long totQuoteAcquistate = 0L ;
	public static String backHelp = "" ;
	public static BillingClient billingClient = null ;
	
    public static String daServer = null;
    public static String urlServer = null;
    /*DisplayImageOptions*/
    public static DisplayImageOptions defaultOptions;
    
    static {
    	
		if ("PRODUCTION".equals(mode)){
			daServer = "https://203.0.113.10" ;
		} else {
			daServer = "http://192.168.1.121:8080" ;
		}
	
		// the JVM system property daServer, when set, points the app at another server
		daServer = System.getProperty("daServer", daServer);
		// Derived after any system-property override, so the override also changes this base path.
		urlServer = daServer + "/com/";

    	
    }

	/**
	 * Overwrites every user field with the login result's values; a null argument throws
	 * NullPointerException.
	 */
	public static void initializeUserInfo(LoginResultGame loginResult) {
		facebookId = loginResult.getFacebookId();
		id = loginResult.getId();
		username = loginResult.getUsername();
		deviceLanguage = loginResult.getLocale(); 
		totQuotePreviste = loginResult.getTotquotepreviste() ;
		
    }	
}
