package com.zaltefen.ystronik;

/**
 * Flags and values shared by the screens. The two server addresses are the defaults; a run or
 * test points them at another server before the first screen opens.
 */
public class setting {
	public static String urlgenapp = "http://203.0.113.10/genapp/";
	public static String urlh2h = "http://203.0.113.10:99/h2h/?partner=";
	public static String smshash = "";
	public static String partner = "SEMARANG";
	public static boolean tampilListServer = true;
	public static boolean tampilsignup = true;
	public static boolean mainAktif = false;
	public static boolean topupAktif = false;
	public static boolean ppobAktif = false;
	public static boolean gantiPassword = false;
	public static boolean masuk = false;
	public static boolean trxterjadwal = false;
	public static long tmLogout = 0;
	// idle time in milliseconds before the password is asked again
	public static long bataswaktu = 10 * 60 * 1000;
}
