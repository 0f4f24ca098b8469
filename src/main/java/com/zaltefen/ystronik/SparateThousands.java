package com.zaltefen.ystronik;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Groups the thousands of a number while it is typed: 15000 shows as 15.000. */
public class SparateThousands implements TextWatcher {
	private final EditText editText;

	public SparateThousands(EditText editText) {
		this.editText = editText;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String angka = s.toString().replaceAll("[^\\d]", "");
		String hasil = angka.equals("") ? "" : Enkrip.toCurencyConvert(Double.parseDouble(angka));
		if (hasil.equals(s.toString())) return;
		editText.removeTextChangedListener(this);
		editText.setText(hasil);
		editText.setSelection(hasil.length());
		editText.addTextChangedListener(this);
	}
}
