/*
 * Rows older than a year are expected to be gone from both transaksi and status by the time baris
 * reads them through a new DatabaseHandler.
 */
package com.zaltefen.ystronik;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class DatabaseHandlerTest extends Dasar {

	@Test
	public void transaksiLebihDariSetahunTerhapusSaatDibuka() {
		DatabaseHandler db = new DatabaseHandler(app);
		db.execQuery("insert into transaksi(id,jenis,status,waktu) values(1,'TOPUP','sukses',datetime('now','localtime','-13 months'))");
		db.execQuery("insert into transaksi(id,jenis,status,waktu) values(2,'TOPUP','sukses',datetime('now','localtime','-11 months'))");
		db.execQuery("insert into status(id,info,status,waktu) values(1,'{}','sukses',datetime('now','localtime','-13 months'))");
		db.close();
		// The result "2" shows that the 13-month-old row was removed and the 11-month-old row was
		// kept.
		assertEquals("2", baris("select group_concat(id) from transaksi")[0]);
		assertEquals("0", baris("select count(*) from status")[0]);
	}
}
