/*
 * Registers this app to a member account by one of two paths picked on the first screen. When the
 * center checkbox is ticked, a CONNECT request to setting.urlgenapp returns an SMS text for the
 * user to send to a center number. konfirmasi then polls with CONFIRM every five seconds until the
 * server returns the encrypted password. Otherwise a PASSWORD request to the chosen server returns
 * the encrypted password, its checksum and the user, and the screen switches to a token step where
 * the token received by SMS decrypts that password. Progress is kept in static fields and in rows
 * of the setting table, which onStart reads to resume either the polling view or the token step.
 * Both paths end by saving credentials and opening the password activity with
 * setting.gantiPassword set.
 */
package com.zaltefen.ystronik;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**
 * Activity whose buttons act on their current label text: btdaftar sends the first request while
 * it reads "REGISTRASI APLIKASI" and checks the token otherwise, and btsignup either restarts
 * registration or opens signup, so any label string must be changed both where it is set and where
 * it is compared.
 */
public class Daftar extends AppCompatActivity {

    /**
     * Static widget references, reassigned in each onCreate; after viewKirimSms calls
     * setContentView they still point at the ldaftar widgets, which are no longer on screen.
     */
    public static Button btdaftar,btkeluar,btsignup;
    public static EditText edmsisdn,edpin;
    public static Spinner cbserver;
    /**
     * tvpesansms and tvexpiredsms are bound only by viewKirimSms and stay null until it has run in
     * this process, which is why konfirmasi checks tvexpiredsms for null before writing the
     * countdown.
     */
    public static TextView lbpesan,lbmsisdn,lbserver,lbpin,tvpesansms,tvexpiredsms;
    private CheckBox cekcenter;
    /**
     * Shown only while cekcenter is checked; its text becomes nocenter, the recipient of the SMS
     * opened by the copy button.
     */
    public static EditText edcenter;

    /**
     * Registration state shared by the click handlers, the HTTP callbacks and konfirmasi: msisdn
     * and pin build every sign, passwd, csum and user come back from the server, and idapp and
     * token come from the CONNECT reply. Being static, these values survive into a new instance of
     * the activity within the same process.
     */
    private static String msisdn="",pin="",user="",passwd="",csum="",idapp="",token="",nocenter="";
    static Context con;
    static Activity act;
    /**
     * True between onStart and onStop; konfirmasi updates the countdown label only while it is
     * true, though polling carries on regardless.
     */
    static boolean aktif;
    /**
     * Rejected server replies left before the activity closes: each non-ok reply decrements it and
     * 0 calls finish, so 4, 3, 2, 1, 0 closes on the fourth rejection. It is static and is not
     * reset in this class.
     */
    static int count=4;
    /**
     * Remaining registration time in seconds as returned by db.getwktReg; it is shown through
     * secondsToMinute, and a value below 1 ends polling in konfirmasi.
     */
    private static int countapp;

    /**
     * Registered for SMS_RETRIEVED_ACTION in onCreate and unregistered in onDestroy, so the two
     * calls must stay paired.
     */
    private MySMSBroadcastReceiver smsBroadcast;
    private IntentFilter mIntentFilter;

