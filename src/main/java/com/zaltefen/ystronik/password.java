package com.zaltefen.ystronik;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.json.JSONObject;

/**
 * After registration (setting.gantiPassword) the member sets a new password, typed twice; later
 * this is the login screen.
 */
public class password extends AppCompatActivity {
	Context con;
	EditText edpassword1, edpassword2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lpassword);
		con = this;
		trx.con = this;
		TextView tvjudul = (TextView) findViewById(R.id.tvPasswordJudul);
		edpassword1 = (EditText) findViewById(R.id.edPassword1);
		edpassword2 = (EditText) findViewById(R.id.edPassword2);
		Button btok = (Button) findViewById(R.id.btPasswordOK);
		if (setting.gantiPassword) {
			tvjudul.setText("Buat password baru");
			btok.setText("SIMPAN");
		} else {
			tvjudul.setText("Masukan password");
			edpassword2.setVisibility(View.GONE);
			btok.setText("MASUK");
		}
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (setting.gantiPassword) gantiPassword();
				else masuk();
			}
		});
		((Button) findViewById(R.id.btPasswordKeluar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void masuk() {
		DatabaseHandler db = new DatabaseHandler(con);
		trx.password = db.getPassword();
		trx.user = db.getUser();
		trx.urlServer = db.getServer();
		db.close();
		if (edpassword1.getText().toString().equals(trx.password)) {
			bukaMenu();
		} else {
			Toast.makeText(con, "Password salah", Toast.LENGTH_LONG).show();
		}
	}

	private void gantiPassword() {
		final String baru = edpassword1.getText().toString();
		if (baru.trim().equals("")) {
			Toast.makeText(con, "Password masih kosong !", Toast.LENGTH_LONG).show();
		} else if (!baru.equals(edpassword2.getText().toString())) {
			Toast.makeText(con, "Password tidak sama", Toast.LENGTH_LONG).show();
		} else {
			trx.startDialogProses("Tunggu Koneksi Server");
			try {
				trx.kirim("GANTIPASSWORD", new JSONObject().put("passwd", baru), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String response) {
						trx.stopDialogProses();
						try {
							JSONObject json = new JSONObject(response);
							if (json.getBoolean("ok")) {
								DatabaseHandler db = new DatabaseHandler(con);
								String zkey = db.getZkey();
								db.insertSetting("password", Enkrip.encryptAES128(baru, trx.user + zkey, zkey + zkey));
								db.close();
								trx.password = baru;
								setting.gantiPassword = false;
								bukaMenu();
							} else {
								Toast.makeText(con, json.getString("message"), Toast.LENGTH_LONG).show();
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
				e.printStackTrace();
			}
		}
	}

	private void bukaMenu() {
		setting.masuk = true;
		setting.tmLogout = System.currentTimeMillis();
		if (!setting.mainAktif) startActivity(new Intent(con, Main.class));
		finish();
	}
}
