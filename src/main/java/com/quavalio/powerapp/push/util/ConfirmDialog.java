/*
 * Builds a fixed two-button alert: the positive button runs the caller's listener, and the
 * negative button has a null listener, so it only dismisses. setCancelable(false) stops Back and
 * outside taps from closing it, leaving OK and Cancel as the only ways out.
 */
package com.quavalio.powerapp.push.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Asks whether to turn push notifications off. OK runs the given listener; Cancel only closes.
 */
public class ConfirmDialog extends AlertDialog {

	public ConfirmDialog(Context context, DialogInterface.OnClickListener confirmListener) {
		super(context);
		setMessage("알림 수신을 해제하시겠습니까?\n할인, 이벤트 등 혜택 알림을 받을 수 없습니다.");
		setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), confirmListener);
		setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (DialogInterface.OnClickListener) null);
		setCancelable(false);
	}
}
