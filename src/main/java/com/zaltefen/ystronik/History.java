package com.zaltefen.ystronik;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/** All transactions, newest first; each row opens dialogDetail. */
public class History extends AppCompatActivity {
	public static boolean aktif = false;
	static Context con;
	static ScrollView svhistory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lhistory);
		con = this;
		svhistory = (ScrollView) findViewById(R.id.svhistory);
	}

	@Override
	public void onStart() {
		super.onStart();
		aktif = true;
		trx.con = this;
		loadTabel();
	}

	@Override
	public void onStop() {
		super.onStop();
		aktif = false;
	}

	public static void loadTabel() {
		isiTabel(con, svhistory, "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi order by waktu desc, id desc");
	}

	/** Fills sv with one llaporan row per transaksi row of query (columns as in Topup.query). */
	static void isiTabel(final Context con, ScrollView sv, String query) {
		sv.removeAllViews();
		LinearLayout lnall = new LinearLayout(con);
		lnall.setOrientation(LinearLayout.VERTICAL);
		sv.addView(lnall);
		DatabaseHandler db = new DatabaseHandler(con);
		Cursor c = db.getWritableDatabase().rawQuery(query, null);
		while (c.moveToNext()) {
			View v = LayoutInflater.from(con).inflate(R.layout.llaporan, null);
			lnall.addView(v);
			final String sid = c.getString(0);
			String status = c.getString(4) == null ? "" : c.getString(4);
			((TextView) v.findViewById(R.id.tvlapjenis)).setText(c.getString(1));
			((TextView) v.findViewById(R.id.tvlapidpel)).setText(c.getString(2));
			((TextView) v.findViewById(R.id.tvlapdenom)).setText(c.getString(3));
			((TextView) v.findViewById(R.id.tvlaptrxid)).setText("id:" + sid + (c.isNull(5) || c.getString(5).trim().equals("") ? "" : " trx_id:" + c.getString(5)));
			((TextView) v.findViewById(R.id.tvlapwaktu)).setText(c.getString(6));
			((TextView) v.findViewById(R.id.tvlapinfo1)).setText(c.getString(7));
			((TextView) v.findViewById(R.id.tvlapinfo2)).setText(c.getString(8));
			TextView tvstatus = (TextView) v.findViewById(R.id.tvlapstatus);
			tvstatus.setText(status);
			TextView bt = (TextView) v.findViewById(R.id.btLapdetail);
			bt.setText(status.equals("inquiry") ? "inquiry" : " detail ");
			if (status.equals("gagal")) {
				bt.setBackgroundResource(R.drawable.stabelmerah);
				tvstatus.setTextColor(Color.parseColor("#D9534F"));
			} else if (status.startsWith("sukses")) {
				bt.setBackgroundResource(R.drawable.stabelijo);
				tvstatus.setTextColor(Color.parseColor("#5cb85c"));
			} else {
				bt.setBackgroundResource(R.drawable.stabelbiru);
				tvstatus.setTextColor(Color.parseColor("#428BCA"));
			}
			bt.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent detail = new Intent(con, dialogDetail.class);
					detail.putExtra("sid", sid);
					con.startActivity(detail);
				}
			});
		}
		c.close();
		db.close();
	}
}
