/*
 * Shows a barcode bitmap enlarged in landscape, with the stored user id as text beneath it.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavalio.powerapp.push.util.PrefStore;

public class ResizeBacode extends Activity {
	
	private ImageView  barcodeImage;
	private TextView barcodeText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resize_bacode);
		// Landscape is forced so the wide barcode fills the screen.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);	//가로모드
		barcodeImage = (ImageView) findViewById(R.id.bacode_large);
		barcodeText = (TextView) findViewById(R.id.bacode_txt);		//바코드 텍스트
		
		PrefStore pref = new PrefStore(this);
		// Defaults to an empty string when no user id is stored.
		String userId = pref.getString("PREF_USER_ID", "");	//유저 id
		barcodeText.setText(userId);
		// The bitmap comes from the starting intent under the "bitmap" extra; without it the image
		// view is given null.
		Bitmap bitmap = getIntent().getParcelableExtra("bitmap");
		barcodeImage.setImageBitmap(bitmap);
	}

}
