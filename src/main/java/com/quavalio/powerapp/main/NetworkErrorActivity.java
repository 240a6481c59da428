/*
 * Builds a centered white screen in code with a message and a retry button; it does no network
 * check of its own.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Network error screen (started by MainActivity.showNetworkError for request 400). The retry button
 * closes it; MainActivity then checks the network again and reloads the page.
 */
public class NetworkErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Centers the message and the button both vertically and horizontally on the screen.
        layout.setGravity(Gravity.CENTER);
        layout.setBackgroundColor(Color.WHITE);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        message.setTextColor(Color.DKGRAY);
        message.setText("네트워크가 불안정합니다.\nLTE 또는 WIFI 상태를 확인해주세요.");
        layout.addView(message);
        Button retry = new Button(this);
        retry.setText("다시 시도");
        // No result is set in this class; closing the screen returns control to MainActivity's
        // handling of request 400.
        retry.setOnClickListener(new FinishClickListener(this));
        layout.addView(retry);
        setContentView(layout);
    }
}
