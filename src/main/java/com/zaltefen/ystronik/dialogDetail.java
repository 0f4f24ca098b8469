/*
 * Shows the details of one transaction and turns its stored message into two texts: a labelled
 * text for the screen and a receipt body for printing. onCreate reads the "sid" extra. A JSON
 * object there is shown directly; any other value is an id in transaksi, whose row sets the button
 * labels and whose rows in the status table become a tappable history. Widgets and transaction
 * fields are static, so isiPesan and loadDetail work on the screen that onCreate last set up and
 * must not run before it.
 */
package com.zaltefen.ystronik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.InputType;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every widget and transaction field is static and is rebound in onCreate, so a newer instance
 * overwrites what an older one set, and the static methods always act on the latest screen.
 */
public class dialogDetail extends AppCompatActivity {
	/**
	 * Bound in onCreate to the ldetail layout. The HAPUS handler rebinds tvjudul, tvpesan, btok
	 * and btbatal to the ldialog layout, and later code then reaches those views instead.
	 */
	public static TextView tvjudul, tvpesan, tvtoken, tvtteks, tvstruk
			, tvemail, tvsemail;
	public static Button btok, btbatal;
	public static LinearLayout lnbutton;

	static Button btprint;
	static Button btcekstatus;
	static RadioGroup rgstatus;
	static TextView tvhapusstatus;
	static LinearLayout lnhistori, lnstatus;
	/**
	 * True only between onStart and onStop.
	 */
	public static Boolean aktif = false;
	public ActionBar actionBar;

	/**
	 * Age of the loaded row in seconds, computed in SQL as local now minus waktu. It stays null
	 * until a row has been read.
	 */
	static Integer jeda = null;

	/**
	 * Filled from the loaded row, or from the extras when sid is itself JSON. In that case status
	 * "failed" is renamed "gagal" so the "message" key is shown for it.
	 */
	static String jenis, tujuan, idtrx, denom, status = ""
			, hppel;
	public static String sid = null;
	/**
	 * sprint is the receipt body, without the shop header. header holds the profile name and
	 * address lines. Both persist across screens because they are static.
	 */
	static String sprint = "", info1 = "", header = "";
	/**
	 * Control sequences written to the printer: ratatengah goes before the header and ratakiri
	 * before the receipt body.
	 */
	static char[] ratakiri = {(char) 27, (char) 97, (char) 0};
	static char[] ratatengah = {(char) 27, (char) 97, (char) 1};

