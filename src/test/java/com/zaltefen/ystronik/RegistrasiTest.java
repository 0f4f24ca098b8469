/*
 * Registration and login are covered through Daftar and password. A number and PIN make the server
 * send a token SMS; the SMS Retriever broadcast puts the token into the form, and a new password
 * follows. Other tests check messages for empty fields and wrong input, the attempt count, going
 * back in the middle of registration, signing up before registering, and the password prompt when
 * login is cleared or the idle limit has passed.
 */
package com.zaltefen.ystronik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistrasiTest extends Dasar {

	@Test
	public void registrasiTokenSmsDanPasswordBaru() throws Exception {
		Daftar d = daftarSampaiToken("081234567890", "1234");
		// After the first step the number field shows the member id YS0001 instead of the phone
		// number.
		assertEquals("YS0001", Daftar.edmsisdn.getText().toString());
		// The server keys SMS by the 62 form of the number, so 081234567890 becomes 6281234567890.
		// The message must end with the 11-character app hash that the SMS Retriever requires.
		String sms = server.smsTerakhir("6281234567890");
		assertTrue(sms.endsWith(setting.smshash));
		assertEquals(11, setting.smshash.length());
		smsMasuk(sms);
		String token = Daftar.edpin.getText().toString();
		// The broadcast copies the token into edpin; in the SMS the token sits between ": " and a
		// newline.
		assertTrue(sms.contains(": " + token + "\n"));
		Daftar.btdaftar.performClick();
		assertTrue(d.isFinishing());
		assertEquals(password.class.getName(), berikutnya().getComponent().getClassName());
		// setting.gantiPassword is set, so the password screen that follows works in change mode,
		// where both fields are used.
		assertTrue(setting.gantiPassword);

		password p = buka(password.class);
		p.edpassword1.setText("baru123");
		p.edpassword2.setText("lain");
		p.findViewById(R.id.btPasswordOK).performClick();
		assertEquals("Password tidak sama", ShadowToast.getTextOfLatestToast());
		p.edpassword2.setText("baru123");
		p.findViewById(R.id.btPasswordOK).performClick();
		tunggu(p::isFinishing);
		assertEquals(Main.class.getName(), berikutnya().getComponent().getClassName());
		DatabaseHandler db = new DatabaseHandler(app);
		// The new password is stored and setting.masuk is set, so Main then runs as logged in.
		assertEquals("baru123", db.getPassword());
		db.close();
		assertTrue(setting.masuk);
	}

	@Test
	public void pesanIsianKosongPinSalahDanTokenSalah() throws Exception {
		buka(Daftar.class);
		Daftar.edmsisdn.setText("");
		Daftar.btdaftar.performClick();
		// Validation runs in field order, with one message per click: the number first, then the
		// PIN. With PIN 9999 the server rejects the attempt, and a dialog shows the reason.
		assertEquals("No. HP masih kosong, harap diisi !", Daftar.lbpesan.getText().toString());
		Daftar.edmsisdn.setText("081234567890");
		Daftar.btdaftar.performClick();
		assertEquals("PIN masih kosong, harap diisi !", Daftar.lbpesan.getText().toString());
		Daftar.edpin.setText("9999");
		Daftar.btdaftar.performClick();
		tunggu(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("Nomor HP atau Pin atau Server yang Anda masukan salah",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		daftarSampaiToken("081234567890", "1234");
		Daftar.btdaftar.performClick();
		assertEquals("Token masih kosong !", ShadowToast.getTextOfLatestToast());
		Daftar.edpin.setText("000000");
		Daftar.btdaftar.performClick();
		assertEquals("GAGAL: TOKEN yang anda masukan salah", ShadowToast.getTextOfLatestToast());
		DatabaseHandler db = new DatabaseHandler(app);
		// Of the six clicks on btdaftar in this test, including the one inside daftarSampaiToken,
		// getdcount is expected to reach 4.
		assertEquals(Integer.valueOf(4), db.getdcount());
		db.close();
	}

	@Test
	public void kembaliSaatTokenBelumMasukUlangRegistrasiDanKeluar() throws Exception {
		daftarSampaiToken("081234567890", "1234");
		// Reopening Daftar during registration resumes at LANJUT with YS0001. Pressing btsignup in
		// that state restarts registration and leaves no password.
		buka(Daftar.class);
		assertEquals("LANJUT", Daftar.btdaftar.getText().toString());
		assertEquals("YS0001", Daftar.edmsisdn.getText().toString());

		Daftar.btsignup.performClick();
		assertEquals("REGISTRASI APLIKASI", Daftar.btdaftar.getText().toString());
		DatabaseHandler db = new DatabaseHandler(app);
		assertEquals("", db.getPassword());
		db.close();

		Topup t = buka(Topup.class);
		Daftar d = buka(Daftar.class);
		// btkeluar finishes both the open Topup and Daftar.
		Daftar.btkeluar.performClick();
		assertTrue(t.isFinishing());
		assertTrue(d.isFinishing());
	}

	@Test
	public void signupLaluRegistrasi() throws Exception {
		// The controller keeps Daftar alive while Signup runs. It pauses and stops Daftar as
		// Android would, then restarts and resumes it.
		ActivityController<Daftar> daftar = Robolectric.buildActivity(Daftar.class).setup();
		Daftar.btsignup.performClick();
		Intent i = berikutnya();
		assertEquals(Signup.class.getName(), i.getComponent().getClassName());
		daftar.pause().stop();
		Signup s = buka(Signup.class, i);
		s.<android.widget.EditText>findViewById(R.id.edSignupNama).setText("Dewi");
		s.<android.widget.EditText>findViewById(R.id.edSignupMsisdn).setText("081399990000");
		s.<android.widget.EditText>findViewById(R.id.edSignupPin).setText("4321");
		s.findViewById(R.id.btSignupDaftar).performClick();
		tunggu(s::isFinishing);
		daftar.restart().resume();
		Daftar.edmsisdn.setText("081399990000");
		Daftar.edpin.setText("4321");
		Daftar.btdaftar.performClick();
		// The latest dialog's context is unwrapped through ContextWrapper down to its Activity,
		// which must be the resumed Daftar and not Signup.
		Context milik = ShadowDialog.getLatestDialog().getContext();
		while (!(milik instanceof Activity)) milik = ((ContextWrapper) milik).getBaseContext();
		assertTrue(milik == daftar.get());
		tunggu(() -> Daftar.btdaftar.getText().toString().equals("LANJUT"));
		// The newly signed-up number gets its SMS under 6281399990000.
		assertTrue(server.smsTerakhir("6281399990000") != null);
	}

	@Test
	public void loginDanBatasWaktu() throws Exception {
		masuk();
		// With setting.masuk cleared, Main sends the user to password, which in login mode hides
		// the second field.
		setting.masuk = false;
		buka(Main.class);
		assertEquals(password.class.getName(), berikutnya().getComponent().getClassName());
		password p = buka(password.class);
		assertEquals(View.GONE, p.edpassword2.getVisibility());
		p.edpassword1.setText("salah");
		p.findViewById(R.id.btPasswordOK).performClick();
		assertEquals("Password salah", ShadowToast.getTextOfLatestToast());
		p.edpassword1.setText("rahasia");
		p.findViewById(R.id.btPasswordOK).performClick();
		assertTrue(p.isFinishing());
		assertTrue(setting.masuk);

		// tmLogout is set to 1 second more than bataswaktu ago, so the next screen, Topup,
		// finishes and asks for the password again.
		setting.tmLogout = System.currentTimeMillis() - setting.bataswaktu - 1000;
		Topup t = buka(Topup.class);
		assertTrue(t.isFinishing());
		assertEquals(password.class.getName(), berikutnya().getComponent().getClassName());
	}
}
