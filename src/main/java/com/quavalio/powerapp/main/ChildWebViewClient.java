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

	private static Intent parseBrowsableIntent(String uri) throws URISyntaxException {
		Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		intent.setComponent(null);
		intent.setSelector(null);
		return intent;
	}

	@Override
	public void onPageFinished(WebView paramWebView, String paramString) {
		AppUtil.log(LogLevel.ERROR, "mChildWebView onPageFinish : " + paramString);
		String scriptStr = "";
		// Rewrites popup_close() links so they close the popup window
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			scriptStr = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.close();\"}}";
		else
			scriptStr = "javascript:aTagArr = document.getElementsByTagName(\"a\");for(var i = 0; i < aTagArr.length; i++){var hrefValue =aTagArr[i].href;if(hrefValue==\"javascript:popup_close();\"){aTagArr[i].href=\"javascript:window.Android.closeWindow();\"}}";
		AppUtil.runScript(owner.activity.popupWebView, scriptStr, owner.activity.jsResultCallback);
		if (owner.activity.progressBar != null) {
			owner.activity.progressBar.setVisibility(View.GONE);
		}

		super.onPageFinished(paramWebView, paramString);
	}

	@Override
	public void onPageStarted(final WebView paramWebView, final String paramString, final Bitmap paramBitmap) {
		if (owner.activity.networkErrorShown) {
			return;
		}

		if (!AppUtil.isNetworkAvailable(owner.activity)) {
			owner.activity.pendingUrl = paramString;
			owner.activity.showNetworkError(paramWebView);
		} else {
			if ((!paramString.contains("com.kakao.story")) && (!paramString.contains("kakaolink://send")) && (!paramString.contains("intent://plusfriend")) && (!paramString.contains("storylink://posting")) && (!paramString.contains("kakaostory://")) && (!paramString.startsWith("market://details?id="))) {
				if (paramString.startsWith("intent://")) {
					owner.activity.popupWebView.stopLoading();
					try {
						Intent localIntent1 = parseBrowsableIntent(paramString);
						owner.activity.startActivity(localIntent1);
					} catch (ActivityNotFoundException localActivityNotFoundException) {
						// The target app is not installed: send the user to its store page
						Intent localIntent2;
						if (paramString.contains("com.hanaskcard.paycla")) {
							localIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.hanaskcard.paycla"));
							owner.activity.startActivity(localIntent2);
						} else if (paramString.contains("com.skp.android.paypin")) {
							localIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.skp.android.paypin"));
							owner.activity.startActivity(localIntent2);
						} else if (paramString.indexOf("intent://citispayapp") > -1) {
							Intent NotExist_citiIntent = new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.citibank.cardapp"));
							owner.activity.startActivity(NotExist_citiIntent);
						} else {
							try {
								Intent NotExist_paramIntent = Intent.parseUri(paramString, Intent.URI_INTENT_SCHEME);
								Intent localIntent4 = new Intent("android.intent.action.VIEW");
								localIntent4.setData(Uri.parse("market://details?id=" + NotExist_paramIntent.getPackage()));
								owner.activity.startActivity(localIntent4);
							} catch (URISyntaxException localURISyntaxException1) {
								localURISyntaxException1.printStackTrace();
							}
						}
						localActivityNotFoundException.printStackTrace();
					} catch (URISyntaxException localURISyntaxException2) {
						localURISyntaxException2.printStackTrace();
						
					}
				} else {
					
					if (paramString.startsWith("tel:") || paramString.startsWith("sms:") || paramString.startsWith("smsto:") || paramString.startsWith("mms:") || paramString.startsWith("mmsto:")) {
						Intent localIntent3 = new Intent("android.intent.action.VIEW", Uri.parse(paramString));
						owner.activity.startActivity(localIntent3);
					}
					AppUtil.log(LogLevel.ERROR, "mChildWebView onPageStarted : " + paramString);
					if(owner.activity.progressBar != null){
						owner.activity.progressBar.setVisibility(View.VISIBLE);
					}
					super.onPageStarted(paramWebView, paramString, paramBitmap);
				}
			} else {
				AppUtil.log(LogLevel.ERROR, "mChildWebView onPageStarted : " + paramString);
				
				owner.activity.popupWebView.stopLoading();
				if (paramString.startsWith("market://details?id=")) {
					Intent localIntent5 = new Intent("android.intent.action.VIEW");
					localIntent5.setData(Uri.parse(paramString));
					owner.activity.startActivity(localIntent5);
				} else {
					Intent localIntent6 = null;
					String packageName = null;
					try {
						localIntent6 = Intent.parseUri(paramString, Intent.URI_INTENT_SCHEME);
						packageName = localIntent6.getPackage();
						if (owner.activity.getPackageManager().getLaunchIntentForPackage(packageName) != null) {
							localIntent6 = parseBrowsableIntent(paramString);
						} else {
							localIntent6 = new Intent("android.intent.action.VIEW");
							localIntent6.setData(Uri.parse("market://details?id=" + packageName));
						}
						owner.activity.startActivity(localIntent6);
					} catch (URISyntaxException localURISyntaxException3) {
						localURISyntaxException3.printStackTrace();
					} catch (ActivityNotFoundException localActivityNotFoundException) {
						localActivityNotFoundException.printStackTrace();
						if(packageName == null){
							// Take the package name from the "package=...;" part of the intent URI; without one there is no store page to open
							if (paramString.indexOf("package=") < 0) {
								return;
							}
							int startNum = paramString.indexOf("package=") + "package=".length();
							int length = paramString.length();
							packageName = paramString.substring(startNum, length);
							packageName = packageName.substring(0, packageName.indexOf(";"));
						}
						localIntent6 = new Intent("android.intent.action.VIEW");
						localIntent6.setData(Uri.parse("market://details?id=" + packageName));
						owner.activity.startActivity(localIntent6);
					}
				}
			}
		}
	}

	@Override
	public void onReceivedError(WebView paramWebView, int paramInt, String paramString1, String paramString2) {
		super.onReceivedError(paramWebView, paramInt, paramString1, paramString2);

		if (owner.activity.networkErrorShown) {
			return;
		}
		if (!AppUtil.isNetworkAvailable(owner.activity)) {
			owner.activity.showNetworkError(paramWebView);
		}
	}
}
