/*
 * Builds a dialog in code with no layout file: an optional title bar and a horizontal row holding
 * a spinner and an optional message. It shows the dialog at once and hands it back for the caller
 * to dismiss.
 */
package com.quavalio.powerapp.push.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Progress dialog shown while a background task runs: a spinner with an optional message.
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
	}

	/**
	 * Creates and shows the dialog, with the arguments of ProgressDialog.show.
	 */
	public static LoadingDialog show(Context context, CharSequence title, CharSequence message,
			boolean indeterminate, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		LoadingDialog dialog = new LoadingDialog(context);
		// A null or empty title drops the title bar; requestWindowFeature has to come before
		// setContentView below, or the window rejects it.
		if (title == null || title.length() == 0) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		} else {
			dialog.setTitle(title);
		}

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(indeterminate);
		layout.addView(progressBar);
		// With no message the row holds only the spinner.
		if (message != null && message.length() > 0) {
			TextView messageView = new TextView(context);
			messageView.setText(message);
			layout.addView(messageView);
		}
		dialog.setContentView(layout);

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.show();
		return dialog;
	}
}
