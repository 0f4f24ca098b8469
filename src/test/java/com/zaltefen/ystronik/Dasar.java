package com.zaltefen.ystronik;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubs.Ponsel;
import stubs.ServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for each test and holds the steps that many jobs share. */
@RunWith(RobolectricTestRunner.class)
public abstract class Dasar {
	protected Application app;
	protected ServerStub server;

	@Before
	public void siapkan() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = Ponsel.siapkan(app);
		setting.masuk = setting.gantiPassword = setting.trxterjadwal = false;
		setting.mainAktif = setting.topupAktif = setting.ppobAktif = false;
		Topup.aktif = dialogDetail.aktif = false;
		ppob.aktif = History.aktif = false;
		setting.tmLogout = 0;
	}

	@After
	public void selesai() {
		server.stop();
	}

	/** Lets the main looper run (100 ms of its clock a step) until syarat holds. */
	protected void tunggu(BooleanSupplier syarat) throws Exception {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (syarat.getAsBoolean()) return;
			Thread.sleep(10);
		}
		fail("waited in vain");
	}

	protected <T extends Activity> T buka(Class<T> layar) {
		return Robolectric.buildActivity(layar).setup().get();
	}

	protected <T extends Activity> T buka(Class<T> layar, Intent intent) {
		return Robolectric.buildActivity(layar, intent).setup().get();
	}

	protected Intent berikutnya() {
		return shadowOf(app).getNextStartedActivity();
	}

	/** Registration up to the token step: number and PIN on the first server of the list. */
	protected Daftar daftarSampaiToken(String msisdn, String pin) throws Exception {
		Daftar d = buka(Daftar.class);
		Daftar.edmsisdn.setText(msisdn);
		Daftar.edpin.setText(pin);
		Daftar.btdaftar.performClick();
		tunggu(() -> Daftar.btdaftar.getText().toString().equals("LANJUT"));
		return d;
	}

	/** A registered member with a new password, logged in. */
	protected void masuk() throws Exception {
		daftarSampaiToken("081234567890", "1234");
		smsMasuk(server.smsTerakhir("6281234567890"));
		Daftar.btdaftar.performClick();
		assertEquals(password.class.getName(), berikutnya().getComponent().getClassName());
		password p = buka(password.class);
		p.edpassword1.setText("rahasia");
		p.edpassword2.setText("rahasia");
		p.findViewById(R.id.btPasswordOK).performClick();
		tunggu(p::isFinishing);
		berikutnya();
	}

	/** The SMS Retriever broadcast of a received SMS. */
	protected void smsMasuk(String sms) {
		Intent i = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION);
		i.putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS));
		i.putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, sms);
		app.sendBroadcast(i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The first TextView under v showing exactly teks, or null. */
	protected static TextView cari(View v, String teks) {
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(teks)) return (TextView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView t = cari(((ViewGroup) v).getChildAt(i), teks);
				if (t != null) return t;
			}
		return null;
	}

	/** Topup's number, its denom list, a pick and YA in the confirm dialog. */
	protected void beliDenom(String tujuan, String kode) throws Exception {
		Topup.edtujuan.setText(tujuan);
		Topup.btdenom.performClick();
		tunggu(() -> cari(Topup.svtopup, kode) != null);
		((View) cari(Topup.svtopup, kode).getParent().getParent()).findViewById(R.id.btdenomharga).performClick();
		ya(ShadowAlertDialog.getLatestAlertDialog());
	}

	/** Presses a dialog's positive button; the click arrives through the main looper. */
	protected void ya(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected String[] baris(String sql, String... args) {
		DatabaseHandler db = new DatabaseHandler(app);
		Cursor c = db.getWritableDatabase().rawQuery(sql, args);
		String[] hasil = null;
		if (c.moveToFirst()) {
			hasil = new String[c.getColumnCount()];
			for (int i = 0; i < hasil.length; i++) hasil[i] = c.getString(i);
		}
		c.close();
		db.close();
		return hasil;
	}
}
