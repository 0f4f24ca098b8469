/*
 * These tests exercise the transaction detail screen, dialogDetail. Its rows come either from real
 * ppob and Topup flows or are written straight into the transaksi and status tables. The helpers
 * start an inquiry from ppob, open the detail for a row id given as the sid extra, and poll a
 * row's status through baris while the main looper runs. The tests cover bill payment with status
 * history, a PLN token with a stale inquiry, Bluetooth and email receipts, manual resolution of
 * pending rows, buying again by jenis, favourites and status checks.
 */
package com.zaltefen.ystronik;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.util.Collections;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class DetailTest extends Dasar {

	/** An inquiry from the ppob screen; waits for the server's answer. */
	private String inquiry(int produk, String idpel, String nominal) throws Exception {
		ppob p = buka(ppob.class);
		p.cbproduk.setSelection(produk);
		p.edidpel.setText(idpel);
		p.ednominal.setText(nominal);
		DatabaseHandler db = new DatabaseHandler(app);
		// getMaxId is read before the click, and the result is used as the id of the row the
		// inquiry fills.
		String id = db.getMaxId();
		db.close();
		p.findViewById(R.id.btPpobInquiry).performClick();
		// The poll runs until the row's status is no longer the literal "inquiry.", which includes
		// both a success and a failure answer.
		tunggu(() -> !"inquiry.".equals(baris("select status from transaksi where id=?", id)[0]));
		return id;
	}

	private dialogDetail detail(String sid) {
		// dialogDetail takes the row id from the "sid" string extra.
		return buka(dialogDetail.class, new Intent().putExtra("sid", sid));
	}

	private void sampai(String sid, String status) throws Exception {
		// The poll goes through tunggu, so it fails if the status is not exactly reached within
		// 500 looper steps.
		tunggu(() -> status.equals(baris("select status from transaksi where id=?", sid)[0]));
	}

	private void barisBaru(String id, String jenis, String nomor, String denom, String status) {
		DatabaseHandler db = new DatabaseHandler(app);
		// Rows written here skip the app's flow and get a fixed trx_id of 77 and info {"ok":true};
		// the id is bound as a string parameter.
		db.getWritableDatabase().execSQL("insert into transaksi(id,jenis,nomor,denom,status,trx_id,info) values(?,?,?,?,?,'77','{\"ok\":true}')",
				new Object[]{id, jenis, nomor, denom, status});
		db.close();
	}

	@Test
	public void tagihanInquiryBayarDanHistoriStatus() throws Exception {
		masuk();
		// Product index 2 with no nominal is expected to create a TELKOM row.
		String id = inquiry(2, "0243512345", "");
		assertEquals("TELKOM", baris("select jenis from transaksi where id=?", id)[0]);
		assertNotNull(cari(ppob.svppob, "inquiry"));
		dialogDetail d = detail(id);
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("TOTAL      : 252.500"));
		assertEquals("BAYAR", dialogDetail.btprint.getText().toString());
		// On an inquiry row the print button reads BAYAR and pays. The dialog closes at once, and
		// the row turns sukses asynchronously.
		dialogDetail.btprint.performClick();
		assertTrue(d.isFinishing());
		sampai(id, "sukses");

		detail(id);
		// The bill of 252.500 and the remaining 247.500 add up to 500.000.
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("SALDO      : 247.500"));
		assertEquals(2, dialogDetail.rgstatus.getChildCount());
		// Each history entry's radio text ends in ":" plus its status. Clicking the inquiry entry
		// switches tvpesan to that snapshot.
		for (int i = 0; i < 2; i++) {
			RadioButton r = (RadioButton) dialogDetail.rgstatus.getChildAt(i);
			if (r.getText().toString().endsWith(":inquiry")) r.performClick();
		}
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("STATUS     : inquiry"));

		// The same idpel after payment ends in gagal with the server's MESSAGE line, and idpel 999
		// yields a different MESSAGE.
		String lagi = inquiry(2, "0243512345", "");
		assertEquals("gagal", baris("select status from transaksi where id=?", lagi)[0]);
		detail(lagi);
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("MESSAGE    : tagihan sudah lunas"));
		String salah = inquiry(2, "999", "");
		detail(salah);
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("MESSAGE    : id pelanggan tidak ditemukan"));
	}

	@Test
	public void tokenPlnDanInquiryBasi() throws Exception {
		masuk();
		// Product index 1 with nominal 20000 is stored as jenis PLN.20000, joining the product and
		// the amount.
		String id = inquiry(1, "512345678901", "20000");
		assertEquals("PLN.20000", baris("select jenis from transaksi where id=?", id)[0]);
		DatabaseHandler db = new DatabaseHandler(app);
		// Moving waktu two hours back makes the detail offer INQUIRY instead of BAYAR, so the
		// stale inquiry is refreshed before the payment.
		db.execQuery("update transaksi set waktu=datetime('now','localtime','-2 hours') where id=" + id);
		db.close();
		detail(id);
		assertEquals("INQUIRY", dialogDetail.btprint.getText().toString());
		dialogDetail.btprint.performClick();
		sampai(id, "inquiry");
		detail(id);
		assertEquals("BAYAR", dialogDetail.btprint.getText().toString());
		dialogDetail.btprint.performClick();
		sampai(id, "sukses");

		detail(id);
		String token = dialogDetail.tvtoken.getText().toString();
		// The token must be 20 digits. The loop selects the sukses snapshot, and splitting on the
		// receipt heading gives two parts, so the heading appears once.
		assertTrue(token.matches("\\d{20}"));
		for (int i = 0; i < dialogDetail.rgstatus.getChildCount(); i++) {
			RadioButton r = (RadioButton) dialogDetail.rgstatus.getChildAt(i);
			if (r.getText().toString().endsWith(":sukses")) r.performClick();
		}
		dialogDetail.btprint.performClick();
		assertEquals(2, dialogDetail.tvpesan.getText().toString().split("STRUK PEMBELIAN TOKEN PLN").length);
		dialogDetail.tvtoken.performClick();
		// Clicking the token copies exactly its shown text to the clipboard.
		assertEquals(token, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
	}

	@Test
	public void printKePrinterBluetooth() throws Exception {
		masuk();
		// Row 1 and its status snapshot share one JSON info, whose field shows as NAMA_PELANGGAN
		// in both the row view and the snapshot view.
		barisBaru("1", "PDAM", "100200300", "", "sukses");
		String panjang = "{\"nama_pelanggan\":\"BUDI\"}";
		DatabaseHandler db = new DatabaseHandler(app);
		db.getWritableDatabase().execSQL("update transaksi set info=? where id=1", new Object[]{panjang});
		db.getWritableDatabase().execSQL("insert into status(id,info,status) values(1,?,'sukses')", new Object[]{panjang});
		db.close();
		detail("1");
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("NAMA_PELANGGAN: BUDI"));
		dialogDetail.rgstatus.getChildAt(0).performClick();
		assertTrue(dialogDetail.tvpesan.getText().toString().contains("NAMA_PELANGGAN: BUDI"));
		dialogDetail.btprint.performClick();
		// Before any Bluetooth permission, adapter or bonded device is set up, printing is
		// expected to end in this toast.
		assertEquals("Gagal Buka Printer Bluetooth", ShadowToast.getTextOfLatestToast());

		shadowOf(app).grantPermissions("android.permission.BLUETOOTH_CONNECT");
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice printer = ShadowBluetoothDevice.newInstance("00:11:22:33:AA:BB");
		shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
		// Whatever the app later writes to the bonded printer's RFCOMM socket is read back from
		// this stream.
		InputStream kertas = shadowOf(printer.createRfcommSocketToServiceRecord(UUID.randomUUID())).getOutputStreamSink();

		db = new DatabaseHandler(app);
		// The profile name and address are expected at the head of the receipt, each followed by a
		// newline.
		db.insertSetting("namaprof", "KONTER MAJU");
		db.insertSetting("alamatprof", "JL. PEMUDA 1");
		db.close();
		buka(Topup.class);
		beliDenom("081234567890", "S10");
		sampai("2", "sukses");
		detail("2");
		dialogDetail.btprint.performClick();
		AlertDialog harga = ShadowAlertDialog.getLatestAlertDialog();
		// The price prompt's view is an EditText that formats 12000 as 12.000 as it is typed.
		EditText ednominal = (EditText) shadowOf(harga).getView();
		ednominal.setText("12000");
		assertEquals("12.000", ednominal.getText().toString());
		ya(harga);
		byte[] isi = new byte[kertas.available()];
		kertas.read(isi);
		// ISO-8859-1 maps each byte to one char, so the printed text can be searched whatever
		// control bytes the printer output contains.
		String cetak = new String(isi, "ISO-8859-1");
		assertTrue(cetak.contains("KONTER MAJU\nJL. PEMUDA 1\n"));
		assertTrue(cetak.contains("STRUK PEMBELIAN PULSA"));
		assertTrue(cetak.contains("INFO       : Telkomsel 10.000"));
		assertTrue(cetak.contains("Harga      : 12.000"));
	}

	@Test
	public void pendingDiubahSuksesAtauGagal() throws Exception {
		// No masuk runs in this test; both rows are written as pending directly.
		barisBaru("1", "TOPUP", "081234567890", "S25", "pending");
		barisBaru("2", "TOPUP", "081234567890", "S25", "pending");
		dialogDetail d = detail("1");
		assertEquals("Batal", dialogDetail.btbatal.getText().toString());
		// On a pending row, btok followed by YA marks the row sukses, while btprint followed by YA
		// below marks it gagal with info "Manual Gagal".
		dialogDetail.btok.performClick();
		ya(ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(d.isFinishing());
		assertEquals("sukses", baris("select status from transaksi where id=1")[0]);
		detail("2");
		dialogDetail.btprint.performClick();
		ya(ShadowAlertDialog.getLatestAlertDialog());
		// baris returns all columns of the first row, so [0] here is the status alone.
		assertEquals("gagal", baris("select status,info from transaksi where id=2")[0]);
		assertEquals("Manual Gagal", baris("select info from transaksi where id=2")[0]);
	}

	@Test
	public void beliLagiSesuaiJenis() throws Exception {
		masuk();
		// Rows 1 to 4 cover four kinds of jenis, each sent by Beli lagi to its own screen: TOPUP
		// to Topup, PLN.20000 to a prefilled ppob, Transfer Saldo to dialogTopup, and PDAM
		// straight to a new inquiry.
		barisBaru("1", "TOPUP", "081234567890", "S10", "sukses");
		barisBaru("2", "PLN.20000", "512345678901", "20000", "sukses");
		barisBaru("3", "Transfer Saldo", "6285712345678", "25000", "sukses");
		barisBaru("4", "PDAM", "100200300", "", "sukses");

		detail("1");
		cari(dialogDetail.lnbutton, "Beli lagi").performClick();
		buka(Topup.class, berikutnya());
		tunggu(() -> cari(Topup.svtopup, "S10") != null);

		detail("2");
		cari(dialogDetail.lnbutton, "Beli lagi").performClick();
		ppob p = buka(ppob.class, berikutnya());
		assertEquals("PLN TOKEN", p.cbproduk.getSelectedItem());
		assertEquals("512345678901", p.edidpel.getText().toString());
		assertEquals("20000", p.ednominal.getText().toString());

		detail("3");
		cari(dialogDetail.lnbutton, "Beli lagi").performClick();
		dialogTopup t = buka(dialogTopup.class, berikutnya());
		t.findViewById(R.id.btDialogOK).performClick();
		// The repeated transfer of 25000 becomes row 5 and leaves a saldo of 475000.
		sampai("5", "sukses");
		assertEquals("Transfer Saldo", baris("select jenis from transaksi where id=5")[0]);
		assertTrue(baris("select info from transaksi where id=5")[0].contains("\"saldo\":475000"));

		// The FISIK row stores F25 as nomor and 2 as denom. Its repeat moves the saldo from 475000
		// to 425200, which is 49800 less.
		barisBaru("7", "FISIK", "F25", "2", "sukses");
		detail("7");
		cari(dialogDetail.lnbutton, "Beli lagi").performClick();
		t = buka(dialogTopup.class, berikutnya());
		t.findViewById(R.id.btDialogOK).performClick();
		sampai("8", "sukses");
		assertEquals("FISIK", baris("select jenis from transaksi where id=8")[0]);
		assertTrue(baris("select info from transaksi where id=8")[0].contains("\"saldo\":425200"));

		detail("4");
		cari(dialogDetail.lnbutton, "Beli lagi").performClick();
		// Beli lagi on the PDAM row starts an inquiry directly, and it becomes row 9.
		sampai("9", "inquiry");
		assertEquals("PDAM", baris("select jenis from transaksi where id=9")[0]);
	}

	@Test
	public void simpanFavoritSekaliPerIdpel() throws Exception {
		barisBaru("1", "PDAM", "100200300", "", "sukses");
		barisBaru("2", "PDAM", "100200300", "", "gagal");
		detail("1");
		// Two rows with the same jenis and idpel, one sukses and one gagal, leave a single
		// favourite row.
		cari(dialogDetail.lnbutton, "Simpan Favorit").performClick();
		detail("2");
		cari(dialogDetail.lnbutton, "Simpan Favorit").performClick();
		assertEquals("1", baris("select count(*) from favorit where jenis='PDAM' and idpel='100200300'")[0]);
	}

	@Test
	public void strukLewatEmail() throws Exception {
		barisBaru("1", "TOPUP", "081234567890", "S10", "sukses");
		detail("1");
		// The email link asks for a price first. The started intent carries, in EXTRA_INTENT, an
		// ACTION_SEND intent whose text is the receipt with 15.000.
		dialogDetail.tvemail.performClick();
		AlertDialog harga = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(harga).getView()).setText("15000");
		ya(harga);
		Intent kirim = berikutnya().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, kirim.getAction());
		String struk = kirim.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(struk.contains("STRUK PEMBELIAN PULSA"));
		assertTrue(struk.contains("Harga      : 15.000"));
	}

	@Test
	public void cekStatusMemuatUlangDanHapus() throws Exception {
		masuk();
		buka(Topup.class);
		// Unlike S10 elsewhere, S25 is expected to stay pending after the server's answer.
		beliDenom("081234567890", "S25");
		sampai("1", "pending");
		DatabaseHandler db = new DatabaseHandler(app);
		// With waktu one minute back, btcekstatus is expected to show. The check adds a second
		// status entry and turns the row sukses.
		db.execQuery("update transaksi set waktu=datetime('now','localtime','-1 minutes') where id=1");
		db.close();
		detail("1");
		assertEquals(View.VISIBLE, dialogDetail.btcekstatus.getVisibility());
		dialogDetail.btcekstatus.performClick();
		tunggu(() -> dialogDetail.rgstatus.getChildCount() == 2);
		assertEquals("sukses", baris("select status from transaksi where id=1")[0]);

		detail("1");
		// On this finished row btbatal only replaces tvpesan with the notice asserted here.
		dialogDetail.btbatal.performClick();
		assertEquals("DATA AKAN OTOMATIS TERHAPUS SETELAH SATU TAHUN", dialogDetail.tvpesan.getText().toString());
	}
}
