package com.zaltefen.ystronik;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DatabaseHandler extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "ystronik.db";
	private static final int DATABASE_VERSION = 1;
	private static final int WAKTU_REGISTRASI = 1800;

	public DatabaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table setting(nama text primary key, isi text)");
		db.execSQL("create table transaksi(id integer primary key, jenis text, nomor text, denom text, status text, trx_id text,"
				+ " waktu datetime default (datetime('now','localtime')), info text, info1 text, info2 text, hppel text)");
		db.execSQL("create table status(id integer, info text, waktu datetime default (datetime('now','localtime')), status text)");
		db.execSQL("create table favorit(jenis text, idpel text, denom text, hppel text, unique(jenis, idpel))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Transactions and their status history older than a year are deleted. */
	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		if (db.isReadOnly()) return;
		db.execSQL("delete from transaksi where waktu < datetime('now','localtime','-1 year')");
		db.execSQL("delete from status where waktu < datetime('now','localtime','-1 year')");
	}

	public void execQuery(String query) {
		getWritableDatabase().execSQL(query);
	}

	public void insertSetting(String nama, String isi) {
		getWritableDatabase().execSQL("insert or replace into setting(nama,isi) values(?,?)", new Object[]{nama, isi});
	}

	private String getSetting(String nama) {
		Cursor c = getWritableDatabase().rawQuery("select isi from setting where nama=?", new String[]{nama});
		String isi = "";
		if (c.moveToFirst() && c.getString(0) != null) isi = c.getString(0);
		c.close();
		return isi;
	}

	/**
	 * "" when no password is stored, "XTOKEN BELUM MASUKX" while the SMS token is still missing,
	 * else the password decrypted with the token.
	 */
	public String getPassword() {
		String passwd = getSetting("password");
		if (passwd.equals("")) return "";
		String zkey = getSetting("zkey");
		if (zkey.equals("")) return "XTOKEN BELUM MASUKX";
		try {
			return Enkrip.decryptAES128(passwd, getUser() + zkey, zkey + zkey);
		} catch (Exception e) {
			return "";
		}
	}

	/** Starts the registration window through the SMS centre. */
	public void insertWktreg() {
		insertSetting("wktreg", String.valueOf(System.currentTimeMillis() / 1000));
	}

	/** Seconds left of the registration window, 0 when none is open. */
	public int getwktReg() {
		String mulai = getSetting("wktreg");
		if (mulai.equals("")) return 0;
		long sisa = WAKTU_REGISTRASI - (System.currentTimeMillis() / 1000 - Long.parseLong(mulai));
		return sisa > 0 ? (int) sisa : 0;
	}

	public Integer getdcount() {
		String dcount = getSetting("dcount");
		return dcount.equals("") ? 0 : Integer.valueOf(dcount);
	}

	public String getMsisdn() {
		return getSetting("msisdnk");
	}

	public String getPin() {
		return getSetting("pink");
	}

	public String getKonek() {
		return getSetting("konek");
	}

	public String getUser() {
		return getSetting("user");
	}

	public String getZkey() {
		return getSetting("zkey");
	}

	public String getServer() {
		return getSetting("server");
	}

	public String getPasswordEnkrip() {
		return getSetting("password");
	}

	public String getCsum() {
		return getSetting("csum");
	}

	/** Numbers used before for this kind of transaction, for the number field's suggestions. */
	public List<String> getPelanggan(String jenis) {
		List<String> pel = new ArrayList<String>();
		Cursor c = getWritableDatabase().rawQuery("select distinct nomor from transaksi where jenis=? and nomor is not null order by nomor", new String[]{jenis});
		while (c.moveToNext()) pel.add(c.getString(0));
		c.close();
		return pel;
	}

	/** The next free transaksi id. */
	public String getMaxId() {
		Cursor c = getWritableDatabase().rawQuery("select ifnull(max(id),0)+1 from transaksi", null);
		c.moveToFirst();
		String id = c.getString(0);
		c.close();
		return id;
	}
}
