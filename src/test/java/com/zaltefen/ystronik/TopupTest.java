/*
 * Robolectric tests that drive the Topup screen through its static views (btdenom, edtujuan,
 * svtopup, btcontact) and then check the result in toasts, in the views listed in svtopup, in rows
 * of the transaksi and status tables, and in the dialogDetail screen started next. They cover the
 * denomination list per destination number, purchases that succeed or stay pending until checked,
 * scheduled top-ups with a date picker, picking a contact after the READ_CONTACTS permission is
 * granted, and the order of the History screen.
 */
package com.zaltefen.ystronik;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every test except kontakIzinCariDanPilih calls masuk() before it opens any screen.
 */
public class TopupTest extends Dasar {

	@Test
	public void denomPerOperatorBeliDanSaldo() throws Exception {
		masuk();
		buka(Topup.class);
		Topup.btdenom.performClick();
		// With an empty destination, pressing the button only shows this toast, and no list is
		// loaded.
		assertEquals("Nomor Tujuan Masih Kosong", ShadowToast.getTextOfLatestToast());
		Topup.edtujuan.setText("085711112222");
		Topup.btdenom.performClick();
		tunggu(() -> cari(Topup.svtopup, "I5") != null);
		// The list depends on the number entered: I5 appears for 085711112222, while S10 does not.
		assertNull(cari(Topup.svtopup, "S10"));

		beliDenom("081234567890", "S10");
		tunggu(() -> "sukses".equals(baris("select status from transaksi where id=1")[0]));
		assertNotNull(cari(Topup.svtopup, "sukses"));
		// After a successful purchase, the destination field must be cleared.
		assertEquals("", Topup.edtujuan.getText().toString());
		dialogDetail d = buka(dialogDetail.class, new Intent().putExtra("sid", "1"));
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("SALDO      : 489.250"));

		buka(Topup.class);
		// When the screen is opened again, the number just bought for is the first suggestion in
		// the destination field.
		assertEquals("081234567890", Topup.edtujuan.getAdapter().getItem(0));
	}

	@Test
	public void pendingLaluCek() throws Exception {
		masuk();
		buka(Topup.class);
		beliDenom("081234567890", "S5");
		beliDenom("081234567890", "S25");
		tunggu(() -> cari(Topup.svtopup, "pending") != null && cari(Topup.svtopup, "sukses") != null);
		// Each purchase shown in the list needs a detail entry and a CEK button.
		assertNotNull(cari(Topup.svtopup, " detail "));
		cari(Topup.svtopup, "  CEK  ").performClick();
		tunggu(() -> "sukses".equals(baris("select status from transaksi where id=2")[0]));
		// Transaction 2 must have exactly two rows in the status table, so the count query returns
		// "2".
		assertEquals("2", baris("select count(*) from status where id=2")[0]);
	}

	@Test
	public void topupTerjadwal() throws Exception {
		masuk();
		setting.trxterjadwal = true;
		Topup t = buka(Topup.class);
		// Turning on trxterjadwal leaves the button text unchanged.
		assertEquals("Pilih Denom", Topup.btdenom.getText().toString());
		// DatePickerDialog months start at zero, so month 11 is December and the field shows
		// 2099-12-31.
		tanggal(t.edtglakhir, 2099, 11, 31);
		assertEquals("2099-12-31", t.edtglakhir.getText().toString());
		beliDenom("081234567890", "S10");
		tunggu(() -> shadowOf(app).peekNextStartedActivity() != null);
		buka(dialogDetail.class, berikutnya());
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("AKHIR      : 2099-12-31"));
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("STATUS     : terjadwal"));

		// Month 0 is January, so the field shows 2020-01-05, which is an end date before the start
		// date.
		tanggal(t.edtglakhir, 2020, 0, 5);
		assertEquals("2020-01-05", t.edtglakhir.getText().toString());
		beliDenom("081234567890", "S10");
		tunggu(() -> shadowOf(app).peekNextStartedActivity() != null);
		buka(dialogDetail.class, berikutnya());
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("MESSAGE    : tanggal akhir sebelum tanggal mulai"));
	}

	/**
	 * Opens the picker by clicking the field, sets the date, presses OK, then idles the main
	 * looper so the work the click posted has run before the caller asserts.
	 */
	private void tanggal(EditText ed, int tahun, int bulan, int hari) {
		ed.performClick();
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(tahun, bulan, hari);
		dp.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the same two rows for every query and ignores the uri, selection and sort. Each row
	 * has four values, so the projection must name exactly four columns, or MatrixCursor.addRow
	 * throws.
	 */
	public static class Kontak extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			MatrixCursor c = new MatrixCursor(projection);
			// Stored as "+62 812-3456-7890", yet it must reach the field as 081234567890, so the
			// screen strips the spacing and dashes and turns +62 into 0.
			c.addRow(new Object[]{"+62 812-3456-7890", "Andi", 1, 1});
			c.addRow(new Object[]{"0857 1111 2222", "Budi", 2, 2});
			return c;
		}

		public boolean onCreate() { return true; }
		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues v) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void kontakIzinCariDanPilih() throws Exception {
		// Registering under ContactsContract.AUTHORITY sends contact queries from the screen to
		// Kontak.
		Robolectric.setupContentProvider(Kontak.class, ContactsContract.AUTHORITY);
		Topup t = buka(Topup.class);
		Topup.btcontact.performClick();
		assertEquals(Manifest.permission.READ_CONTACTS, shadowOf(t).getLastRequestedPermission().requestedPermissions[0]);
		assertNull(cari(Topup.svtopup, "Andi"));
		shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The test hands the grant to the screen itself, with request code 1, so the screen's
		// handler must accept that code.
		t.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS}, new int[]{PackageManager.PERMISSION_GRANTED});
		tunggu(() -> cari(Topup.svtopup, "Andi") != null && cari(Topup.svtopup, "Budi") != null);
		((EditText) Topup.svtopup.findViewById(R.id.edCariCari)).setText("and");
		Topup.svtopup.findViewById(R.id.btCariCari).performClick();
		tunggu(() -> cari(Topup.svtopup, "Budi") == null);
		((View) cari(Topup.svtopup, "Andi").getParent().getParent()).findViewById(R.id.btdenomharga).performClick();
		assertEquals("081234567890", Topup.edtujuan.getText().toString());
	}

	@Test
	public void historySemuaTransaksi() throws Exception {
		masuk();
		buka(Topup.class);
		beliDenom("081234567890", "S5");
		tunggu(() -> "sukses".equals(baris("select status from transaksi where id=1")[0]));
		beliDenom("085711112222", "I5");
		tunggu(() -> "sukses".equals(baris("select status from transaksi where id=2")[0]));
		History h = buka(History.class);
		View baris1 = (View) cari(History.svhistory, "085711112222").getParent().getParent().getParent();
		// The purchase made last (transaction 2) must be the first row, so History lists the
		// newest first.
		assertEquals(0, ((android.view.ViewGroup) baris1.getParent()).indexOfChild(baris1));
		baris1.findViewById(R.id.btLapdetail).performClick();
		assertEquals("2", berikutnya().getStringExtra("sid"));
	}
}
