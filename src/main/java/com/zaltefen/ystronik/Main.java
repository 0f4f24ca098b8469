package com.zaltefen.ystronik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/** The launcher: sends a new member to Daftar, a logged-out one to password, else the menu. */
public class Main extends AppCompatActivity {
	static Activity act;
	static Context con;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lmain);
		con = this;
		act = this;
		setting.mainAktif = true;

		buka(R.id.btMainTopup, Topup.class, false);
		buka(R.id.btMainJadwal, Topup.class, true);
		buka(R.id.btMainPpob, ppob.class, false);
		buka(R.id.btMainHistory, History.class, false);
		((Button) findViewById(R.id.btMainKeluar)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				keluar();
			}
		});
	}

	private void buka(int id, final Class<?> layar, final boolean terjadwal) {
		((Button) findViewById(id)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setting.trxterjadwal = terjadwal;
				startActivity(new Intent(con, layar));
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		trx.con = this;
		DatabaseHandler db = new DatabaseHandler(con);
		trx.user = db.getUser();
		trx.password = db.getPassword();
		trx.urlServer = db.getServer();
		int wktreg = db.getwktReg();
		db.close();
		if (trx.password.equals("") || trx.password.equals("XTOKEN BELUM MASUKX") || wktreg > 0) {
			startActivity(new Intent(con, wktreg > 0 ? DaftarbySMS.class : Daftar.class));
			finish();
		} else if (!setting.masuk || System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu) {
			startActivity(new Intent(con, password.class));
			finish();
		}
	}

	@Override
	public void onUserInteraction() {
		if (System.currentTimeMillis() - setting.tmLogout <= setting.bataswaktu) {
			setting.tmLogout = System.currentTimeMillis();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setting.mainAktif = false;
	}

	public static void keluar() {
		act.finish();
	}
}
