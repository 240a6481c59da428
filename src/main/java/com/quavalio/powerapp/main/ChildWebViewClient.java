package com.quavalio.powerapp.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;

import java.net.URISyntaxException;

class ChildWebViewClient extends WebViewClient {
	final ChromeClient owner;

	ChildWebViewClient(ChromeClient owner) {
		this.owner = owner;
	}

	/**
	 * Parses an intent: URI, adds CATEGORY_BROWSABLE and clears the explicit component and
	 * selector, so the intent can only resolve to activities that accept browsable intents; throws
	 * URISyntaxException for a malformed URI.
	 */
	private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
		Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		AppUtil.log(LogLevel.ERROR, "mChildWebView onPageFinish : " + url);
		// On KitKat only, the rewritten link calls window.close(); on every other version it calls
		// window.Android.closeWindow() instead.
		String scriptStr = "";
		// Rewrites popup_close() links so they close the popup window
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			scriptStr = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
		else
			scriptStr = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}";
		// The script always runs on popupWebView rather than on the view passed in, and its result
		// goes to the activity's shared jsResultCallback.
		AppUtil.runScript(owner.activity.popupWebView, scriptStr, owner.activity.jsResultCallback);
		if (owner.activity.progressBar != null) {
			owner.activity.progressBar.setVisibility(View.GONE);
		}

		super.onPageFinished(view, url);
	}

	@Override
	public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
		// While the network error screen is showing, every load start is ignored, app-launch URLs
		// included.
		if (owner.activity.networkErrorShown) {
			return;
		}

		if (!AppUtil.isNetworkAvailable(owner.activity)) {
			owner.activity.pendingUrl = url;
			owner.activity.showNetworkError(view);
		} else {
			if ((!url.contains("com.kakao.story")) && (!url.contains("kakaolink://send")) && (!url.contains("intent://plusfriend")) && (!url.contains("storylink://posting")) && (!url.contains("kakaostory://")) && (!url.startsWith("market://details?id="))) {
				if (url.startsWith("intent://")) {
					owner.activity.popupWebView.stopLoading();
					try {
						Intent intent = parseBrowsableIntent(url);
						// startActivity throws ActivityNotFoundException when no installed app
						// handles the intent, which leads to the store fallbacks below.
						owner.activity.startActivity(intent);
					} catch (ActivityNotFoundException notFound) {
						// The target app is not installed: send the user to its store page
						Intent storeIntent;
						if (url.contains("com.hanaskcard.paycla")) {
							storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.hanaskcard.paycla"));
							owner.activity.startActivity(storeIntent);
						} else if (url.contains("com.skp.android.paypin")) {
							storeIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.skp.android.paypin"));
							owner.activity.startActivity(storeIntent);
						} else if (url.indexOf("intent://citispayapp") > -1) {
							Intent citiStoreIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.citibank.cardapp"));
							owner.activity.startActivity(citiStoreIntent);
						} else {
							try {
								Intent appIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
								Intent packageStoreIntent = new Intent("android.intent.action.VIEW");
								packageStoreIntent.setData(Uri.parse("market://details?id=" + appIntent.getPackage()));
								owner.activity.startActivity(packageStoreIntent);
							} catch (URISyntaxException e) {
								e.printStackTrace();
							}
						}
						notFound.printStackTrace();
					} catch (URISyntaxException e) {
						e.printStackTrace();
						
					}
				} else {
					
					// Phone and messaging schemes are handed to an external app, after which the
					// method still shows the progress bar and calls super.
					if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("smsto:") || url.startsWith("mms:") || url.startsWith("mmsto:")) {
						Intent viewIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
						owner.activity.startActivity(viewIntent);
					}
					AppUtil.log(LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
					if(owner.activity.progressBar != null){
						owner.activity.progressBar.setVisibility(View.VISIBLE);
					}
					super.onPageStarted(view, url, favicon);
				}
			} else {
				AppUtil.log(LogLevel.ERROR, "mChildWebView onPageStarted : " + url);
				
				owner.activity.popupWebView.stopLoading();
				if (url.startsWith("market://details?id=")) {
					Intent marketIntent = new Intent("android.intent.action.VIEW");
					marketIntent.setData(Uri.parse(url));
					owner.activity.startActivity(marketIntent);
				} else {
					Intent intent = null;
					String packageName = null;
					try {
						intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
						packageName = intent.getPackage();
						// getLaunchIntentForPackage returns null when the package has no
						// launchable activity, so an installed app is opened through the browsable
						// intent and otherwise its store page is opened.
						if (owner.activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
							intent = parseBrowsableIntent(url);
						} else {
							intent = new Intent("android.intent.action.VIEW");
							intent.setData(Uri.parse("market://details?id=" + packageName));
						}
						owner.activity.startActivity(intent);
					} catch (URISyntaxException e) {
						e.printStackTrace();
					} catch (ActivityNotFoundException notFound) {
						notFound.printStackTrace();
						if(packageName == null){
							// Take the package name from the "package=...;" part of the intent URI; without one there is no store page to open
							if (url.indexOf("package=") < 0) {
								return;
							}
							// E.g. for ...;package=com.example.app;end the text after package= is
							// com.example.app;end, and cutting at the first ; leaves
							// com.example.app.
							int startNum = url.indexOf("package=") + "package=".length();
							int length = url.length();
							packageName = url.substring(startNum, length);
							packageName = packageName.substring(0, packageName.indexOf(";"));
						}
						intent = new Intent("android.intent.action.VIEW");
						intent.setData(Uri.parse("market://details?id=" + packageName));
						owner.activity.startActivity(intent);
					}
				}
			}
		}
	}

	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		// This is the older int errorCode overload; errors while the device is online are left to
		// the default handling.
		super.onReceivedError(view, errorCode, description, failingUrl);

		if (owner.activity.networkErrorShown) {
			return;
		}
		if (!AppUtil.isNetworkAvailable(owner.activity)) {
			owner.activity.showNetworkError(view);
		}
	}
}
