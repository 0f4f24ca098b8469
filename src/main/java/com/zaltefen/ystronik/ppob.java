package com.zaltefen.ystronik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.Arrays;

/**
 * Bill payments: product, customer id and, for products bought by nominal, the nominal. The
 * inquiry row's jenis is the product code, with ".nominal" for those products (PLN.20000).
 */
public class ppob extends AppCompatActivity {
	public static Activity act;
	public static boolean aktif = false;
	static Context con;
	static ScrollView svppob;
	static final String[] produk = {"PLN PASCABAYAR", "PLN TOKEN", "TELKOM", "PDAM", "BPJS", "GRAB", "OVO",
			"MANDIRI E-MONEY/E-TOLL", "BNI TAPCASH", "GO-PAY Customer", "GO-PAY Driver"};
	static final String[] perintah = {"PLN", "PLN TOKEN", "TELKOM", "PDAM", "BPJS", "GRAB", "OVO",
			"EMONEY", "TAPCASH", "GOPAY", "GODRIVER"};
	// the jenis of the row; a trailing dot takes the nominal
	static final String[] kode = {"PLN", "PLN.", "TELKOM", "PDAM", "BPJS", "GRAB.", "OVO.",
			"EMONEY.", "TAPCASH.", "GOPAY.", "GODRIVER."};
	Spinner cbproduk;
	EditText edidpel, ednominal;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lppob);
		con = this;
		act = this;
		setting.ppobAktif = true;
		svppob = (ScrollView) findViewById(R.id.svppob);
		cbproduk = (Spinner) findViewById(R.id.cbPpobProduk);
		edidpel = (EditText) findViewById(R.id.edPpobIdpel);
		ednominal = (EditText) findViewById(R.id.edPpobNominal);
		cbproduk.setAdapter(new ArrayAdapter<String>(con, android.R.layout.simple_list_item_1, produk));
		cbproduk.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ednominal.setVisibility(kode[position].endsWith(".") ? View.VISIBLE : View.GONE);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		Bundle gb = getIntent().getExtras();
		if (gb != null) {
			int i = Arrays.asList(perintah).indexOf(gb.getString("perintah"));
			if (i >= 0) cbproduk.setSelection(i);
			setTitle(gb.getString("produk"));
			if (gb.getBoolean("numerik")) edidpel.setInputType(InputType.TYPE_CLASS_NUMBER);
			edidpel.setText(gb.getString("tujuan"));
			ednominal.setText(gb.getString("denom"));
		}

		((Button) findViewById(R.id.btPpobInquiry)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String idpel = edidpel.getText().toString().trim();
				String nominal = ednominal.getText().toString().trim();
				String jenis = kode[cbproduk.getSelectedItemPosition()];
				if (idpel.equals("")) {
					Toast.makeText(con, "ID Pelanggan Masih Kosong", Toast.LENGTH_LONG).show();
					return;
				}
				if (jenis.endsWith(".")) {
					if (nominal.equals("")) {
						Toast.makeText(con, "Nominal Masih Kosong", Toast.LENGTH_LONG).show();
						return;
					}
					jenis = jenis + nominal;
				}
				DatabaseHandler db = new DatabaseHandler(con);
				String id = db.getMaxId();
				db.getWritableDatabase().execSQL("insert into transaksi(id,jenis,nomor,denom,status,trx_id,hppel) values(?,?,?,?,'inquiry.','','081')",
						new Object[]{id, jenis, idpel, nominal});
				db.close();
				trx.getPPOBinquiry(jenis, idpel, "081", id);
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();
		aktif = true;
		trx.con = this;
		if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu && setting.masuk) {
			startActivity(new Intent(con, password.class));
			finish();
		} else {
			loadTabel();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		aktif = false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		setting.ppobAktif = false;
	}

	@Override
	public void onUserInteraction() {
		if (System.currentTimeMillis() - setting.tmLogout <= setting.bataswaktu) {
			setting.tmLogout = System.currentTimeMillis();
		}
	}

	public static void loadTabel() {
		History.isiTabel(con, svppob, "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis<>'TOPUP' order by waktu desc, id desc limit 30");
	}
}