    /**
     * Binds the views, fills the server list, takes the app hash, starts the SMS Retriever and
     * registers its receiver, then wires the three buttons.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ldaftar);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // con is the context used for every toast, dialog, HTTP call and DatabaseHandler in this
        // class; trx.con is pointed at this activity here and again in onStart.
        con=this; act=this;
        trx.con=this;
        lbpesan=(TextView) findViewById(R.id.lbDaftarPesan);
        lbmsisdn=(TextView) findViewById(R.id.lbdaftarmsisdn);
        lbserver=(TextView) findViewById(R.id.lbdaftarServer);
        lbpin=(TextView) findViewById(R.id.lbdaftarpin);
        edmsisdn=(EditText) findViewById(R.id.eddaftarmsisdn);
        edpin=(EditText) findViewById(R.id.eddaftarpin);
        cbserver=(Spinner)  findViewById(R.id.cbdaftarserver);
        btsignup=(Button) findViewById(R.id.btdaftarsignup);

        edcenter=(EditText) findViewById(R.id.eddaftarcenter);
        cekcenter=(CheckBox) findViewById(R.id.cekdaftarcenter);
        // Hidden at creation; while it is checked the center path runs, and that path posts to
        // setting.urlgenapp without using the server spinner, which is why the listener below
        // hides the spinner.
        cekcenter.setVisibility(View.GONE);



        // The selected entry is appended to setting.urlh2h in the token path, so selecting
        // "KENDAL" gives trx.urlServer = setting.urlh2h + "KENDAL".
        String[] cserver = new String[] {"SEMARANG","KENDAL","SALATIGA","BATANG","PEKALONGAN","PURWOKERTO"};
        ArrayAdapter<String> adptserver = new ArrayAdapter<String>(con,android.R.layout.simple_list_item_1,cserver);
        cbserver.setAdapter(adptserver);

        // get(0) takes the first signature the helper returns; the hash is sent as "hash" in the
        // PASSWORD request, and the SMS Retriever delivers only messages that carry the app's
        // hash.
        AppSignatureHelper appSignatureHelper = new AppSignatureHelper(con);
        setting.smshash=appSignatureHelper.getAppSignatures().get(0);
        // The retriever is started here and again after a successful PASSWORD reply, when the
        // token SMS is expected.
        startSMSReceiver();
        smsBroadcast=new MySMSBroadcastReceiver();
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsBroadcast, mIntentFilter);

        // Swaps the server list for the center number field and back; the list is only touched
        // when setting.tampilListServer allows it to be shown at all.
        cekcenter.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    edcenter.setVisibility(View.VISIBLE);
                    if (setting.tampilListServer) {
                        cbserver.setVisibility(View.INVISIBLE);
                        lbserver.setVisibility(View.INVISIBLE);
                    }
                }
                else{
                    edcenter.setVisibility(View.GONE);
                    if (setting.tampilListServer) {
                        cbserver.setVisibility(View.VISIBLE);
                        lbserver.setVisibility(View.VISIBLE);
                    }
                }
            }
        });


        btkeluar=(Button) findViewById(R.id.btdaftarKeluar);
        // Before finishing, closes each of the other screens whose setting flag says it is active,
        // so exiting here does not leave those three behind.
        btkeluar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setting.mainAktif) Main.keluar();
                if (setting.topupAktif) Topup.act.finish();
                if (setting.ppobAktif) ppob.act.finish();

                finish();
            }
        });

        // Acts by label: "ULANG REGISTRASI" restarts registration, the signup prompt opens Signup,
        // and an empty label (when setting.tampilsignup is false) makes clicks do nothing.
        btsignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Restores the first-step form with the last entered msisdn and pin and clears
                // every setting row, including those onStart reads to resume a pending step.
                if (btsignup.getText().toString().equals("ULANG REGISTRASI")) {
                    lbmsisdn.setText("MSISDN");
                    lbpin.setText("PIN");
                    edpin.setInputType(InputType.TYPE_CLASS_TEXT);
                    edmsisdn.setText(msisdn);
                    edpin.setText(pin);
                    if (setting.tampilListServer) {
                        lbserver.setVisibility(View.VISIBLE);
                        cbserver.setVisibility(View.VISIBLE);
                    } else {
                        lbserver.setVisibility(View.INVISIBLE);
                        cbserver.setVisibility(View.INVISIBLE);
                    }
                    btdaftar.setText("REGISTRASI APLIKASI");
                    if (setting.tampilsignup){
                        btsignup.setText("Belum punya member silahkan Daftar member");
                    }else {
                        btsignup.setText("");
                    }
                    btkeluar.setText("KELUAR");
                    lbpesan.setText("");
                    DatabaseHandler db = new DatabaseHandler(con);
                    db.execQuery("delete from setting");
                    db.close();
                }else if (btsignup.getText().toString().equals("Belum punya member silahkan Daftar member")){
                    startActivity(new Intent(con,Signup.class));
                }
            }
        });


        btdaftar=(Button) findViewById(R.id.btdaftarapp);
        // Every path through this handler is wrapped in the outer try, so errors such as a failing
        // StringEntity constructor end up as a toast with the exception message.
        btdaftar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The first step runs while the label reads "REGISTRASI APLIKASI"; any other
                    // label, set to "LANJUT" after a PASSWORD reply, means the token step below.
                    if (btdaftar.getText().toString().equals("REGISTRASI APLIKASI")) {
                        if (edmsisdn.getText().toString().equals("")) {
                            lbpesan.setText("No. HP masih kosong, harap diisi !");
                            Toast.makeText(con, "msisdn masih kosong !", Toast.LENGTH_LONG).show();
                        } else if (edpin.getText().toString().equals("")) {
                            lbpesan.setText("PIN masih kosong, harap diisi !");
                            Toast.makeText(con, "pin masih kosong !", Toast.LENGTH_LONG).show();
                        }else if(cekcenter.isChecked()){
                            if (edcenter.getText().toString().equals("")) {
                                lbpesan.setText("Nomor Center masih kosong, harap diisi !");
                                Toast.makeText(con, "Nomor Center masih kosong !", Toast.LENGTH_LONG).show();
                                return;
                            }
                            trx.startDialogProses("Tunggu Koneksi Server");
                            msisdn = edmsisdn.getText().toString().trim().toUpperCase();
                            // Turns a leading 0 into the 62 prefix only when the whole input is
                            // digits: "08123" becomes "628123", while "+628123" or "0812 3" stay
                            // unchanged.
                            msisdn = msisdn.replaceAll("^0([\\d]+)$", "62$1");
                            pin = edpin.getText().toString().trim().toUpperCase();
                            nocenter=edcenter.getText().toString().trim();

                            // sign is the lowercase hex MD5 of msisdn, a space and the upper-cased
                            // pin, e.g. MD5 of "628123 AB12"; the same sign format is used by
                            // PASSWORD and CONFIRM.
                            String isiJson = "{\"command\":\"CONNECT\",\"msisdn\":\"" + msisdn + "\",\"nama_hp\":\"" + getDeviceName() + "\"" +
                                    ",\"sign\":\"" + Enkrip.MD5(msisdn + " " + pin).toLowerCase() + "\"}";

                            StringEntity entity = new StringEntity(isiJson);
                            AsyncHttpClient client = new AsyncHttpClient();
                            // Allows up to 90 seconds for the server, during which the progress
                            // dialog stays up.
                            client.setTimeout(90 * 1000);
                            client.post(con, setting.urlgenapp, entity, "application/json", new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json.getBoolean("ok") == true) {
                                            edpin.setText("");
                                            idapp = json.getString("id");
                                            token = json.getString("token");
                                            // 1800 seconds is shown as "30:00"; viewKirimSms
                                            // replaces the whole layout with the SMS screen.
                                            viewKirimSms(json.getString("sms"),1800);

                                            // Stores the raw reply as konek plus msisdnk, pink and
                                            // a registration time; onStart reads these through
                                            // getwktReg, getMsisdn, getPin and getKonek to resume
                                            // polling after a restart.
                                            DatabaseHandler db = new DatabaseHandler(con);
                                            db.insertSetting("konek", response);
                                            db.insertSetting("msisdnk", msisdn);
                                            db.insertSetting("pink", pin);
                                            db.insertWktreg();
                                            db.close();
                                            // Starts polling 100 ms later unless a polling chain
                                            // is already running, so a repeated CONNECT success
                                            // does not start a second loop.
                                            if (baktifkonfirm==false) happkonfirm.postDelayed(rappkonfirm,100);
                                        } else {
                                            count--;
                                            if (count<=0){
                                                Toast.makeText(con, "Anda sudah salah lebih dari 3X", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                            String errmsg=json.getString("message");
                                            // Two server messages are replaced with one generic
                                            // text for the user; any other message is shown as the
                                            // server sent it.
                                            if (errmsg.equals("invalid sign") || errmsg.equals("unknown user"))
                                                errmsg="Nomor HP atau Pin atau Server yang Anda masukan salah";
                                            new AlertDialog.Builder(con)
                                                    .setMessage(errmsg)
                                                    .setPositiveButton("TUTUP", null)
                                                    .show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                                        e.printStackTrace();
                                    }
                                    // Reached after the ok branch, the error branch and a parse
                                    // exception alike, so the dialog is always closed once a reply
                                    // arrives.
                                    trx.stopDialogProses();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
                                    trx.stopDialogProses();
                                }
                            });
                        }else {  //MASUK KE REGISTRASI TOKEN
                            // Token path: the PASSWORD request goes to trx.urlServer, which is
                            // built from the spinner or from setting.partner and later stored as
                            // "server".
                            trx.startDialogProses("Tunggu Koneksi Server");
                            msisdn = edmsisdn.getText().toString().trim().toUpperCase();
                            msisdn = msisdn.replaceAll("^0([\\d]+)$", "62$1");
                            if (setting.tampilListServer)
                                trx.urlServer = setting.urlh2h + cbserver.getSelectedItem().toString();
                            else
                                trx.urlServer = setting.urlh2h + setting.partner;

                            pin = edpin.getText().toString().trim().toUpperCase();
                            // Unlike CONNECT, this body carries the pin itself and the app hash,
                            // and has no device name.
                            String isiJson = "{\"command\":\"PASSWORD\",\"msisdn\":\"" + msisdn + "\",\"pin\":\"" + pin + "\""
                                    + ",\"hash\":\"" + setting.smshash + "\""
                                    + ",\"sign\":\"" + Enkrip.MD5(msisdn + " " + pin).toLowerCase() + "\"}";
                            StringEntity entity = new StringEntity(isiJson);
                            AsyncHttpClient client = new AsyncHttpClient();
                            client.setTimeout(90 * 1000);
                            client.post(con, trx.urlServer, entity, "application/json", new AsyncHttpResponseHandler() {
                                @Override
                                public void onSuccess(String response) {
                                    try {
                                        JSONObject json = new JSONObject(response);
                                        if (json.getBoolean("ok") == true) {
                                            // Restarts the retriever so that it is listening when
                                            // the token SMS arrives.
                                            startSMSReceiver();
                                            edpin.setText("");
                                            passwd = json.getString("passwd");
                                            csum = json.getString("csum");
                                            user = json.getString("user");
                                            // Switches the form to the token step: the number
                                            // field now shows the returned user and the pin field
                                            // takes the numeric token.
                                            edmsisdn.setText(user);
                                            lbmsisdn.setText("USER");
                                            lbpin.setText("TOKEN");
                                            edpin.setInputType(InputType.TYPE_CLASS_NUMBER);
                                            edpin.requestFocus();
                                            btdaftar.setText("LANJUT");
                                            btkeluar.setText("KELUAR");
                                            btsignup.setText("ULANG REGISTRASI");

                                            lbpesan.setText("Tunggu... Token akan dikirim melalui SMS ");
                                            lbserver.setVisibility(View.INVISIBLE);
                                            cbserver.setVisibility(View.INVISIBLE);
                                            cekcenter.setVisibility(View.INVISIBLE);

                                            // Persists the encrypted password, user, checksum,
                                            // server and a dcount of 5; onStart reads user, passwd
                                            // and csum back from these rows to show the token step
                                            // again.
                                            DatabaseHandler db = new DatabaseHandler(con);
                                            db.insertSetting("password", passwd);
                                            db.insertSetting("user", user);
                                            db.insertSetting("csum", csum);
                                            db.insertSetting("server", trx.urlServer);
                                            db.insertSetting("dcount", "5");
                                            // The idapp row is the integer Julian day number
                                            // followed by the first five characters of passwd;
                                            // doubling single quotes keeps passwd inside the SQL
                                            // literal, so "ab'cdef" is written as 'ab''cdef' and
                                            // yields "ab'cd".
                                            db.execQuery("insert or replace into setting(nama,isi) select 'idapp',cast(julianday('now') as int) || substr('" + passwd.replace("'", "''") + "',1,5)");
                                            db.close();
                                            trx.user = user;
                                        } else {
                                            count--;
                                            if (count<=0){
                                                Toast.makeText(con, "Anda sudah salah lebih dari 3X", Toast.LENGTH_LONG).show();
                                                finish();
                                            }
                                            String errmsg=json.getString("message");
                                            if (errmsg.equals("invalid sign") || errmsg.equals("unknown user"))
                                                errmsg="Nomor HP atau Pin atau Server yang Anda masukan salah";
                                            new AlertDialog.Builder(con)
                                                    .setMessage(errmsg)
                                                    .setPositiveButton("TUTUP", null)
                                                    .show();
                                        }
                                    } catch (Exception e) {
                                        Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                                    }
                                    trx.stopDialogProses();
                                }

                                @Override
                                public void onFailure(Throwable e) {
                                    Toast.makeText(con, "Koneksi ke server gagal ", Toast.LENGTH_LONG).show();
                                    trx.stopDialogProses();
                                }
                            });
                        }
                    } else {
                        // Token step; an empty field only shows a toast and does not use up a try.
                        if (edpin.getText().toString().equals(""))
                            Toast.makeText(con, "Token masih kosong !", Toast.LENGTH_LONG).show();
                        else {
                            String savepassword="";
                            try {
                                // Decrypts the stored password with user + token and token +
                                // token, the token trimmed each time: user "U1" and token "1234"
                                // give "U11234" and "12341234". A wrong token either throws or
                                // yields text whose MD5 differs from csum.
                                savepassword = Enkrip.decryptAES128(passwd, user + edpin.getText().toString().trim(), edpin.getText().toString().trim() + edpin.getText().toString().trim());
                                // csum is compared with the MD5 of the decrypted text, so a match
                                // is what confirms the token.
                                if (csum.equals(Enkrip.MD5(savepassword))) {
                                    DatabaseHandler db = new DatabaseHandler(con);
                                    db.insertSetting("password", passwd);
                                    db.insertSetting("zkey", edpin.getText().toString().trim());
                                    db.insertSetting("user", user);
                                    // cek is the MD5 of the device's Android ID joined to the
                                    // plain password.
                                    db.insertSetting("cek",Enkrip.MD5(Enkrip.getAndroidID()+savepassword));
                                    db.insertSetting("server", trx.urlServer);
                                    db.close();
                                    trx.user = user;
                                    trx.password = savepassword;
                                    setting.gantiPassword = true;
                                    // return skips the retry count below, which runs only after a
                                    // failed token.
                                    startActivity(new Intent(con, password.class));
                                    finish();
                                    return;
                                } else
                                    Toast.makeText(con, "GAGAL: TOKEN yang anda masukan salah", Toast.LENGTH_LONG).show();
                            } catch (Exception e) {
                                Toast.makeText(con, "GAGAL: TOKEN yang anda masukan salah", Toast.LENGTH_LONG).show();
                            }
                            // Retry budget for wrong tokens: if getdcount returns the stored
                            // dcount, a starting value of 5 becomes 4, 3, 2, 1, 0, and the sixth
                            // wrong token clears all settings and closes the activity.
                            DatabaseHandler db = new DatabaseHandler(con);
                            Integer cnt = db.getdcount();
                            if (cnt<=0){
                                db.execQuery("delete from setting");
                                finish();
                            }else{
                                db.insertSetting("dcount",String.valueOf(cnt-1));
                            }

                            db.close();
                        }
                    }
                }catch (Exception e){
                    Toast.makeText(con, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            });

    }



    /**
     * Picks one of three states from the database: a pending CONNECT registration when getwktReg
     * is above 0, a pending token when trx.password holds the "XTOKEN BELUM MASUKX" value, or else
     * the fresh first-step form.
     */
    @Override
    public void onStart() {
        super.onStart();
        aktif=true;
        trx.con=this;
        DatabaseHandler db = new DatabaseHandler(con);
        trx.password=db.getPassword();
        int ada=db.getwktReg();
        // ada is the remaining time in seconds, e.g. 600 resumes the SMS screen with "Expired
        // 10:00".
        if (ada>0){
            msisdn=db.getMsisdn();
            pin=db.getPin();
            String konek=db.getKonek();
            // An empty konek skips the resume, and a parse error is swallowed, leaving the ldaftar
            // form in place.
            if(!konek.equals("")) {
                try {
                    JSONObject json = new JSONObject(konek);
                    idapp = json.getString("id");
                    token = json.getString("token");
                    countapp=ada;
                    // post runs konfirmasi at once, unlike the 100 ms delay after a CONNECT reply,
                    // and the flag prevents a second chain when one is already polling.
                    if (baktifkonfirm==false) happkonfirm.post(rappkonfirm);
                    viewKirimSms(json.getString("sms"),countapp);
                }catch (Exception e){}
            }
        }else if (trx.password.equals("XTOKEN BELUM MASUKX")) {
            // Refills the static fields the LANJUT branch needs, since a new instance starts with
            // only what the database holds.
            user = db.getUser();
            passwd = db.getPasswordEnkrip();
            csum = db.getCsum();

            trx.user = user;
            edmsisdn.setText(user);
            lbmsisdn.setText("USER");
            lbpin.setText("TOKEN");
            edpin.setText("");
            edpin.setInputType(InputType.TYPE_CLASS_NUMBER);
            edpin.requestFocus();
            btdaftar.setText("LANJUT");
            btkeluar.setText("KELUAR");
            btsignup.setText("ULANG REGISTRASI");

            lbpesan.setText("Tunggu... Token akan dikirim melalui SMS ");
            lbserver.setVisibility(View.INVISIBLE);
            cbserver.setVisibility(View.INVISIBLE);
            cekcenter.setVisibility(View.INVISIBLE);
        }else {
            // Fresh form; the number field is refilled from the static msisdn of an earlier
            // attempt in this process.
            lbmsisdn.setText("NO. HP");
            lbpin.setText("PIN");
            edpin.setInputType(InputType.TYPE_CLASS_TEXT);
            edmsisdn.setText(msisdn);
            edpin.setText("");
            if (setting.tampilListServer){
                lbserver.setVisibility(View.VISIBLE);
                cbserver.setVisibility(View.VISIBLE);
            }else{
                lbserver.setVisibility(View.INVISIBLE);
                cbserver.setVisibility(View.INVISIBLE);
            }
            btdaftar.setText("REGISTRASI APLIKASI");
            btkeluar.setText("KELUAR");
            if (setting.tampilsignup){
                btsignup.setText("Belum punya member silahkan Daftar member");
            }else {
                btsignup.setText("");
            }

            lbpesan.setText("No. HP diisi nomor HP Member \n PIN diisi pin transaksi");
        }
    }

