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
  final MainActivity activity;
  
  public JsBridge(MainActivity paramMainActivity)
  {
    this.activity = paramMainActivity;
  }
  
  @JavascriptInterface
  public void barotalkUpload(String paramString1, String paramString2, String paramString3, String paramString4, String paramString5, String paramString6)
  {
    this.activity.pageState = UploadState.INIT;
    try
    {
      this.activity.uploadHost = URLDecoder.decode(paramString1, "EUC-KR");
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      localUnsupportedEncodingException.printStackTrace();
    }
    this.activity.uploadFileName = paramString2;
    this.activity.uploadMode = paramString3;
    this.activity.uploadAuthCode = paramString4;
    this.activity.uploadUserNo = paramString5;
    this.activity.uploadNo = paramString6;
    this.activity.pickImage();
  }
  
  @JavascriptInterface
  public void checkPowerappLoginState(String paramString1, String paramString2)
  {
    AppUtil.log(LogLevel.ERROR, "checkPowerappLoginState Login :" + paramString1);
    AppUtil.log(LogLevel.ERROR, "checkPowerappLoginState LoginKey : [hidden]");
    PrefStore localPrefStore = new PrefStore(this.activity);
    if (paramString1.equals("N"))
    {
      AppUtil.log(LogLevel.ERROR, paramString1);
      SessionManager.getInstance().setLoggedIn(false);
      localPrefStore.putString("PREF_AUTOLOGIN_VALUE", "N");
    }
    else
    {
      SessionManager.getInstance().setLoggedIn(true);
      localPrefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
    }
    if (this.activity.pendingRefresh)
    {
      this.activity.pendingRefresh = false;
      if (!paramString1.equals("N"))
      {
        Intent localIntent = new Intent(this.activity, PushHistoryActivity.class);
        this.activity.startActivityForResult(localIntent, 1000);
      }
      else
      {
        // Toast and WebView calls must run on the UI thread, not on the JavaBridge thread
        this.activity.runOnUiThread(new Runnable() { public void run() {
        Toast.makeText(JsBridge.this.activity, "알림 내용은 로그인 후 확인 가능합니다.", Toast.LENGTH_SHORT).show();
        String str2 = "";
        try
        {
          String str1 = JsBridge.this.activity.webView.getUrl();
          str2 = URLEncoder.encode(str1, "utf-8");
        }
        catch (UnsupportedEncodingException localUnsupportedEncodingException)
        {
          localUnsupportedEncodingException.printStackTrace();
        }
        JsBridge.this.activity.webView.loadUrl(AppConfig.BASE_URL + "m/login.html?return_url=" + str2);
        }});
      }
      this.activity.sessionManager.setLoadState(LoadState.NONE);
    }
    else
    {
      this.activity.runOnUiThread(new LoginStateRunnable(this, paramString2));
    }
  }
  
  @JavascriptInterface
  public void closeWindow()
  {
    this.activity.runOnUiThread(new CloseWindowRunnable(this));
  }
  
  @JavascriptInterface
  public void getRequestUrl(String paramString)
  {
    AppUtil.log(LogLevel.ERROR, "memberUrl : " + paramString);
  }
  
  @JavascriptInterface
  public void getRequestUrl(String paramString1, String paramString2)
  {
    AppUtil.log(LogLevel.ERROR, "getRequestUrl ++");
    // Relative URLs are resolved against the shop's base URL
    if (paramString1 != null && paramString1.length() > 0)
    {
      paramString1 = URLDecoder.decode(paramString1);
      if (!paramString1.startsWith("http://") && !paramString1.startsWith("https://"))
      {
        AppUtil.log(LogLevel.ERROR, "memberUrl.startsWith(http:// or http://) == false");
        paramString1 = AppConfig.BASE_URL + paramString1;
      }
    }
    if (paramString2 != null && paramString2.length() > 0)
    {
      paramString2 = URLDecoder.decode(paramString2);
      if (!paramString2.startsWith("http://") && !paramString2.startsWith("https://")) {
        paramString2 = AppConfig.BASE_URL + paramString2;
      }
    }
    AppUtil.log(LogLevel.ERROR, "memberUrl : " + paramString1);
    AppUtil.log(LogLevel.ERROR, "guestUrl : " + paramString2);
    SessionManager localSessionManager = SessionManager.getInstance();
    localSessionManager.setGuestUrl(paramString2);
    localSessionManager.setMemberUrl(paramString1);
    AppUtil.log(LogLevel.ERROR, "getRequestUrl --");
  }
  
  @JavascriptInterface
  public void powerappLogin(String paramString1, String paramString2)
  {
    SessionManager.getInstance().setLoggedIn(true);
    PrefStore localPrefStore = new PrefStore(this.activity);
    String str = localPrefStore.getString("PREF_USER_ID", "");
    String str1 = localPrefStore.getString("PREF_USER_NAME", "");
    // The page passes the user id and name encrypted
    try
    {
      paramString1 = CryptoUtil.decrypt(paramString1, "YOUR_LOGIN_DECRYPTION_KEY");
      paramString2 = CryptoUtil.decrypt(paramString2, "YOUR_LOGIN_DECRYPTION_KEY");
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
    if ((paramString1 != null) && (!paramString1.equals(str))) {
      localPrefStore.putString("PREF_USER_ID", paramString1);
    }
    if ((paramString2 != null) && (!paramString2.equals(str1))) {
      localPrefStore.putString("PREF_USER_NAME", paramString2);
    }
    this.activity.runOnUiThread(new UserInfoRunnable(this, localPrefStore));
    localPrefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
    if (SessionManager.getInstance().isLoggedIn())
    {
      AlimSettingTask localAlimSettingTask = new AlimSettingTask(this.activity, false);
      try
      {
        localAlimSettingTask.execute(new String[] { localPrefStore.getString("PREF_ALIM_VALUE", "N") }).get();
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
    new TokenUpdateTask(this.activity, localPrefStore.getString("PREF_ALIM_VALUE", "N")).execute(new Void[0]);
  }
  
  @JavascriptInterface
  public void powerappLogin(String paramString1, String paramString2, String paramString3, String paramString4)
  {
    SessionManager.getInstance().setLoggedIn(true);
    PrefStore localPrefStore = new PrefStore(this.activity);
    String str = localPrefStore.getString("PREF_USER_ID", "");
    String str1 = localPrefStore.getString("PREF_USER_NAME", "");
    // The page passes the user id and name encrypted
    try
    {
      paramString1 = CryptoUtil.decrypt(paramString1, "YOUR_LOGIN_DECRYPTION_KEY");
      paramString2 = CryptoUtil.decrypt(paramString2, "YOUR_LOGIN_DECRYPTION_KEY");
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
    if ((paramString1 != null) && (!paramString1.equals(str))) {
      localPrefStore.putString("PREF_USER_ID", paramString1);
    }
    if ((paramString2 != null) && (!paramString2.equals(str1))) {
      localPrefStore.putString("PREF_USER_NAME", paramString2);
    }
    localPrefStore.putString("PREF_AUTOLOGIN_VALUE", "Y");
    if (SessionManager.getInstance().isLoggedIn())
    {
      if (paramString3 != null)
      {
        String str2;
        if (paramString3.equals("Y"))
        {
          localPrefStore.putString("PREF_ALIM_VALUE", "Y");
          str2 = "회원가입시 앱Push알림 수신동의하여 푸시알림이 ON 상태로 변경됩니다.\n(슬라이드 메뉴에서 설정 가능)";
        }
        else
        {
          localPrefStore.putString("PREF_ALIM_VALUE", "N");
          str2 = "회원가입시 앱Push알림 수신에 동의하지 않아 푸시알림이 OFF 상태로 변경됩니다.\n(슬라이드 메뉴에서 설정 가능)";
        }
        String str3 = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA).format(new Date());
        final String str4 = String.format(str2 + "\n%s (%s)", AppConfig.values.get(AppConfig.KEY_ALIM_TITLE), str3);
        this.activity.runOnUiThread(new Runnable() { public void run() { AppUtil.showToast(JsBridge.this.activity, str4); } });
      }
      new TokenUpdateTask(this.activity, localPrefStore.getString("PREF_ALIM_VALUE", "N")).execute(new Void[0]);
    }
  }
  
  @JavascriptInterface
  public void powerappLogout()
  {
    this.activity.mainHandler.post(new LogoutRunnable(this));
  }
  
  @JavascriptInterface
  public void powerappLogout(String paramString1, String paramString2)
  {
    AppUtil.log(LogLevel.ERROR, "powerappLogout2 check :" + paramString1);
    AppUtil.log(LogLevel.ERROR, "powerappLogout2 returnUrl :" + paramString2);
    String str = (!paramString2.startsWith("http://")) && (!paramString2.startsWith("https://")) ? AppConfig.BASE_URL + paramString2 : paramString2;
    this.activity.mainHandler.post(new AgreeLogoutRunnable(this, paramString1, str));
  }
  
  @JavascriptInterface
  public void powerapp_check_usim()
  {
    this.activity.runOnUiThread(new UsimCheckRunnable(this));
  }
  
  @JavascriptInterface
  public void processContent(String paramString1, String paramString2, String paramString3)
  {
    this.activity.runOnUiThread(new PaymentRequestRunnable(this, paramString1, paramString2, paramString3));
  }
  
  @JavascriptInterface
  public void showHTML(String paramString)
  {
    AppUtil.log(LogLevel.ERROR, "++showHTML++");
  }
  
  @JavascriptInterface
  public void simpleReg()
  {
    AppUtil.log(LogLevel.ERROR, "++simpleReg++");
  }
}
