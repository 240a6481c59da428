/*
 * Reuses CommonWebView unchanged and only fixes its title and URL.
 */
package com.quavalio.powerapp.main;

import android.os.Bundle;

import com.quavalio.powerapp.push.util.AppConfig;

/**
 * Delivery tracking screen (menu "배송조회", logged-in members only): the member's order list page
 * in a CommonWebView.
 */
public class DeliveryActivity extends CommonWebView {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extras are written before super.onCreate because CommonWebView reads them there;
        // they override whatever the caller passed.
        getIntent().putExtra("mTitle", "배송조회");
        getIntent().putExtra("mUrl", AppConfig.siteUrl + "m/mypage.html?mypage_type=myorder");
        super.onCreate(savedInstanceState);
    }
}