    @Override
    public void onStop() {
        // Clearing aktif stops konfirmasi from writing the countdown label while the screen is
        // hidden.
        super.onStop();
        aktif=false;
    }

    @Override
    public void onDestroy() {
        // Removes any pending poll; callbacks already in flight are stopped by the isFinishing and
        // isDestroyed checks instead.
        super.onDestroy();
        happkonfirm.removeCallbacks(rappkonfirm);
        unregisterReceiver(smsBroadcast);
    }

    @Override
    public void onUserInteraction() {
        // Refreshes setting.tmLogout only while the gap since its last value is within
        // setting.bataswaktu: with a limit of 300000 ms, a gap of 200 s refreshes it and a gap of
        // 400 s leaves it unchanged.
        long wkt1=System.currentTimeMillis();
        long wkt2=setting.tmLogout;
        if ((wkt1-wkt2)<=setting.bataswaktu){
            setting.tmLogout=System.currentTimeMillis();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds a hidden "loader" item with an image action view and keeps it in trx.loader;
        // returning true lets the menu be shown.
        trx.loader = menu.add("loader");
        trx.loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        ImageView loaderview = new ImageView(trx.con);
        loaderview.setImageResource(R.drawable.loader);
        loaderview.setClickable(true);
        trx.loader.setActionView(loaderview);
        trx.loader.setVisible(false);
        return true;
    }


    //------------------ SMS AUTO FILL -------------------------------

    public abstract class MyCurrentLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location location) {
            double a=location.getLatitude();
            double b=location.getLongitude();
        }
        @Override
        public void onProviderDisabled(String provider) { }

