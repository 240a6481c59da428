/*
 * Builds a title-less vertical dialog in code: a padded message, then the menu and close buttons
 * made by DailyPopupDialog.newButton. Each button gets its view id and is wired to the listener
 * the caller passes.
 */
package com.quavalio.powerapp.push.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavalio.powerapp.main.R;

/**
 * One-time tooltip shown when the bottom menu bar is hidden. "Show menu" (id option_menu) goes
 * to the menu listener, "close" (id option_close) to the close listener.
 */
public class OptionDialog extends Dialog {

	public OptionDialog(Context context, View.OnClickListener menuListener, View.OnClickListener closeListener) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		TextView message = new TextView(context);
		message.setText("하단 메뉴가 숨겨져 있습니다.\n메뉴 보기를 누르면 메뉴를 이용할 수 있습니다.");
		// Padding is in raw pixels, not dp, so its size varies with screen density.
		message.setPadding(20, 20, 20, 20);
		layout.addView(message);
		layout.addView(DailyPopupDialog.newButton(context, R.id.option_menu, "메뉴 보기", menuListener));
		layout.addView(DailyPopupDialog.newButton(context, R.id.option_close, "닫기", closeListener));

		setContentView(layout);
		// Touching outside dismisses the dialog without calling either listener.
		setCanceledOnTouchOutside(true);
	}
}
