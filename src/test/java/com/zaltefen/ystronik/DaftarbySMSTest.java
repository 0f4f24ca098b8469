package com.zaltefen.ystronik;

import android.content.Intent;
import android.widget.CheckBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class DaftarbySMSTest extends Dasar {

	private DaftarbySMS connect() throws Exception {
		DaftarbySMS d = buka(DaftarbySMS.class);
		assertTrue(d.<CheckBox>findViewById(R.id.cekdaftarcenter).isChecked());
		Daftar.edmsisdn.setText("081234567890");
		Daftar.edpin.setText("1234");
		Daftar.edcenter.setText("");
		Daftar.btdaftar.performClick();
		assertEquals("Nomor Center masih kosong, harap diisi !", Daftar.lbpesan.getText().toString());
		Daftar.edcenter.setText("08111222333");
		Daftar.btdaftar.performClick();
		tunggu(() -> d.findViewById(R.id.tvkirimsmspesan) != null);
		return d;
	}

	@Test
	public void kirimSmsKeCenterLaluPasswordBaru() throws Exception {
		DaftarbySMS d = connect();
		String sms = Daftar.tvpesansms.getText().toString();
		assertTrue(sms.startsWith("REG "));
		assertTrue(Daftar.tvexpiredsms.getText().toString().matches("Expired (30:00|29:5\\d)"));
		d.findViewById(R.id.btkirimsmscopy).performClick();
		Intent kirim = berikutnya();
		assertEquals("sms:08111222333", kirim.getDataString());
		assertEquals(sms, kirim.getStringExtra("sms_body"));

		int[] langkah = {0};
		tunggu(() -> ++langkah[0] > 120);
		assertTrue(!d.isFinishing());
		server.terimaSms("081234567890", kirim.getStringExtra("sms_body"));
		tunggu(d::isFinishing);
		assertEquals(password.class.getName(), berikutnya().getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals("YS0001", db.getUser());
		assertTrue(db.getPassword().length() > 4);
		db.close();
	}

	@Test
	public void kembaliSaatMenungguDanBatal() throws Exception {
		connect();
		DaftarbySMS lagi = buka(DaftarbySMS.class);
		assertTrue(Daftar.tvexpiredsms.getText().toString().matches("Expired (30:00|29:\\d\\d)"));
		assertTrue(Daftar.tvpesansms.getText().toString().startsWith("REG "));
		lagi.findViewById(R.id.btkirimsmsbatal).performClick();
		assertTrue(lagi.isFinishing());
		assertEquals(DaftarbySMS.class.getName(), berikutnya().getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals(0, db.getwktReg());
		assertEquals("", db.getKonek());
		db.close();
	}
}
