/*
 * Works on the text captured when the dialog was raised, not on the field's current content.
 */
package com.quavalio.powerapp.main;

import android.content.DialogInterface;

/**
 * OK on the "no special characters" dialog: removes the invalid characters from the keyword
 * input, so the input watcher does not raise the dialog again.
 */
class InvalidKeywordDialogListener implements DialogInterface.OnClickListener {
	final KeywordActivity activity;
	final String value;

	InvalidKeywordDialogListener(KeywordActivity activity, String value) {
		this.activity = activity;
		this.value = value;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Keeps digits, ASCII letters and the listed Hangul ranges; for example, "ab#1!" becomes
		// "ab1".
		String cleaned = value.replaceAll("[^0-9a-zA-Zㄱ-ㅎㅏ-ㅣ가-힝]", "");
		activity.keywordInput.setText(cleaned);
		// Uses the cleaned length, since the text is now shorter than value and a cursor beyond
		// its end would be rejected.
		activity.keywordInput.setSelection(cleaned.length());
		dialog.dismiss();
	}
}
