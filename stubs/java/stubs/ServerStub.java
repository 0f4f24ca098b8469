package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * STAND-IN for the two outside servers the app talks to (genapp: CONNECT, CONFIRM; h2h
 * ?partner=NAME: everything else), which cannot be had here. It serves both on 127.0.0.1, keeps
 * members, balances, products, bills, transactions and schedules (read from stubs/data.json) in
 * memory, and plays the SMS side: the token SMS it "sends" are kept in an outbox, and the SMS a
 * member sends to the centre is handed in with {@link #terimaSms}.
 * Run alone: java -cp <test class path> stubs.ServerStub [port]
 */
public class ServerStub {
	private final HttpServer server;
	private final SecureRandom acak = new SecureRandom();
	private final JSONObject data;
	private final Map<String, JSONObject> member = new HashMap<>();
	private final List<JSONObject> trx = new ArrayList<>();
	private final List<JSONObject> jadwal = new ArrayList<>();
	private final Map<String, JSONObject> registrasi = new HashMap<>();
	/** SMS sent to members: {to, text}. */
	public final List<JSONObject> outbox = new ArrayList<>();
	/** SMS members sent to the centre: {from, text}. */
	private final List<JSONObject> inbox = new ArrayList<>();
	private int nomor = 1000;

	public ServerStub(int port, String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		JSONArray m = data.getJSONArray("member");
		for (int i = 0; i < m.length(); i++) member.put(m.getJSONObject(i).getString("msisdn"), m.getJSONObject(i));
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::layani);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		ServerStub s = new ServerStub(args.length > 0 ? Integer.parseInt(args[0]) : 8080, "stubs/data.json");
		System.out.println("stand-in on http://127.0.0.1:" + s.port() + "/genapp/ and /h2h/?partner=");
	}

	/** The last SMS sent to msisdn, or null. */
	public synchronized String smsTerakhir(String msisdn) throws Exception {
		for (int i = outbox.size() - 1; i >= 0; i--)
			if (outbox.get(i).getString("to").equals(msisdn)) return outbox.get(i).getString("text");
		return null;
	}

	/** An SMS that the phone of from sends to the centre number. */
	public synchronized void terimaSms(String from, String text) throws Exception {
		inbox.add(new JSONObject().put("from", from.replaceAll("^0", "62")).put("text", text.trim()));
	}

	private void layani(HttpExchange ex) {
		String jawab;
		try (InputStream in = ex.getRequestBody()) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			in.transferTo(b);
			JSONObject q = new JSONObject(b.toString("UTF-8"));
			String path = ex.getRequestURI().getPath();
			String query = ex.getRequestURI().getQuery();
			synchronized (this) {
				if (path.startsWith("/genapp")) jawab = genapp(q).toString();
				else jawab = h2h(query == null ? "" : query.replaceFirst("^partner=", ""), q).toString();
			}
		} catch (Exception e) {
			jawab = gagal("request tidak valid: " + e.getMessage()).toString();
		}
		try (OutputStream out = ex.getResponseBody()) {
			byte[] isi = jawab.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, isi.length);
			out.write(isi);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static JSONObject gagal(String message) {
		try {
			return new JSONObject().put("ok", false).put("message", message);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---------------- genapp: registration through the SMS centre ----------------

	private JSONObject genapp(JSONObject q) throws Exception {
		JSONObject m = member.get(q.optString("msisdn"));
		if (m == null) return gagal("unknown user");
		if (!q.optString("sign").equals(md5(m.getString("msisdn") + " " + m.getString("pin")).toLowerCase()))
			return gagal("invalid sign");
		switch (q.getString("command")) {
			case "CONNECT": {
				String id = String.valueOf(++nomor);
				JSONObject r = new JSONObject().put("id", id).put("msisdn", m.getString("msisdn"))
						.put("token", angka(6)).put("sms", "REG " + id + " " + angka(6));
				registrasi.put(id, r);
				return new JSONObject().put("ok", true).put("id", id).put("token", r.getString("token")).put("sms", r.getString("sms"));
			}
			case "CONFIRM": {
				JSONObject r = registrasi.get(q.optString("id"));
				if (r == null || !r.getString("msisdn").equals(m.getString("msisdn"))) return gagal("registrasi tidak ditemukan");
				for (int i = 0; i < inbox.size(); i++) {
					JSONObject sms = inbox.get(i);
					if (sms.getString("from").equals(m.getString("msisdn")) && sms.getString("text").equalsIgnoreCase(r.getString("sms"))) {
						registrasi.remove(r.getString("id"));
						return passwordBaru(m, r.getString("token")).put("partner", m.getString("partner"));
					}
				}
				return gagal("SMS belum diterima");
			}
			default:
				return gagal("command tidak dikenal");
		}
	}

	/** A new password for the member, sent encrypted for the token. */
	private JSONObject passwordBaru(JSONObject m, String token) throws Exception {
		String password = angka(4) + Long.toString(acak.nextLong() & 0xffffff, 36);
		m.put("password", password);
		return new JSONObject().put("ok", true).put("user", m.getString("user"))
				.put("passwd", aes(password, m.getString("user") + token, token + token))
				.put("csum", md5(password));
	}

	// ---------------- h2h ----------------

	private JSONObject h2h(String partner, JSONObject q) throws Exception {
		String command = q.getString("command");
		if (command.equals("SIGNUP")) return signup(partner, q);
		if (command.equals("PASSWORD")) {
			JSONObject m = member.get(q.optString("msisdn"));
			if (m == null || !m.getString("partner").equals(partner)) return gagal("unknown user");
			if (!q.optString("sign").equals(md5(m.getString("msisdn") + " " + m.getString("pin")).toLowerCase())
					|| !q.optString("pin").equals(m.getString("pin")))
				return gagal("invalid sign");
			String token = angka(6);
			outbox.add(new JSONObject().put("to", m.getString("msisdn"))
					.put("text", "<#> Token registrasi aplikasi Anda: " + token + "\n" + q.optString("hash")));
			return passwordBaru(m, token);
		}
		JSONObject m = null;
		for (JSONObject x : member.values()) if (x.getString("user").equals(q.optString("user"))) m = x;
		if (m == null || !m.getString("partner").equals(partner)) return gagal("unknown user");
		if (!m.has("password") || !q.optString("sign").equals(md5(m.getString("user") + " " + m.getString("password")).toLowerCase()))
			return gagal("invalid sign");
		switch (command) {
			case "GANTIPASSWORD":
				if (q.optString("passwd").trim().isEmpty()) return gagal("password kosong");
				m.put("password", q.getString("passwd"));
				return new JSONObject().put("ok", true);
			case "DENOM": {
				String operator = operator(q.optString("tujuan"));
				if (operator == null) return gagal("nomor tujuan tidak dikenal");
				JSONArray denom = new JSONArray();
				JSONArray p = data.getJSONArray("produk");
				for (int i = 0; i < p.length(); i++)
					if (p.getJSONObject(i).getString("operator").equals(operator)) denom.put(p.getJSONObject(i));
				return new JSONObject().put("ok", true).put("denom", denom);
			}
			case "BELI":
				return beli(m, q);
			case "CEK":
				return cek(m, q);
			case "JADWAL":
				return jadwal(m, q);
			case "INQUIRY":
				return inquiry(m, q);
			case "BAYAR":
				return bayar(m, q);
			case "PLNTOKEN":
				return plnToken(m, q);
			default:
				return gagal("command tidak dikenal");
		}
	}

	private JSONObject signup(String partner, JSONObject q) throws Exception {
		String msisdn = q.optString("msisdn").replaceAll("^0", "62");
		if (!q.optString("sign").equals(md5(msisdn + " " + q.optString("pin")).toLowerCase())) return gagal("invalid sign");
		if (!msisdn.matches("^62\\d{8,13}$") || q.optString("pin").isEmpty() || q.optString("nama").trim().isEmpty())
			return gagal("data pendaftaran tidak lengkap");
		if (member.containsKey(msisdn)) return gagal("nomor sudah terdaftar");
		JSONObject m = new JSONObject().put("user", String.format("YS%04d", member.size() + 1)).put("msisdn", msisdn)
				.put("pin", q.getString("pin")).put("nama", q.getString("nama").trim()).put("partner", partner).put("saldo", 0);
		member.put(msisdn, m);
		return new JSONObject().put("ok", true).put("user", m.getString("user"));
	}

	private String operator(String tujuan) throws Exception {
		String nomor = tujuan.replaceAll("[^\\d]", "").replaceAll("^62", "0");
		if (nomor.length() < 10) return null;
		return data.getJSONObject("prefix").optString(nomor.substring(0, 4), null);
	}

	private JSONObject produk(String kode) throws Exception {
		JSONArray p = data.getJSONArray("produk");
		for (int i = 0; i < p.length(); i++) if (p.getJSONObject(i).getString("kode").equals(kode)) return p.getJSONObject(i);
		return null;
	}

	/** Takes harga from the balance; false when it does not cover it. */
	private static boolean potong(JSONObject m, long harga) throws Exception {
		if (m.getLong("saldo") < harga) return false;
		m.put("saldo", m.getLong("saldo") - harga);
		return true;
	}

	private JSONObject catat(JSONObject m, JSONObject q, JSONObject jawab) throws Exception {
		jawab.put("trx_id", String.valueOf(++nomor));
		trx.add(new JSONObject().put("user", m.getString("user")).put("id", q.optString("id")).put("jenis", q.optString("jenis")).put("jawab", jawab));
		return jawab;
	}

	private JSONObject beli(JSONObject m, JSONObject q) throws Exception {
		String jenis = q.optString("jenis"), tujuan = q.optString("tujuan");
		if (jenis.equals("Transfer Saldo")) {
			JSONObject ke = member.get(tujuan.replaceAll("[^\\d]", "").replaceAll("^0", "62"));
			long nominal;
			try {
				nominal = Long.parseLong(q.optString("denom"));
			} catch (NumberFormatException e) {
				return gagal("nominal tidak valid");
			}
			if (ke == null || ke == m) return gagal("member tujuan tidak ditemukan");
			if (nominal <= 0) return gagal("nominal tidak valid");
			if (!potong(m, nominal)) return gagal("saldo tidak cukup");
			ke.put("saldo", ke.getLong("saldo") + nominal);
			return catat(m, q, new JSONObject().put("ok", true).put("status", "sukses").put("tujuan", tujuan)
					.put("nama", ke.getString("nama")).put("saldo", m.getLong("saldo")));
		}
		// FISIK: tujuan is the voucher code and denom the quantity.
		boolean fisik = jenis.equals("FISIK");
		JSONObject p = produk(fisik ? tujuan : q.optString("denom"));
		if (p == null) return gagal("produk tidak dikenal");
		if (jenis.equals("TOPUP") && !p.getString("operator").equals(operator(tujuan)))
			return gagal("produk tidak sesuai nomor tujuan");
		long jumlah = 1;
		if (fisik) {
			try {
				jumlah = Long.parseLong(q.optString("denom"));
			} catch (NumberFormatException e) {
				return gagal("jumlah tidak valid");
			}
			if (jumlah <= 0) return gagal("jumlah tidak valid");
		}
		long harga = p.getLong("harga") * jumlah;
		if (!potong(m, harga)) return gagal("saldo tidak cukup");
		JSONObject jawab = new JSONObject().put("ok", true).put("status", p.optBoolean("lambat") ? "pending" : "sukses")
				.put("tujuan", tujuan).put("produk", p.getString("info")).put("harga", harga).put("saldo", m.getLong("saldo"));
		if (!p.optBoolean("lambat")) jawab.put("sn", angka(12));
		return catat(m, q, jawab);
	}

	/** Answers what was stored; a slow purchase is done by the time it is asked about. */
	private JSONObject cek(JSONObject m, JSONObject q) throws Exception {
		String trxid = q.optString("trx_id").trim();
		for (int i = trx.size() - 1; i >= 0; i--) {
			JSONObject t = trx.get(i);
			if (!t.getString("user").equals(m.getString("user"))) continue;
			JSONObject jawab = t.getJSONObject("jawab");
			boolean cocok = trxid.isEmpty() || trxid.equals("-1") ? t.getString("id").equals(q.optString("id"))
					: jawab.getString("trx_id").equals(trxid);
			if (!cocok) continue;
			if (jawab.optString("status").equals("pending")) jawab.put("status", "sukses").put("sn", angka(12));
			return jawab;
		}
		return gagal("transaksi tidak ditemukan");
	}

	private JSONObject jadwal(JSONObject m, JSONObject q) throws Exception {
		JSONObject p = produk(q.optString("denom"));
		if (p == null || !p.getString("operator").equals(operator(q.optString("tujuan"))))
			return gagal("produk tidak sesuai nomor tujuan");
		if (!q.optString("periode").matches("^[1-9]\\d*(hari|minggu|bulan)$")) return gagal("periode tidak valid");
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		f.setLenient(false);
		try {
			if (f.parse(q.optString("akhir")).before(f.parse(q.optString("mulai"))))
				return gagal("tanggal akhir sebelum tanggal mulai");
		} catch (Exception e) {
			return gagal("tanggal tidak valid");
		}
		JSONObject j = new JSONObject().put("ok", true).put("id", "J" + (jadwal.size() + 1)).put("tujuan", q.getString("tujuan"))
				.put("denom", p.getString("kode")).put("periode", q.getString("periode"))
				.put("mulai", q.getString("mulai")).put("akhir", q.getString("akhir")).put("status", "terjadwal");
		jadwal.add(new JSONObject().put("user", m.getString("user")).put("jadwal", j));
		return j;
	}

	/** The customer of a PPOB product; jenis is the product code, with ".nominal" for some. */
	private JSONObject pelanggan(String jenis, String idpel) throws Exception {
		JSONObject p = data.getJSONObject("pelanggan").optJSONObject(jenis.split("\\.")[0]);
		return p == null ? null : p.optJSONObject(idpel);
	}

	private JSONObject inquiry(JSONObject m, JSONObject q) throws Exception {
		String jenis = q.optString("jenis"), idpel = q.optString("idpel");
		String[] kode = jenis.split("\\.", 2);
		if (!data.getJSONObject("admin").has(kode[0])) return gagal("produk tidak dikenal");
		JSONObject p = pelanggan(jenis, idpel);
		if (p == null) return gagal("id pelanggan tidak ditemukan");
		long tagihan;
		if (kode.length > 1) {
			try {
				tagihan = Long.parseLong(kode[1]);
			} catch (NumberFormatException e) {
				return gagal("nominal tidak valid");
			}
		} else {
			tagihan = p.getLong("tagihan");
			if (tagihan == 0) return gagal("tagihan sudah lunas");
		}
		long admin = data.getJSONObject("admin").getLong(kode[0]);
		JSONObject jawab = new JSONObject().put("ok", true).put("status", "inquiry").put("idpel", idpel)
				.put("nama", p.getString("nama")).put("tagihan", tagihan).put("admin", admin).put("total", tagihan + admin);
		catat(m, q, jawab);
		return jawab;
	}

	private JSONObject bayar(JSONObject m, JSONObject q) throws Exception {
		for (JSONObject t : trx) {
			JSONObject inq = t.getJSONObject("jawab");
			if (!t.getString("user").equals(m.getString("user")) || !inq.getString("trx_id").equals(q.optString("trx_id"))) continue;
			if (!inq.optString("status").equals("inquiry")) return gagal("transaksi sudah dibayar");
			String jenis = t.getString("jenis");
			JSONObject p = pelanggan(jenis, inq.getString("idpel"));
			if (!jenis.contains(".") && p.getLong("tagihan") == 0) return gagal("tagihan sudah lunas");
			if (!potong(m, inq.getLong("total"))) return gagal("saldo tidak cukup");
			if (!jenis.contains(".")) p.put("tagihan", 0);
			inq.put("status", "dibayar");
			JSONObject jawab = new JSONObject(inq.toString()).put("status", "sukses").put("saldo", m.getLong("saldo"));
			return catat(m, q, jawab);
		}
		return gagal("inquiry tidak ditemukan");
	}

	private JSONObject plnToken(JSONObject m, JSONObject q) throws Exception {
		String jenis = q.optString("jenis");
		if (!jenis.startsWith("PLN.")) return gagal("produk tidak dikenal");
		JSONObject p = pelanggan(jenis, q.optString("idpel"));
		if (p == null) return gagal("id pelanggan tidak ditemukan");
		long nominal;
		try {
			nominal = Long.parseLong(q.optString("denom"));
		} catch (NumberFormatException e) {
			return gagal("nominal tidak valid");
		}
		long total = nominal + data.getJSONObject("admin").getLong("PLN");
		if (!potong(m, total)) return gagal("saldo tidak cukup");
		return catat(m, q, new JSONObject().put("ok", true).put("status", "sukses").put("idpel", q.getString("idpel"))
				.put("nama", p.getString("nama")).put("nominal", nominal).put("admin", total - nominal).put("total", total)
				.put("token", angka(20)).put("saldo", m.getLong("saldo")));
	}

	// ---------------- helpers ----------------

	private String angka(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) s.append(acak.nextInt(10));
		return s.toString();
	}

	static String md5(String s) throws Exception {
		StringBuilder h = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) h.append(String.format("%02X", b));
		return h.toString();
	}

	/** AES-128-CBC, key and iv cut or zero-padded to 16 bytes, Base64 out. */
	static String aes(String data, String key, String iv) throws Exception {
		Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 16), "AES"),
				new IvParameterSpec(Arrays.copyOf(iv.getBytes(StandardCharsets.UTF_8), 16)));
		return Base64.getEncoder().encodeToString(c.doFinal(data.getBytes(StandardCharsets.UTF_8)));
	}
}
