/*
 * Shows a top-up screen where the user enters a destination number by typing it, picking it from
 * saved customer suggestions or choosing it from phone contacts, and can optionally fill in a
 * schedule form. On submit, the number goes to trx.getDenom, or to trx.getDenomJadwal with the
 * schedule fields. The same ScrollView holds either the 30 newest TOPUP rows from the local
 * transaksi table, each with a status-dependent action button, or the contact picker, and it is
 * cleared before each rebuild. State is kept in static fields set in onCreate so that the static
 * loadTabel and hapusTujuan work without an instance. A session timeout based on setting.tmLogout
 * and setting.bataswaktu sends the user to the password screen.
 */
package com.zaltefen.ystronik;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

/**
 * Static views and the static context belong to the most recently created instance, so the static
 * methods below must not be called before onCreate has assigned con and svtopup; otherwise they
 * hit a null field.
 */
@SuppressWarnings("deprecation")
public class Topup extends AppCompatActivity {

	/**
	 * True only between onStart and onStop of this screen.
	 */
	public static Boolean aktif=false;
	static TableRow.LayoutParams rowParams= new TableRow.LayoutParams(
			TableRow.LayoutParams.WRAP_CONTENT,70);
	/**
	 * Kept as an Activity because ActivityCompat.requestPermissions needs one, not just a Context.
	 */
	public static Activity act;
	static AutoCompleteTextView edtujuan;
	static ImageButton btcontact;
	static Button btdenom;
	static Button btkeluar;
	static TableLayout tbtopup;
	static InputMethodManager imm; 
	static String denom,tujuan,idtrx;
	static TextView tv;
	static TableRow tr;
	static ScrollView svtopup;
    static Context con;
    /**
     * The column order is relied on: loadTabel reads by index (0 id, 1 jenis, 2 nomor, 3 denom, 5
     * trx_id, 6 waktu, 7 info1, 8 info2) and searches for the status column by name.
     */
    public static String query=
    "select id,jenis,nomor,denom,status,trx_id,waktu,info1,info2 from transaksi where jenis='TOPUP' order by waktu desc limit 30";
    /**
     * Number passed in the launching intent; onStart consumes it once and nulls it, so a later
     * onStart does not submit again.
     */
    String xtujuan=null;
    Spinner cbperiode;
    EditText edperiode,edtglproses,edtglakhir;
    CheckBox cekjadwal;
    LinearLayout lnjadwal;
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ltopup);
        con=this;
        act=this;
        // Stays true until onDestroy, unlike aktif, which drops on onStop.
        setting.topupAktif=true;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        
    	edtujuan=(AutoCompleteTextView)findViewById(R.id.edTopupTujuan);
    	svtopup=(ScrollView)findViewById(R.id.svtopup);
    	
   	 	btcontact=(ImageButton)findViewById(R.id.btTopupContact);

        cekjadwal=(CheckBox)findViewById(R.id.cektopupjadwal);
        lnjadwal=(LinearLayout)findViewById(R.id.lntopupjadwal);
        
    	imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
    	// A no-argument Handler binds to the looper of the thread running onCreate, the main
    	// thread, so the posted contact reader can touch views.
    	hkontak=new Handler();
        
    	cekjadwal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The history table is rebuilt on every toggle, which also replaces the contact
				// picker if it was showing.
				Topup.loadTabel();
				if(isChecked){
					// The schedule fields are assigned only when the box is checked; the submit
					// handler reads them only in that state, so they are set whenever it uses
					// them.
					View tmp=LayoutInflater.from(con).inflate(R.layout.itemjadwal,null);
					edperiode=(EditText)tmp.findViewById(R.id.editemjadwalperiode);
					edtglproses=(EditText)tmp.findViewById(R.id.editemjadwaltglproses);
					edtglakhir=(EditText)tmp.findViewById(R.id.editemjadwaltglakhir);
					cbperiode=(Spinner)tmp.findViewById(R.id.cbitemjadwalperiode);
					
					Calendar c = Calendar.getInstance(); 
					int tahun=c.get(Calendar.YEAR);
					int bulan=c.get(Calendar.MONTH);
					int hari=c.get(Calendar.DAY_OF_MONTH);
    				String buat="";
    				buat=buat+String.valueOf(tahun)+"-";
    				// Calendar.MONTH is zero-based, hence the +1 and the test against 9: bulan 2
    				// gives "03", bulan 8 gives "09", bulan 9 gives "10".
    				if(bulan<9){
    					buat=buat+"0"+String.valueOf(bulan+1)+"-";
    				}else{
    					buat=buat+String.valueOf(bulan+1)+"-";
    				}
    				// Days 1 to 9 get a leading zero, e.g. hari 5 gives "05", so the text is
    				// always year-MM-dd.
    				if(hari<=9){
    					buat=buat+"0"+String.valueOf(hari);
    				}else{
    					buat=buat+String.valueOf(hari);
    				}
    				// Both the process date and the end date start at today's date.
    				edtglproses.setText(buat);edtglakhir.setText(buat);
    				
					edtglproses.setOnClickListener(new View.OnClickListener() {	
						@SuppressWarnings("deprecation")
						@Override public void onClick(View v){
				        	Calendar c = Calendar.getInstance(); 
        					int tahun=c.get(Calendar.YEAR);
        					int bulan=c.get(Calendar.MONTH);
        					int hari=c.get(Calendar.DAY_OF_MONTH);
				            // The picker opens on today, not on the date already in the field, and
				            // uses trx.con, which onStart points at this activity.
				            DatePickerDialog dp =new DatePickerDialog(trx.con, 
				            		new DatePickerDialog.OnDateSetListener() {
				                    @Override
				                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				        				String buat="";
				        				buat=buat+String.valueOf(year)+"-";
				        				// Same zero-padding as above: picker month 0 gives "01",
				        				// picker month 11 gives "12".
				        				if(monthOfYear<9){
				        					buat=buat+"0"+String.valueOf(monthOfYear+1)+"-";
				        				}else{
				        					buat=buat+String.valueOf(monthOfYear+1)+"-";
				        				}
				        				if(dayOfMonth<=9){
				        					buat=buat+"0"+String.valueOf(dayOfMonth);
				        				}else{
				        					buat=buat+String.valueOf(dayOfMonth);
				        				}
				                        edtglproses.setText(buat);
				                    }
				            	},
				    			tahun, bulan, hari);
				            	dp.show();
				        }
				    });
					
					edtglakhir.setOnClickListener(new View.OnClickListener() {	
						@SuppressWarnings("deprecation")
						@Override public void onClick(View v){
				        	Calendar c = Calendar.getInstance(); 
        					int tahun=c.get(Calendar.YEAR);
        					int bulan=c.get(Calendar.MONTH);
        					int hari=c.get(Calendar.DAY_OF_MONTH);
				            DatePickerDialog dp =new DatePickerDialog(trx.con, 
				            		new DatePickerDialog.OnDateSetListener() {
				                    @Override
				                    public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
				        				String buat="";
				        				buat=buat+String.valueOf(year)+"-";
				        				if(monthOfYear<9){
				        					buat=buat+"0"+String.valueOf(monthOfYear+1)+"-";
				        				}else{
				        					buat=buat+String.valueOf(monthOfYear+1)+"-";
				        				}
				        				if(dayOfMonth<=9){
				        					buat=buat+"0"+String.valueOf(dayOfMonth);
				        				}else{
				        					buat=buat+String.valueOf(dayOfMonth);
				        				}
				                        edtglakhir.setText(buat);
				                    }
				            	},
				    			tahun, bulan, hari);
				            	dp.show();
				        }
				    });
					// The label goes back to "Proses" when scheduling is off; btdenom is assigned
					// further down in onCreate but before any check event can fire.
					btdenom.setText("Pilih Denom");
					lnjadwal.addView(tmp);
				}else{
					btdenom.setText("Proses");
					lnjadwal.removeAllViews();
				}
			}
		});
    	
	 	// Enter in the number field acts like pressing the submit button; only ACTION_DOWN is
	 	// consumed, so one key press submits once.
	 	edtujuan.setOnKeyListener(new EditText.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN) &&(keyCode == KeyEvent.KEYCODE_ENTER)) {
					btdenom.performClick();
					return true;
				}
				return false;
			}
		});
    	 
	 	btkeluar=(Button)findViewById(R.id.btTopupKeluar);
	 	btkeluar.setOnClickListener(new View.OnClickListener() {
			
			@Override public void onClick(View v) {
				finish();
			}
		});
	 	
   	 	btdenom=(Button)findViewById(R.id.btTopupDenom);
	 	btdenom.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				imm.hideSoftInputFromWindow(edtujuan.getWindowToken(),
						0);
				// When logged in (setting.masuk) and more than bataswaktu milliseconds have passed
				// since tmLogout, the session has expired, so the password screen opens and this
				// one closes.
				if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu	&& setting.masuk){
					startActivity(new Intent(con, password.class));
					finish();
				} else if (edtujuan.getText().toString().trim().equals("")) {
					Toast.makeText(con,"Nomor Tujuan Masih Kosong",Toast.LENGTH_LONG).show();
				} else {
					
    				if(cekjadwal.isChecked()){
    					// The period is the number typed in edperiode joined to the spinner's text
    					// with no separator.
    					String xperiode=edperiode.getText().toString().trim()+cbperiode.getSelectedItem().toString();
    					String tanggalproses=edtglproses.getText().toString().trim();
    					String tanggalakhir=edtglakhir.getText().toString().trim();
    					trx.getDenomJadwal(edtujuan.getText().toString().trim(),
    							xperiode,tanggalproses,tanggalakhir);
    				}else{
    					trx.getDenom(edtujuan.getText().toString().trim());
    				}
				}

			}
		});
	 	
	 	btcontact.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // Request code 1 is matched in onRequestPermissionsResult, which clicks this
				 // button again once access is granted.
				 int hasReadContactsPermission = ContextCompat.checkSelfPermission(con,
					        Manifest.permission.READ_CONTACTS);
					    if (hasReadContactsPermission != PackageManager.PERMISSION_GRANTED) {
					        ActivityCompat.requestPermissions(act,new String[] {Manifest.permission.READ_CONTACTS},1);
					    }else{
							imm.hideSoftInputFromWindow(edtujuan.getWindowToken(),
									0);
							// An empty filter lists every contact.
							filterk="";
				            // Posted instead of called directly, so the contact list is built on a
				            // later pass of the main loop.
				            hkontak.post(rkontak);
					    }
			}
		});
	 	
		// Only stored here; onStart decides whether to auto-submit it.
		Bundle gb=this.getIntent().getExtras();
		if (gb != null) {
			xtujuan = gb.getString("tujuan");
		}
	}
	
	public void onStart(){
		super.onStart();
		aktif=true;
		// trx.con is repointed at this activity each time it becomes visible, so the date pickers
		// and loader built from trx.con use this screen.
		trx.con=this;
		if (System.currentTimeMillis() - setting.tmLogout > setting.bataswaktu	&& setting.masuk){
    		startActivity(new Intent(trx.con, password.class));
			finish();
		} else {
			// With a preset number, the denomination request runs at once and the history table is
			// not loaded here.
			if(xtujuan!=null){
				edtujuan.setText(xtujuan);
				xtujuan=null;
				btdenom.performClick();
			}else{
				loadPelanggan();
				loadTabel();
			}
		}
		
    	// One-shot flag; setChecked fires the listener only if the box was unchecked, which
    	// inflates the schedule form.
    	if(setting.trxterjadwal){
    		setting.trxterjadwal=false;
    		cekjadwal.setChecked(true);
    	}
	}

	public void onStop(){
		super.onStop();
		aktif=false;
	}
	
	public void onDestroy(){
		super.onDestroy();
		setting.topupAktif=false;
	}
	
	@Override
	public void onUserInteraction() {
		// Activity only extends a session that has not expired yet; after expiry, touches do not
		// revive it and the next check redirects to the password screen.
		if(System.currentTimeMillis() - setting.tmLogout <= setting.bataswaktu){
			setting.tmLogout=System.currentTimeMillis();
		}
	}
	
	@Override public boolean onCreateOptionsMenu(Menu menu) {  
		// An action-bar item with an image view that is handed to trx.loadertrx and starts hidden.
		MenuItem loader = menu.add("loader");
		trx.loadertrx=loader;
	    loader.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
	    ImageView loaderview=new ImageView(trx.con);
	    loaderview.setImageResource(R.drawable.loader);
	    loaderview.setClickable(true);
	    loader.setActionView(loaderview);
	    loader.setVisible(false);
	    return true;  
	}  
	
	@Override public boolean onOptionsItemSelected(MenuItem msg){ 
	    switch (msg.getItemId()){ 
	        case android.R.id.home:
				finish();
				return true;
	        default:
	        	return super.onOptionsItemSelected(msg);
	    } 
	} 
	
	/**
	 * Fills the number field's autocomplete with the entries db.getPelanggan returns for "TOPUP".
	 */
	private void loadPelanggan(){
		DatabaseHandler db = new DatabaseHandler (con);
		List<String> pel = db.getPelanggan("TOPUP");
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String> (con,
				android.R.layout.simple_spinner_dropdown_item,pel);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		db.close();
		edtujuan.setAdapter(adapter);
	}

	public static void hapusTujuan(){
		edtujuan.setText("");
	}
	
	public static void loadTabel(){
		// Clears whatever the scroll view held, history or contact picker, before adding a fresh
		// container.
		svtopup.removeAllViews();
		LinearLayout lnall =new LinearLayout(con);
		lnall.setOrientation(LinearLayout.VERTICAL);
		svtopup.addView(lnall);
		DatabaseHandler db =new DatabaseHandler(con);
		SQLiteDatabase fl=db.getWritableDatabase();
		Cursor curl = fl.rawQuery(query,null);
		// The scan starts at column 1, so id can never match; with the fixed query "status" is
		// column 4, so c becomes 4. On an empty result c is never used.
		int c=-100;
		if (curl.moveToFirst()){
			String[] ck=curl.getColumnNames();
			for(int i=1;i<ck.length;i++){
				if(ck[i].contains("status")){
					c=i;
				}
			}
			do{
				View vdenom=LayoutInflater.from(con).inflate(R.layout.llaporan,null);
				lnall.addView(vdenom);
				
				TextView tvt =(TextView) vdenom.findViewById(R.id.tvlapjenis);
				tvt.setText(curl.getString(1));
				 
				tvt =(TextView) vdenom.findViewById(R.id.tvlapidpel);
				tvt.setText(curl.getString(2));
				 
				tvt =(TextView) vdenom.findViewById(R.id.tvlapdenom);
				tvt.setText(curl.getString(3));
				 
				// Final so each row's listeners keep that row's own id.
				final String sid=curl.getString(0);
				tvt =(TextView)vdenom.findViewById(R.id.tvlaptrxid);
				
				
				// trx_id is shown only when non-null and non-blank, e.g. id 7 with a blank trx_id
				// shows "id:7".
				if(curl.getString(5)!=null){
					if(curl.getString(5).trim().equals("")){
						tvt.setText("id:"+sid);
					}else{
						tvt.setText("id:"+sid+" trx_id:"+curl.getString(5));
					}
				}else{
					tvt.setText("id:"+sid);
				}

				tvt =(TextView) vdenom.findViewById(R.id.tvlapwaktu);
				tvt.setText(curl.getString(6));
				 
				tvt =(TextView) vdenom.findViewById(R.id.tvlapinfo1);
				tvt.setText(curl.getString(7));
				 
				tvt =(TextView) vdenom.findViewById(R.id.tvlapinfo2);
				tvt.setText(curl.getString(8));
				
				
				TextView bt =(TextView) vdenom.findViewById(R.id.btLapdetail);
				tvt=(TextView)vdenom.findViewById(R.id.tvlapstatus);
				tvt.setText(curl.getString(c));
				 
				
				// Statuses are compared trimmed and lower-cased, so "Pending " also gets the CEK
				// button.
				if(curl.getString(c).trim().toLowerCase().equals("pending")){
					tvt.setTextColor(Color.parseColor("#428BCA"));
					bt.setText("  CEK  ");
					bt.setBackgroundResource(R.drawable.stabelbiru);
					
					bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							
							DatabaseHandler db =new DatabaseHandler(con);
							SQLiteDatabase fl=db.getWritableDatabase();
							// The last column is the age of the row in seconds: local now as epoch
							// seconds minus waktu parsed as epoch seconds.
							Cursor curl = fl.rawQuery("select jenis,nomor,denom,trx_id,id,cast(strftime('%s','now','localtime') as int)-cast(strftime('%s',waktu) as int)  from transaksi where id="+sid,null);
							if (curl.moveToFirst()){
								
								// Without a trx_id the age decides: below -10 the phone clock is
								// behind the stored time; up to 10800 s (3 hours) the check is
								// sent with ""; up to 252000 s (70 hours) with "-1"; beyond that
								// it is refused. An age of 5000 takes the first check branch.
								int range=curl.getInt(5);
								String trxid=curl.getString(3);
								if(trxid==null) trxid="";
								if(trxid.equals("")){
									if(range<-10){
										Toast.makeText(con, "Cocokan jam di hp anda",Toast.LENGTH_SHORT).show();
									}else if(range<=3*3600){
										trx.CekTrx(curl.getString(4),curl.getString(0),curl.getString(1),curl.getString(2),"");
										Toast.makeText(con, "CEK TRANSAKSI "+curl.getString(0)+" "+curl.getString(1), Toast.LENGTH_LONG).show();
									}else if(range<=70*3600){
										trx.CekTrx(curl.getString(4),curl.getString(0),curl.getString(1),curl.getString(2),"-1");
										Toast.makeText(con, "CEK TRANSAKSI "+curl.getString(0)+" "+curl.getString(1), Toast.LENGTH_LONG).show();
									}else{
										Toast.makeText(con, "Anda tidak bisa cek transaksi lebih dari 70 jam, silahkan hubungi cs", Toast.LENGTH_LONG).show();
									}
								}else{
									Toast.makeText(con, "CEK TRANSAKSI "+curl.getString(0)+" "+curl.getString(1), Toast.LENGTH_LONG).show();
									trx.CekTrx(curl.getString(4),curl.getString(0),curl.getString(1),curl.getString(2),trxid);
								}
							}
							// Each click opens and closes its own helper, database and cursor.
							curl.close();fl.close();
							db.close();
						}
					});
				}else if(curl.getString(c).trim().toLowerCase().equals("inquiry")){
					tvt.setTextColor(Color.parseColor("#428BCA"));
					bt.setText("inquiry");
					bt.setBackgroundResource(R.drawable.stabelbiru);
					bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent detail=new Intent();
							detail.setClass(con, dialogDetail.class);
							detail.putExtra("sid", sid);
							con.startActivity(detail);
						}
					});
				}else if(curl.getString(c).trim().toLowerCase().equals("inquiry.")){
					tvt.setTextColor(Color.parseColor("#428BCA"));
					bt.setText("tunggu\ninquiry");
					bt.setBackgroundResource(R.drawable.stabelbiru);
					bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Toast.makeText(trx.con, "Tunggu inquiry selesai", Toast.LENGTH_SHORT).show();
						}
					});
				}else if(curl.getString(c).trim().toLowerCase().equals("hub. cs")){
					tvt.setTextColor(Color.parseColor("#428BCA"));
					bt.setText("Ganti\nStatus");
					bt.setBackgroundResource(R.drawable.stabelbiru);
					bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent detail=new Intent();
							detail.setClass(con, dialogDetail.class);
							detail.putExtra("sid", sid);
							con.startActivity(detail);
						}
					});
				}else{
					bt.setText(" detail ");
					// Any other status opens detail; "gagal" is coloured red and every other
					// status green.
					if(curl.getString(c).trim().toLowerCase().equals("gagal")){
						bt.setBackgroundResource(R.drawable.stabelmerah);
						tvt.setTextColor(Color.parseColor("#D9534F"));
					}else{
						bt.setBackgroundResource(R.drawable.stabelijo);
						tvt.setTextColor(Color.parseColor("#5cb85c"));
					}
					bt.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent detail=new Intent();
							detail.setClass(con, dialogDetail.class);
							detail.putExtra("sid", sid);
							con.startActivity(detail);
						}
					});
				}
				// A long press opens the detail screen for every status, including pending and
				// waiting rows.
				bt.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						Intent detail=new Intent();
						detail.setClass(con, dialogDetail.class);
						detail.putExtra("sid", sid);
						con.startActivity(detail);
						return true;
					}
				});
			}while(curl.moveToNext());
		}
		// Closed after the loop; an empty result leaves just the empty container.
		curl.close();
		fl.close();
		db.close();
	}

	//kontak
	static String filterk="";
	static Handler hkontak;
	 final Runnable rkontak = new Runnable() {
	    	
	        @Override
	        public void run() {
	        	readcontact();
	        }
	 };
	/**
	 * Replaces the scroll view with a search box and one row per matching phone entry; choosing a
	 * row fills the number field and brings back the history table.
	 */
	public void readcontact() {
		// Every path through the try or the catch ends with trx.stopDialogProses.
		trx.startAnimation();
		try {
			svtopup.removeAllViews();
			LinearLayout lnall =new LinearLayout(con);
			lnall.setOrientation(LinearLayout.VERTICAL);
			svtopup.addView(lnall);
			View vcari=LayoutInflater.from(con).inflate(R.layout.lcari, null);
			lnall.addView(vcari);
			final EditText edcari=(EditText)vcari.findViewById(R.id.edCariCari);
			TextView btcari=(TextView) vcari.findViewById(R.id.btCariCari);
			// Searching reposts rkontak, which rebuilds the whole view; the new search box starts
			// empty while filterk keeps the filter.
			btcari.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View v) {
					filterk=edcari.getText().toString();
					hkontak.post(rkontak);
				}
			});
			Uri contactUri = Phone.CONTENT_URI;
			String projec[] = new String[] {
					Phone.NUMBER,
					Phone.DISPLAY_NAME,
					Phone._ID, Phone._ID };

			// Only rows that have a phone number are returned, sorted by display name ascending.
			Cursor cursor = con.getContentResolver().query(contactUri, projec,
					ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER,
					null, Phone.DISPLAY_NAME + " ASC");

			if (cursor != null) {
				try {
			         final int colname = cursor.getColumnIndex(Phone.DISPLAY_NAME);
			         final int coln = cursor.getColumnIndex(Phone.NUMBER);
			         int i=0;
			         while (cursor.moveToNext()){
			        	 final String kont = cursor.getString(colname);
			        	 final String nom = cursor.getString(coln);
			        	 // Case-insensitive substring match on either the name or the number.
			        	 if(kont.toLowerCase().contains(filterk.toLowerCase()) || nom.toLowerCase().contains(filterk.toLowerCase()) || filterk.equals("")){
				        	 View vdenom=LayoutInflater.from(con).inflate(R.layout.ldenom,null);
							 lnall.addView(vdenom);
				        	 // i counts only shown rows, so the alternate background stripes the
				        	 // visible list evenly.
				        	 if(i%2==0){
				        		 LinearLayout ll =(LinearLayout)vdenom.findViewById(R.id.lndenom);
				        		 ll.setBackgroundResource(R.drawable.sedittextnoborder);
				        	 }
							 TextView tvt =(TextView) vdenom.findViewById(R.id.tvdenomkode);
							 tvt.setText(kont);
							 tvt =(TextView) vdenom.findViewById(R.id.tvdenominfo);
							 tvt.setText(nom);
							 tvt =(TextView)vdenom.findViewById(R.id.tvdenomharga);
							 
							 // The price text view from the shared row layout is removed, since
							 // contact rows have no price.
							 ViewGroup parent = (ViewGroup)tvt.getParent();
							 parent.removeView(tvt);
							 
							 tvt =(TextView)vdenom.findViewById(R.id.btdenomharga);
							 tvt.setText("pilih");
							 tvt.setBackgroundResource(R.drawable.btwarnaoranye);
							 tvt.setOnClickListener(new View.OnClickListener() {
								
								@Override public void onClick(View v) {
									// Keeps digits only, then turns a leading 62 into 0, e.g. "+62
									// 811-222" gives "62811222" and then "0811222".
									String nd=nom.replaceAll("[^\\d]+", "");
					        		 nd=nd.replaceAll("^62([\\d]+)", "0$1");
					        		 edtujuan.setText(nd);
					        		 // Selecting a contact swaps the picker back to the history
					        		 // table.
					        		 loadTabel();
								}
							 });
							 i++;
			        	 }
			         }
				} finally {
					cursor.close();
				}
			}
			trx.stopDialogProses();
		} catch (Exception x) {
			Toast.makeText(con, "baca kontak telpon gagal",Toast.LENGTH_LONG).show();
			trx.stopDialogProses();
		}
	}
	
	@Override
    public void onRequestPermissionsResult(int requestCode,
            String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 1 comes from the contact button; if access is now granted the button is clicked
        // again to open the picker, and a refusal does nothing.
        if(requestCode==1){
        	int hasReadContactsPermission = ContextCompat.checkSelfPermission(con,
			        Manifest.permission.READ_CONTACTS);
			if (hasReadContactsPermission == PackageManager.PERMISSION_GRANTED) {
				btcontact.performClick();
			}

        }
	}

}
