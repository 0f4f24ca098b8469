package com.zaltefen.ystronik;

import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class Enkrip {

	/** MD5 of the UTF-8 bytes as upper-case hex. */
	public static String MD5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) sb.append(String.format("%02X", b));
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	/** AES-128-CBC; key and iv are cut or zero-padded to 16 bytes, data is Base64. */
	public static String decryptAES128(String data, String key, String iv) throws Exception {
		return new String(aes(Cipher.DECRYPT_MODE, key, iv).doFinal(Base64.decode(data, Base64.DEFAULT)), "UTF-8");
	}

	public static String encryptAES128(String data, String key, String iv) throws Exception {
		return Base64.encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv).doFinal(data.getBytes("UTF-8")), Base64.NO_WRAP);
	}

	private static Cipher aes(int mode, String key, String iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(mode, new SecretKeySpec(Arrays.copyOf(key.getBytes("UTF-8"), 16), "AES"),
				new IvParameterSpec(Arrays.copyOf(iv.getBytes("UTF-8"), 16)));
		return c;
	}

	public static String getAndroidID() {
		return Settings.Secure.getString(trx.con.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/** 10000 becomes "10.000". */
	public static String toCurencyConvert(double d) {
		DecimalFormatSymbols sym = new DecimalFormatSymbols();
		sym.setGroupingSeparator('.');
		sym.setDecimalSeparator(',');
		return new DecimalFormat("#,##0.##", sym).format(d);
	}

	public static String toCurencystring(double d) {
		return toCurencyConvert(d);
	}
}