        @Override
        public void onProviderEnabled(String provider) { }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) { }
    }

    /**
     * Asks Play services to listen for one SMS addressed to this app; the result is only logged,
     * and on failure the token can still be typed by hand.
     */
    public void startSMSReceiver() {
        Task<Void> task = SmsRetriever.getClient(con).startSmsRetriever();
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.e("SMS BROADCAST","TASK SUKSES");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                Log.e("SMS BROADCAST","TASK GAGAL");
            }
        });
    }
    //------------------ SMS AUTO FILL END-------------------------------

    //----------Get device name-------------
    private String capitalize(String s) {
        // Empty or null gives "", an upper-case first letter returns s unchanged, otherwise only
        // the first letter is raised: "acme" becomes "Acme".
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Joins manufacturer and model unless the model already begins with the manufacturer (a
     * case-sensitive check): "acme" and "X1" give "Acme X1", while "Acme" and "AcmeX1" give
     * "AcmeX1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    //--------------AKTIVASI-------------------------------

    public Handler happkonfirm=new Handler();
    /**
     * True while a polling chain is running; it blocks the CONNECT reply and onStart from posting
     * a second chain, and it is cleared on success or on an exception in konfirmasi.
     */
    private Boolean baktifkonfirm=false;
    private Runnable rappkonfirm =new Runnable() {
        @Override
        public void run() {
            // Ends the chain once the activity is finishing or destroyed, so a delayed post does
            // not start new requests.
            if (!isFinishing() && !isDestroyed()) konfirmasi();
        }
    };

    /**
     * Sends one CONFIRM request and, unless it succeeds, schedules itself again in 5 s; on success
     * it decrypts and stores the password the same way as the token step.
     */
    public void konfirmasi(){
        try {
            baktifkonfirm = true;
            DatabaseHandler db = new DatabaseHandler(con);
            // A value below 1 means the registration time has run out: the wktreg and konek rows
            // are removed and the password activity opens.
            countapp = db.getwktReg();
            if (countapp<1) {
                db.execQuery("delete from setting where nama in ('wktreg','konek')");
            }
            db.close();
            if (countapp<1){
                startActivity(new Intent(con,password.class));
                finish();
                return;
            }
            if (aktif && tvexpiredsms!=null) tvexpiredsms.setText("Expired "+secondsToMinute(countapp));
            // id is inserted without quotes, as a JSON number taken from the CONNECT reply.
            String isiJson = "{\"command\":\"CONFIRM\",\"id\":" + idapp + ",\"msisdn\":\"" + msisdn + "\""
                    + ",\"sign\":\"" + Enkrip.MD5(msisdn + " " + pin).toLowerCase() + "\"}";

            StringEntity entity = new StringEntity(isiJson);
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(90 * 1000);
            client.post(con, setting.urlgenapp, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String response) {
                    // A reply arriving after the activity has gone is ignored, which also stops
                    // the chain.
                    if (isFinishing() || isDestroyed()) return;
                    try {
                        JSONObject json = new JSONObject(response);
                        if (json.getBoolean("ok") == true) {
                            // Clears every setting row and then writes back only password, zkey,
                            // user and server, with no wktreg, so onStart will not resume polling.
                            baktifkonfirm = false;
                            DatabaseHandler db = new DatabaseHandler(con);
                            db.execQuery("delete from setting");
                            db.close();
                            passwd = json.getString("passwd");
                            csum = json.getString("csum");
                            user = json.getString("user");
                            // The server URL comes from the reply's partner field, not from the
                            // spinner.
                            trx.urlServer = setting.urlh2h + json.getString("partner");
                            String savepassword = "";

                            try {
                                // The token from the CONNECT reply serves as the key here, in the
                                // same user + token, token + token form as the manual token step.
                                savepassword = Enkrip.decryptAES128(passwd, user + token, token + token);
                                if (csum.equals(Enkrip.MD5(savepassword))) {

                                    DatabaseHandler dbSave = new DatabaseHandler(con);
                                    dbSave.insertSetting("password", passwd);
                                    dbSave.insertSetting("zkey", token);
                                    dbSave.insertSetting("user", user);
                                    dbSave.insertSetting("server", trx.urlServer);
                                    dbSave.close();
                                    trx.user = user;
                                    trx.password = savepassword;
                                    setting.gantiPassword = true;
                                    startActivity(new Intent(con, password.class));
                                    finish();
                                } else {
                                    // Settings were already cleared above, so on a checksum
                                    // mismatch the activity closes with nothing stored.
                                    Toast.makeText(con, "GAGAL: TOKEN INVALID", Toast.LENGTH_LONG).show();
                                    finish();
                                }
                            } catch (Exception e) {
                                Toast.makeText(con, "GAGAL: TOKEN INVALID", Toast.LENGTH_LONG).show();
                                finish();
                            }
                        } else {
                            // A non-ok reply, a parse error or a network failure all retry in 5 s
                            // with the flag still set.
                            happkonfirm.postDelayed(rappkonfirm, 5000);
                        }
                    } catch (Exception e) {
                        happkonfirm.postDelayed(rappkonfirm, 5000);
                    }
                }

                @Override
                public void onFailure(Throwable e) {
                    happkonfirm.postDelayed(rappkonfirm, 5000);
                }
            });
        }catch (Exception e){
            // An exception here clears the flag without reposting, so polling stops until onStart
            // or a CONNECT reply posts it again.
            e.printStackTrace();
            baktifkonfirm=false;
        }
    }

