/*
 * Builds the popup in code: a vertical column with the image on top and a row of two equal-width
 * text buttons below. One listener serves all three views, so it has to tell them apart by view
 * id. The image comes through the shared ImageLoader with the caching display options, so
 * initImageLoader must have run before this dialog is created.
 */
package com.quavalio.powerapp.push.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quavalio.powerapp.main.R;

/**
 * Daily event popup: the settings' popup image with "don't show today" and "close" below it.
 * Taps on the image (id daily_popup_image), "today" (daily_popup_today) and "close"
 * (daily_popup_close) all go to the given listener.
 */
public class DailyPopupDialog extends Dialog {

	public DailyPopupDialog(Context context, View.OnClickListener listener) {
		super(context);
		// Must come before setContentView; the window rejects feature requests once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);

		ImageView imageView = new ImageView(context);
		imageView.setId(R.id.daily_popup_image);
		imageView.setAdjustViewBounds(true);
		imageView.setOnClickListener(listener);
		layout.addView(imageView);
		ImageLoader.getInstance().displayImage(AppConfig.settings.get(AppConfig.KEY_POPUP_IMAGE), imageView, AppUtil.getDisplayOptions());

		LinearLayout buttons = new LinearLayout(context);
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		// A width of 0 with weight 1 on both buttons splits the row in half whatever the label
		// lengths.
		buttons.addView(newButton(context, R.id.daily_popup_today, "오늘 하루 보지 않기", listener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		buttons.addView(newButton(context, R.id.daily_popup_close, "닫기", listener),
				new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
		layout.addView(buttons);

		setContentView(layout);
	}

	/**
	 * The padding of 20 is in raw pixels, not dp.
	 */
	static TextView newButton(Context context, int id, String text, View.OnClickListener listener) {
		TextView button = new TextView(context);
		button.setId(id);
		button.setText(text);
		button.setPadding(20, 20, 20, 20);
		button.setOnClickListener(listener);
		return button;
	}
}
