/*
 * Registration through the SMS centre is driven end to end. connect() checks that DaftarbySMS is
 * one of this package's launcher activities, fills in the number, PIN and centre, and waits for
 * the send-SMS view. Both tests build on that state. The first sends the shown REG text, leaves
 * the wait and comes back through Main, then has the server receive that SMS; it expects the
 * password screen and a stored user and password. The second cancels after the SMS arrived and
 * expects the stored registration to be cleared.
 */
package com.zaltefen.ystronik;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.widget.CheckBox;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class DaftarbySMSTest extends Dasar {

	/** Registration through the SMS centre from its own launcher entry: number, PIN and centre, up to the SMS to send. */
	private DaftarbySMS connect() throws Exception {
		// The query is limited to this package, and the loop ORs over every result, so the order
		// of the results does not matter.
		Intent ikon = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		boolean adaIkon = false;
		for (ResolveInfo r : app.getPackageManager().queryIntentActivities(ikon, 0))
			adaIkon |= r.activityInfo.name.equals(DaftarbySMS.class.getName());
		assertTrue(adaIkon);
		DaftarbySMS d = buka(DaftarbySMS.class, ikon);
		assertTrue(d.<CheckBox>findViewById(R.id.cekdaftarcenter).isChecked());
		Daftar.edmsisdn.setText("081234567890");
		Daftar.edpin.setText("1234");
		// With the centre field empty, the click must stop at a validation message; only the
		// second click, after the centre is filled, goes on.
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
		// The countdown starts at 30:00; the 29:5x branch allows up to ten seconds of looper time
		// spent since the screen opened.
		assertTrue(Daftar.tvexpiredsms.getText().toString().matches("Expired (30:00|29:5\\d)"));
		d.findViewById(R.id.btkirimsmscopy).performClick();
		Intent kirim = berikutnya();
		assertEquals("sms:08111222333", kirim.getDataString());
		assertEquals(sms, kirim.getStringExtra("sms_body"));

		DaftarbySMS lagi = kembaliLaluIkon(d);
		// About 12 seconds of looper time pass, and the screen must still be waiting because the
		// server has not yet received any SMS.
		jalan(120);
		assertTrue(!lagi.isFinishing());
		server.terimaSms("081234567890", kirim.getStringExtra("sms_body"));
		tunggu(lagi::isFinishing);
		jalan(150);
		assertEquals(password.class.getName(), berikutnya().getComponent().getClassName());
		assertNull(berikutnya());
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals("YS0001", db.getUser());
		assertTrue(db.getPassword().length() > 4);
		db.close();
	}

	/** Back on the waiting screen, then the app icon: Main opens the wait again. */
	private DaftarbySMS kembaliLaluIkon(DaftarbySMS d) {
		d.onBackPressed();
		assertTrue(d.isFinishing());
		buka(Main.class);
		DaftarbySMS lagi = buka(DaftarbySMS.class, berikutnya());
		// Reopening has advanced the clock, so this check accepts any 29:xx value, not just 29:5x.
		assertTrue(Daftar.tvexpiredsms.getText().toString().matches("Expired (30:00|29:\\d\\d)"));
		assertTrue(Daftar.tvpesansms.getText().toString().startsWith("REG "));
		return lagi;
	}

	/** Runs the main looper for n steps of 100 ms. */
	private void jalan(int n) throws Exception {
		// A one-element array lets the lambda change the counter. The condition first holds on
		// step n+1, so jalan(120) idles 121 steps of 100 ms. Any n above 499 would make tunggu
		// fail.
		int[] langkah = {0};
		tunggu(() -> ++langkah[0] > n);
	}

	@Test
	public void kembaliSaatMenungguDanBatal() throws Exception {
		DaftarbySMS lagi = kembaliLaluIkon(connect());
		server.terimaSms("081234567890", Daftar.tvpesansms.getText().toString());
		// The wait is cancelled after the server got the SMS and konfirmasi ran. It must still
		// end, with the registration time 0 and the connection and password empty.
		lagi.konfirmasi();
		lagi.findViewById(R.id.btkirimsmsbatal).performClick();
		assertTrue(lagi.isFinishing());
		assertEquals(DaftarbySMS.class.getName(), berikutnya().getComponent().getClassName());
		jalan(150);
		assertNull(berikutnya());
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals(0, db.getwktReg());
		assertEquals("", db.getKonek());
		assertEquals("", db.getPassword());
		db.close();
	}
}
