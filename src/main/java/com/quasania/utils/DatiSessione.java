package com.quasania.utils;

public class DatiSessione {
	public static final String PREFS_NAME = "QUASANIA_PREFS"; // This is the name of the file   
	public static String KEY_USERNAME = "USERNAME" ;
	public static String KEY_FACEBOOKID = "FACEBOOKID" ;
	public static String KEY_ID = "ID" ;
}
