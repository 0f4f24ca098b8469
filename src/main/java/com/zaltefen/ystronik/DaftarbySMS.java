package com.zaltefen.ystronik;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

/** Daftar with the SMS-centre box shown and checked. */
public class DaftarbySMS extends Daftar {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CheckBox cekcenter = (CheckBox) findViewById(R.id.cekdaftarcenter);
		cekcenter.setVisibility(View.VISIBLE);
		cekcenter.setChecked(true);
	}
}
