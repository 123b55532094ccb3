package com.quasania.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.widget.Toast;

public class Utility {

	/**
	 * Imposta la dimensione del dialog: larghezza e altezza in percentuale
	 * rispetto allo schermo, come passate alla funzione
	 */
	public static void setFullScreen(Dialog dialog, Activity context, int widthPerc, int heightPerc) {
		Point size = new Point();
		context.getWindowManager().getDefaultDisplay().getSize(size);
		int width = size.x * widthPerc / 100; // set Dialog width to widthPerc% of the screen
		int height = size.y * heightPerc / 100; // set Dialog height to heightPerc% of the screen
		dialog.getWindow().setLayout(width, height);
		
	}

	/**
	 * Mostra il Toast sul thread principale, anche se richiesto da un task in background
	 */
	public static void mostraToast(final Activity context, final CharSequence messaggio) {
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, messaggio, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Check effettua il controllo se sono installati i pacchetti Hacking
	 */
	public static boolean checkHack(Activity context) {
		//Check Hacks
		if (packageExists("com.dimonvideo.luckypatcher",context)) return true;
		if (packageExists("com.chelpus.lackypatch",context)) return true;
		if (packageExists("com.android.vending.billing.InAppBillingService.LOCK",context)) return true;
		if (packageExists("com.android.vending.billing.InAppBillingService.COIN",context)) return true;
		if (packageExists("com.android.vending.billing.InAppBillingService.CRAC",context)) return true;
		if (packageExists("com.charles.bewlouhaqw",context)) return true;
		if (packageExists("cc.madkite.freedom",context)) return true;
		if (packageExists("madkite.freedom",context)) return true;
		if (packageExists("com.android.vending.billing.InAppBillingService.LACK",context)) return true;
		return false;
	}

	/**
	 * Verifica se il pacchetto indicato e' installato sul dispositivo
	 */
	public static boolean packageExists(String targetPackage, Activity context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getApplicationInfo(targetPackage, 0) != null;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
}
