package com.zaltefen.ystronik;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/** Sign-up of a new member on the partner's server; the member then registers the app in Daftar. */
public class Signup extends AppCompatActivity {
	Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lsignup);
		con = this;
		trx.con = this;
		final EditText ednama = (EditText) findViewById(R.id.edSignupNama);
		final EditText edmsisdn = (EditText) findViewById(R.id.edSignupMsisdn);
		final EditText edpin = (EditText) findViewById(R.id.edSignupPin);
		((Button) findViewById(R.id.btSignupDaftar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nama = ednama.getText().toString().trim();
				String msisdn = edmsisdn.getText().toString().trim().replaceAll("^0([\\d]+)$", "62$1");
				String pin = edpin.getText().toString().trim().toUpperCase();
				if (nama.equals("") || msisdn.equals("") || pin.equals("")) {
					Toast.makeText(con, "Nama, No. HP dan PIN harus diisi !", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					JSONObject isi = new JSONObject().put("command", "SIGNUP").put("nama", nama).put("msisdn", msisdn)
							.put("pin", pin).put("sign", Enkrip.MD5(msisdn + " " + pin).toLowerCase());
					trx.startDialogProses("Tunggu Koneksi Server");
					AsyncHttpClient client = new AsyncHttpClient();
					client.setTimeout(90 * 1000);
					client.post(con, setting.urlh2h + setting.partner, new StringEntity(isi.toString()), "application/json", new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(String response) {
							trx.stopDialogProses();
							try {
								JSONObject json = new JSONObject(response);
								if (json.getBoolean("ok")) {
									Toast.makeText(con, "Pendaftaran member berhasil, silahkan registrasi aplikasi", Toast.LENGTH_LONG).show();
									finish();
								} else {
									new AlertDialog.Builder(con).setMessage(json.getString("message")).setPositiveButton("TUTUP", null).show();
								}
							} catch (Exception e) {
								Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void onFailure(Throwable e) {
							trx.stopDialogProses();
							Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
						}
					});
				} catch (Exception e) {
					Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
				}
			}
		});
	}
}