//-----------------------kirim sms------------------------
    private void viewKirimSms(String isiSMS, int wkt){
        // Replaces the whole layout with the SMS screen; wkt is a count of seconds shown as mm:ss.
        setContentView(R.layout.lkirimsms);
        tvpesansms=(TextView) findViewById(R.id.tvkirimsmspesan);
        tvexpiredsms=(TextView) findViewById(R.id.tvkirimsmsexpired);
        Button btkirimsmsbatal= (Button) findViewById(R.id.btkirimsmsbatal);
        Button btkirimsmscopy= (Button) findViewById(R.id.btkirimsmscopy);

        tvexpiredsms.setText("Expired "+secondsToMinute(wkt));
        tvpesansms.setText(isiSMS);

        btkirimsmsbatal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel clears every setting row and moves to DaftarbySMS, so onStart will not
                // return to this pending registration.
                DatabaseHandler db = new DatabaseHandler(con);
                db.execQuery("delete from setting");
                db.close();
                startActivity(new Intent(con, DaftarbySMS.class));
                finish();
            }
        });

        btkirimsmscopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the SMS text and opens an SMS composer addressed to nocenter with the
                // text as sms_body.
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("kirim teks ini ke center", isiSMS);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(con, "kirimkan dengan nomor yg didaftarkan", Toast.LENGTH_LONG).show();
                Intent smsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("sms:" + nocenter));
                smsIntent.putExtra("sms_body", isiSMS);
                startActivity(smsIntent);
            }
        });

    }

    /**
     * Minutes are not capped at 59: 1800 gives "30:00", 75 gives "01:15" and 3600 gives "60:00".
     */
    private String secondsToMinute(int seconds) {
        int minutes = seconds / 60;
        seconds = seconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }
}
