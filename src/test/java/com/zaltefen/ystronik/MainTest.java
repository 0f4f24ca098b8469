/*
 * Main's routing is checked. With no member it finishes and starts Daftar. After masuk, with the
 * trx fields cleared, it stays open and reloads the user, the password and the server URL (urlh2h
 * plus SEMARANG). Its buttons then start Topup with setting.trxterjadwal set, then ppob and
 * History, and the exit button finishes Main.
 */
package com.zaltefen.ystronik;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MainTest extends Dasar {

	@Test
	public void mulaiSesuaiKeadaanDanMenu() throws Exception {
		Main m = buka(Main.class);
		assertTrue(m.isFinishing());
		assertEquals(Daftar.class.getName(), berikutnya().getComponent().getClassName());

		masuk();
		trx.user = trx.password = trx.urlServer = "";
		m = buka(Main.class);
		assertFalse(m.isFinishing());
		assertEquals("YS0001", trx.user);
		assertEquals("rahasia", trx.password);
		assertEquals(setting.urlh2h + "SEMARANG", trx.urlServer);
		m.findViewById(R.id.btMainJadwal).performClick();
		assertEquals(Topup.class.getName(), berikutnya().getComponent().getClassName());
		assertTrue(setting.trxterjadwal);
		m.findViewById(R.id.btMainPpob).performClick();
		assertEquals(ppob.class.getName(), berikutnya().getComponent().getClassName());
		m.findViewById(R.id.btMainHistory).performClick();
		assertEquals(History.class.getName(), berikutnya().getComponent().getClassName());
		m.findViewById(R.id.btMainKeluar).performClick();
		assertTrue(m.isFinishing());
	}
}
