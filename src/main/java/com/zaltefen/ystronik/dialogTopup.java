package com.zaltefen.ystronik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

/** Asks to confirm buying again (judul, pesan); YA sends the purchase. */
public class dialogTopup extends AppCompatActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ldialog);
		final Bundle b = getIntent().getExtras();
		((TextView) findViewById(R.id.edDialogJudul)).setText(b.getString("judul"));
		((TextView) findViewById(R.id.tvDialogPesan)).setText(b.getString("pesan"));
		((Button) findViewById(R.id.btDialogOK)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				trx.beli(b.getString("idtrx"), b.getString("jenis"), b.getString("tujuan"), b.getString("denom"),
						b.getString("info1"), b.getString("info2"));
				finish();
			}
		});
		((Button) findViewById(R.id.btDialogBatal)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
