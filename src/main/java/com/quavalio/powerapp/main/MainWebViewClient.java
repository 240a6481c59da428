package com.quavalio.powerapp.main;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.conversion.tracking.ConversionTracker;
import com.quavalio.powerapp.push.util.AlimSettingTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.ImageUploader;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.push.util.TokenUpdateTask;

import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

class MainWebViewClient extends WebViewClient {

    /**
     * Owning activity, whose fields (webView, progressBar, secureKey, mKey, pendingUrl, lastUrl,
     * imageUploader and others) every callback reads or changes; the helper tasks created below
     * receive this client rather than the activity.
     */
    final MainActivity mainActivity;

    MainWebViewClient(MainActivity activity) {
        mainActivity = activity;
    }

    /**
     * Builds an Intent from an intent: or custom-scheme URI and restricts it to browsable
     * activities. Clearing the component and selector means the page cannot name an exact target
     * class, so resolution goes through intent filters that declare the BROWSABLE category; the
     * package named in the URI is kept.
     */
    private static Intent parseIntentUri(String url) throws URISyntaxException {
        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // 네트워크 오류가 발생한 경우 처리하지 않음
        if (mainActivity.networkErrorShown) {
            // While the error screen is showing, nothing is intercepted and the WebView is left to
            // load the URL on its own.
            return false;
        }

        // 네트워크 연결이 없는 경우 처리하지 않음
        if (!AppUtil.isNetworkAvailable(mainActivity)) {
            // The blocked URL is kept on the activity before the error screen is shown, and false
            // is returned so nothing is intercepted here.
            mainActivity.pendingUrl = url;
            mainActivity.showNetworkError(view);
            return false;
        } else {
            // Connectivity is back, so the flag is cleared and the pattern checks below run
            // normally.
            mainActivity.networkErrorShown = false;
        }

        AppUtil.log(LogLevel.DEBUG, "shouldOverrideUrlLoading : " + url);

        // about:blank 처리
        if (url.contains("about:blank")) {
            // Blank pages go to the WebView untouched, so they never reach the intent fallback at
            // the end.
            return false;
        }

        // 이미 앱이 실행중입니다
        if (url.contains("app.html")) {
            Toast.makeText(mainActivity, "이미 앱이 실행중입니다", Toast.LENGTH_LONG).show();
            // Returning true swallows the navigation, so the page does not load a second copy of
            // the app entry page.
            return true;
        }

        // URL 형식에 따라 별도 처리
        if (url.contains("powerapp://powerappReg")) {
            // 회원가입 버튼을 대체하여 호출될 수 있음

            // "비회원/회원가입 활성화" 설정이 false로 되어 있는 경우 안내문이 나옴
            if (AppConfig.configMap.get(AppConfig.KEY_IS_JOIN).equals("false")) {
                // When joining is disabled, only a notice is shown and the navigation is still
                // cancelled by the shared return below.
                new AlertDialog.Builder(mainActivity)
                        .setMessage("모바일에서 회원가입이 불가능합니다.\n고객센터로 문의해 주세요.")
                        .setPositiveButton(android.R.string.ok, new DismissClickListener(this))
                        .setCancelable(false)
                        .create()
                        .show();
            }
            // "회원 가입 방식"이 "앱으로 가입(YES)"인 경우
            else if ("YES".equals(AppConfig.configMap.get(AppConfig.KEY_JOIN_MODE))) {
                // Clears the current session before the separate join activity starts.
                SessionManager.getInstance().resetSession(mainActivity);

                String url2 = AppConfig.baseUrl + "m/powerapp_join.html"; // 회원가입 약관 페이지
                Intent joinIntent = new Intent(mainActivity, CommonWebView.class);
                joinIntent.putExtra("isAd", false);
                joinIntent.putExtra("mUrl", url2);
                joinIntent.putExtra("isJoin", true);
                joinIntent.putExtra("mTitle", mainActivity.getString(R.string.btn_join));
                mainActivity.startActivity(joinIntent);
                // The join flow continues in CommonWebView, so the main view steps back one
                // history entry instead of staying on the page that fired the command.
                mainActivity.webView.goBack();
            }
            // "회원 가입 방식"이 "웹으로 가입(NO)"인 경우
            else {
                // In web-join mode, the contract page loads inside the main WebView and no new
                // activity is started.
                mainActivity.webView.loadUrl(AppConfig.baseUrl + "m/join_contract.html");
            }

            return true;
        }

        if (url.contains("powerapp://login")) {
            // 로그인시 로그인 사용자 정보를 처리하기 위한 URL

            PrefStore mPrefStroe = new PrefStore(mainActivity);

            // URL에서 특정 값을 추출하기 위해 파싱
            Uri parsedUri = Uri.parse(url);

            // Both keys are stored on the activity and later concatenated into the member login
            // URL; a missing parameter yields null here.
            mainActivity.secureKey = parsedUri.getQueryParameter("msecure_key");
            mainActivity.mKey = parsedUri.getQueryParameter("mkey");
            String sns_login_type = parsedUri.getQueryParameter("sns_login_type");
            String returnurl = parsedUri.getQueryParameter("returnurl");

            // URL에서 회원 정보를 가져옴
            String mUsername2 = parsedUri.getQueryParameter("user_name");
            String u_id = parsedUri.getQueryParameter("u_id");
            String u_name = parsedUri.getQueryParameter("u_name");

            String mUserId = null;
            String mUsername = null;
            // If decryption throws, mUserId and mUsername stay null, and the two override checks
            // further down are then skipped.
            try {
                mUserId = CryptoUtil.decrypt(u_id, "DECRYPT_KEY_PLACEHOLDER");
                mUsername = CryptoUtil.decrypt(u_name, "DECRYPT_KEY_PLACEHOLDER");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            // This is set before the user_id checks below, so a later return of false leaves the
            // session marked as logged in.
            SessionManager.getInstance().setLoggedIn(true);

            // 파라미터로 UserId 값 추출
            String[] parameters = url.split("&");

            if (parameters == null || parameters.length == 0)
                return false;

            String encodedUserId = null;
            // Scans the raw URL split on "&" and keeps the last segment that contains user_id,
            // removing only the literal "user_id=" text; for example, "...&user_id=abc&x=1" gives
            // "abc".
            for (int i = 0; i < parameters.length; i++) {
                if (parameters[i].contains("user_id")) {
                    encodedUserId = parameters[i].replace("user_id=", "");
                }
            }

            if (encodedUserId == null)
                return false;

            // 닉네임이 없을때는 빈 값으로 넣어줍니다.
            if (mUsername2 == null || mUsername2.length() == 0)
                mUsername2 = "";

            String decodedUserId = null;
            String decodedUserName = "";

            // 닉네임과 아이디를 EUC-KR로 디코딩
            try {
                // Percent-escapes are read as EUC-KR bytes and "+" becomes a space; the nickname
                // is first replaced by "" when absent, so decoding never gets null.
                decodedUserName = URLDecoder.decode(mUsername2, "EUC-KR");
                decodedUserId = URLDecoder.decode(encodedUserId, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            AppUtil.log(LogLevel.ERROR, "decodedUserName : " + decodedUserName);

            if (decodedUserId == null) {
                // decodedUserId is null only when the decode above threw.
                return false;
            }

            // 추출된 아이디와 닉네임 값을 저장
            mPrefStroe.putString("PREF_USER_ID", decodedUserId);
            mPrefStroe.putString("PREF_USER_NAME", decodedUserName);

            // The display fields are filled from the values just stored, before any decrypted
            // override below is applied.
            if (AppConfig.configMap.get(AppConfig.KEY_SHOW_USER_INFO).equals("Y")) { // 사용자 이름 표시가 설정된 경우
                mainActivity.userNameText.setText("" + mPrefStroe.getString("PREF_USER_NAME", ""));
                mainActivity.userIdText.setText("(" + mPrefStroe.getString("PREF_USER_ID", "") + ")");
            }

            // The decrypted u_id takes priority over the plain user_id. For example, user_id=abc
            // with a u_id that decrypts to "xyz" stores "xyz", although the label set just above
            // still shows "(abc)".
            if (mUserId != null && decodedUserId.equals(mUserId) == false) {
                mPrefStroe.putString("PREF_USER_ID", mUserId);
            }

            // The same priority rule applies to the name: a successfully decrypted u_name replaces
            // the URL-decoded nickname in preferences.
            if (mUsername != null && decodedUserName.equals(mUsername) == false) {
                mPrefStroe.putString("PREF_USER_NAME", mUsername);
            }

            // 자동 로그인 설정을 "Y"로 설정
            mPrefStroe.putString("PREF_AUTOLOGIN_VALUE", "Y");

            // 알림 설정이 ON 상태이면, 알림 설정을 함께 저장
            if (SessionManager.getInstance().isAlimOn()) {
                // Sends the stored alert value to the server when alerts are on; "N" is used if
                // nothing is stored yet.
                AlimSettingTask alimSettingTask = new AlimSettingTask(mainActivity, false);
                alimSettingTask.execute(mPrefStroe.getString("PREF_ALIM_VALUE", "N"));
            }

            // 토큰값 갱신
            new TokenUpdateTask(mainActivity, mPrefStroe.getString("PREF_ALIM_VALUE", "N")).execute();

            // 웹뷰 캐시 지우기 (SNS 로그인이 아닐 때에만 적용)
            if (sns_login_type == null || sns_login_type.length() == 0) {
                // Cache is cleared and cookies flushed only for a regular login; an SNS login
                // keeps them.
                mainActivity.webView.clearCache(true);
                mainActivity.flushCookies();
            }

            // 실제 로그인 처리
            String mUrl = AppConfig.baseUrl + "m/member.html?type=login&msecure_key="
                    + mainActivity.secureKey + "&mkey=" + mainActivity.mKey + "&auto_login=" + "Y" + "&returnurl=" + returnurl;

            // The SNS type is appended only when present, so a regular login URL carries no
            // sns_login_type parameter.
            if (sns_login_type != null && sns_login_type.length() > 0) {
                mUrl += ("&sns_login_type=" + sns_login_type);
            }
            // 로그인 요청 시 PowerApp 헤더를 함께 전달
            Map<String, String> headers = new HashMap<>();
            // The custom header is attached by the delayed task, so the server can identify
            // requests sent from the app.
            headers.put("PowerApp", "PowerApp");
            Handler handler = new Handler();
            // A Handler created without arguments uses this thread's looper, so the load runs on
            // the UI thread 500 ms later; the cookie flush below happens right away, before that
            // load starts.
            handler.postDelayed(new LoadUrlWithHeadersTask(this, mUrl, headers), 500);
            // api 21 이상은 CookieManager 직접 동기화
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // From API 21 the CookieManager persists cookies itself; older versions need
                // CookieSyncManager, which the activity is expected to have created.
                CookieManager.getInstance().flush();
            } else {
                CookieSyncManager.getInstance().sync();
            }

            return true;
        }

        // Profile update reuses the login parsing but does not set the logged-in flag, clear the
        // cache or read user_id, and it loads returnurl directly with no delay.
        if (url.contains("powerapp://modify")) {
            // 회원정보 수정
            PrefStore mPrefStroe = new PrefStore(mainActivity);
            // URL에서 특정 값을 추출하기 위해 파싱
            Uri parsedUri = Uri.parse(url);
            String returnurl = parsedUri.getQueryParameter("returnurl");
            String mUsername2 = parsedUri.getQueryParameter("user_name");
            String u_id = parsedUri.getQueryParameter("u_id");
            String u_name = parsedUri.getQueryParameter("u_name");

            String mUserId = null;
            String mUsername = null;
            try {
                // On any decryption failure both values stay null and the stored id and name are
                // not overridden.
                mUserId = CryptoUtil.decrypt(u_id, "DECRYPT_KEY_PLACEHOLDER");
                mUsername = CryptoUtil.decrypt(u_name, "DECRYPT_KEY_PLACEHOLDER");
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }

            // 닉네임이 없을때는 빈 값으로 넣어주고, EUC-KR로 디코딩
            if (mUsername2 == null || mUsername2.length() == 0)
                mUsername2 = "";
            String decodedUserName = "";
            try {
                decodedUserName = URLDecoder.decode(mUsername2, "EUC-KR");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            AppUtil.log(LogLevel.ERROR, "decodedUserName : " + decodedUserName);

            // The decoded nickname is stored first; a decrypted u_name then replaces it further
            // down.
            mPrefStroe.putString("PREF_USER_NAME", decodedUserName);

            // 유저 아이디 변경시 갱신
            String myUserId = mPrefStroe.getString("PREF_USER_ID", "");
            // The id is replaced only when a non-empty id is already stored and it differs. For
            // example, stored "" with a decrypted id of "xyz" stores nothing, while stored "abc"
            // is replaced by "xyz".
            if (mUserId != null && myUserId != null && myUserId.length() != 0 && myUserId.equals(mUserId) == false)
                mPrefStroe.putString("PREF_USER_ID", mUserId);

            if (mUsername != null && decodedUserName.equals(mUsername) == false) {
                mPrefStroe.putString("PREF_USER_NAME", mUsername);
            }

            // 알림 활성화시 알림 설정 변경
            if (SessionManager.getInstance().isAlimOn()) {
                // As in login, the alert setting is re-sent only when alerts are on, and the token
                // update below always runs.
                AlimSettingTask alimSettingTask = new AlimSettingTask(mainActivity, false);
                alimSettingTask.execute(mPrefStroe.getString("PREF_ALIM_VALUE", "N"));
            }

            // 토큰값 갱신
            new TokenUpdateTask(mainActivity, mPrefStroe.getString("PREF_ALIM_VALUE", "N")).execute();

            // return url callpage
            mainActivity.webView.loadUrl(AppConfig.baseUrl + returnurl);
            // returnurl is appended to baseUrl, so it is expected to be a relative path.
            return true;
        }

        //상품상세보기
        if (url.contains("m/product_detail.html")) {
            // The product page opens in its own CommonWebView activity and the main view keeps its
            // current page.
            Intent intent = new Intent(mainActivity, CommonWebView.class);
            intent.putExtra("mTitle", "확대보기"); // 확대보기 팝업
            intent.putExtra("mUrl", url);
            mainActivity.startActivity(intent);
            return true;
        }

        // 업로드 필드 값을 URL 파라미터에서 채운 뒤 이미지 선택
        if (url.startsWith("powerapp://powerappUpload")) {
            Uri uri = Uri.parse(url);
            // A fresh uploader is kept on the activity so the image-picker result can use it after
            // pickImage returns.
            mainActivity.imageUploader = new ImageUploader(mainActivity);
            // Each field the uploader declares is filled from the query parameter of the same
            // name; a field with no matching parameter receives null.
            for (int i = 0; i < mainActivity.imageUploader.getFieldCount(); i++) {
                String fieldName = mainActivity.imageUploader.getFieldName(i);
                String value = uri.getQueryParameter(fieldName);
                mainActivity.imageUploader.setField(mainActivity.imageUploader.getFieldName(i), value);
            }
            mainActivity.pickImage();
            return true;
        }

        // AD로 오픈되는 페이지 처리
        if (url.startsWith("powerappad://powerappAD")) {
            Uri uri = Uri.parse(url);
            // The target comes from load_url and opens in an external viewer through ACTION_VIEW,
            // not in this WebView.
            String load_url = uri.getQueryParameter("load_url");
            Intent intent = new Intent(Intent.ACTION_VIEW); //Intent 선언
            intent.setData(Uri.parse(load_url)); //Data 지정
            mainActivity.startActivity(intent); //Activity 시작
            return true;
        }

        // pg사 처리
        if (url.startsWith("lguthepay")) {
            Intent intent;
            // Parse and launch failures are only printed; true is still returned, so the WebView
            // never tries to load the scheme.
            try {
                intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
            return true;
        }

        // ISP 결제 진행
        if (url.contains("ispmobile")) {
            try {
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // If no app handles the ISP scheme, its store listing is opened instead.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kvp.jjy.MispAndroid320"));
                mainActivity.startActivity(intent);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        // 롯데카드 앱 호출
        if (url.startsWith("intent://") && url.contains("lottecard")) {
            String packageName = "";
            Intent invokeApp;

            try {
                invokeApp = parseIntentUri(url);
                mainActivity.startActivity(invokeApp);
            } catch (ActivityNotFoundException e) {
                packageName = url.substring(url.lastIndexOf("package=") + "package=".length(), url.indexOf(";end"));
                Intent googleIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                mainActivity.startActivity(googleIntent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        // AnsimClick2.0
        // 삼성카드 : mpocket.online.ansimclick
        if (url.contains("mpocket.online.ansimclick")) {
            try {
                // When the card app is missing, its store listing opens; a malformed URI is only
                // printed.
                Intent ansimClickIntent = parseIntentUri(url);
                mainActivity.startActivity(ansimClickIntent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=kr.co.samsungcard.mpocket"));
                mainActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (url.startsWith("vguardcheck://") || url.startsWith("vguardstart://") || url.startsWith("vguardend://") || url.startsWith("ahnlabv3mobileplus") || url.startsWith("intent://mvaccine")) {
            try {
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (url.startsWith("intent://mvaccine")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.TouchEn.mVaccine.webs"));
                    mainActivity.startActivity(intent);
                } else {
                    e.printStackTrace();
                }
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (url.contains("shinhan-sr-ansimclick") || url.contains("com.shcard.smartpay")) {
            try {
                // Cookies are persisted before control leaves for the card app, so the session
                // survives the switch.
                mainActivity.flushCookies();
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.shcard.smartpay"));
                mainActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (url.contains("hdcardappcardansimclick://")) {
            try {
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hyundaicard.appcard"));
                mainActivity.startActivity(intent);
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        if (url.startsWith("wallet")) {
            try {
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("samsungapps://ProductDetail/com.sec.android.wallet"));
                mainActivity.startActivity(intent);
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        /*--------------------------------
        # 인텐트 호출을 변환 (S)
         ---------------------------------*/
        if (url.startsWith("intent://")) {
            try {
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                //하나SK카드
                if (url.contains("com.hanaskcard.paycla")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.hanaskcard.paycla"));
                    mainActivity.startActivity(intent);
                }
                //SK 페이핀
                else if (url.contains("com.skp.android.paypin")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                    mainActivity.startActivity(intent);
                }
                //씨티카드
                else if (url.indexOf("intent://citispayapp") > -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.citibank.cardapp"));
                    mainActivity.startActivity(intent);
                } else {
                    try {
                        // Parses the URI again only to read the package it names. For example,
                        // "...;package=a.b;end" gives a store link for "a.b".
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        mainActivity.startActivity(marketIntent);
                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }

        // 기타 처리
        if (url.startsWith("market://details?id=")) {
            try {
                // A missing store app is ignored, and the link is never loaded in the WebView.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
            }
            return true;
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // For http and https the default implementation is used, so the WebView loads the page
            // itself.
            return super.shouldOverrideUrlLoading(view, url);
        } else {
            try {
                Intent intent = parseIntentUri(url);
                mainActivity.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                if (url.indexOf("paypin://") > -1) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.skp.android.paypin"));
                    mainActivity.startActivity(intent);
                } else {
                    try {
                        Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW);
                        marketIntent.setData(Uri.parse("market://details?id=" + intent.getPackage()));
                        mainActivity.startActivity(marketIntent);
                    } catch (URISyntaxException e1) {
                        e1.printStackTrace();
                    }
                }
                e.printStackTrace();
            } catch (URISyntaxException e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    /**
     * Most work is skipped while the error screen is showing. If connectivity is lost at this
     * point, the error screen is shown instead of recording and tracking the page.
     */
    @Override
    public void onPageStarted(final WebView view, String url, Bitmap favicon) {
        if (!mainActivity.networkErrorShown) {
            // 네트워크 연결 상태 확인
            if (!AppUtil.isNetworkAvailable(mainActivity)) {
                mainActivity.showNetworkError(view);
            } else {
                super.onPageStarted(view, url, favicon);

                AppUtil.log(LogLevel.ERROR, "onPageStarted : " + url);

                // Keeps the URL of the latest page that started loading.
                mainActivity.lastUrl = url;

                // 로그인 페이지에서 로그인 상태 확인
                if (mainActivity.canReload && url.contains(AppConfig.loginPage)) {
                    // canReload works as a one-shot flag: the login-state script runs once on the
                    // login page and then the flag is cleared until it is set again.
                    AppUtil.runScript(mainActivity.webView, "javascript:checkPowerappLoginState();", mainActivity.jsResultCallback);
                    mainActivity.canReload = false;
                }

                // Only the cookie length is logged, and only when cookies exist for this URL.
                String cookieString = CookieManager.getInstance().getCookie(url);
                if (cookieString != null && cookieString.length() > 0) {
                    AppUtil.log(LogLevel.ERROR, "cookie length : " + cookieString.length());
                }

                // 방문 URL 기록
                SessionManager.getInstance().recordUrl(url);

                // 페이지 로딩이 시작되었을 때 프로그래스바 보이기
                if (mainActivity.progressBar != null) {
                    mainActivity.progressBar.setVisibility(View.VISIBLE);
                }

                // 로그아웃 페이지가 아니면 페이지 방문 전달
                if (!url.contains("logout.html") || !url.contains("login.html") == false) {
                    // The enclosing test reduces to "the URL lacks logout.html or contains
                    // login.html", so m/logout.html is not tracked while m/login.html is. Tracking
                    // runs only when the order key is configured; a failed getRkey passes null on.
                    if (AppConfig.configMap.get(AppConfig.KEY_ORDER) != null) {
                        String rkey = null;
                        try {
                            rkey = AppUtil.getRkey(mainActivity);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        ConversionTracker.getInstance().trackPage(mainActivity, rkey, url);
                    }
                }
            }
        }
    }

    /**
     * Uses the older error callback and reacts only when connectivity is gone; other load errors
     * are left to the default handling.
     */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);

        if (!mainActivity.networkErrorShown) {
            // 네트워크 연결 상태 확인
            if (!AppUtil.isNetworkAvailable(mainActivity)) {
                mainActivity.showNetworkError(view);
            }
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The ScrollTopTask below is posted with zero delay, so it runs after this callback
        // returns, on the view's message queue.
        super.onPageFinished(view, url);

        // 로그인 페이지 처리
        if (url != null && url.contains("m/login.html"))
            mainActivity.webView.postDelayed(new ScrollTopTask(this), 0);

        // 특정 쇼핑몰 UTM 파라미터 추가
        if (AppConfig.clientId.equals("sampleshop1") || AppConfig.clientId.equals("sampleshop2") || AppConfig.clientId.equals("sampleshop3")) {
            // For these clients, every anchor whose href contains "/m/" gets UTM parameters. For
            // example, ".../m/a.html?p=1" becomes ".../m/a.html?p=1&utm_source=APP...",
            // ".../m/a.html" gets "?utm_source=APP...", and an href without ".html" always gets
            // the "?" form.
            String javascript = "javascript:aTagArr = document.getElementsByTagName(\"a\");" +
                    "for(var i = 0; i < aTagArr.length; i++){" +
                    "var hrefValue =aTagArr[i].href;" +
                    "var n = hrefValue.indexOf(\"/m/\"); " +
                    "var m = hrefValue.indexOf(\".html\");" +
                    "if(n > 0){" +
                    " if(m > 0){" +
                    " if(aTagArr[i].href.indexOf(\"?\") > 0){" +
                    "aTagArr[i].href=hrefValue+\"&utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"" +
                    "}else{" +
                    "aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"" +
                    "}}else{" +
                    "aTagArr[i].href=aTagArr[i].href+\"?utm_source=APP&utm_medium=hybrid&utm_campaign=Appandroid;\"" +
                    "}}}";
            AppUtil.runScript(view, javascript, mainActivity.jsResultCallback);
        }

        // 페이지 로딩이 끝났을 때 프로그래스바 숨기기
        if (mainActivity.progressBar != null) {
            // Hides the bar that onPageStarted made visible.
            mainActivity.progressBar.setVisibility(View.GONE);
        }

        // 카드 결제 처리
        if (url.contains("http://pggw.kcp.co.kr/card.do")) {
            String javascript;
            // On the card-payment gateway page, the viewport meta is rewritten to device width at
            // a fixed scale of 1.0, so the page cannot be zoomed.
            javascript = "javascript:metaArr = document.getElementsByTagName(\"meta\");" +
                    "for(var i = 0; i < metaArr.length; i++){" +
                    "metaName = metaArr[i].name;" +
                    "if(metaName==\"viewport\"){" +
                    "metaArr[i].content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, minimum-scale=1.0\"" +
                    "}" +
                    "}";
            AppUtil.runScript(view, javascript, mainActivity.jsResultCallback);
        }

        // 주문서 작성 페이지 처리
        if (url.contains("m/order.html")) {

            // 리퍼럴 처리를 위한 installReferrer 값을 가져옴
            String installReferrer = AppUtil.getInstallReferrer(mainActivity);

            // 주문서 작성 페이지에서 주문 연동을 위한 rkey를 가져옴
            String rkey = null;

            try {
                // A failed parse leaves rkey null, and then no script is injected for it.
                rkey = AppUtil.getRkey(mainActivity);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // hidden filed로 rkey값 전달
            if (rkey != null && rkey.length() > 0) {
                // Writes the rkey into the hidden powerapp_rkey field of form1 inside a
                // single-quoted JavaScript string.
                String javascript = String.format("javascript:document.form1.powerapp_rkey.value = '%s';", rkey);
                AppUtil.runScript(view, javascript, mainActivity.jsResultCallback);
            }

            // hidden filed로 리퍼럴 값 전달 (자바스크립트 문자열로 이스케이프)
            if (installReferrer != null && installReferrer.length() > 0) {
                // Backslashes are doubled before quotes are escaped, so the backslashes added for
                // quotes are not doubled again. For example, it's becomes it\'s inside the '%s'
                // literal.
                String escapedReferrer = installReferrer.replace("\\", "\\\\").replace("'", "\\'");
                String javascript = String.format("javascript:document.form1.powerapp_install_referrer.value = '%s';", escapedReferrer);
                AppUtil.runScript(view, javascript, mainActivity.jsResultCallback);
            }
        }

        // 모바일 주문완료 페이지 처리
        // 여기서 rkeyValue 값은 현재 사용되지 않음
        if (url.contains("order_complete.html")) {
            // Runs only when the order key is configured; the order number is kept on the activity
            // for the callback below.
            if (AppConfig.configMap.get(AppConfig.KEY_ORDER) != null) {
                String rkeyValue = null;

                try {
                    rkeyValue = AppUtil.getRkey(mainActivity);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // 주문번호 추출
                Uri uri = Uri.parse(url);
                // Holds null when the page URL has no ordernum parameter.
                mainActivity.pendingOrderNum = uri.getQueryParameter("ordernum");
                AppUtil.log(LogLevel.ERROR, "url getQueryParameter : " + mainActivity.pendingOrderNum);

                // 페이지에서 배송지 지역 정보를 추출
                String javascript = "javascript:" +
                        "function getDeliveryInfo() { " +
                        "    var getTd = document.getElementsByTagName('td'); " +
                        "    var localEight = new Array('서울', '경기','경기도','경남','경상남도','경북','경상북도','부산','전남','전라남도','전북','전라북도','충남','충청남도','충북','충청북도','대전','강원','강원도','제주','제주도','대구','울산','인천','광주','세종');" +
                        "    for (i = 0; i < getTd.length; i++) { " +
                        "        for (j = 0; j < localEight.length; j++) { " +
                        "            var tdTxt = document.getElementsByTagName('td')[i].outerText; " +
                        "            if (tdTxt.match(localEight[j])) { " +
                        "                var sign = /^[가-힣a-zA-Z\\s]+$/; " +
                        "                var out_text = ''; " +
                        "                for (var j = 0; j < tdTxt.length; j++) { " +
                        "                    if (sign.test(tdTxt.charAt(j))) { " +
                        "                        out_text += tdTxt.charAt(j); " +
                        "                    } " +
                        "                } " +
                        "                var outTxtArray = out_text.split(' '); " +
                        "                for (var i1 = 0; i1 < outTxtArray.length; i1++) { " +
                        "                    for (var i2 = 0; i2 < localEight.length; i2++) { " +
                        "                        var txt = String(outTxtArray[i1]); " +
                        "                        if (txt.match(localEight[i2])) { " +
                        "                            out_text = outTxtArray[i1] + ' ' + outTxtArray[i1 + 1]; " +
                        "                            return out_text; " +
                        "                        } " +
                        "                    } " +
                        "                } " +
                        "                break; " +
                        "            } " +
                        "        } " +
                        "    } " +
                        "}; " +
                        "getDeliveryInfo();";
                // The script scans td cells for a region name, keeps only Hangul letters, Latin
                // letters and spaces, and returns the matching word plus the word after it. For
                // example, "서울특별시 강남구 123" gives "서울특별시 강남구". If nothing matches it returns
                // undefined. The result goes to ValueReceiver together with this view.
                AppUtil.runScript(view, javascript, new ValueReceiver(this, view));
            }
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        // Only resources whose URL carries instagram_link are considered.
        if (url.contains("instagram_link=")) {
            // A hit-test type above UNKNOWN_TYPE means the touch hit a recognised element, so the
            // link opens in an external app and the WebView stops loading it.
            if (view.getHitTestResult().getType() > WebView.HitTestResult.UNKNOWN_TYPE) {
                view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                AppUtil.log(LogLevel.ERROR, "view.getHitTestResult().getType() : " + view.getHitTestResult().getType());
                // 로딩 중지
                view.stopLoading();
                AppUtil.log(LogLevel.ERROR, "RESLOAD : " + Uri.parse(url).toString());
            }
        }
    }
}