	static String sdetail = "";
	/**
	 * Both point at this instance after onCreate. They serve as the context for database helpers,
	 * dialogs, toasts and the setprint calls.
	 */
	public static Context con;
	public static Activity act;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.ldetail);

		con = this;
		act = this;

		tvjudul = (TextView) findViewById(R.id.edDetailJudul);
		tvpesan = (TextView) findViewById(R.id.tvDetailPesan);
		tvtoken = (TextView) findViewById(R.id.tvDetailToken);
		tvtteks = (TextView) findViewById(R.id.tvDetailtteks);
		tvstruk = (TextView) findViewById(R.id.tvDetailstrukppob);
		tvemail = (TextView) findViewById(R.id.tvDetailEmail);
		tvsemail = (TextView) findViewById(R.id.tvDetailsemail);
		btok = (Button) findViewById(R.id.btDetailOK);
		btbatal = (Button) findViewById(R.id.btDetailBatal);
		lnbutton = (LinearLayout) findViewById(R.id.lnDetailButton1);
		btprint = (Button) findViewById(R.id.btDetailPrint);
		btcekstatus = (Button) findViewById(R.id.btDetailCekStatus);

		rgstatus = (RadioGroup) findViewById(R.id.rgDetailStatus);
		tvhapusstatus = (TextView) findViewById(R.id.tvDetailHapusStatus);
		lnhistori = (LinearLayout) findViewById(R.id.lnDetailHistori);
		lnstatus = (LinearLayout) findViewById(R.id.lnDetailStatus);

		// These default labels also act as modes. The click handlers below compare the button
		// text, so a label changed by the status branches changes what a tap does.
		btbatal.setText("HAPUS");
		btok.setText("KEMBALI");
		btcekstatus.setVisibility(View.GONE);

		// Tapping this text hides both the history list and the status section. It does not touch
		// the database.
		tvhapusstatus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lnhistori.setVisibility(View.GONE);
				lnstatus.setVisibility(View.GONE);
			}
		});

		// The intent must carry extras with a non-null "sid", because sid is matched against a
		// pattern at once.
		Bundle xBundle = getIntent().getExtras();
		sid = xBundle.getString("sid");

		btprint.setText("PRINT");
		String pesan = "";
		DatabaseHandler db = new DatabaseHandler(con);
		SQLiteDatabase dbw = db.getWritableDatabase();
		// Sorting by nama descending returns namaprof before alamatprof, so the header is the name
		// line, then the address line, then a rule. If the count is not exactly 2, header keeps
		// its earlier static value, which is "" before any screen has set it.
		Cursor c = dbw.rawQuery("select isi from setting where nama in ('alamatprof','namaprof') order by nama desc", null);
		if (c.getCount() == 2) {
			header = "";
			if (c.moveToFirst()) {
				do {
					header += c.getString(0) + "\n";
				} while (c.moveToNext());
				header += "--------------------------------\n";
			}
		}
		c.close();
		dbw.close();
		db.close();
		// sprint is cleared for each new screen, so a receipt from an earlier transaction cannot
		// leak into this one.
		sprint = "";
		// The whole sid must begin with { and end with }. Because . does not match line breaks,
		// JSON that spans several lines is treated as a row id instead.
		if (sid.matches("^\\{.*\\}$")) {
			jenis = xBundle.getString("jenis");
			pesan = sid;
			status = xBundle.getString("status");
			// The extras must include "status", since it is compared without a null check.
			if (status.equals("failed")) status = "gagal";
		} else {

			db = new DatabaseHandler(con);
			final SQLiteDatabase dbn = db.getWritableDatabase();
			// Column 6 is strftime('%s','now','localtime') minus strftime('%s',waktu). For
			// example, waktu 10:00:00 and a local time of 10:05:00 give 300.
			Cursor cn = dbn.rawQuery("select info,status,nomor,jenis,denom,trx_id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int),info1,hppel from transaksi where id=?", new String[]{sid});
			if (cn.moveToFirst()) {
				pesan = cn.getString(0);
				status = cn.getString(1);
				tujuan = cn.getString(2);
				jenis = cn.getString(3);
				denom = cn.getString(4);
				idtrx = cn.getString(5);
				jeda = cn.getInt(6);
				info1 = cn.getString(7);
				hppel = cn.getString(8);

				// A pending or "hub. CS" row turns the three buttons into manual status controls.
				// PRINT becomes GAGAL, KEMBALI becomes SUKSES, and HAPUS becomes Batal.
				if (status.equals("pending") || status.equals("hub. CS")) {
					btprint.setText("GAGAL");
					btok.setText("SUKSES");
					btbatal.setText("Batal");
				} else if (status.equals("inquiry")) {
					// BAYAR appears only when the inquiry is younger than 3000 seconds and has a
					// trx_id. For example, jeda 120 with trx_id "A1" gives BAYAR, while jeda 4000
					// gives INQUIRY to run it again.
					if (jeda < 3000 && idtrx.length() >= 1) {
						btprint.setText("BAYAR");
					} else {
						btprint.setText("INQUIRY");
					}
				}
				else if(jenis.contains(" MEMBER") || jenis.contains(" NOMOR")){

				}
				else if(jenis.equals("Transfer Saldo")||jenis.equals("TOPUP") || jenis.contains("MKIOS.") ||
					jenis.contains("PLN.") || jenis.contains("GRAB") || jenis.contains("OVO") ||
					jenis.contains("GODRIVER") || jenis.contains("EMONEY") || jenis.contains("TAPCASH") ||
					jenis.contains("GOPAY") || jenis.contains("GAME") || jenis.contains("VOUCHER") || jenis.equals("FISIK")){
					// This branch runs only when status is not pending, "hub. CS" or inquiry, and
					// jenis contains neither " MEMBER" nor " NOMOR". Those checks come first, so a
					// matching jenis gets no buy-again or favourite buttons.
					Button btbeli = new Button(con);
					btbeli.setBackgroundColor(Color.parseColor("#00A86B"));
					btbeli.setGravity(Gravity.CENTER);
					btbeli.setTextColor(getResources().getColor(R.color.putih));
					btbeli.setTypeface(null, Typeface.BOLD);
					btbeli.setText("Beli lagi");
					btbeli.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DatabaseHandler db = new DatabaseHandler(con);
							// The id from getMaxId is handed to the next screen as the "idtrx"
							// extra.
							String maxid = db.getMaxId();
							db.close();
							// dialogTopup is the default target. TOPUP and the PPOB-style products
							// switch the class and set "produk" and "perintah". Transfer Saldo,
							// FISIK, MKIOS. and GAME/VOUCHER keep dialogTopup with a confirmation
							// message. The contains checks run in order, so the first match wins.
							Intent itent = new Intent();
							itent.setClass(con, dialogTopup.class);
							itent.putExtra("trxid", "");
							itent.putExtra("tujuan", tujuan);
							itent.putExtra("denom", denom);
							itent.putExtra("idtrx", maxid);
							itent.putExtra("info1", info1);
							itent.putExtra("info2", "[-]");
							// TOPUP must match exactly, whereas the other products match on a
							// substring.
							if (jenis.equals("TOPUP")) {
								itent.putExtra("numerik", true);
								itent.setClass(con, Topup.class);
								con.startActivity(itent);
							} else if (jenis.contains("PLN.")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "PLN TOKEN");
								itent.putExtra("perintah", "PLN TOKEN");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.contains("GRAB")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "GRAB");
								itent.putExtra("perintah", "GRAB");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.contains("OVO")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "OVO");
								itent.putExtra("perintah", "OVO");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.contains("EMONEY")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "MANDIRI E-MONEY/E-TOLL");
								itent.putExtra("perintah", "EMONEY");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.contains("TAPCASH")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "BNI TAPCASH");
								itent.putExtra("perintah", "TAPCASH");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.contains("GOPAY")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "GO-PAY Customer");
								itent.putExtra("perintah", "GOPAY");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.contains("GODRIVER")) {
								itent.putExtra("numerik", true);
								itent.putExtra("produk", "GO-PAY Driver");
								itent.putExtra("perintah", "GODRIVER");
								itent.setClass(con, ppob.class);
								con.startActivity(itent);
							} else if (jenis.equals("Transfer Saldo")) {
								itent.putExtra("pesan", "Tujuan  : " + tujuan + "\nNominal : " + denom + "\nApakah Anda ingin Transfer Saldo lagi ?");
								itent.putExtra("jenis", "Transfer Saldo");
								itent.putExtra("judul", "Konfirmasi Transfer Saldo");
								con.startActivity(itent);
							} else if (jenis.equals("FISIK")) {
								itent.putExtra("pesan", "Kode  : " + tujuan + "\nJumlah : " + denom + "\nApakah Anda ingin beli Voucher ini lagi ?");
								itent.putExtra("jenis", "FISIK");
								itent.putExtra("judul", "Konfirmasi Beli Voucher Fisik");
								con.startActivity(itent);
							} else if (jenis.contains("MKIOS.")) {
								itent.putExtra("pesan", "Tujuan  : " + tujuan + "\nJumlah   : " + denom + "\nApakah Anda ingin beli " + jenis + " ini lagi ?");
								itent.putExtra("jenis", jenis);
								itent.putExtra("judul", "Konfirmasi beli MKIOS");
								con.startActivity(itent);
							} else if (jenis.contains("GAME") || jenis.contains("VOUCHER")) {
								itent.putExtra("pesan", "Tujuan  : " + tujuan + "\nDenom   : " + denom + "\nApakah Anda ingin beli Voucher ini lagi ?");
								itent.putExtra("jenis", "VOUCHER");
								itent.putExtra("judul", "Konfirmasi beli Voucher");
								con.startActivity(itent);
							}
							// Only the first active list screen is reloaded, checked in the order
							// ppob, Topup, History.
							if (ppob.aktif) {
								ppob.loadTabel();
							} else if (Topup.aktif) {
								Topup.loadTabel();
							} else if (History.aktif) {
								History.loadTabel();
							}
							// Runs after the new screen has been started, so the detail screen
							// closes behind it.
							dialogDetail.this.finish();
						}
					});
					lnbutton.addView(btbeli);
					TextView tvspasi = new TextView(con);
					tvspasi.setText(" ");
					lnbutton.addView(tvspasi);
					final Button btfavorit = new Button(con);
					btfavorit.setBackgroundColor(Color.parseColor("#C64B8C"));
					btfavorit.setGravity(Gravity.CENTER);
					btfavorit.setTextColor(getResources().getColor(R.color.putih));
					btfavorit.setTypeface(null, Typeface.BOLD);
					btfavorit.setText("Simpan Favorit");
					btfavorit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// A row without hppel is saved with "081".
							if (hppel == null) hppel = "081";
							DatabaseHandler db = new DatabaseHandler(con);
							SQLiteDatabase dbf = db.getWritableDatabase();
							// With insert or replace, if favorit defines a uniqueness constraint,
							// saving a duplicate replaces the conflicting row instead of failing.
							dbf.execSQL("insert or replace into favorit (jenis,idpel,denom,hppel) values(?,?,?,?)",
									new Object[]{jenis, tujuan, denom, hppel});
							dbf.close();
							db.close();

							Toast.makeText(con, "jenis : " + jenis + "\nidpel : " + tujuan + "\nSudah masuk favorit",
									Toast.LENGTH_LONG).show();
							dialogDetail.this.finish();
						}
					});
					lnbutton.addView(btfavorit);

					// LinkMovementMethod makes the anchor in this HTML text tappable.
					tvstruk.setText(Html.fromHtml("Cetak Struk lewat web <a href=\\\"http://strukppob.com/\\\">strukppob.com</a> "));
					tvstruk.setMovementMethod(LinkMovementMethod.getInstance());
					tvsemail.setText("atau kirim lewat ");
					tvemail.setText(Html.fromHtml("<a href=\\\"http://strukppob.com/\\\">Email</a>"));
					// The mailed text is header plus sprint plus a closing rule. The second
					// argument is true only for a succeeded GAME, MKIOS, TOPUP or GOPAY row.
					tvemail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((status.equals("sukses") || status.equals("succeed"))
									&& (jenis.contains("GAME") || jenis.contains("MKIOS") || jenis.contains("TOPUP") || jenis.contains("GOPAY"))) {
								trx.kirimEmail(header + sprint + "--------------------------------\n\n", true);
							} else {
								trx.kirimEmail(header + sprint + "--------------------------------\n\n", false);
							}

						}
					});
				}
				else{
					// Other products are bought again through a fresh inquiry
					Button btbeli = new Button(con);
					btbeli.setBackgroundColor(Color.parseColor("#00A86B"));
					btbeli.setGravity(Gravity.CENTER);
					btbeli.setTextColor(getResources().getColor(R.color.putih));
					btbeli.setTypeface(null, Typeface.BOLD);
					btbeli.setText("Beli lagi");
					btbeli.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The new transaksi row, with status 'inquiry', is written and closed
							// under the getMaxId id before getPPOBinquiry is called with that same
							// id.
							if (hppel == null) hppel = "081";
							DatabaseHandler db = new DatabaseHandler(con);
							String maxid = db.getMaxId();
							SQLiteDatabase dbt = db.getWritableDatabase();
							dbt.execSQL("insert or replace into transaksi(id,jenis,nomor,denom,status,hppel) values(?,?,?,?,'inquiry',?)",
									new Object[]{maxid, jenis, tujuan, denom, hppel});
							dbt.close();
							db.close();
							trx.getPPOBinquiry(jenis, tujuan, hppel, maxid);
							if (ppob.aktif) {
								ppob.loadTabel();
							} else if (Topup.aktif) {
								Topup.loadTabel();
							} else if (History.aktif) {
								History.loadTabel();
							}
							dialogDetail.this.finish();
						}
					});
					lnbutton.addView(btbeli);
					TextView tvspasi = new TextView(con);
					tvspasi.setText(" ");
					lnbutton.addView(tvspasi);
					// This favourite button and the receipt links behave the same as in the
					// listed-products branch.
					final Button btfavorit = new Button(con);
					btfavorit.setBackgroundColor(Color.parseColor("#C64B8C"));
					btfavorit.setGravity(Gravity.CENTER);
					btfavorit.setTextColor(getResources().getColor(R.color.putih));
					btfavorit.setTypeface(null, Typeface.BOLD);
					btfavorit.setText("Simpan Favorit");
					btfavorit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (hppel == null) hppel = "081";
							DatabaseHandler db = new DatabaseHandler(con);
							SQLiteDatabase dbf = db.getWritableDatabase();
							dbf.execSQL("insert or replace into favorit (jenis,idpel,denom,hppel) values(?,?,?,?)",
									new Object[]{jenis, tujuan, denom, hppel});
							dbf.close();
							db.close();

							Toast.makeText(con, "jenis : " + jenis + "\nidpel : " + tujuan + "\nSudah masuk favorit",
									Toast.LENGTH_LONG).show();
							dialogDetail.this.finish();
						}
					});
					lnbutton.addView(btfavorit);

					tvstruk.setText(Html.fromHtml("Cetak Struk lewat web <a href=\\\"http://strukppob.com/\\\">strukppob.com</a> "));
					tvstruk.setMovementMethod(LinkMovementMethod.getInstance());
					tvsemail.setText("atau kirim lewat ");
					tvemail.setText(Html.fromHtml("<a href=\\\"http://strukppob.com/\\\">Email</a>"));
					tvemail.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if ((status.equals("sukses") || status.equals("succeed"))
									&& (jenis.contains("GAME") || jenis.contains("MKIOS") || jenis.contains("TOPUP") || jenis.contains("GOPAY"))) {
								trx.kirimEmail(header + sprint + "--------------------------------\n\n", true);
							} else {
								trx.kirimEmail(header + sprint + "--------------------------------\n\n", false);
							}

						}
					});
				}
				// The check-status button appears only when jeda is between 1 and 252000 seconds.
				// For example, 600 shows it, while 0, a negative value or 300000 leave it hidden.
				if (jeda > 0 && jeda <= 252000) {
					btcekstatus.setVisibility(View.VISIBLE);
					btcekstatus.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							String tid = idtrx;
							// An empty or null trx_id is sent as "-1".
							if (tid == null || tid.trim().equals("")) tid = "-1";
							trx.CekTrx(sid, jenis, tujuan, denom, tid);
						}
					});
				}
				// The db helper is reused for the history query while dbn is still open.
				final SQLiteDatabase dbc = db.getWritableDatabase();
				// History rows come newest first. Tapping a row calls isiPesan with that row's
				// info, which also rebuilds sprint, so a later PRINT outputs the chosen entry.
				Cursor xc = dbc.rawQuery("select info,waktu,status from status where id=? order by waktu desc", new String[]{sid});
				if (xc.moveToFirst()) {
					do {
						final String infos = xc.getString(0);
						String xstatus = xc.getString(2);
						final RadioButton ie = new RadioButton(con);
						// A transparent button drawable hides the radio circle, so each row shows
						// only its "waktu:status" text.
						ie.setButtonDrawable(android.R.color.transparent);
						ie.setText(xc.getString(1) + ":" + xstatus);
						// "gagal" is shown in red. Any status containing "su", such as "sukses" or
						// "succeed", is green, and every other status is blue.
						if (xstatus.equals("gagal")) {
							ie.setTextColor(Color.RED);
						} else if (xstatus.contains("su")) {
							ie.setTextColor(Color.GREEN);
						} else {
							ie.setTextColor(Color.BLUE);
						}
						ie.setBackgroundResource(R.drawable.spilihan);
						// Each row reuses the layout params of the group itself.
						ie.setLayoutParams(rgstatus.getLayoutParams());
						ie.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								isiPesan(infos);
							}
						});

						rgstatus.addView(ie);
					} while (xc.moveToNext());
				}
				xc.close();
				dbc.close();
			} else {
				// If no row is found, the message is empty, and jenis and status keep whatever
				// static values they held before.
				pesan = "";
			}
			cn.close();
			dbn.close();
			db.close();
		}
		tvjudul.setText("Detail Transaksi " + jenis);

		// A pending status overrides any message. The fixed instructions replace it and both
		// history sections are hidden.
		if (status.equals("pending") || status.equals("hub. CS")) {
			tvjudul.setText("Rubah status " + jenis);
			pesan = "Transaksi anda sudah tidak dapat dicek lagi. Silahkan cek manual dengan menghubungi CS dahulu !!! " +
					"untuk mengetahui/merubah status transaksi anda ini\n" +
					"SUKSES : rubah status jd sukses\n" +
					"GAGAL : rubah status jd gagal\n" +
					"Batal : keluar tanpa ganti status";
			lnhistori.setVisibility(View.GONE);
			lnstatus.setVisibility(View.GONE);
		} else if (pesan.matches("^\\{.*\\}$")) {
			try {
				JSONObject json = null;

				// If the text contains {"", every doubled quote is collapsed before parsing. For
				// example, {""a"":""1""} becomes {"a":"1"}.
				if (pesan.contains("{\"\"")) json = new JSONObject(pesan.trim().replace("\"\"", "\""));
				else json = new JSONObject(pesan.trim());
				// pesan is rebuilt from the parsed keys. Only the heading of sprint depends on
				// jenis, and the contains checks run in order.
				pesan = "";
				if (jenis.contains("PLN.")) {
					// the PLN receipt header is built below together with the token
				} else if (jenis.contains("GAME"))
					sprint = "STRUK PEMBELIAN VOUCER GAME \n--------------------------------\n";
				else if (jenis.contains("GOPAY"))
					sprint = "STRUK PENGISIAN GOPAY \n--------------------------------\n";
				else if (jenis.contains("TOPUP"))
					sprint = "STRUK PEMBELIAN PULSA \n--------------------------------\n";
				else if (jenis.contains("MKIOS")) {
					sprint = "STRUK DEPOSIT MKIOS \n--------------------------------\n";
				} else if (jenis.contains("Transfer Saldo")) {
					// Transfer Saldo puts TUJUAN and NOMINAL first, on both the screen and the
					// receipt. A denom that is not a number is shown unformatted.
					sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
					sprint = sprint + "TUJUAN     : " + tujuan + "\n";
					pesan = pesan + "TUJUAN     : " + tujuan + "\n";
					String stringnominal;
					try {
						stringnominal = Enkrip.toCurencystring(Double.parseDouble(denom));
					} catch (Exception e1) {
						stringnominal = denom;
					}

					sprint = sprint + "NOMINAL    : " + stringnominal + "\n";
					pesan = pesan + "NOMINAL    : " + stringnominal + "\n";
				} else if (jenis.contains(" NOMOR") || jenis.contains(" MEMBER")) {
					// For MEMBER or NOMOR products, denom is printed as the ID line, and pesan is
					// replaced rather than appended.
					sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
					sprint = sprint + "ID         : " + denom + "\n";
					pesan = "ID         : " + denom + "\n";
				} else {
					sprint = "STRUK PEMBAYARAN " + jenis.toUpperCase() + " \n--------------------------------\n";
				}

				String ls = "";
				String key, saldo = "", tkey, token = "", sbayar = "", s = "";

				// Keys are visited in the order json.names() gives. Each branch decides whether a
				// value goes to the screen, the receipt, both, or is held back to be appended
				// after the loop.
				for(int i=0;i<json.length();i++){
					s=json.names().getString(i);
					tkey = s.toUpperCase();

					// The padding string is 11 spaces, so every label is left-aligned to 11
					// columns before ": ", e.g. "ADMIN" becomes "ADMIN" plus six spaces. A key
					// longer than 11 characters gets no padding.
					tkey = tkey + "           ".substring(Math.min(tkey.length(), 11)) + ": ";
					// Each array element must be an object. Its keys are labelled with the element
					// index, so key "sn" in element 0 becomes "SN0". These lines are printed only
					// for FISIK.
					if (json.get(s) instanceof JSONArray){
						JSONArray jrs = json.getJSONArray(s);
						for (int j = 0; j < jrs.length(); j++) {
							JSONObject objj = jrs.getJSONObject(j);
							for (int k = 0; k < objj.length(); k++) {
								key = objj.names().getString(k);
								tkey = key.toUpperCase() + String.valueOf(j);
								tkey = tkey + "           ".substring(Math.min(tkey.length(), 11)) + ": ";
								pesan = pesan + tkey + objj.getString(key) + "\n";
								if (jenis.contains("FISIK"))
									sprint = sprint + tkey + objj.getString(key) + "\n";
							}
						}
					}
					else if (s.equals("trx_id")) {
						pesan = pesan + tkey + json.getString(s) + "\n";
						if (jenis.contains("Transfer Saldo")
								|| jenis.contains(" NOMOR") || jenis.contains(" MEMBER") || jenis.contains("TOPUP")) {
							sprint = sprint + tkey + json.getString(s) + "\n";
						}
					} else if (s.equals("bill_id")) {
						pesan = pesan + tkey + json.getString(s) + "\n";
					} else if (s.equals("saldo")) {
						try {
							saldo = Enkrip.toCurencyConvert(json.getDouble(s));
						} catch (Exception e1) {
							saldo = json.getString(s);
						}

						pesan = pesan + tkey + saldo + "\n";
					} else if (s.equals("detail")) {
						pesan = pesan + tkey + json.getString(s) + "\n";
					} else if (s.equals("admin") || s.equals("admbank")) {
						try {
							saldo = Enkrip.toCurencyConvert(json.getDouble(s));
						} catch (Exception e1) {
							saldo = json.getString(s);
						}

						pesan = pesan + tkey + saldo + "\n";
						ls = tkey + saldo + "\n";
					} else if (s.equals("total") || s.equals("bayar") || s.equals("tagihan")) {
						try {
							saldo = Enkrip.toCurencyConvert(json.getDouble(s));
						} catch (Exception e1) {
							saldo = json.getString(s);
						}

						sbayar = tkey + saldo + "\n";
						pesan = pesan + sbayar;
					} else if ("tagihan|harga|saldo|bayar".contains(s)) {
						try {
							saldo = Enkrip.toCurencyConvert(json.getDouble(s));
						} catch (Exception e1) {
							saldo = json.getString(s);
						}
						pesan = pesan + tkey + saldo + "\n";
						if (jenis.contains("Transfer Saldo")
								|| jenis.contains(" NOMOR") || jenis.contains(" MEMBER")) {
							sprint = sprint + tkey + saldo + "\n";
						}
					} else if (s.equals("token")) {
						// The token is kept aside for the large token display and the PLN heading.
						// The keys "ok" and "struk" are dropped entirely.
						token = json.getString(s);
					} else if (s.equals("ok") || s.equals("struk")) {
					} else if (s.equals("status")) {
						// status is shown on screen and left off the receipt.
						pesan = pesan + tkey + json.getString(s) + "\n";
					} else if (s.equals("message")) {
						// message is shown and printed only for a failed transaction.
						if (status.equals("gagal")) {
							pesan = pesan + tkey + json.getString(s) + "\n";
							sprint = sprint + tkey + json.getString(s) + "\n";
						}
					} else {
						// Any key not named above goes to both the screen and the receipt.
						pesan = pesan + tkey + json.getString(s) + "\n";
						sprint = sprint + tkey + json.getString(s) + "\n";
					}
				}

				// An exact TOPUP or FISIK jenis adds an INFO line taken from info1.
				if (jenis.equals("TOPUP") || jenis.equals("FISIK")) {
					pesan = pesan + "INFO       : " + info1 + "\n";
					sprint = sprint + "INFO       : " + info1 + "\n";
				}
				// The receipt ends with the admin line and then the payment line, whatever order
				// those keys arrived in.
				if (!ls.equals("")) sprint = sprint + ls;
				if (!sbayar.equals("")) sprint = sprint + sbayar;
				// When a token is present, it gets its own enlarged view, and tapping that view
				// copies the token.
				if (!token.equals("")) {
					tvtteks.setText("Token :");
					tvtteks.setTextSize(12);
					tvtoken.setText(token);
					tvtoken.setTextSize(20);
					tvtoken.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							try {

								// Any clipboard failure is only logged, so the screen stays open.
								ClipboardManager clipboard = (ClipboardManager)
										con.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(tvtoken.getText());
								Toast.makeText(con, "Text Copied to clipboard", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					tvpesan.setTextSize(18);
					char[] snormal = {(char) 27, (char) 33, (char) 0};
					char[] sbesar = {(char) 27, (char) 33, (char) 16};
					// When a token exists, the PLN token heading and the token are put before
					// everything built so far. The token is wrapped between sbesar and snormal, so
					// the printer switches mode for the token only and then switches back.
					sprint = "STRUK PEMBELIAN TOKEN PLN \n--------------------------------\n" +
							"Token : \n" + new String(sbesar) + token + new String(snormal) + "\n" + sprint + "\n";
				}
			} catch (JSONException e) {
				// If parsing fails, pesan still holds the raw text and sprint keeps its heading,
				// or "" when none was set yet. If a later key fails, pesan and sprint keep the
				// lines built so far.
				e.printStackTrace();
			}
		} else {
			// A plain-text message prints exactly as it is shown, with a trailing newline.
			sprint = pesan + "\n";
			tvpesan.setGravity(Gravity.CENTER);
		}
		// Tapping the message copies whatever tvpesan currently shows, which may be a receipt that
		// PRINT put there.
		tvpesan.setText(pesan);
		tvpesan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					ClipboardManager clipboard = (ClipboardManager)
							con.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboard.setText(tvpesan.getText());
					Toast.makeText(con, "Text Copied to clipboard", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// The "Batal" label just closes the screen. Otherwise the layout is swapped to ldialog and
		// the static views are rebound to it. YA is hidden, and KELUAR closes the screen.
		btbatal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btbatal.getText().toString().equals("Batal")) {
					dialogDetail.this.finish();
				} else {
					dialogDetail.this.setContentView(R.layout.ldialog);
					dialogDetail.tvjudul = (TextView) dialogDetail.this.findViewById(R.id.edDialogJudul);
					dialogDetail.tvpesan = (TextView) dialogDetail.this.findViewById(R.id.tvDialogPesan);
					dialogDetail.btok = (Button) dialogDetail.this.findViewById(R.id.btDialogOK);
					dialogDetail.btbatal = (Button) dialogDetail.this.findViewById(R.id.btDialogBatal);
					dialogDetail.tvjudul.setText("Konfimasi Hapus");
					dialogDetail.tvpesan.setGravity(Gravity.CENTER);
					dialogDetail.tvpesan.setText("DATA AKAN OTOMATIS TERHAPUS " +
							"SETELAH SATU TAHUN");
					dialogDetail.btok.setText("YA");
					dialogDetail.btok.setVisibility(View.GONE);
					dialogDetail.btbatal.setText("KELUAR");
					dialogDetail.btbatal.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetail.this.finish();
						}
					});
					dialogDetail.btok.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogDetail.this.finish();
						}
					});
				}
			}
		});

		// SUKSES asks for confirmation in a dialog built on trx.con, which onStart set to this
		// screen. YA sets status 'sukses' with info 'Manual Sukses'. Any other label just
		// finishes.
		btok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btok.getText().toString().equals("SUKSES")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(trx.con);
					builder
							.setMessage("Apakah anda ingin merubah status transaksi ini menjadi SUKSES? " +
									"\nHarap hubungi CS dahulu !!!")
							.setPositiveButton("YA", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DatabaseHandler db = new DatabaseHandler(con);
									SQLiteDatabase dbu = db.getWritableDatabase();
									dbu.execSQL("update transaksi set status='sukses',info='Manual Sukses' where id=?", new Object[]{sid});
									dbu.close();
									db.close();
									dialogDetail.this.finish();
								}
							})
							.setNegativeButton("TIDAK", null)
							.show();
				} else {
					dialogDetail.this.finish();
				}
			}
		});

		// What this button does depends on its label: GAGAL, INQUIRY, BAYAR, or any other text,
		// which prints.
		btprint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (btprint.getText().toString().equals("GAGAL")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(trx.con);
					builder
							.setMessage("Apakah anda ingin merubah status transaksi ini menjadi GAGAL? " +
									"\nHarap hubungi CS dahulu !!!")
							.setPositiveButton("YA", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									DatabaseHandler db = new DatabaseHandler(con);
									SQLiteDatabase dbu = db.getWritableDatabase();
									dbu.execSQL("update transaksi set status='gagal',info='Manual Gagal' where id=?", new Object[]{sid});
									dbu.close();
									db.close();
									dialogDetail.this.finish();
								}
							})
							.setNegativeButton("TIDAK", null)
							.show();
				} else if (btprint.getText().toString().equals("INQUIRY")) {
					// The inquiry is repeated for the same row id, with hppel fixed at "081".
					trx.getPPOBinquiry(jenis, tujuan, "081", sid);
				} else if (btprint.getText().toString().equals("BAYAR")) {
					// The row is set to 'pending' before the payment call. PLN. products go
					// through PLNTokenBayar with denom; all others go through getPPOBBayar with
					// the stored trx_id.
					DatabaseHandler db = new DatabaseHandler(con);
					SQLiteDatabase dbw = db.getWritableDatabase();
					if (jenis.contains("PLN.")) {
						dbw.execSQL("update transaksi set status='pending' where id=?", new Object[]{sid});
						trx.PLNTokenBayar(sid, tujuan, jenis, denom);
					} else {
						dbw.execSQL("update transaksi set status='pending' where id=?", new Object[]{sid});
						trx.getPPOBBayar(sid, denom, idtrx);
					}
					dbw.close();
					db.close();
					dialogDetail.this.finish();
				} else {
					// If the printer is already on, the receipt prints at once. Otherwise a
					// succeeded GAME, MKIOS, TOPUP, PULSA or GOPAY row first asks for a selling
					// price through getharga. Every other row opens Bluetooth, prints and closes.
					try {
						setprint.act = act;
						setprint.con = con;
						if (setprint.printerOn) {
							tvpesan.setText(sprint + "--------------------------------\n\n");
							// The printed data is ratatengah, header, ratakiri, sprint and a
							// closing rule, in that order. The screen is set to the same body
							// first.
							setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + "--------------------------------\n\n");
							setprint.tutupBT();
						} else {
							if (status.equals("sukses") || status.equals("succeed")) {
								if (!jenis.contains("GAME") && !jenis.contains("MKIOS") && !jenis.contains("TOPUP")
										&& !jenis.contains("PULSA") && !jenis.contains("GOPAY")) {
									tvpesan.setText(sprint + "--------------------------------\n\n");
									setprint.bukaBT();
									if (setprint.printerOn) {
										setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + "--------------------------------\n\n");
										setprint.tutupBT();
									} else {
										Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
									}
								} else {
									getharga();
								}
							} else {
								tvpesan.setText(sprint + "--------------------------------\n\n");
								setprint.bukaBT();
								if (setprint.printerOn) {
									setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + "--------------------------------\n\n");
									setprint.tutupBT();
								} else {
									Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
								}
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(con, "cetak printer error", Toast.LENGTH_LONG).show();
					}
				}
			}
		});
	}

	/**
	 * Points trx.con at this screen; the SUKSES and GAGAL confirmation dialogs are built on that
	 * context.
	 */
	@Override
	public void onStart() {
		super.onStart();
		aktif = true;
		trx.con = con;
	}

	@Override
	public void onStop() {
		super.onStop();
		aktif = false;
	}

	/**
	 * Asks for a selling price in a numeric field with a SparateThousands watcher attached. On OK,
	 * a "Harga" line and a closing rule are appended to the receipt. Empty input only shows a
	 * toast and prints nothing. The entered text is printed exactly as it reads, separators
	 * included.
	 */
	private void getharga() {
		final EditText ednominal = new EditText(con);
		ednominal.setInputType(InputType.TYPE_CLASS_NUMBER);
		ednominal.addTextChangedListener(new SparateThousands(ednominal));
		ednominal.setTextSize(30);
		ednominal.setGravity(Gravity.CENTER);
		ednominal.setBackgroundResource(R.drawable.sedittextnoborder);
		AlertDialog.Builder alert = new AlertDialog.Builder(con);
		alert.setTitle("Masukan Harga Jual: ")
				.setView(ednominal)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						try {
							if (ednominal.getText().toString().trim().equals("")) {
								Toast.makeText(con, "Harga jual Masih Kosong ", Toast.LENGTH_LONG).show();
							} else {
								String spriti = "Harga      : " + ednominal.getText().toString().trim() + "\n";
								spriti += "--------------------------------\n\n";
								tvpesan.setText(sprint + spriti);
								setprint.bukaBT();
								if (setprint.printerOn) {
									setprint.kirimDataPrint(new String(ratatengah) + header + new String(ratakiri) + sprint + spriti);
									setprint.tutupBT();
								} else {
									Toast.makeText(con, "Gagal Buka Printer Bluetooth", Toast.LENGTH_LONG).show();
								}
							}
						} catch (IOException e) {
							e.printStackTrace();
							Toast.makeText(con, "cetak printer error", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("Batal", null);
		alert.show();
	}

	/**
	 * Formats one message with the same key rules as onCreate, using the static jenis, status,
	 * tujuan, denom and info1 from the last loaded row. The differences are that PLN resets sprint
	 * to "", array entries are printed for every jenis, and the text is left-aligned.
	 */
	public static void isiPesan(String s) {
		String pesan = s;
		if (s.matches("^\\{.*\\}$")) {
			try {
				JSONObject json = null;

				if (s.contains("{\"\"")) {
					json = new JSONObject(s.trim().replace("\"\"", "\""));
				} else json = new JSONObject(s.trim());
				pesan = "";
				if (jenis.contains("PLN.")) {
					// sprint is cleared here because, unlike in onCreate, nothing has reset it
					// before this call.
					sprint = "";
				} else if (jenis.contains("GAME")) {
					sprint = "STRUK PEMBELIAN VOUCER GAME \n--------------------------------\n";
				} else if (jenis.contains("GOPAY")) {
					sprint = "STRUK PENGISIAN GOPAY \n--------------------------------\n";
				} else if (jenis.contains("TOPUP")) {
					sprint = "STRUK PEMBELIAN PULSA \n--------------------------------\n";
				} else if (jenis.contains("MKIOS")) {
					sprint = "STRUK DEPOSIT MKIOS \n--------------------------------\n";
				} else if (jenis.contains("Transfer Saldo")) {
					sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
					sprint = sprint + "TUJUAN     : " + tujuan + "\n";
					pesan = pesan + "TUJUAN     : " + tujuan + "\n";
					String stringnominal;
					try {
						stringnominal = Enkrip.toCurencystring(Double.parseDouble(denom));
					} catch (Exception e1) {
						stringnominal = denom;
					}

					sprint = sprint + "NOMINAL    : " + stringnominal + "\n";
					pesan = pesan + "NOMINAL    : " + stringnominal + "\n";
				} else if (jenis.contains(" NOMOR") || jenis.contains(" MEMBER")) {
					sprint = "STRUK " + jenis.toUpperCase() + " \n--------------------------------\n";
					sprint = sprint + "ID         : " + denom + "\n";
					pesan = "ID         : " + denom + "\n";
				} else {
					sprint = "STRUK PEMBAYARAN " + jenis.toUpperCase() + " \n--------------------------------\n";
				}

				String ls = "";
				String key, saldo = "", tkey, token = "", sbayar = "", s2 = "";

				for(int i=0;i<json.length();i++){
					s2=json.names().getString(i);
						tkey = s2.toUpperCase();

						tkey = tkey + "           ".substring(Math.min(tkey.length(), 11)) + ": ";
							if (json.get(s2) instanceof JSONArray){
								JSONArray jrs = json.getJSONArray(s2);
								for (int j = 0; j < jrs.length(); j++) {
									JSONObject objj = jrs.getJSONObject(j);
									for (int k = 0; k < objj.length(); k++) {
										key = objj.names().getString(k);
										tkey = key.toUpperCase() + String.valueOf(j);
										tkey = tkey + "           ".substring(Math.min(tkey.length(), 11)) + ": ";
										pesan = pesan + tkey + objj.getString(key) + "\n";
										// Array entries reach the receipt for every jenis, not
										// only FISIK.
										sprint = sprint + tkey + objj.getString(key) + "\n";
									}
								}
							}
							else if (s2.equals("trx_id") ) {
								pesan = pesan + tkey + json.getString(s2) + "\n";
								if (jenis.contains("Transfer Saldo")
										|| jenis.contains(" NOMOR") || jenis.contains(" MEMBER") || jenis.contains("TOPUP")) {
									sprint = sprint + tkey + json.getString(s2) + "\n";
								}
							} else if (s2.equals("bill_id") ) {
								pesan = pesan + tkey + json.getString(s2) + "\n";
							} else if (s2.equals("saldo") ) {
								try {
									saldo = Enkrip.toCurencyConvert(json.getDouble(s2));
								} catch (Exception e1) {
									saldo = json.getString(s2);
								}
								pesan = pesan + tkey + saldo + "\n";
							} else if (s2.equals("detail") ) {
								pesan = pesan + tkey + json.getString(s2) + "\n";
							} else if ((s2.equals("admin") || s2.equals("admbank")) ){
								try {
									saldo = Enkrip.toCurencyConvert(json.getDouble(s2));
								} catch (Exception e1) {
									saldo = json.getString(s2);
								}
								pesan = pesan + tkey + saldo + "\n";
								ls = tkey + saldo + "\n";
							} else if ((s2.equals("total") || s2.equals("bayar") || s2.equals("tagihan")) ){
								try {
									saldo = Enkrip.toCurencyConvert(json.getDouble(s2));
								} catch (Exception e1) {
									saldo = json.getString(s2);
								}
								sbayar = tkey + saldo + "\n";
								pesan = pesan + sbayar;
							} else if ("tagihan|harga|saldo|bayar".contains(s2)) {
								try {
									saldo = Enkrip.toCurencyConvert(json.getDouble(s2));
								} catch (Exception e1) {
									saldo = json.getString(s2);
								}
								pesan = pesan + tkey + saldo + "\n";
								if (jenis.contains("Transfer Saldo")
										|| jenis.contains(" NOMOR") || jenis.contains(" MEMBER")) {
									sprint = sprint + tkey + saldo + "\n";
								}
							} else if (s2.equals("token") ) {
								token = json.getString(s2);
							} else if (s2.equals("ok") || s2.equals("struk") ) {
							} else if (s2.equals("status") ) {
								pesan = pesan + tkey + json.getString(s2) + "\n";
							} else if (s2.equals("message") ) {
								if (status.equals("gagal")) {
									pesan = pesan + tkey + json.getString(s2) + "\n";
									sprint = sprint + tkey + json.getString(s2) + "\n";
								}
							} else {
								pesan = pesan + tkey + json.getString(s2) + "\n";
								sprint = sprint + tkey + json.getString(s2) + "\n";
							}
				}

				if (jenis.equals("TOPUP") || jenis.equals("FISIK")) {
					pesan = pesan + "INFO       : " + info1 + "\n";
					sprint = sprint + "INFO       : " + info1 + "\n";
				}
				if (!ls.equals("")) sprint = sprint + ls;
				if (!sbayar.equals("")) sprint = sprint + sbayar;
				if (!token.equals("")) {
					tvtteks.setText("Token :");
					tvtteks.setTextSize(12);
					tvtoken.setText(token);
					tvtoken.setTextSize(20);
					tvtoken.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							try {

								ClipboardManager clipboard = (ClipboardManager)
										con.getSystemService(Context.CLIPBOARD_SERVICE);
								clipboard.setText(tvtoken.getText());
								Toast.makeText(con, "Text Copied to clipboard", Toast.LENGTH_LONG).show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					tvpesan.setTextSize(18);
					char[] snormal = {(char) 27, (char) 33, (char) 0};
					char[] sbesar = {(char) 27, (char) 33, (char) 16};
					sprint = "STRUK PEMBELIAN TOKEN PLN \n--------------------------------\n" +
							"Token : \n" + new String(sbesar) + token + new String(snormal) + "\n" + sprint + "\n";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// A non-JSON message becomes the receipt body unchanged. pesan stays as s, so the
			// screen shows it too.
			sprint = s + "\n";
		}
		// Left alignment replaces the centring that onCreate sets for plain-text messages.
		tvpesan.setGravity(Gravity.LEFT);
		tvpesan.setText(pesan);
	}

	/**
	 * Reloads the row and its status history into the already open screen. The old history buttons
	 * are removed first so entries are not listed twice. Button labels follow the row's status,
	 * and buy-again and favourite buttons are not added.
	 */
	public static void loadDetail(final String sid) {
		DatabaseHandler db = new DatabaseHandler(con);
		SQLiteDatabase dbn = db.getWritableDatabase();

		String pesan = "";
		// Same row query as onCreate, with column 6 giving the row's age in seconds.
		Cursor c = dbn.rawQuery("select info,status,nomor,jenis,denom,trx_id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int),info1,hppel from transaksi where id=?", new String[]{sid});
		if (c.moveToFirst()) {
			pesan = c.getString(0);
			status = c.getString(1);
			tujuan = c.getString(2);
			jenis = c.getString(3);
			denom = c.getString(4);
			idtrx = c.getString(5);
			jeda = c.getInt(6);
			info1 = c.getString(7);
			hppel = c.getString(8);

			if (status.equals("pending") || status.equals("hub. CS")) {
				btprint.setText("GAGAL");
				btok.setText("SUKSES");
				btbatal.setText("Batal");
			} else if (status.equals("inquiry")) {
				if (jeda < 3000 && idtrx.length() >= 1) {
					btprint.setText("BAYAR");
				} else {
					btprint.setText("INQUIRY");
				}
			} else {
				// A status other than pending or inquiry restores the default labels, which undoes
				// any relabelling from an earlier load.
				btprint.setText("PRINT");
				btok.setText("KEMBALI");
				btbatal.setText("HAPUS");
			}
			// The check-status button is only ever made visible here, so once shown it stays
			// visible across reloads.
			if (jeda > 0 && jeda <= 252000) {
				btcekstatus.setVisibility(View.VISIBLE);
				btcekstatus.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String tid = idtrx;
						if (tid == null || tid.trim().equals("")) tid = "-1";
						trx.CekTrx(sid, jenis, tujuan, denom, tid);
					}
				});
			}
			SQLiteDatabase dbc = db.getWritableDatabase();
			Cursor xc = dbc.rawQuery("select info,waktu,status from status where id=? order by waktu desc", new String[]{sid});
			rgstatus.removeAllViews();
			if (xc.moveToFirst()) {
				do {
					final String infos = xc.getString(0);
					String xstatus = xc.getString(2);
					final RadioButton ie = new RadioButton(con);
					ie.setButtonDrawable(android.R.color.transparent);
					ie.setText(xc.getString(1) + ":" + xstatus);
					if (xstatus.equals("gagal")) {
						ie.setTextColor(Color.RED);
					} else if (xstatus.contains("su")) {
						ie.setTextColor(Color.GREEN);
					} else {
						ie.setTextColor(Color.BLUE);
					}
					ie.setBackgroundResource(R.drawable.spilihan);
					ie.setLayoutParams(rgstatus.getLayoutParams());
					ie.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isiPesan(infos);
						}
					});

					rgstatus.addView(ie);
				} while (xc.moveToNext());
			}
			xc.close();
			dbc.close();
		}
		c.close();
		dbn.close();
		db.close();
		// With no matching row, pesan is "", so isiPesan shows empty text and sets sprint to a
		// single newline.
		tvjudul.setText("Detail Transaksi " + jenis);
		isiPesan(pesan);
	}


}
