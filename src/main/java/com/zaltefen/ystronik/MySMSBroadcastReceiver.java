package com.zaltefen.ystronik;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/** Puts the token of the registration SMS into Daftar's token field. */
public class MySMSBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) return;
		Bundle extras = intent.getExtras();
		Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
		if (status != null && status.getStatusCode() == CommonStatusCodes.SUCCESS) {
			String sms = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE, "");
			// the app hash may hold digits too
			String token = sms.replace(setting.smshash, "").replaceAll("[^\\d]", "");
			if (Daftar.edpin != null) Daftar.edpin.setText(token);
		}
	}
}
