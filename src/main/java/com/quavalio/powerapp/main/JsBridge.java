/*
 * Exposes MainActivity to page JavaScript through @JavascriptInterface methods, which run on the
 * WebView's bridge thread rather than the UI thread. Calls that only store values (upload
 * settings, request URLs, login flags, user info in PrefStore and SessionManager) run inline.
 * Anything touching views, toasts or the WebView is posted to the UI thread with runOnUiThread or
 * mainHandler, usually through a small Runnable that holds this bridge. The login methods decrypt
 * the user id and name, persist them, mark the session logged in and start the alarm and token
 * background tasks. All state is shared with the activity through its package-visible fields.
 */
package com.quavalio.powerapp.main;

import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.quavalio.powerapp.push.util.AlimSettingTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.LoadState;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.push.util.TokenUpdateTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class JsBridge
{
  /**
   * The activity whose fields every bridge call reads and changes; the Runnable helpers reach it
   * as bridge.activity.
   */
  final MainActivity activity;
  
  public JsBridge(MainActivity activity)
  {
    this.activity = activity;
  }
  
  @JavascriptInterface
  public void barotalkUpload(String uploadHost, String uploadFileName, String uploadMode, String uploadAuthCode, String uploadUserNo, String uploadNo)
  {
    // uploadState is reset to INIT before the new parameters are stored, so state from a previous
    // upload doesn't carry over.
    this.activity.uploadState = UploadState.INIT;
    try
    {
      // The host arrives URL-encoded in EUC-KR; if decoding fails, only the stack trace is printed
      // and uploadHost keeps its previous value.
      this.activity.uploadHost = URLDecoder.decode(uploadHost, "EUC-KR");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    this.activity.uploadFileName = uploadFileName;
    this.activity.uploadMode = uploadMode;
    this.activity.uploadAuthCode = uploadAuthCode;
    this.activity.uploadUserNo = uploadUserNo;
    this.activity.uploadNo = uploadNo;
    this.activity.pickImage();
  }
  
  @JavascriptInterface
  public void checkPowerappLoginState(String loginState, String loginKey)
  {
    AppUtil.log(LogLevel.ERROR, "checkPowerappLoginState Login :" + loginState);
    AppUtil.log(LogLevel.ERROR, "checkPowerappLoginState LoginKey : [hidden]");
    PrefStore prefStore = new PrefStore(this.activity);
    // Any value other than exactly N counts as logged in, e.g. Y or an empty string both mark the
    // session logged in and set PREF_AUTOLOGIN_VALUE to Y.
    if (loginState.equals("N"))
    {
      AppUtil.log(LogLevel.ERROR, loginState);
      SessionManager.getInstance().setLoggedIn(false);
      prefStore.putString("PREF_AUTOLOGIN_VALUE", "N");
    }
    else
    {
      SessionManager.getInstance().setLoggedIn(true);
      prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
    }
    // pendingRefresh is cleared first so this branch runs once: logged-in users get
    // PushHistoryActivity with REQ_CODE_SHOW_PUSH_HISTORY, and others get a toast and the login
    // page.
    if (this.activity.pendingRefresh)
    {
      this.activity.pendingRefresh = false;
      if (!loginState.equals("N"))
      {
        this.activity.startActivityForResult(new Intent(this.activity, PushHistoryActivity.class), MainActivity.REQ_CODE_SHOW_PUSH_HISTORY);
      }
      else
      {
        // Toast and WebView calls must run on the UI thread, not on the JavaBridge thread
        this.activity.runOnUiThread(new Runnable() { public void run() {
        Toast.makeText(JsBridge.this.activity, "알림 내용은 로그인 후 확인 가능합니다.", Toast.LENGTH_SHORT).show();
        String returnUrl = "";
        try
        {
          returnUrl = URLEncoder.encode(JsBridge.this.activity.webView.getUrl(), "utf-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          localUnsupportedEncodingException.printStackTrace();
        }
        JsBridge.this.activity.webView.loadUrl(AppConfig.BASE_URL + "m/login.html?return_url=" + returnUrl);
        }});
      }
      // The load state is reset to NONE whichever way the pending branch went.
      this.activity.sessionManager.setLoadState(LoadState.NONE);
    }
    else
    {
      // Without a pending refresh, the UI update and the toggle refresh with the login key run in
      // LoginStateRunnable.
      this.activity.runOnUiThread(new LoginStateRunnable(this, loginKey));
    }
  }
  
  @JavascriptInterface
  public void closeWindow()
  {
    this.activity.runOnUiThread(new CloseWindowRunnable(this));
  }
  
  @JavascriptInterface
  public void getRequestUrl(String memberUrl)
  {
    // This single-argument overload only logs and stores nothing in SessionManager.
    AppUtil.log(LogLevel.ERROR, "memberUrl : " + memberUrl);
  }
  
  @JavascriptInterface
  public void getRequestUrl(String memberUrl, String guestUrl)
  {
    AppUtil.log(LogLevel.ERROR, "getRequestUrl ++");
    // Relative URLs are resolved against the shop's base URL
    if (memberUrl != null && memberUrl.length() > 0)
    {
      // Uses the one-argument decode, which relies on the platform default charset; null or empty
      // values skip decoding and are stored as they came.
      memberUrl = URLDecoder.decode(memberUrl);
      if (!memberUrl.startsWith("http://") && !memberUrl.startsWith("https://"))
      {
        AppUtil.log(LogLevel.ERROR, "memberUrl.startsWith(http:// or http://) == false");
        // Nothing is inserted between the base URL and the path, e.g. m/order.html becomes
        // AppConfig.BASE_URL followed directly by m/order.html.
        memberUrl = AppConfig.BASE_URL + memberUrl;
      }
    }
    if (guestUrl != null && guestUrl.length() > 0)
    {
      guestUrl = URLDecoder.decode(guestUrl);
      if (!guestUrl.startsWith("http://") && !guestUrl.startsWith("https://")) {
        guestUrl = AppConfig.BASE_URL + guestUrl;
      }
    }
    AppUtil.log(LogLevel.ERROR, "memberUrl : " + memberUrl);
    AppUtil.log(LogLevel.ERROR, "guestUrl : " + guestUrl);
    SessionManager sessionManager = SessionManager.getInstance();
    // Both values are stored even when null or empty, replacing what SessionManager held before.
    sessionManager.setGuestUrl(guestUrl);
    sessionManager.setMemberUrl(memberUrl);
    AppUtil.log(LogLevel.ERROR, "getRequestUrl --");
  }
  
  @JavascriptInterface
  public void powerappLogin(String userId, String userName)
  {
    SessionManager.getInstance().setLoggedIn(true);
    PrefStore prefStore = new PrefStore(this.activity);
    String savedUserId = prefStore.getString("PREF_USER_ID", "");
    String savedUserName = prefStore.getString("PREF_USER_NAME", "");
    // The page passes the user id and name encrypted
    try
    {
      userId = CryptoUtil.decrypt(userId, "YOUR_LOGIN_DECRYPTION_KEY");
      userName = CryptoUtil.decrypt(userName, "YOUR_LOGIN_DECRYPTION_KEY");
    }
    catch (InvalidKeyException localException)
    {
      localException.printStackTrace();
    }
    catch (UnsupportedEncodingException localException)
    {
      localException.printStackTrace();
    }
    catch (NoSuchAlgorithmException localException)
    {
      localException.printStackTrace();
    }
    catch (NoSuchPaddingException localException)
    {
      localException.printStackTrace();
    }
    catch (InvalidAlgorithmParameterException localException)
    {
      localException.printStackTrace();
    }
    catch (IllegalBlockSizeException localException)
    {
      localException.printStackTrace();
    }
    catch (BadPaddingException localException)
    {
      localException.printStackTrace();
    }
    // A preference is written only when the value is non-null and differs from the stored one,
    // e.g. the same id on a repeat login causes no write.
    if ((userId != null) && (!userId.equals(savedUserId))) {
      prefStore.putString("PREF_USER_ID", userId);
    }
    if ((userName != null) && (!userName.equals(savedUserName))) {
      prefStore.putString("PREF_USER_NAME", userName);
    }
    // The header views are refreshed on the UI thread from the values just saved.
    this.activity.runOnUiThread(new UserInfoRunnable(this, prefStore));
    prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
    if (SessionManager.getInstance().isLoggedIn())
    {
      AlimSettingTask alimSettingTask = new AlimSettingTask(this.activity, false);
      try
      {
        // get() blocks the bridge thread until AlimSettingTask completes, so the token update
        // below starts only afterwards.
        alimSettingTask.execute(prefStore.getString("PREF_ALIM_VALUE", "N")).get();
      }
      catch (InterruptedException localInterruptedException)
      {
        localInterruptedException.printStackTrace();
      }
      catch (ExecutionException localExecutionException)
      {
        localExecutionException.printStackTrace();
      }
    }
    // TokenUpdateTask gets PREF_ALIM_VALUE, defaulting to N when none is stored, and is not waited
    // for.
    new TokenUpdateTask(this.activity, prefStore.getString("PREF_ALIM_VALUE", "N")).execute();
  }
  
  /**
   * Unlike the two-argument login, this one doesn't refresh the header views or run
   * AlimSettingTask; pushAgree writes PREF_ALIM_VALUE directly.
   */
  @JavascriptInterface
  public void powerappLogin(String userId, String userName, String pushAgree, String ignored)
  {
    SessionManager.getInstance().setLoggedIn(true);
    PrefStore prefStore = new PrefStore(this.activity);
    String savedUserId = prefStore.getString("PREF_USER_ID", "");
    String savedUserName = prefStore.getString("PREF_USER_NAME", "");
    // The page passes the user id and name encrypted
    try
    {
      userId = CryptoUtil.decrypt(userId, "YOUR_LOGIN_DECRYPTION_KEY");
      userName = CryptoUtil.decrypt(userName, "YOUR_LOGIN_DECRYPTION_KEY");
    }
    catch (InvalidKeyException localException)
    {
      localException.printStackTrace();
    }
    catch (UnsupportedEncodingException localException)
    {
      localException.printStackTrace();
    }
    catch (NoSuchAlgorithmException localException)
    {
      localException.printStackTrace();
    }
    catch (NoSuchPaddingException localException)
    {
      localException.printStackTrace();
    }
    catch (InvalidAlgorithmParameterException localException)
    {
      localException.printStackTrace();
    }
    catch (IllegalBlockSizeException localException)
    {
      localException.printStackTrace();
    }
    catch (BadPaddingException localException)
    {
      localException.printStackTrace();
    }
    if ((userId != null) && (!userId.equals(savedUserId))) {
      prefStore.putString("PREF_USER_ID", userId);
    }
    if ((userName != null) && (!userName.equals(savedUserName))) {
      prefStore.putString("PREF_USER_NAME", userName);
    }
    prefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
    if (SessionManager.getInstance().isLoggedIn())
    {
      // A null pushAgree leaves PREF_ALIM_VALUE unchanged and shows no toast; any value other than
      // exactly Y switches alerts off.
      if (pushAgree != null)
      {
        String message;
        if (pushAgree.equals("Y"))
        {
          prefStore.putString("PREF_ALIM_VALUE", "Y");
          message = "회원가입시 앱Push알림 수신동의하여 푸시알림이 ON 상태로 변경됩니다.\n(슬라이드 메뉴에서 설정 가능)";
        }
        else
        {
          prefStore.putString("PREF_ALIM_VALUE", "N");
          message = "회원가입시 앱Push알림 수신에 동의하지 않아 푸시알림이 OFF 상태로 변경됩니다.\n(슬라이드 메뉴에서 설정 가능)";
        }
        // The toast text is the message, a newline, then the configured alarm title with today's
        // date in yyyy.MM.dd form in parentheses.
        String today = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        final String toastText = String.format(message + "\n%s (%s)", AppConfig.values.get(AppConfig.KEY_ALIM_TITLE), today);
        this.activity.runOnUiThread(new Runnable() { public void run() { AppUtil.showToast(JsBridge.this.activity, toastText); } });
      }
      // Here the token update runs only inside the logged-in check, using the alarm value just
      // written.
      new TokenUpdateTask(this.activity, prefStore.getString("PREF_ALIM_VALUE", "N")).execute();
    }
  }
  
  @JavascriptInterface
  public void powerappLogout()
  {
    this.activity.mainHandler.post(new LogoutRunnable(this));
  }
  
  @JavascriptInterface
  public void powerappLogout(String agree, String returnUrl)
  {
    AppUtil.log(LogLevel.ERROR, "powerappLogout2 check :" + agree);
    AppUtil.log(LogLevel.ERROR, "powerappLogout2 returnUrl :" + returnUrl);
    // A relative returnUrl gets AppConfig.BASE_URL prefixed, e.g. m/index.html becomes BASE_URL
    // followed by m/index.html; absolute http or https URLs pass through.
    String url = (!returnUrl.startsWith("http://")) && (!returnUrl.startsWith("https://")) ? AppConfig.BASE_URL + returnUrl : returnUrl;
    this.activity.mainHandler.post(new AgreeLogoutRunnable(this, agree, url));
  }
  
  @JavascriptInterface
  public void powerapp_check_usim()
  {
    // The SIM check runs on the UI thread because its answer is returned by running script in the
    // WebView.
    this.activity.runOnUiThread(new UsimCheckRunnable(this));
  }
  
  @JavascriptInterface
  public void processContent(String price, String variable, String address)
  {
    // PaymentRequestRunnable adds the activity's pendingOrderNum and the stored rkey to these page
    // values.
    this.activity.runOnUiThread(new PaymentRequestRunnable(this, price, variable, address));
  }
  
  @JavascriptInterface
  public void showHTML(String html)
  {
    AppUtil.log(LogLevel.ERROR, "++showHTML++");
  }
  
  @JavascriptInterface
  public void simpleReg()
  {
    AppUtil.log(LogLevel.ERROR, "++simpleReg++");
  }
}
