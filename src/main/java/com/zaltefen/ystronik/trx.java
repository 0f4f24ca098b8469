package com.zaltefen.ystronik;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The calls to the h2h server at urlServer, each signed with user and password. Answers about a
 * transaksi row are stored in the row and its status history, then the open screens are reloaded.
 */
public class trx {
	public static Context con;
	public static String urlServer = "", user = "", password = "";
	public static MenuItem loader, loadertrx;
	private static ProgressDialog dialogProses;

	public static void startDialogProses(String pesan) {
		dialogProses = ProgressDialog.show(con, "", pesan, true);
	}

	public static void stopDialogProses() {
		try {
			if (dialogProses != null && dialogProses.isShowing()) dialogProses.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
		dialogProses = null;
		if (loader != null) loader.setVisible(false);
		if (loadertrx != null) loadertrx.setVisible(false);
	}

	public static void startAnimation() {
		if (loader != null) loader.setVisible(true);
		if (loadertrx != null) loadertrx.setVisible(true);
	}

	/** Posts one command to the server; the sign is md5(user + " " + password). */
	static void kirim(String command, JSONObject isi, AsyncHttpResponseHandler handler) {
		try {
			isi.put("command", command);
			isi.put("user", user);
			isi.put("sign", Enkrip.MD5(user + " " + password).toLowerCase());
			AsyncHttpClient client = new AsyncHttpClient();
			client.setTimeout(90 * 1000);
			client.post(con, urlServer, new StringEntity(isi.toString()), "application/json", handler);
		} catch (Exception e) {
			Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/** Stores an answer in transaksi row id and its status history. */
	static void simpan(String id, String response) {
		String status = "gagal", trxid = null;
		try {
			JSONObject json = new JSONObject(response);
			status = json.optString("status", json.getBoolean("ok") ? "sukses" : "gagal");
			if (json.has("trx_id")) trxid = json.getString("trx_id");
		} catch (Exception e) {
			e.printStackTrace();
		}
		DatabaseHandler db = new DatabaseHandler(con);
		db.getWritableDatabase().execSQL("update transaksi set status=?,info=?,trx_id=ifnull(?,trx_id) where id=?",
				new Object[]{status, response, trxid, id});
		db.getWritableDatabase().execSQL("insert into status(id,info,status) values(?,?,?)", new Object[]{id, response, status});
		db.close();
		refresh(id);
	}

	static void refresh(String id) {
		if (Topup.aktif) Topup.loadTabel();
		if (ppob.aktif) ppob.loadTabel();
		if (History.aktif) History.loadTabel();
		if (dialogDetail.aktif && id.equals(dialogDetail.sid)) dialogDetail.loadDetail(id);
	}

	/**
	 * Sends a command about row id with the name/value pairs of isi; the answer is stored, a lost
	 * connection only reported.
	 */
	private static void kirimTrx(String command, final String id, final boolean gagalBilaPutus, String... isi) {
		refresh(id);
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			for (int i = 0; i < isi.length; i += 2) json.put(isi[i], isi[i + 1]);
		} catch (Exception e) {
			e.printStackTrace();
		}
		kirim(command, json, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				simpan(id, response);
			}

			@Override
			public void onFailure(Throwable e) {
				Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
				if (gagalBilaPutus) simpan(id, "{\"ok\":false,\"message\":\"Koneksi ke server gagal\"}");
			}
		});
	}

	/** The purchase, from the denom list and from dialogTopup: a pending row, then the answer. */
	public static void beli(String id, String jenis, String tujuan, String denom, String info1, String info2) {
		DatabaseHandler db = new DatabaseHandler(con);
		db.getWritableDatabase().execSQL("insert or replace into transaksi(id,jenis,nomor,denom,status,info1,info2) values(?,?,?,?,'pending',?,?)",
				new Object[]{id, jenis, tujuan, denom, info1, info2});
		db.close();
		kirimTrx("BELI", id, false, "jenis", jenis, "tujuan", tujuan, "denom", denom);
	}

	public static void CekTrx(String id, String jenis, String nomor, String denom, String trxid) {
		kirimTrx("CEK", id, false, "jenis", jenis, "tujuan", nomor, "denom", denom, "trx_id", trxid);
	}

	/** The row waits as "inquiry." until the answer makes it "inquiry" (with trx_id) or "gagal". */
	public static void getPPOBinquiry(String jenis, String tujuan, String hppel, String id) {
		DatabaseHandler db = new DatabaseHandler(con);
		db.getWritableDatabase().execSQL("update transaksi set status='inquiry.',waktu=datetime('now','localtime') where id=?", new Object[]{id});
		db.close();
		kirimTrx("INQUIRY", id, true, "jenis", jenis, "idpel", tujuan, "hppel", hppel);
	}

	public static void getPPOBBayar(String id, String denom, String idtrx) {
		kirimTrx("BAYAR", id, false, "denom", denom, "trx_id", idtrx);
	}

	public static void PLNTokenBayar(String id, String tujuan, String jenis, String denom) {
		kirimTrx("PLNTOKEN", id, false, "idpel", tujuan, "jenis", jenis, "denom", denom);
	}

	public static void getDenom(String tujuan) {
		tampilDenom(tujuan, null);
	}

