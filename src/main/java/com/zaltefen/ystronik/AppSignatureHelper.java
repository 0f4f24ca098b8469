package com.zaltefen.ystronik;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;

/** The SMS Retriever hash: 11 characters from package name and signing certificate. */
public class AppSignatureHelper extends ContextWrapper {

	public AppSignatureHelper(Context context) {
		super(context);
	}

	public ArrayList<String> getAppSignatures() {
		ArrayList<String> hashes = new ArrayList<String>();
		try {
			String packageName = getPackageName();
			Signature[] signatures = getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
			for (Signature signature : signatures) {
				String hash = hash(packageName, signature.toCharsString());
				if (hash != null) hashes.add(hash);
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return hashes;
	}

	private static String hash(String packageName, String signature) {
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			md.update((packageName + " " + signature).getBytes(StandardCharsets.UTF_8));
			byte[] digest = Arrays.copyOfRange(md.digest(), 0, 9);
			return Base64.encodeToString(digest, Base64.NO_PADDING | Base64.NO_WRAP).substring(0, 11);
		} catch (Exception e) {
			return null;
		}
	}
}
