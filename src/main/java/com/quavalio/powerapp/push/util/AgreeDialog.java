/*
 * A modal dialog around a supplied view holding the yes and no buttons. Both clicks go to onClick,
 * which saves the choice, closes the dialog and then notifies the handler so the caller can
 * continue.
 */
package com.quavalio.powerapp.push.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.Window;

import com.quavalio.powerapp.main.R;

/**
 * First-launch push consent dialog built on the push_dialog view. The answer is stored as
 * PREF_ALIM_VALUE ("Y"/"N") with PREF_AGREE_DIALOG=true, then the handler is told (what 0).
 */
public class AgreeDialog extends Dialog implements View.OnClickListener {

	private final Context context;
	private final Handler handler;

	public AgreeDialog(Context context, View dialogView, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(dialogView);
		// Not cancelable, so the back key or a tap outside cannot close it without an answer.
		setCancelable(false);
		dialogView.findViewById(R.id.agree_btn_yes).setOnClickListener(this);
		dialogView.findViewById(R.id.agree_btn_no).setOnClickListener(this);
	}

	public void showDialog() {
		show();
	}

	@Override
	public void onClick(View v) {
		PrefStore prefs = new PrefStore(context);
		// Any click that does not come from the yes button counts as no.
		prefs.putString("PREF_ALIM_VALUE", v.getId() == R.id.agree_btn_yes ? "Y" : "N");
		prefs.putBoolean("PREF_AGREE_DIALOG", true);
		AppUtil.log(LogLevel.INFO, "push agree : " + prefs.getString("PREF_ALIM_VALUE", "N"));
		dismiss();
		handler.sendEmptyMessage(0);
	}
}