	public static void getDenomJadwal(String tujuan, String periode, String tglproses, String tglakhir) {
		tampilDenom(tujuan, new String[]{periode, tglproses, tglakhir});
	}

	/** Lists the server's denominations for the number in Topup; a pick is confirmed, then bought or scheduled. */
	private static void tampilDenom(final String tujuan, final String[] jadwal) {
		startAnimation();
		try {
			kirim("DENOM", new JSONObject().put("tujuan", tujuan), new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					stopDialogProses();
					try {
						JSONObject json = new JSONObject(response);
						if (!json.getBoolean("ok")) {
							Toast.makeText(con, json.getString("message"), Toast.LENGTH_LONG).show();
							return;
						}
						JSONArray denom = json.getJSONArray("denom");
						Topup.svtopup.removeAllViews();
						LinearLayout lnall = new LinearLayout(con);
						lnall.setOrientation(LinearLayout.VERTICAL);
						Topup.svtopup.addView(lnall);
						for (int i = 0; i < denom.length(); i++) {
							JSONObject d = denom.getJSONObject(i);
							final String kode = d.getString("kode");
							final String info = d.getString("info");
							final String harga = Enkrip.toCurencyConvert(d.getDouble("harga"));
							View vdenom = LayoutInflater.from(con).inflate(R.layout.ldenom, null);
							lnall.addView(vdenom);
							if (i % 2 == 0) vdenom.findViewById(R.id.lndenom).setBackgroundResource(R.drawable.sedittextnoborder);
							((TextView) vdenom.findViewById(R.id.tvdenomkode)).setText(kode);
							((TextView) vdenom.findViewById(R.id.tvdenominfo)).setText(info);
							((TextView) vdenom.findViewById(R.id.tvdenomharga)).setText(harga);
							TextView bt = (TextView) vdenom.findViewById(R.id.btdenomharga);
							bt.setText("pilih");
							bt.setBackgroundResource(R.drawable.btwarnaoranye);
							bt.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									String pesan = "Tujuan : " + tujuan + "\nDenom  : " + kode + " " + info + "\nHarga  : " + harga;
									if (jadwal != null)
										pesan += "\nSetiap : " + jadwal[0] + "\nMulai  : " + jadwal[1] + "\nAkhir  : " + jadwal[2];
									new AlertDialog.Builder(con)
											.setTitle(jadwal == null ? "Konfirmasi Topup" : "Konfirmasi Topup Terjadwal")
											.setMessage(pesan)
											.setPositiveButton("YA", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													if (jadwal == null) {
														DatabaseHandler db = new DatabaseHandler(con);
														String id = db.getMaxId();
														db.close();
														beli(id, "TOPUP", tujuan, kode, info, harga);
														Topup.hapusTujuan();
													} else {
														kirimJadwal(tujuan, kode, jadwal);
													}
												}
											})
											.setNegativeButton("BATAL", null)
											.show();
								}
							});
						}
					} catch (Exception e) {
						Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
					}
				}

				@Override
				public void onFailure(Throwable e) {
					stopDialogProses();
					Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** The server keeps the schedule; its answer is shown in dialogDetail. */
	private static void kirimJadwal(String tujuan, String denom, String[] jadwal) {
		try {
			JSONObject isi = new JSONObject().put("tujuan", tujuan).put("denom", denom)
					.put("periode", jadwal[0]).put("mulai", jadwal[1]).put("akhir", jadwal[2]);
			kirim("JADWAL", isi, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String response) {
					boolean ok = false;
					try {
						ok = new JSONObject(response).getBoolean("ok");
					} catch (Exception e) {
						e.printStackTrace();
					}
					Intent detail = new Intent(con, dialogDetail.class);
					detail.putExtra("sid", response);
					detail.putExtra("jenis", "JADWAL");
					detail.putExtra("status", ok ? "sukses" : "failed");
					con.startActivity(detail);
					Topup.loadTabel();
				}

				@Override
				public void onFailure(Throwable e) {
					Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** Sends the receipt text by e-mail, after asking the selling price when tanyaHarga is set. */
	public static void kirimEmail(final String struk, boolean tanyaHarga) {
		if (!tanyaHarga) {
			kirimStruk(struk);
			return;
		}
		final EditText ednominal = new EditText(con);
		ednominal.setInputType(InputType.TYPE_CLASS_NUMBER);
		ednominal.addTextChangedListener(new SparateThousands(ednominal));
		new AlertDialog.Builder(con)
				.setTitle("Masukan Harga Jual: ")
				.setView(ednominal)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						if (ednominal.getText().toString().trim().equals("")) {
							Toast.makeText(con, "Harga jual Masih Kosong ", Toast.LENGTH_LONG).show();
						} else {
							kirimStruk(struk + "Harga      : " + ednominal.getText().toString().trim() + "\n");
						}
					}
				})
				.setNegativeButton("Batal", null)
				.show();
	}

	private static void kirimStruk(String struk) {
		Intent email = new Intent(Intent.ACTION_SEND);
		email.setType("text/plain");
		email.putExtra(Intent.EXTRA_SUBJECT, "Struk Transaksi");
		email.putExtra(Intent.EXTRA_TEXT, struk);
		con.startActivity(Intent.createChooser(email, "Kirim struk"));
	}
}
