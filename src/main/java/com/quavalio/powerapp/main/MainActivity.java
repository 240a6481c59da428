/*
 * Runs the shop app's main screen: a WebView shows the shop's mobile pages, and a bottom menu bar
 * and right-hand drawer are built from AppConfig values and PrefStore preferences. onCreate shows
 * a splash image and waits for StartupTask; setupMainLayout inflates the drawer, menu and base
 * layouts chosen by config and wires the WebView; buildMenuItemsHalf then fills the bar, binds the
 * drawer views and sets initialized. The initialized flag gates updateNotiToggles and
 * refreshMainState, since both touch views that only exist after that point. The alarm,
 * manager-time and location toggles are kept both in PrefStore and in the alimValue, managerValue
 * and locationAgree fields, so every toggle path writes both. Taps, back presses, push and scheme
 * intents, permission answers and activity results all end up as WebView navigation or as a change
 * to SessionManager's load state, which records which feature asked for a login check.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.widget.DrawerLayout;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomButtonsController;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.quavalio.powerapp.sjh446.model.PushInfo;
import com.quavalio.powerapp.offlinepush.OfflinePushManager;
import com.quavalio.powerapp.offlinepush.PushAlarmReceiver;
import com.quavalio.powerapp.sjh446.receiver.PushStatsTask;
import com.quavalio.powerapp.sjh446.receiver.NotificationReceiver;
import com.quavalio.powerapp.push.util.AgreeDialog;
import com.quavalio.powerapp.push.util.AlimSettingTask;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.ConfirmDialog;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.CustomMenuItem;
import com.quavalio.powerapp.push.util.CustomMenuManager;
import com.quavalio.powerapp.push.util.DailyPopupDialog;
import com.quavalio.powerapp.push.util.ImageUploader;
import com.quavalio.powerapp.push.util.LinkLoadTask;
import com.quavalio.powerapp.push.util.LoadState;
import com.quavalio.powerapp.push.util.LoadingDialog;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.OptionDialog;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;
import com.quavalio.powerapp.push.util.StartupTask;
import com.quavalio.powerapp.push.util.SubWebView;
import com.quavalio.powerapp.push.util.TokenUpdateTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ExecutionException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * NewApi lint warnings are suppressed for the whole class, so version-dependent calls rely on the
 * explicit SDK_INT checks in setupWebView and flushCookies. The activity is itself the click
 * listener for every bottom-bar cell and drawer entry, and the touch listener for the two
 * manager-time fields.
 */
@SuppressLint("NewApi")
public class MainActivity extends Activity implements View.OnClickListener, View.OnTouchListener {
    /**
     * Window in milliseconds in which a second back press exits. Example: a press at t=10000
     * stores lastBackPressTime; a press at t=11500 gives an interval of 1500, which is within
     * 2000, so the exit path runs.
     */
    private final long doubleBackInterval = 2000;
    /**
     * Starts at 0, and currentTimeMillis is far larger than 2000, so the first back press always
     * falls outside the window and only records its time.
     */
    private long lastBackPressTime = 0;
    /**
     * Filled from the launching intent's extras in onCreate; onNewIntent overwrites directLink and
     * keywordParam with the new intent's values.
     */
    String secureKey, mKey, directLink, keywordParam, notiClick, deferredUrl;
    String savedValue, alimValue, locationAgree, managerValue;
    /**
     * popupOpen and innerPopupOpen decide which WebView the back key acts on in onKeyDown.
     * initialized is cleared in onCreate and set only at the end of buildMenuItemsHalf, and it
     * keeps the drawer-refresh methods from touching views that are not bound yet.
     */
    boolean popupOpen, deferredHandled = false, initialized = false, innerPopupOpen, pendingRefresh = false;
    DrawerLayout drawerLayout;
    LinearLayout closeLayout, alimLayout, reviewLayout, deliveryLayout, pushLayout, inviteLayout, barcodeButton, barcodeLine, eventLayout, locationSettingLayout, slideScrollLayout, versionInfoLayout;
    LinearLayout updateLayout, keywordLayout, joinLayout, alimMannerLayout, managerSettingLayout;
    LinearLayout userInfoLayout, menuGroupLayout, reserveLayout, emoneyLayout, pointLayout, couponLayout, loginLayout, bottomLayout, notiConfigLayout;
    FrameLayout userInfoFrame;
    TextView userNameText, userIdText, userGroupText, reserveText, emoneyText, pointText, couponText;
    private TextView joinText, barcodeText, versionText, latestVersionText;
    private Button childLoginButton;
    private TextView openSourceText;
    EditText startEdit, endEdit;
    ImageView alimIcon, locationIcon, splashImage;
    private ImageView managerIcon, barcodeImage, pushBadgeImage;
    private LinearLayout badgeLayout;
    private Bitmap barcodeBitmap;
    AlertDialog.Builder alertBuilder;
    ProgressBar progressBar;
    private ConfirmDialog confirmDialog;
    OptionDialog optionDialog;
    DailyPopupDialog dailyPopup;
    ImageUploader imageUploader;
    private WebView failedWebView;
    private PushBadgeReceiver pushBadgeReceiver;
    private View.OnClickListener menuClickListener;
    /**
     * Request codes; each one is matched by one branch of onActivityResult or
     * onRequestPermissionsResult. The location code is also used by onClick to call
     * onRequestPermissionsResult directly with a denial.
     */
    private static final int REQ_CODE_PERMISSION_ACCESS_LOCATION = 128;
    private static final int REQ_CODE_SHOW_LOCATION_SETTINGS = 10005;
    static final int REQ_CODE_OPEN_LEGACY_FILE_CHOOSER = 10001;
    static final int REQ_CODE_OPEN_FILE_CHOOSER = 10004;
    private static final int REQ_CODE_PICK_IMAGE = 10002;
    private static final int REQ_CODE_OPEN_POPUP = 10000;
    static final int REQ_CODE_SHOW_PUSH_HISTORY = 1000;
    private static final int REQ_CODE_SHOW_NETWORK_ERROR = 400;
    private static final int REQ_CODE_UNEXPECTED_EXIT = 30005;
    WebView webView;
    SubWebView innerPopupWebView, popupWebView;
    /**
     * Raw file-chooser callbacks: the legacy one receives a single Uri, filePathCallback an array
     * of Uri; onActivityResult nulls each after its one delivery.
     */
    ValueCallback legacyFileChooserCallback, filePathCallback;
    /**
     * Keys of the enabled bottom-bar items. Each key is also the name of a drawable, whose
     * resource id becomes the cell's view id that onClick switches on. buildMenuItemsHalf appends
     * to it without clearing it first.
     */
    private ArrayList menuItems = new ArrayList();
    /**
     * Created while the activity is constructed on the main thread, so runnables posted to it run
     * on the UI thread.
     */
    final Handler mainHandler = new Handler();
    SessionManager sessionManager;
    /**
     * URL to load again after the network-error screen reports that the network is back; when
     * null, the failed WebView is reloaded instead.
     */
    String pendingUrl = null;
    boolean networkErrorShown = false;
    /**
     * Gallery-upload parameters; when the pick result arrives in the GALLY state they are copied
     * into a new ImageUploader as form parameters.
     */
    String pendingOrderNum = "", lastUrl, uploadMode, uploadHost, uploadFileName, uploadAuthCode, uploadUserNo, uploadNo;
    private final int defaultDelayMs = 500;
    boolean menuLoaded = false;
    private ConfigChangeHandler configHandler;
    /**
     * Upload state: pickImage moves INIT to GALLY, the pick-result branch moves GALLY to SETTING
     * when it builds an uploader, and any activity result still in GALLY at the end is reset to
     * NONE.
     */
    UploadState uploadState = UploadState.NONE;
    boolean canReload = true;
    boolean drawerReady;
    /**
     * One listener instance is shared by the LED, vibration, sound and screen checkboxes in the
     * drawer.
     */
    private CompoundButton.OnCheckedChangeListener notiCheckListener = new NotiCheckListener(this);

    boolean failDialogShown;
    boolean splashRemoved;
    /**
     * Stacks a badge layer over a menu icon inside a FrameLayout: the icon's layout is added first
     * and the full-size badge layer second, so the badge draws on top at the top-right corner. The
     * layer starts hidden; updateBadge shows it. The badgeLayout field is reassigned on each call,
     * so updateBadge only controls the layer made by the latest call.
     */
    private FrameLayout wrapWithBadge(LinearLayout wrapLayout, ImageView icon) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setLayoutParams(layoutParams);
        wrapLayout.addView(icon);
        frameLayout.addView(wrapLayout);
        // At most one cell per menu build is wrapped (the push item, or the more item when there
        // is no push item), which is why a single field is enough.
        badgeLayout = new LinearLayout(this);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        badgeLayout.setGravity(Gravity.TOP | Gravity.RIGHT);
        badgeLayout.setLayoutParams(layoutParams);
        badgeLayout.setVisibility(View.GONE);
        ImageView badge = new ImageView(this);
        badge.setImageResource(R.drawable.bottom_push_n);
        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        badge.setLayoutParams(layoutParams);
        badgeLayout.addView(badge);
        frameLayout.addView(badgeLayout);
        long now = System.currentTimeMillis();
        Calendar date = Calendar.getInstance();
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMddHHmmssSSS");
        Date nowd = new Date(now);
        simpleDate.format(nowd);
        date.setTimeInMillis(now);
        return frameLayout;
    }

    /**
     * Stops the failing load, remembers which WebView failed so the network-error result can
     * reload that same view, and opens NetworkErrorActivity for a result. networkErrorShown stays
     * true until the result branch sees the network again.
     */
    void showNetworkError(WebView target) {
        failedWebView = target;
        failedWebView.stopLoading();
        networkErrorShown = true;
        startActivityForResult(new Intent(this, NetworkErrorActivity.class), REQ_CODE_SHOW_NETWORK_ERROR);
    }

    /**
     * Adds a thin horizontal progress bar at the top of the given frame. Its maximum is 100, so a
     * 0–100 page-load percentage can be set on it directly.
     */
    void addProgressBar(FrameLayout baseFrame) {
        AppUtil.log(LogLevel.ERROR, "progressBarHeight : " + 5);
        progressBar = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        // The height 5 is in raw pixels, not dp, so the bar is thinner on denser screens.
        LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5);
        progressParams.gravity = Gravity.TOP;
        Resources res = getResources();
        progressBar.setProgressDrawable(res.getDrawable(R.xml.custom_progressbar));
        progressBar.setLayoutParams(progressParams);
        progressBar.setMax(100);
        baseFrame.addView(progressBar);
    }

    /**
     * Lets a downloaded icon in the app's files directory replace a bundled drawable. Falls back
     * to the drawable both when the file is missing and when BitmapFactory returns null because
     * the file cannot be decoded.
     */
    private void setImageOrDefault(ImageView target, String filePath, int defaultResource) {
        File imgFile = new File(filePath);
        if (!imgFile.exists()) {
            target.setImageResource(defaultResource);
        } else {
            Bitmap myBitmap = BitmapFactory.decodeFile(filePath);
            if (myBitmap == null) {
                target.setImageResource(defaultResource);
            } else {
                target.setImageBitmap(myBitmap);
            }
        }
    }

    /**
     * Does nothing until buildMenuItemsHalf has bound alimIcon and managerIcon. When logged in, it
     * shows a loading dialog and starts UserInfoFetchThread with it and the given user number. It
     * then sets both toggle images from PrefStore. Both branches of each MENU_THEME check choose
     * the same drawable, so the image depends only on whether the preference is "Y".
     */
    void updateNotiToggles(String user_no) {
        if (initialized) {
            if (SessionManager.getInstance().isLoggedIn()) {
                LoadingDialog loadingDialog = LoadingDialog.show(this, "", "", true, false, null);
                new UserInfoFetchThread(this, this, loadingDialog, user_no).start();
            }
            PrefStore pref = new PrefStore(this);
            if (pref.getString("PREF_ALIM_VALUE", "N").equals("Y")) {
                if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {
                    alimIcon.setImageResource(R.drawable.toggle_on);
                } else {
                    alimIcon.setImageResource(R.drawable.toggle_on);
                }
            } else {
                if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {
                    alimIcon.setImageResource(R.drawable.toggle_off);
                } else {
                    alimIcon.setImageResource(R.drawable.toggle_off);
                }
            }
            if (pref.getString("PREF_MANAGER_VALUE", "N").equals("Y")) {
                if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {
                    managerIcon.setImageResource(R.drawable.toggle_on);
                } else {
                    managerIcon.setImageResource(R.drawable.toggle_on);
                }
            } else {
                if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {
                    managerIcon.setImageResource(R.drawable.toggle_off);
                } else {
                    managerIcon.setImageResource(R.drawable.toggle_off);
                }
            }
        }
    }

    /**
     * Zero-pads each part to two digits, so hour 7 and minute 5 become "07:05", while 13 and 45
     * stay "13:45". A where value of "1" writes the start field; any other value writes the end
     * field.
     */
    void setTimeText(String where, int hour, int minute) {
        String hourText = "";
        String minuteText = "";
        if (String.valueOf(hour).length() == 1) {
            hourText = "0" + String.valueOf(hour);
        } else {
            hourText = String.valueOf(hour);
        }
        if (String.valueOf(minute).length() == 1) {
            minuteText = "0" + String.valueOf(minute);
        } else {
            minuteText = String.valueOf(minute);
        }
        if (where.equals("1")) {
            startEdit.setText(hourText + ":" + minuteText);
        } else {
            endEdit.setText(hourText + ":" + minuteText);
        }
    }

    /**
     * Handles a feature that needs login when the page cannot be asked directly. With auto-login
     * "Y", it loads the given url, or with a null url sends message 1 to SessionEventHandler.
     * Otherwise, for the DELIVERY, INVITE, REVIEW and QNA states, it opens the login page with the
     * current page as return_url and chooses a toast for that state. It then closes the drawer and
     * clears the load state. Any other state gets the plain login page and no toast.
     */
    private void handleLoginRequired(String url, LoadState state) {
        if (new PrefStore(this).getString("PREF_AUTOLOGIN_VALUE", "").equals("Y")) {
            if (url != null) {
                webView.loadUrl(url);
            } else {
                new SessionEventHandler(this).sendEmptyMessage(1);
            }
        } else {
            String message = null;
            if (state.equals(LoadState.DELIVERY)) {
                String returnUrl = "";
                try {
                    returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url=" + returnUrl);
                // Toast text for the delivery case; it is shown only after the login page has been
                // requested below.
                message = "\ubc30\uc1a1\uc870\ud68c\ub294 \ub85c\uadf8\uc778 \ud6c4 \uc870\ud68c \uac00\ub2a5\ud569\ub2c8\ub2e4.";
            } else if (state.equals(LoadState.INVITE)) {
                String returnUrl = "";
                try {
                    returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url=" + returnUrl);
                message = "\uce5c\uad6c\ucd08\ub300\ub294 \ub85c\uadf8\uc778 \ud6c4 \ucd08\ub300 \uac00\ub2a5\ud569\ub2c8\ub2e4.";
            } else if (state.equals(LoadState.REVIEW)) {
                String returnUrl = "";
                try {
                    returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url=" + returnUrl);
                message = "\uac04\ud3b8\ub9ac\ubdf0\ub294 \ub85c\uadf8\uc778 \ud6c4 \uc791\uc131 \uac00\ub2a5\ud569\ub2c8\ub2e4.";
            } else if (state.equals(LoadState.QNA)) {
                String returnUrl = "";
                try {
                    returnUrl = URLEncoder.encode(webView.getUrl(), "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                webView.loadUrl(AppConfig.shopUrl + "m/login.html?return_url=" + returnUrl);
                message = "\uac04\ud3b8\ubb38\uc758\ub294 \ub85c\uadf8\uc778 \ud6c4 \uc791\uc131 \uac00\ub2a5\ud569\ub2c8\ub2e4.";
            }
            if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                drawerLayout.closeDrawer(Gravity.RIGHT);
            }
            // Clears the pending feature that onClick stored before calling this method.
            sessionManager.setLoadState(LoadState.NONE);
            // A non-null message means one of the four states matched and the login page is
            // already loading; otherwise the plain login page is loaded here.
            if (message != null) {
                Toast.makeText(this, message, Toast.LENGTH_LONG).show();
            } else {
                webView.loadUrl(AppConfig.shopUrl + "m/login.html");
            }
        }
    }

    /**
     * Builds the bottom bar and binds the drawer, in three steps: choose enabled items, build one
     * cell per item, then find the drawer views and restore their states. It needs setupMainLayout
     * to have run first, because the drawer views come from the layouts inflated there. mMap's
     * keys are iterated in the order AppUtil.getSortedKeys returns, and that order becomes the
     * left-to-right order of the bar. whiteBackground forces a light grey cell background.
     */
    void buildMenuItemsHalf(Map mMap, boolean whiteBackground) {

        List keyList = AppUtil.getSortedKeys(mMap);
        for (Object menuItem : keyList) {
            String menuName = (String) menuItem;
            AppUtil.log(LogLevel.ERROR, menuName + "///" + mMap.get(menuItem));
            // Keys arrive with their surrounding double quotes, so each comparison includes the
            // literal quote characters.
            if (menuName.equals("\"back_path\"")) {
                 if (((String) AppConfig.values.get(AppConfig.BACK_MENU)).equals("true")) {
                    menuItems.add("back");
                }
            } else if (menuName.equals("\"forward_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.FORWARD_MENU)).equals("true")) {
                    // The key "forword" must match the drawable name R.drawable.forword, which
                    // onClick uses as the case for this cell.
                    menuItems.add("forword");
                }
            } else if (menuName.equals("\"delivery_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.DELIVERY_MENU)).equals("true")) {
                    // The delivery entry uses the key "search", so its cell's id is
                    // R.drawable.search.
                    menuItems.add("search");
                }
            } else if (menuName.equals("\"invite_path\"")) {
                // Invite needs both flags to be "true"; review, below, needs REVIEW_ENABLED "YES"
                // and REVIEW_MENU "true".
                if (((String) AppConfig.values.get(AppConfig.INVITE_ENABLED)).equals("true") && ((String) AppConfig.values.get(AppConfig.INVITE_MENU)).equals("true")) {
                    menuItems.add("invite");
                }
            } else if (menuName.equals("\"review_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.REVIEW_ENABLED)).equals("YES") && ((String) AppConfig.values.get(AppConfig.REVIEW_MENU)).equals("true")) {
                    menuItems.add("review");
                }
            } else if (menuName.equals("\"push_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.PUSH_MENU)).equals("true")) {
                    menuItems.add("push");
                }
            } else if (menuName.equals("\"menu_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.MORE_MENU)).equals("true")) {
                    menuItems.add("more");
                }
            } else if (menuName.equals("\"home_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.HOME_MENU)).equals("true")) {
                    menuItems.add("home");
                }
            } else if (menuName.equals("\"mypage_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.MYPAGE_MENU)).equals("true")) {
                    menuItems.add("my");
                }
            } else if (menuName.equals("\"basket_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.BASKET_MENU)).equals("true")) {
                    menuItems.add("basket");
                }
            } else if (menuName.equals("\"refresh_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.REFRESH_MENU)).equals("true")) {
                    menuItems.add("refresh");
                }
            } else if (menuName.equals("\"custom_menu_1_path\"")) {
                // A custom entry appears only when CustomMenuManager holds an item at index n-1
                // for custom_n.
                if (CustomMenuManager.getInstance().getItem(0) != null) {
                    menuItems.add("custom_1");
                }
            } else if (menuName.equals("\"custom_menu_2_path\"")) {
                if (CustomMenuManager.getInstance().getItem(1) != null) {
                    menuItems.add("custom_2");
                }
            } else if (menuName.equals("\"custom_menu_3_path\"")) {
                if (CustomMenuManager.getInstance().getItem(2) != null) {
                    menuItems.add("custom_3");
                }
            } else if (menuName.equals("\"custom_menu_4_path\"")) {
                if (CustomMenuManager.getInstance().getItem(3) != null) {
                    menuItems.add("custom_4");
                }
            } else if (menuName.equals("\"custom_menu_5_path\"")) {
                if (CustomMenuManager.getInstance().getItem(4) != null) {
                    menuItems.add("custom_5");
                }
            } else if (menuName.equals("\"custom_menu_6_path\"")) {
                if (CustomMenuManager.getInstance().getItem(5) != null) {
                    menuItems.add("custom_6");
                }
            } else if (menuName.equals("\"custom_menu_7_path\"")) {
                if (CustomMenuManager.getInstance().getItem(6) != null) {
                    menuItems.add("custom_7");
                }
            } else if (menuName.equals("\"custom_menu_8_path\"")) {
                if (CustomMenuManager.getInstance().getItem(7) != null) {
                    menuItems.add("custom_8");
                }
            } else if (menuName.equals("\"custom_menu_9_path\"")) {
                if (CustomMenuManager.getInstance().getItem(8) != null) {
                    menuItems.add("custom_9");
                }
            } else if (menuName.equals("\"custom_menu_10_path\"")) {
                if (CustomMenuManager.getInstance().getItem(9) != null) {
                    menuItems.add("custom_10");
                }
            } else if (menuName.equals("\"category_path\"")) {
                if (((String) AppConfig.values.get(AppConfig.CATEGORY_MENU)).equals("true")) {
                    menuItems.add("category");
                }
            } else if (menuName.equals("\"scrap_path\"")) {
                // Scrap compares through "true".equals, so a missing SCRAP_MENU entry just skips
                // the item; the other branches cast and call equals on the value, so their
                // AppConfig entries must be present.
                if ("true".equals(AppConfig.values.get(AppConfig.SCRAP_MENU))) {
                    menuItems.add("scrap");
                }
            }
        }
        // pushRegistered becomes true if any chosen item is "push"; it decides below whether the
        // push cell or the more cell carries the badge.
        int menuCount = menuItems.size();
        for (int x = 0; x < menuCount; x++) {
            if (((String) menuItems.get(x)).equals("push")) {
                pushRegistered = true;
                break;
            }
        }

        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        // Every cell shares these params with weight 1, so the bar's width is split evenly: with
        // five items, each cell takes a fifth.
        final LinearLayout.LayoutParams menuItemLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        final LinearLayout.LayoutParams menuIconLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        menuItemLayoutParams.weight = 1;
        // 40 dp converted to pixels for the icon size; at a density of 3.0 this gives 120 px.
        int px1 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        menuIconLayoutParams.width = px1;
        int px2 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, getResources().getDisplayMetrics());
        menuIconLayoutParams.height = px2;

        for (int index = 0; index < menuItems.size(); index++) {
            final ImageView menuIcon = new ImageView(this);
            final LinearLayout menuItemLayout = new LinearLayout(this);
            final LinearLayout menuIconLayout = new LinearLayout(this);

            menuItemLayout.setLayoutParams(menuItemLayoutParams);
            menuIconLayout.setLayoutParams(menuItemLayoutParams);
            // With whiteBackground the cell is always #F5F5F5. Otherwise MENU_BG_COLOR is used as
            // a hex value without its leading '#', and white is used when that value is empty.
            // Color.parseColor throws IllegalArgumentException if the configured text is not a
            // valid color.
            if (!((String) AppConfig.values.get(AppConfig.MENU_BG_COLOR)).isEmpty()) {
                if (whiteBackground) {
                    menuItemLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    menuItemLayout.setBackgroundColor(Color.parseColor("#" + (String) AppConfig.values.get(AppConfig.MENU_BG_COLOR)));
                }
            } else {
                if (whiteBackground) {
                    menuItemLayout.setBackgroundColor(Color.parseColor("#F5F5F5"));
                } else {
                    menuItemLayout.setBackgroundColor(Color.parseColor("#ffffff"));
                }
            }
            menuIconLayout.setGravity(Gravity.CENTER);
            // Looks up a drawable named after the item key; its id becomes the cell's view id and
            // so selects the matching case in onClick. getIdentifier returns 0 if no drawable has
            // that name.
            int resId = getResources().getIdentifier((String) menuItems.get(index), "drawable", getPackageName());
            menuItemLayout.setId(resId);
            menuItemLayout.setOnClickListener(this);
            if (((String) menuItems.get(index)).equals("back")) {
                // Each built-in icon can be replaced by a PNG in the files directory, with the
                // bundled drawable as fallback.
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_back.png", R.drawable.back);
            }
            if (((String) menuItems.get(index)).equals("forword")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_forward.png", R.drawable.forword);
            }
            if (((String) menuItems.get(index)).equals("home")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_home.png", R.drawable.home);
            }
            if (((String) menuItems.get(index)).equals("category")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_category.png", R.drawable.category);
            }
            if (((String) menuItems.get(index)).equals("basket")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_basket.png", R.drawable.basket);
            }
            if (((String) menuItems.get(index)).equals("search")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_delivery.png", R.drawable.search);
            }
            if (((String) menuItems.get(index)).equals("my")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_mypage.png", R.drawable.my);
            }
            if (((String) menuItems.get(index)).equals("invite")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_invite.png", R.drawable.invite);
            }
            if (((String) menuItems.get(index)).equals("review")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_review.png", R.drawable.review);
            }
            if (((String) menuItems.get(index)).equals("push")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_push.png", R.drawable.push);
            }
            if (((String) menuItems.get(index)).equals("more")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_menu.png", R.drawable.more);
            }
            PrefStore pref = new PrefStore(this);
            if (((String) menuItems.get(index)).equals("custom_1")) {
                // A custom item's image file name comes from PrefStore, defaulting to
                // powerapp_custom_menu_N, and is looked up as that name plus ".png" in the files
                // directory.
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_1_IMAGE, "powerapp_custom_menu_1");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_1);
            }
            if (((String) menuItems.get(index)).equals("custom_2")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_2_IMAGE, "powerapp_custom_menu_2");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_2);
            }
            if (((String) menuItems.get(index)).equals("custom_3")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_3_IMAGE, "powerapp_custom_menu_3");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_3);
            }
            if (((String) menuItems.get(index)).equals("custom_4")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_4_IMAGE, "powerapp_custom_menu_4");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_4);
            }
            if (((String) menuItems.get(index)).equals("custom_5")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_5_IMAGE, "powerapp_custom_menu_5");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_5);
            }
            if (((String) menuItems.get(index)).equals("custom_6")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_6_IMAGE, "powerapp_custom_menu_6");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_6);
            }
            if (((String) menuItems.get(index)).equals("custom_7")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_7_IMAGE, "powerapp_custom_menu_7");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_7);
            }
            if (((String) menuItems.get(index)).equals("custom_8")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_8_IMAGE, "powerapp_custom_menu_8");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_8);
            }
            if (((String) menuItems.get(index)).equals("custom_9")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_9_IMAGE, "powerapp_custom_menu_9");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_9);
            }
            if (((String) menuItems.get(index)).equals("custom_10")) {
                String cstImage = pref.getString(AppConfig.CUSTOM_MENU_10_IMAGE, "powerapp_custom_menu_10");
                setImageOrDefault(menuIcon, getFilesDir() + "/" + cstImage + ".png", R.drawable.custom_10);
            }
            if (((String) menuItems.get(index)).equals("refresh")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_refresh.png", R.drawable.refresh);
            }
            if (((String) menuItems.get(index)).equals("scrap")) {
                setImageOrDefault(menuIcon, getFilesDir() + "/powerapp_scrap.png", R.drawable.scrap);
            }

            menuIcon.setScaleType(ImageView.ScaleType.FIT_CENTER);
            menuIcon.setLayoutParams(menuIconLayoutParams);
            // Badge placement: plain cells for everything except push and more; push gets the
            // badge wrapper, and more gets it only when no push item exists. Because a push item
            // always sets pushRegistered, the final else only covers more when push is present.
            if (!((String) menuItems.get(index)).equals("push") && !((String) menuItems.get(index)).equals("more")) {
                menuIconLayout.addView(menuIcon);
                menuItemLayout.addView(menuIconLayout);
            } else if (pushRegistered && ((String) menuItems.get(index)).equals("push")) {
                FrameLayout frameLayout = wrapWithBadge(menuIconLayout, menuIcon);
                menuItemLayout.addView(frameLayout);
            } else if (!pushRegistered && ((String) menuItems.get(index)).equals("more")) {

                FrameLayout frameLayout = wrapWithBadge(menuIconLayout, menuIcon);

                menuItemLayout.addView(frameLayout);
            } else {
                menuIconLayout.addView(menuIcon);
                menuItemLayout.addView(menuIconLayout);
            }
            bottomLayout.addView(menuItemLayout);
        }
            // Drawer binding starts here. All of these ids live in the menu and drawer layouts
            // inflated by setupMainLayout, and this activity becomes their click listener.
            PrefStore pref = new PrefStore(this);
            closeLayout = (LinearLayout) findViewById(R.id.ly_close);
            alimLayout = (LinearLayout) findViewById(R.id.btn_alim);
            alimMannerLayout = (LinearLayout) findViewById(R.id.btn_alim_manner);
            startEdit = (EditText) findViewById(R.id.start_edit);
            endEdit = (EditText) findViewById(R.id.end_edit);
            updateLayout = (LinearLayout) findViewById(R.id.btn_update);
            reviewLayout = (LinearLayout) findViewById(R.id.btn_review);
            deliveryLayout = (LinearLayout) findViewById(R.id.btn_delivery);
            pushLayout = (LinearLayout) findViewById(R.id.btn_push);
            alimIcon = (ImageView) findViewById(R.id.iconAlim);
            managerIcon = (ImageView) findViewById(R.id.iconAlim2);
            inviteLayout = (LinearLayout) findViewById(R.id.btn_invite);
            locationIcon = (ImageView) findViewById(R.id.locationAlim2);
            locationSettingLayout = (LinearLayout) findViewById(R.id.btn_alim_location_setting);
            userInfoLayout = (LinearLayout) findViewById(R.id.user_info_linear);
            userInfoLayout.setOnClickListener(this);
            userInfoFrame = (FrameLayout) findViewById(R.id.menu_user_info_frame);
            slideScrollLayout = (LinearLayout) findViewById(R.id.slide_scroll);
            slideScrollLayout.setOnClickListener(this);
            userNameText = (TextView) findViewById(R.id.user_name_text);
            userIdText = (TextView) findViewById(R.id.user_id_text);
            userGroupText = (TextView) findViewById(R.id.user_group_text);
            menuGroupLayout = (LinearLayout) findViewById(R.id.menu_group_linear);

            reserveLayout = (LinearLayout) findViewById(R.id.user_reserve_linear);
            reserveLayout.setOnClickListener(this);
            emoneyLayout = (LinearLayout) findViewById(R.id.user_emoney_linear);
            emoneyLayout.setOnClickListener(this);
            pointLayout = (LinearLayout) findViewById(R.id.user_point_linear);
            pointLayout.setOnClickListener(this);
            couponLayout = (LinearLayout) findViewById(R.id.user_coupon_linear);
            couponLayout.setOnClickListener(this);

            reserveText = (TextView) findViewById(R.id.user_reserve_text);
            emoneyText = (TextView) findViewById(R.id.user_emoney_text);
            pointText = (TextView) findViewById(R.id.user_point_text);
            couponText = (TextView) findViewById(R.id.user_coupon_text);
            loginLayout = (LinearLayout) findViewById(R.id.btn_login);
            childLoginButton = (Button) findViewById(R.id.btn_child_login);
            childLoginButton.setOnClickListener(this);
            // An INVITE_TYPE of "NOT" hides the drawer's invite entry whatever INVITE_MENU says.
            if (((String) AppConfig.values.get(AppConfig.INVITE_TYPE)).equals("NOT")) {
                inviteLayout.setVisibility(View.GONE);
            }
            joinText = (TextView) findViewById(R.id.join_txt);
            managerSettingLayout = (LinearLayout) findViewById(R.id.btn_alim_manager_setting);
            joinLayout = (LinearLayout) findViewById(R.id.btn_join);
            if (((String) AppConfig.values.get(AppConfig.REVIEW_ENABLED)).equals("YES")) {
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                reviewLayout.setVisibility(View.GONE);
            }
            keywordLayout = (LinearLayout) findViewById(R.id.btn_alim_keyword);

            if (((String) AppConfig.values.get(AppConfig.REVIEW_ENABLED)).equals("YES")) {
                reviewLayout.setVisibility(View.VISIBLE);
            } else {
                reviewLayout.setVisibility(View.GONE);
            }
            pushBadgeImage = (ImageView) findViewById(R.id.pushBadgeBtn);
            pushBadgeImage.setVisibility(View.GONE);

            // The checkboxes are restored from PrefStore (default true) before the shared listener
            // is attached, so restoring them does not fire it.
            notiConfigLayout = (LinearLayout) findViewById(R.id.noti_config_ly);
            boolean mLedValue = pref.getBoolean("PREF_LED_VALUE", true);
            boolean mVibrationValue = pref.getBoolean("PREF_VIBRATION_VALUE", true);
            boolean mSoundValue = pref.getBoolean("PREF_SOUND_VALUE", true);
            boolean mScreenValue = pref.getBoolean("PREF_SCREEN_VALUE", true);

            CheckBox mLedCheckbox = (CheckBox) findViewById(R.id.select_led);
            CheckBox mVibrationCheckbox = (CheckBox) findViewById(R.id.select_vibration);
            CheckBox mSoundCheckbox = (CheckBox) findViewById(R.id.select_sound);
            CheckBox mScreenCheckbox = (CheckBox) findViewById(R.id.select_screen);
            mScreenCheckbox.setChecked(mScreenValue);
            mLedCheckbox.setChecked(mLedValue);
            mVibrationCheckbox.setChecked(mVibrationValue);
            mSoundCheckbox.setChecked(mSoundValue);
            mLedCheckbox.setOnCheckedChangeListener(notiCheckListener);
            mVibrationCheckbox.setOnCheckedChangeListener(notiCheckListener);
            mSoundCheckbox.setOnCheckedChangeListener(notiCheckListener);
            mScreenCheckbox.setOnCheckedChangeListener(notiCheckListener);

            joinLayout.setOnClickListener(this);
            closeLayout.setOnClickListener(this);
            alimLayout.setOnClickListener(this);
            alimMannerLayout.setOnClickListener(this);
            managerSettingLayout.setOnClickListener(this);
            updateLayout.setOnClickListener(this);
            reviewLayout.setOnClickListener(this);
            deliveryLayout.setOnClickListener(this);
            pushLayout.setOnClickListener(this);
            inviteLayout.setOnClickListener(this);
            keywordLayout.setOnClickListener(this);
            startEdit.setOnTouchListener(this);
            endEdit.setOnTouchListener(this);
            locationSettingLayout.setOnClickListener(this);
            barcodeImage = (ImageView) findViewById(R.id.bacode_img);
            barcodeButton = (LinearLayout) findViewById(R.id.bacode_btn);
            barcodeLine = (LinearLayout) findViewById(R.id.bacode_line);
            barcodeText = (TextView) findViewById(R.id.bacode_txt);
            eventLayout = (LinearLayout) findViewById(R.id.btn_event);
            openSourceText = (TextView) findViewById(R.id.open_source_text);
            openSourceText.setText(Html.fromHtml("Serviced by <b>PowerApp.</b> opensource license."));
            openSourceText.setOnClickListener(this);

            // The barcode area shows only when BARCODE_ENABLED is "YES", and the stored user id is
            // shown as text under it.
            String bCodeUse = (String) AppConfig.values.get(AppConfig.BARCODE_ENABLED);
            eventLayout.setOnClickListener(this);
            if (!bCodeUse.equals("YES")) {
                barcodeButton.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                barcodeLine.setVisibility(View.GONE);
            } else {
                barcodeButton.setVisibility(View.VISIBLE);
                barcodeLine.setVisibility(View.VISIBLE);
                barcodeText.setVisibility(View.VISIBLE);
                String user_id_bcode = pref.getString("PREF_USER_ID", "");
                barcodeText.setText(user_id_bcode);
            }
            LinearLayout qnaLayout = (LinearLayout) findViewById(R.id.btn_qna);
            // After the barcode branch, the divider line is made visible and the event and QnA
            // entries are hidden, whatever the config says.
            barcodeLine.setVisibility(View.VISIBLE);
            eventLayout.setVisibility(View.GONE);
            qnaLayout.setVisibility(View.GONE);
            // Any stored value other than "Y" is treated as "N". Alerts on shows the
            // notification-style, quiet-time and manager entries; alerts off hides all three.
            alimValue = pref.getString("PREF_ALIM_VALUE", "N");
            if (alimValue.equals("Y")) {
                alimValue = "Y";
                notiConfigLayout.setVisibility(View.VISIBLE);
                alimMannerLayout.setVisibility(View.VISIBLE);
                managerSettingLayout.setVisibility(View.VISIBLE);
            } else {
                alimValue = "N";
                notiConfigLayout.setVisibility(View.GONE);
                alimMannerLayout.setVisibility(View.GONE);
                managerSettingLayout.setVisibility(View.GONE);
            }
            managerValue = pref.getString("PREF_MANAGER_VALUE", "N");
            String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
            String managerEnd = pref.getString("PREF_MANAGER_END_VALUE", "");
            // Manager mode fills the start and end fields from PrefStore, but the quiet-time
            // layout stays visible only while alerts are also on.
            if (managerValue.equals("Y")) {

                managerValue = "Y";

                if (alimValue.equals("N")) {
                    alimMannerLayout.setVisibility(View.GONE);
                } else {
                    alimMannerLayout.setVisibility(View.VISIBLE);
                }
                startEdit.setText(managerStart);
                endEdit.setText(managerEnd);
            } else {
                managerValue = "N";
                alimMannerLayout.setVisibility(View.GONE);
                startEdit.setText("");
                endEdit.setText("");
            }
            locationAgree = pref.getString("PREF_LOCATION_VALUE", "N");
            locationIcon.setImageResource(locationAgree.equals("Y") ? R.drawable.toggle_on : R.drawable.toggle_off);
            barcodeButton.setOnClickListener(this);
            PrefStore prefs = new PrefStore(this);
            String user_no = prefs.getString("PREF_USER_ID", "");
            // ids containing letters such as Hangul get no barcode
            boolean check_bcode = true;
            for (int i = 0; i < user_no.length(); i++) {
                char c = user_no.charAt(i);
                int type = Character.getType(c);
                // Character.OTHER_LETTER covers scripts without letter case, such as Hangul and
                // CJK ideographs. One such character hides the barcode and writes "NO" into
                // AppConfig.values, so refreshMainState keeps it hidden later.
                if (type == Character.OTHER_LETTER) {
                    check_bcode = false;
                    break;
                }
            }
            if (!check_bcode) {
                barcodeButton.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                barcodeLine.setVisibility(View.GONE);
                AppConfig.values.put(AppConfig.BARCODE_ENABLED, "NO");
            }
            // The bitmap is generated even when the barcode is hidden, as a CODE_128 image of
            // 400×100. If WriterException is thrown, barcodeBitmap stays null and the barcode
            // button later passes null.
            barcodeBitmap = null;
            try {
                barcodeBitmap = AppUtil.createBarcode(user_no, BarcodeFormat.CODE_128, 400, 100);
                barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                barcodeImage.setImageBitmap(barcodeBitmap);
            } catch (WriterException e1) {
                e1.printStackTrace();
            }
            // Set last, so updateNotiToggles and refreshMainState only run once every view they
            // touch has been bound.
            initialized = true;
    }

    private void updateLocationPush(boolean enabled) {}

    /**
     * Builds the screen skeleton in a fixed order. The drawer layout is inflated first because it
     * contains the menu_right and base_frame containers that the next two inflates fill. The
     * drawer choice: HALF with a non-DEFAULT theme gives drawer_type1, HALF with DEFAULT gives
     * drawer_default, and anything else gives drawer_type2. The WebView must exist before
     * setupWebView and setUserAgent run. LayoutReadyListener is attached last, once the WebView
     * and drawer are in place.
     */
    final synchronized void setupMainLayout() {
        // Releases the portrait lock set in onCreate, so rotation follows the user's setting once
        // the main layout exists.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        if (((String) AppConfig.values.get(AppConfig.DRAWER_TYPE)).equals("HALF")
                && !((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {
            View.inflate(this, R.layout.drawer_type1, (ViewGroup) findViewById(R.id.fl_activity_base_container));
        } else if (((String) AppConfig.values.get(AppConfig.DRAWER_TYPE)).equals("HALF")) {
            View.inflate(this, R.layout.drawer_default, (ViewGroup) findViewById(R.id.fl_activity_base_container));
        } else {
            View.inflate(this, R.layout.drawer_type2, (ViewGroup) findViewById(R.id.fl_activity_base_container));
        }
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
        // The menu theme picks the drawer contents: WHITE, GRAY and BLACK each have their own
        // layout, and any other value gets menu_default.
        if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("WHITE")) {
            View.inflate(this, R.layout.menu_type1, (ViewGroup) findViewById(R.id.menu_right));
        } else if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("GRAY")) {
            View.inflate(this, R.layout.menu_type2, (ViewGroup) findViewById(R.id.menu_right));
        } else if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("BLACK")) {
            View.inflate(this, R.layout.menu_type3, (ViewGroup) findViewById(R.id.menu_right));
        } else {
            View.inflate(this, R.layout.menu_default, (ViewGroup) findViewById(R.id.menu_right));
        }
        View.inflate(this, R.layout.main_base, (ViewGroup) findViewById(R.id.base_frame));
        webView = (WebView) findViewById(R.id.web_view);
        setupWebView();
        setUserAgent();
        bottomLayout = (LinearLayout) findViewById(R.id.bottomLayout);
        drawerLayout = (DrawerLayout) findViewById(R.id.dl_activity_main_drawer);
        // Locked closed so a swipe cannot open the drawer; the click handlers open and close it in
        // code instead.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        drawerReady = true;
        webView.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutReadyListener(this));
    }

    /**
     * The keyword entry shows only when isSet is true and KEYWORD_ENABLED is "true"; otherwise it
     * is hidden.
     */
    private void setKeywordVisible(boolean isSet) {
        if (isSet) {
            String key = (String) AppConfig.values.get(AppConfig.KEYWORD_ENABLED);
            if (key.equals("true")) {
                keywordLayout.setVisibility(View.VISIBLE);
            } else {
                keywordLayout.setVisibility(View.GONE);
            }
        } else {
            keywordLayout.setVisibility(View.GONE);
        }
    }

        /**
         * Returns true for every URL, so handleBackNavigation accepts the first history entry it
         * checks.
         */
        private boolean canNavigateBack(String url) {

            if (SessionManager.getInstance().isLoggedIn()) {
            }
            return true;
        }

    /**
     * Applies the WebView configuration once per WebView, guarding version-specific calls with
     * SDK_INT. On Honeycomb and later it runs ZoomDisableRunnable directly on this thread; on
     * older versions it reaches the zoom controller through reflection and hides its container. It
     * ends by registering the JavaScript bridge and the long-click, page and chrome clients.
     */
    private void setupWebView() {
        AppUtil.log(LogLevel.ERROR, "++setWebViewSetting++");
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportMultipleWindows(true);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // A fixed text zoom of 100 keeps the system font-size setting from rescaling page
            // text.
            webView.getSettings().setTextZoom(100);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both of these WebView calls exist only from API 21 on, hence the LOLLIPOP check.
            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            (new ZoomDisableRunnable(this)).run();
        } else {
            ZoomButtonsController zoomButtonsController = null;
            try {
                zoomButtonsController = (ZoomButtonsController) (webView.getClass().getMethod("getZoomButtonsController").invoke(webView, new Object[]{}));
            } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }
            zoomButtonsController.getContainer().setVisibility(View.GONE);
        }
        // Page scripts can call JsBridge as the global object "android"; it is registered before
        // any URL is loaded so the first page already sees it.
        webView.addJavascriptInterface(new JsBridge(this), "android");
        webView.setOnLongClickListener(new LongClickListener(this));
        webView.setWebViewClient(new MainWebViewClient(this));
        webView.setWebChromeClient(new ChromeClient(this, this));
        AppUtil.log(LogLevel.ERROR, "--setWebViewSetting--");
    }

    /**
     * Opens a shop page in BlankActivity, passing the current page as return_url and shopUrl plus
     * "/m/" plus the path as call_url. When the network check fails, a non-cancelable alert is
     * shown instead and nothing opens.
     */
    private void openBlankPage(String url) {
        boolean isNetAvail = AppUtil.isNetworkAvailable(this);
        if (!isNetAvail) {
            new AlertDialog.Builder(this).setMessage("네트워크가 불안정합니다.\nLTE 또는 WIFI 상태를 확인해주세요.").setPositiveButton(android.R.string.ok, new AlertDialogListener(this)).setCancelable(false).create().show();
        } else {
            Intent intent1 = new Intent(this, BlankActivity.class);
            intent1.putExtra("return_url", webView.getUrl());
            intent1.putExtra("call_url", AppConfig.shopUrl + "/m/" + url);
            startActivity(intent1);
        }
    }

    /**
     * Shows the daily popup when EVENT_POPUP is "YES", unless PREF_CHECKONEDAY_VALUE already holds
     * today's date. Today is built as year, month and day with zero padding: Calendar.MONTH 2 and
     * day 7 give the tail "0307", because Calendar months count from 0. An empty stored value
     * always shows the popup; a stored value from any other day shows it again.
     */
    final void showDailyPopup() {
        PrefStore pref;
        String eventPopupChart = "";
        String todayChart = "";
            pref = new PrefStore(this);
            Calendar calendar = Calendar.getInstance();
            int tYear = calendar.get(Calendar.YEAR);
            int tMonth = calendar.get(Calendar.MONTH);
            int tDay = calendar.get(Calendar.DAY_OF_MONTH);
            String tMonthStr = "";
            String tDayStr = "";
            if (tMonth + 1 < 10) {
                tMonthStr = "0" + String.valueOf(tMonth + 1);
            } else {
                tMonthStr = String.valueOf(tMonth + 1);
            }
            if (tDay < 10) {
                tDayStr = "0" + String.valueOf(tDay);
            } else {
                tDayStr = String.valueOf(tDay);
            }
            todayChart = String.valueOf(tYear) + tMonthStr + tDayStr;
            try {
                eventPopupChart = (String) AppConfig.values.get(AppConfig.EVENT_POPUP);
            } catch (NullPointerException e) {
                return;
            }
            String oneDayPopupValue = pref.getString("PREF_CHECKONEDAY_VALUE", "");
            if (eventPopupChart.equals("YES")) {
                if (oneDayPopupValue.isEmpty()) {
                    dailyPopup = new DailyPopupDialog(this, new DailyPopupListener(this));
                    dailyPopup.show();
                } else {
                    if (!todayChart.equals(oneDayPopupValue)) {
                        dailyPopup = new DailyPopupDialog(this, new DailyPopupListener(this));
                        dailyPopup.show();
                    }
                }
            }

    }

    /**
     * Turning alerts off goes through this confirmation dialog; AlimDialogListener receives the
     * date text used in its message.
     */
    private void showAlimDialog(String todayDate) {
        confirmDialog = new ConfirmDialog(this, new AlimDialogListener(this, todayDate));
        confirmDialog.show();
    }

    /**
     * Without a recorded agreement, shows AgreeDialog built from push_dialog and lets
     * SettingsHandler take the answer. With an agreement, it sends the stored alert setting to the
     * server when logged in, always refreshes the push token with it, mirrors it into alimValue,
     * and sets the keyword entry the same way setKeywordVisible would.
     */
    final void showPushDialog() {
        PrefStore prefs = new PrefStore(this);
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        LayoutInflater inflater = (LayoutInflater) getSystemService("layout_inflater");
        @SuppressLint("InflateParams")
        View dialogView = inflater.inflate(R.layout.push_dialog, (ViewGroup) findViewById(R.id.rootLayout));
        if (!prefs.getBoolean("PREF_AGREE_DIALOG", false)) {
            SettingsHandler agreeHandler = new SettingsHandler(this);
            new AgreeDialog(this, dialogView, agreeHandler).showDialog();
        } else {
            if (SessionManager.getInstance().isLoggedIn()) {
                AlimSettingTask task = new AlimSettingTask(this, false);
                task.execute(prefs.getString("PREF_ALIM_VALUE", "N"));
            }
            new TokenUpdateTask(this, prefs.getString("PREF_ALIM_VALUE", "N")).execute();
            String chAlim = prefs.getString("PREF_ALIM_VALUE", "N");
            alimValue = chAlim;
            if (chAlim.equals("Y")) {
                String key = (String) AppConfig.values.get(AppConfig.KEYWORD_ENABLED);
                if (key.equals("true")) {
                    keywordLayout.setVisibility(View.VISIBLE);
                } else {
                    keywordLayout.setVisibility(View.GONE);
                }
            } else {
                keywordLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Appends app tags to the WebView's default User-Agent: the original string, a pixel tag, the
     * device tag from buildUserAgentTag, then a fixed app suffix. The suffix check makes repeated
     * calls harmless: once appended, the string ends with that suffix and later calls only log.
     */
    private void setUserAgent() {
        String userAgent;
        userAgent = webView.getSettings().getUserAgentString();
        String pixelTag = "FBPixel_" + AppConfig.fbPixelId;
        AppUtil.log(LogLevel.ERROR, "User-Agent before: " + webView.getSettings().getUserAgentString());
        if (userAgent.endsWith(";powerapp_build_20160615; makeshopapp")) {
            AppUtil.log(LogLevel.ERROR, "User-Agent : " + webView.getSettings().getUserAgentString());
        } else {
            webView.getSettings().setUserAgentString(userAgent + ";" + pixelTag + ";" + buildUserAgentTag() + ";powerapp_build_20160615; makeshopapp");
            AppUtil.log(LogLevel.ERROR, "User-Agent after: " + webView.getSettings().getUserAgentString());
        }
    }

    /**
     * Encrypts the device id with CryptoUtil and prefixes it with "PowerApp_". Any of the listed
     * crypto exceptions leaves the ciphertext empty, and the method then returns an empty tag.
     * Line breaks are removed because the result goes into one User-Agent line.
     */
    private String buildUserAgentTag() {
        String encrypted = "";
        try {
            encrypted = CryptoUtil.encrypt(AppUtil.getDeviceId(this), "ENCRYPTION_KEY_PLACEHOLDER");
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
        String userAgentTag = "";
        if (!encrypted.isEmpty()) {
            userAgentTag = "PowerApp_" + encrypted;
        }
        userAgentTag = userAgentTag.replace("\n", "");
        return userAgentTag;
    }

    /**
     * Writes the WebView cookies to storage: CookieManager.flush from API 21,
     * CookieSyncManager.sync before that. onDestroy wraps this call in a try so a failure here
     * cannot stop teardown.
     */
    final void flushCookies() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * Back button of the bottom bar: moves one step back in the main WebView, or shows a short
     * toast when there is no history.
     */
    private void goBackPage() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            Toast.makeText(this, "이동할 페이지가 없습니다.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves INIT to GALLY and leaves any other upload state as it is. The chooser lists images;
     * its answer arrives in the REQ_CODE_PICK_IMAGE branch of onActivityResult.
     */
    @SuppressLint("IntentReset")
    final void pickImage() {
        if (uploadState == UploadState.INIT) {
            uploadState = UploadState.GALLY;
        }
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("vnd.android.cursor.dir/image");
        startActivityForResult(intent, REQ_CODE_PICK_IMAGE);
    }

    /**
     * Chooses where the back key goes. With currentIndex above 1 it scans backwards from
     * currentIndex-1 for the first entry canNavigateBack accepts, and moves by the difference: at
     * index 4 the scan stops at 3, so goBackOrForward(-1). At index 1 it checks entry 0 and goes
     * back. If no entry is accepted, the two-press exit rule applies. onKeyDown calls this only
     * when canGoBack is true.
     */
    final void handleBackNavigation() {
            WebBackForwardList backForwardList = webView.copyBackForwardList();
            int currentIndex = backForwardList.getCurrentIndex();
            AppUtil.log(LogLevel.ERROR, "currentIndex is : " + currentIndex);
            AppUtil.log(LogLevel.ERROR, "webBackForwardList size is : " + backForwardList.getSize());
            int moveSteps = -1;
            if (currentIndex > 1) {
                for (int i = currentIndex - 1; i > -1; i--) {
                    String targetUrl = backForwardList.getItemAtIndex(i).getUrl();
                    boolean canGoBackTo = canNavigateBack(targetUrl);
                    if (canGoBackTo) {
                        moveSteps = i;
                        break;
                    }
                }
            }

            if (currentIndex == 1) {
                String firstPage = backForwardList.getItemAtIndex(1).getUrl();
                boolean navigateBack = canNavigateBack(backForwardList.getItemAtIndex(0).getUrl());
                if (navigateBack) {
                    webView.goBack();
                } else {
                    long currentTime = System.currentTimeMillis();
                    long intervalTime = currentTime - lastBackPressTime;
                    // Requiring the interval to be at least 0 keeps a clock that moved backwards
                    // from counting as a quick second press.
                    if (0 <= intervalTime && doubleBackInterval >= intervalTime) {
                        finish();
                    } else {
                        lastBackPressTime = currentTime;
                        Toast.makeText(this, "'뒤로'버튼을한번더누르시면종료됩니다.", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                if (moveSteps == -1) {

                    long currentTime = System.currentTimeMillis();
                    long intervalTime = currentTime - lastBackPressTime;
                    if (0 <= intervalTime && doubleBackInterval >= intervalTime) {
                        finish();
                    } else {
                        lastBackPressTime = currentTime;
                        Toast.makeText(this, "'뒤로'버튼을한번더누르시면종료됩니다.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    int steps = moveSteps - currentIndex;
                    AppUtil.log(LogLevel.ERROR, "goBackOrForward : " + steps);
                    webView.goBackOrForward(steps);
                }
            }
    }

    /**
     * Brings the drawer in line with the current session and preferences, and does nothing before
     * initialized. Logged out: hides barcode and member entries, shows join, and posts
     * ShowLoginRunnable after 20 ms. Logged in: posts LoadUserRunnable after 20 ms, checks barcode
     * eligibility again and regenerates the barcode. Then, in both cases, it restores the alert
     * and manager states, the join label and the version labels.
     */
    final void refreshMainState() {
        if (initialized) {
            PrefStore pref = new PrefStore(this);
            if (!SessionManager.getInstance().isLoggedIn()) {
                barcodeButton.setVisibility(View.GONE);
                barcodeLine.setVisibility(View.GONE);
                barcodeText.setVisibility(View.GONE);
                updateLayout.setVisibility(View.GONE);
                barcodeImage.setVisibility(View.GONE);
                joinLayout.setVisibility(View.VISIBLE);
                Handler myHandler = new Handler();
                myHandler.postDelayed(new ShowLoginRunnable(this), 20);
            } else {
                String user_no = pref.getString("PREF_USER_ID", "");
                Handler myHandler = new Handler();
                myHandler.postDelayed(new LoadUserRunnable(this, pref), 20);

                // Same eligibility rule as in buildMenuItemsHalf: a user id with an OTHER_LETTER
                // character turns the barcode off in AppConfig for the rest of the run.
                if (((String) AppConfig.values.get(AppConfig.BARCODE_ENABLED)).equals("YES")) {
                    boolean check_bcode = true;

                    for (int i = 0; i < user_no.length(); i++) {
                        char c = user_no.charAt(i);
                        int type = Character.getType(c);

                        if (type == Character.OTHER_LETTER) {

                            check_bcode = false;
                            break;
                        }
                    }
                    if (!check_bcode) {

                        barcodeButton.setVisibility(View.GONE);
                        barcodeText.setVisibility(View.GONE);
                        barcodeLine.setVisibility(View.GONE);

                        AppConfig.values.put(AppConfig.BARCODE_ENABLED, "NO");
                    }
                }

                if (!((String) AppConfig.values.get(AppConfig.BARCODE_ENABLED)).equals("YES")) {
                    barcodeButton.setVisibility(View.GONE);
                    barcodeText.setVisibility(View.GONE);
                    barcodeLine.setVisibility(View.GONE);
                } else {
                    barcodeButton.setVisibility(View.VISIBLE);
                    barcodeLine.setVisibility(View.VISIBLE);
                    barcodeText.setVisibility(View.VISIBLE);
                    barcodeText.setText(user_no);
                    barcodeImage.setVisibility(View.VISIBLE);
                    try {
                        barcodeBitmap = AppUtil.createBarcode(user_no, BarcodeFormat.CODE_128, 400, 100);
                        barcodeImage.setScaleType(ImageView.ScaleType.FIT_XY);
                        barcodeImage.setImageBitmap(barcodeBitmap);
                    } catch (WriterException e) {
                        e.printStackTrace();
                    }
                }
            }
            String chAlim = pref.getString("PREF_ALIM_VALUE", "N");
            alimValue = chAlim;
            if (alimValue.equals("Y")) {

                if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                    alimIcon.setImageResource(R.drawable.toggle_on);
                } else {

                    alimIcon.setImageResource(R.drawable.toggle_on);
                }
                alimValue = "Y";
                alimMannerLayout.setVisibility(View.VISIBLE);
                managerSettingLayout.setVisibility(View.VISIBLE);
                notiConfigLayout.setVisibility(View.VISIBLE);
            } else {
                if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                    alimIcon.setImageResource(R.drawable.toggle_off);
                } else {

                    alimIcon.setImageResource(R.drawable.toggle_off);
                }
                alimValue = "N";
                alimMannerLayout.setVisibility(View.GONE);
                managerSettingLayout.setVisibility(View.GONE);
                notiConfigLayout.setVisibility(View.GONE);
            }
            managerValue = pref.getString("PREF_MANAGER_VALUE", "N");
            String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
            String managerEnd = pref.getString("PREF_MANAGER_END_VALUE", "");
            if (managerValue.equals("Y")) {

                managerValue = "Y";
                if (alimValue.equals("N")) {
                    alimMannerLayout.setVisibility(View.GONE);
                } else {
                    alimMannerLayout.setVisibility(View.VISIBLE);
                }
                startEdit.setText(managerStart);
                endEdit.setText(managerEnd);
            } else {

                managerValue = "N";
                alimMannerLayout.setVisibility(View.GONE);
                startEdit.setText("");
                endEdit.setText("");
            }
            // With both stored times empty, manager mode is switched off and "N" is saved, even
            // when the preference said "Y".
            if (managerStart == null || managerStart.length() == 0) {
                if (managerEnd == null || managerEnd.length() == 0) {
                    managerValue = "N";
                    alimMannerLayout.setVisibility(View.GONE);
                    pref.putString("PREF_MANAGER_VALUE", "N");
                }
            }

            // MOBILE_JOIN "false" keeps the plain join label; otherwise SIMPLE_JOIN "YES" picks
            // the simple-join label. Tapping join with MOBILE_JOIN "false" shows an alert instead
            // of a page.
            if (((String) AppConfig.values.get(AppConfig.MOBILE_JOIN)).equals("false")) {
                joinText.setText("회원가입");
            } else {
                if ("YES".equals(AppConfig.values.get(AppConfig.SIMPLE_JOIN))) {
                    joinText.setText("간편회원가입");
                } else {
                    joinText.setText("회원가입");
                }
            }
            // The version entry is bound here rather than in buildMenuItemsHalf, so its click
            // listener exists only after the first refresh.
            versionInfoLayout = (LinearLayout) findViewById(R.id.btn_version_info);
            AppUtil.log(LogLevel.ERROR, "mVersionInfo_btn :" + versionInfoLayout);
            versionInfoLayout.setOnClickListener(this);
            versionText = (TextView) findViewById(R.id.btn_version_txt);
            latestVersionText = (TextView) findViewById(R.id.btn_version_txt2);
            versionText.setText("현재버전" + AppConfig.currentVersion);
            AppUtil.log(LogLevel.ERROR, "==>STOREVERSION :" + AppConfig.storeVersion);
            // An empty storeVersion shows the still-searching text. needUpdate shows the update
            // text in red (249,118,118) with fake bold. Otherwise the up-to-date text is shown.
            if (AppConfig.storeVersion.isEmpty()) {
                latestVersionText.setText(getResources().getText(R.string.recent_version_search_txt));
            } else {
                if (AppConfig.needUpdate && !AppConfig.storeVersion.isEmpty()) {
                    latestVersionText.setText(getResources().getText(R.string.need_to_update_txt));
                    latestVersionText.setTextColor(Color.rgb(249, 118, 118));
                    latestVersionText.setPaintFlags(latestVersionText.getPaintFlags() | Paint.FAKE_BOLD_TEXT_FLAG);
                } else {
                    latestVersionText.setText(getResources().getText(R.string.recent_version_txt));
                }
            }
        }
    }

    /**
     * True when the page is outside AppConfig.mainDomain, going by the WebView's current URL or,
     * if that is null, by lastUrl; with both null it returns false. Callers use it to choose
     * between handleLoginRequired and asking the page itself through checkPowerappLoginState.
     */
    final boolean isNotMainUrl() {
        String curUrl = webView.getUrl();
        boolean isNotMain = false;
        if (curUrl != null) {
            if (!curUrl.contains(AppConfig.mainDomain)) {
                isNotMain = true;
            }
        } else if (lastUrl != null) {
            if (!lastUrl.contains(AppConfig.mainDomain)) {
                isNotMain = true;
            }
        }
        return isNotMain;
    }

    /**
     * The menu-item listener is kept in a field and passed to OptionDialog together with
     * OptionListener for the dialog's own events.
     */
    final void showOptionDialog() {
        menuClickListener = new MenuItemClickListener(this);

        optionDialog = new OptionDialog(this, menuClickListener, new OptionListener(this));
        optionDialog.show();
    }

    public UploadState getUploadState() {
        return uploadState;
    }

    public void setUploadState(final UploadState state) {
        this.uploadState = state;
    }

    /**
     * visibility drives the badge on the bottom-bar cell, pushOn the badge in the drawer. If
     * either is false, notification 100 is cancelled. If the stored badge count is above 0, a
     * push-log key exists and alerts are on, that key is saved as the one-time key with the time
     * and reported to the daily stats endpoint. onClick and onResume call it with (false, false),
     * so every such call clears both badges.
     */
    public void updateBadge(final boolean visibility, final boolean pushOn) {
        int badgeVisibility = visibility ? View.VISIBLE : View.GONE;
        int pushBadgeVisibility = pushOn ? View.VISIBLE : View.GONE;
        if (badgeLayout != null) {
            badgeLayout.setVisibility(badgeVisibility);
        }
        if (pushBadgeImage != null) {
            pushBadgeImage.setVisibility(pushBadgeVisibility);
        }
        if (!visibility || !pushOn) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(100);

            PrefStore prefs = new PrefStore(this);
            int pushCount = prefs.getInt("PREF_BADGE_COUNT", 0);
            if (pushCount > 0) {
                NotificationReceiver notificationReceiver = new NotificationReceiver();
                // The stats task is built before the key check, but nothing is sent when the key
                // is empty.
                PushStatsTask statsTask = new PushStatsTask(Objects.requireNonNull(notificationReceiver));
                String rKey = prefs.getString("PREF_BADGE_PUSH_LOG", "");
                String alimSetting = prefs.getString("PREF_ALIM_VALUE", "N");
                if (rKey == null || rKey.length() == 0) {
                    return;
                }
                if (alimSetting.equals("Y")) {
                    PrefStore prefOnetime = new PrefStore(this);
                    prefOnetime.putString("PREF_ONETIME_RKEY_VALUE", rKey);
                    prefOnetime.putString("PREF__ONETIME__RKEY_INPUT_TIME", AppUtil.getDate("yyyy-MM-dd HH:mm:ss"));
                    statsTask.setParams(rKey, getApplicationContext());
                    String url = AppConfig.PUSH_URL + "api/daily_push_stats2.html";
                    statsTask.execute(url);
                }
            }
        }
    }

    /**
     * Routes each result by request code. The GALLY reset at the end runs for every code, so a
     * pick that returned nothing still leaves the upload state at NONE.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        if (requestCode == REQ_CODE_OPEN_POPUP) {
            if (dataIntent != null) {
                String linkYn = dataIntent.getStringExtra("linkYn");
                // A popup answering "Y" loads POPUP_LINK with an extra "PowerApp" request header.
                if (linkYn.equals("Y")) {
                    String hideLink = (String) AppConfig.values.get(AppConfig.POPUP_LINK);
                    Map header = new HashMap();
                    header.put("PowerApp", "PowerApp");
                    webView.loadUrl(hideLink, header);
                }
            }
        } else if (requestCode == REQ_CODE_OPEN_FILE_CHOOSER) {
            // A null array tells the page the choice was cancelled. The WebView file-chooser
            // callback must get exactly one value, so it is always called here and then dropped.
            Uri[] results = null;
            if ((resultCode == RESULT_OK) && (dataIntent != null)) {
                String dataString = dataIntent.getDataString();
                if (dataString != null) {
                    results = new Uri[]{Uri.parse(dataString)};
                }
            }
            filePathCallback.onReceiveValue(results);
            filePathCallback = null;
            return;
        } else if (requestCode == REQ_CODE_OPEN_LEGACY_FILE_CHOOSER) {
            // Without a pending legacy callback there is no page waiting, so the result is
            // ignored.
            if (legacyFileChooserCallback == null) {
                return;
            }
            Uri result = null;
            if (dataIntent != null && resultCode == RESULT_OK) {
                result = dataIntent.getData();
            }
            legacyFileChooserCallback.onReceiveValue(result);
            legacyFileChooserCallback = null;
        } else if (requestCode == REQ_CODE_PICK_IMAGE) {
            // Get the URI of the selected file
            if (null != dataIntent) {
                // Decodes the picked image at inSampleSize 4, which divides each side by 4: a
                // 4000×3000 photo becomes 1000×750, a sixteenth of the pixels. It then looks up
                // the stored orientation and rotates from the file path when that is not 0,
                // compresses to JPEG at quality 80, and uploads the bytes with the file path. Any
                // exception is only printed, and no upload happens.
                Uri uri = dataIntent.getData();
                try {
                    AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(uri, "r");


                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inSampleSize = 4;
                    Bitmap output = BitmapFactory.decodeFileDescriptor(
                            fd.getFileDescriptor(), null, options);
                    fd.close();

                    String[] projection = new String[]{MediaStore.Images.ImageColumns.ORIENTATION};
                    int orientation = -1;
                    Cursor cur = getApplicationContext().getContentResolver().query(uri, projection, null, null, null);
                    // orientation stays -1 unless the query returns exactly one row, and since -1
                    // differs from 0 the rotate path below also runs in that case.
                    if (cur.getCount() == 1) {
                        cur.moveToFirst();
                        orientation = cur.getInt(0);
                        AppUtil.log(LogLevel.ERROR, "orientation :" + orientation);
                    }
                    cur.close();

                    if (orientation != 0) {
                        Cursor c = getContentResolver().query(uri, null, null, null, null);
                        c.moveToFirst();
                        String originalPhotoPath = c.getString(c.getColumnIndex("_data"));
                        c.close();
                        output = AppUtil.rotateBitmap(originalPhotoPath, orientation);
                    }
                    ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                    output.compress(Bitmap.CompressFormat.JPEG, 80, byteStream);
                    byte[] bytes = byteStream.toByteArray();
                    File originalImgFile = new File(uri.getPath());

                    // Only a file in the app's own cache is removed; the member's picked photo stays.
                    if (originalImgFile.exists() && originalImgFile.getCanonicalPath().startsWith(getCacheDir().getCanonicalPath() + File.separator)) {
                        originalImgFile.delete();
                    }

                    Cursor cursor = getContentResolver().query(uri, null, null, null, null);
                    cursor.moveToFirst();
                    String path = cursor.getString(cursor.getColumnIndex("_data"));
                    cursor.close();
                    JsUploadResultHandler jsUploadResultHandler = new JsUploadResultHandler(this);
                    // Only the GALLY state builds a new uploader with the stored parameters and
                    // moves to SETTING; in other states the upload goes through the uploader
                    // already held in imageUploader.
                    if (uploadState == UploadState.GALLY) {
                        imageUploader = new ImageUploader(this);
                        uploadState = UploadState.SETTING;
                        imageUploader.addParam("isBaroTalk", "true");
                        imageUploader.addParam("host", uploadHost);
                        imageUploader.addParam("fileobj_name", uploadFileName);
                        imageUploader.addParam("mode", uploadMode);
                        imageUploader.addParam("auth_code", uploadAuthCode);
                        imageUploader.addParam("user_no", uploadUserNo);
                        imageUploader.addParam("no", uploadNo);
                    }
                    imageUploader.upload(bytes, path, jsUploadResultHandler);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == REQ_CODE_SHOW_PUSH_HISTORY) {
            if (dataIntent != null) {
                Bundle bundle = dataIntent.getExtras();
                if (bundle != null) {
                    // When the push-history screen reports that notification settings were
                    // requested, NotiSettingRunnable runs after defaultDelayMs (500 ms).
                    boolean isNotiSettingY = bundle.getBoolean("isNotiSettingY");
                    if (isNotiSettingY) {
                        Handler myHandler = new Handler();
                        myHandler.postDelayed(new NotiSettingRunnable(this), defaultDelayMs);
                    }
                }
            }
        } else if (requestCode == REQ_CODE_SHOW_NETWORK_ERROR) {
            // Keeps reopening the error screen while there is no network; once it is back, it
            // loads pendingUrl or reloads the view that failed, then clears both markers.
            boolean isNetAvail = AppUtil.isNetworkAvailable(this);
            if (!isNetAvail) {
                startActivityForResult(new Intent(this, NetworkErrorActivity.class), REQ_CODE_SHOW_NETWORK_ERROR);
            } else {
                if (pendingUrl != null) {
                    failedWebView.loadUrl(pendingUrl);
                } else {
                    failedWebView.reload();
                }
                networkErrorShown = false;
                pendingUrl = null;
            }
        } else if (requestCode == REQ_CODE_UNEXPECTED_EXIT) {
            if (dataIntent != null) {
                Bundle bundle = dataIntent.getExtras();
                if (bundle != null) {
                    String exitFlag = bundle.getString("end");
                    // The exit popup asks to close the app by returning an "end" value ending in
                    // "Y".
                    if (exitFlag.endsWith("Y")) {
                        finish();
                    }
                }
            }
        }
        if (uploadState == UploadState.GALLY) {
            uploadState = UploadState.NONE;
        }
    }

    /**
     * One handler for all cells and drawer entries. Bottom-bar cells carry drawable ids set in
     * buildMenuItemsHalf, and drawer views carry layout ids. isNotMain, the date text and the
     * session handler are computed on every click, whether or not the case uses them.
     */
    @Override
    public void onClick(View btnView) {
        boolean isNotMain = isNotMainUrl();
        PrefStore pref = new PrefStore(this);
        // Date text in yyyy.MM.dd form, used in the alert toasts and in the confirmation dialog.
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
        String todayDate = format.format(new Date());
        CustomMenuManager cMgr = CustomMenuManager.getInstance();
        SessionEventHandler sessionHandler = new SessionEventHandler(this);
        switch (btnView.getId()) {

            case R.drawable.back:
                goBackPage();
                break;

            case R.drawable.basket:
                webView.loadUrl(AppConfig.shopUrl + "m/basket.html");
                break;

            case R.drawable.btn_search:
                Toast.makeText(this, "스마트한 검색기능이 추가 될 예정입니다.", Toast.LENGTH_LONG).show();
                break;

            case R.drawable.category:
                webView.loadUrl(AppConfig.shopUrl + "m/category.html");
                break;

            // "baro.html" opens in BlankActivity. A path containing barotalk_user_link.html gets
            // the current page appended as an encoded return parameter; if encoding throws,
            // nothing loads. Any other path loads under shopUrl plus "/m/". custom_2 and custom_3
            // below follow the same steps.
            case R.drawable.custom_1: {
                CustomMenuItem c1 = cMgr.getItem(0);
                if (c1 != null) {
                    if (c1.path != null && c1.path.equals("baro.html")) {
                        openBlankPage(c1.path);
                    } else {
                        if (c1.path != null && c1.path.contains("barotalk_user_link.html")) {
                            try {
                                webView.loadUrl(AppConfig.shopUrl + "/m/" + c1.path + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                            } catch (Exception e) {
                            }
                        } else {
                            webView.loadUrl(AppConfig.shopUrl + "/m/" + c1.path);
                        }
                    }
                }
                break;
            }

            case R.drawable.custom_2: {
                CustomMenuItem c2 = cMgr.getItem(1);
                if (c2 != null) {
                    if (c2.path != null && c2.path.equals("baro.html")) {
                        openBlankPage(c2.path);
                    } else {
                        if (c2.path != null && c2.path.contains("barotalk_user_link.html")) {
                            try {
                                webView.loadUrl(AppConfig.shopUrl + "/m/" + c2.path + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                            } catch (Exception e) {
                            }
                        } else {
                            webView.loadUrl(AppConfig.shopUrl + "/m/" + c2.path);
                        }
                    }
                }
                break;
            }

            case R.drawable.custom_3: {
                CustomMenuItem c3 = cMgr.getItem(2);
                if (c3 != null) {
                    if (c3.path != null && c3.path.equals("baro.html")) {
                        openBlankPage(c3.path);
                    } else {
                        if (c3.path != null && c3.path.contains("barotalk_user_link.html")) {
                            try {
                                webView.loadUrl(AppConfig.shopUrl + "/m/" + c3.path + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                            } catch (Exception e) {
                            }
                        } else {
                            webView.loadUrl(AppConfig.shopUrl + "/m/" + c3.path);
                        }
                    }
                }
                break;
            }

            case R.drawable.custom_4:
            case R.drawable.custom_5:
            case R.drawable.custom_6:
            case R.drawable.custom_7:
            case R.drawable.custom_8:
            case R.drawable.custom_9:
            case R.drawable.custom_10: {
                // The item index comes from the resource name: "custom_7".substring(7) is "7",
                // giving index 6, and "custom_10" gives "10" and index 9.
                CustomMenuItem cN = cMgr.getItem(Integer.parseInt(getResources().getResourceEntryName(btnView.getId()).substring(7)) - 1);
                if (cN != null) {
                    if (cN.path != null && cN.path.equals("baro.html")) {
                        openBlankPage(cN.path);
                    } else if (cN.path != null && cN.path.contains("barotalk_user_link.html")) {
                        try {
                            webView.loadUrl(AppConfig.shopUrl + "/m/" + cN.path + "?return=" + URLEncoder.encode(webView.getUrl(), "utf-8"));
                        } catch (Exception e) {
                        }
                    } else {
                        webView.loadUrl(AppConfig.shopUrl + "/m/" + cN.path);
                    }
                }
                break;
            }

            // Forward button of the bottom bar, mirroring goBackPage: one step forward or a short
            // toast.
            case R.drawable.forword:
                if (webView.canGoForward()) {
                    webView.goForward();
                } else {
                    Toast.makeText(this, "이동할 페이지가 없습니다.", Toast.LENGTH_SHORT).show();
                }
                break;

            case R.drawable.home:
                webView.loadUrl(AppConfig.shopUrl + "m/");
                break;

            // Records INVITE as the pending feature. Outside the main domain, login is handled
            // directly; on it, the page's checkPowerappLoginState runs and its answer goes to
            // jsResultCallback. Review, delivery and QnA below use the same split.
            case R.drawable.invite:
                SessionManager.getInstance().setLoadState(LoadState.INVITE);
                if (isNotMain) {
                    handleLoginRequired(null, LoadState.INVITE);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;

            // more and push both set their load state and send message 1 to SessionEventHandler,
            // which acts on that state; push also clears both badges.
            case R.drawable.more:
                SessionManager.getInstance().setLoadState(LoadState.MORE);
                sessionHandler.sendEmptyMessage(1);
                break;

            case R.drawable.my:
                webView.loadUrl(AppConfig.shopUrl + "m/mypage.html");
                break;

            case R.drawable.push:
                SessionManager.getInstance().setLoadState(LoadState.PUSH);
                sessionHandler.sendEmptyMessage(1);
                updateBadge(false, false);
                break;

            case R.drawable.refresh:
                webView.reload();
                break;

            case R.drawable.review:
                SessionManager.getInstance().setLoadState(LoadState.REVIEW);
                if (isNotMain) {
                    handleLoginRequired(AppConfig.shopUrl + "m/simple_review.html", LoadState.REVIEW);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;

            // Shares the current page URL with the share-title text.
            case R.drawable.scrap:
                String mUrl = webView.getUrl();
                String title = getString(R.string.pageShare_txt);
                AppUtil.shareUrl(this, mUrl, title);
                break;

            case R.drawable.search:
                SessionManager.getInstance().setLoadState(LoadState.DELIVERY);
                if (isNotMain) {
                    handleLoginRequired(null, LoadState.DELIVERY);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;

            // The close entry toggles the drawer, opening it if closed.
            case R.id.ly_close:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                break;
            case R.id.btn_join:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                if (((String) AppConfig.values.get(AppConfig.MOBILE_JOIN)).equals("false")) {
                    new AlertDialog.Builder(this).setMessage("모바일에서 회원가입이 불가능합니다.\n고객센터로 문의해 주세요.").setPositiveButton(android.R.string.ok, new AlertDialogListener(this)).setCancelable(false).create().show();
                } else {

                    webView.loadUrl(AppConfig.shopUrl + "m/join_contract.html");
                }
                break;
            // Alerts off to on: toggle image, keyword entry, preference "Y", the manager and
            // notification-style entries, a server sync when logged in, a push-token update, and a
            // toast. Alerts already on go to the confirmation dialog instead.
            case R.id.btn_alim:
                if (alimValue.equals("N")) {
                    // The message gets "\n%s (%s)" appended, which String.format fills with the
                    // shop name and the date, e.g. "…\nShopName (yyyy.MM.dd)".
                    String message = getString(R.string.push_on_toast_msg) + "\n%s (%s)";
                    if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                        alimIcon.setImageResource(R.drawable.toggle_on);
                    } else {

                        alimIcon.setImageResource(R.drawable.toggle_on);
                    }
                    setKeywordVisible(true);
                    alimValue = "Y";
                    pref.putString("PREF_ALIM_VALUE", "Y");
                    if (managerValue.equals("N")) {
                        alimMannerLayout.setVisibility(View.GONE);
                    } else {
                        alimMannerLayout.setVisibility(View.VISIBLE);
                    }
                    notiConfigLayout.setVisibility(View.VISIBLE);
                    managerSettingLayout.setVisibility(View.VISIBLE);
                    if (SessionManager.getInstance().isLoggedIn()) {
                        AlimSettingTask task = new AlimSettingTask(this, false);
                        task.execute(alimValue);
                    }
                    new TokenUpdateTask(this, alimValue).execute();
                    String afterMessage = String.format(message, AppConfig.values.get(AppConfig.SHOP_NAME), todayDate);
                    AppUtil.showToast(this, afterMessage);
                } else {
                    showAlimDialog(todayDate);
                }
                break;
            // Manager toggle: turning on saves "Y", shows the quiet-time row and fills it from the
            // stored times; turning off saves "N" and hides the row. The stored times are kept
            // either way.
            case R.id.btn_alim_manager_setting:
                if (managerValue.equals("N")) {
                    if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                        managerIcon.setImageResource(R.drawable.toggle_on);
                    } else {

                        managerIcon.setImageResource(R.drawable.toggle_on);
                    }
                    managerValue = "Y";
                    pref.putString("PREF_MANAGER_VALUE", "Y");
                    String managerStart = pref.getString("PREF_MANAGER_START_VALUE", "");
                    String managerEnd = pref.getString("PREF_MANAGER_END_VALUE", "");
                    alimMannerLayout.setVisibility(View.VISIBLE);
                    startEdit.setText(managerStart);
                    endEdit.setText(managerEnd);
                } else {
                    if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                        managerIcon.setImageResource(R.drawable.toggle_off);
                    } else {

                        managerIcon.setImageResource(R.drawable.toggle_off);
                    }
                    managerValue = "N";
                    pref.putString("PREF_MANAGER_VALUE", "N");
                    alimMannerLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.btn_alim_location_setting:
                // On: ask for location (answered in onRequestPermissionsResult 128). Off: the same steps as a refusal.
                if (locationAgree.equals("Y")) {
                    onRequestPermissionsResult(REQ_CODE_PERMISSION_ACCESS_LOCATION, new String[0], new int[]{PackageManager.PERMISSION_DENIED});
                } else {
                    // Asks for fine and coarse location together; onRequestPermissionsResult
                    // treats the answer as granted only if every returned entry is granted.
                    android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION}, REQ_CODE_PERMISSION_ACCESS_LOCATION);
                }
                break;
            // Toggles the drawer, then opens the keyword settings screen.
            case R.id.btn_alim_keyword:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                Intent i = new Intent(this, KeywordActivity.class);
                startActivity(i);
                break;
            case R.id.btn_update:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                webView.loadUrl(AppConfig.shopUrl + "m/join_us.html");
                break;
            case R.id.btn_review:
                SessionManager.getInstance().setLoadState(LoadState.REVIEW);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                if (isNotMain) {
                    handleLoginRequired(null, LoadState.REVIEW);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;
            case R.id.btn_qna:
                SessionManager.getInstance().setLoadState(LoadState.QNA);
                if (isNotMain) {
                    handleLoginRequired(AppConfig.shopUrl + "m/mypage.html?mypage_type=mym2mwrite", LoadState.QNA);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;
            case R.id.btn_delivery:
                SessionManager.getInstance().setLoadState(LoadState.DELIVERY);
                if (isNotMain) {
                    handleLoginRequired(null, LoadState.DELIVERY);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;
            case R.id.btn_push:
                updateBadge(false, false);
                SessionManager.getInstance().setLoadState(LoadState.PUSH);
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                sessionHandler.sendEmptyMessage(1);
                break;
            case R.id.btn_invite:
                SessionManager.getInstance().setLoadState(LoadState.INVITE);
                if (isNotMain) {
                    handleLoginRequired(null, LoadState.INVITE);
                } else {
                    AppUtil.runScript(webView, "javascript:checkPowerappLoginState();", jsResultCallback);
                }
                break;
            case R.id.btn_event:

                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }

                webView.loadUrl(AppConfig.shopUrl + "/m/product_list.html?xcode=050");
                break;
            // Opens the store page for this package when an update is flagged or the store version
            // is unknown; otherwise the tap does nothing.
            case R.id.btn_version_info:
                if (AppConfig.needUpdate || AppConfig.storeVersion.isEmpty()) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri
                            .parse("market://details?id=" + getPackageName()));
                    startActivity(intent);
                }
                break;

            // Bitmap is Parcelable, so the barcode image itself goes in the extra; it is null if
            // generation failed.
            case R.id.bacode_btn:
                Intent intent2 = new Intent(this, ResizeBacode.class);
                intent2.putExtra("bitmap", barcodeBitmap);
                startActivity(intent2);
                break;
            // Toggles the drawer and shows the open-source notice through OpenSourceRunnable 100
            // ms later.
            case R.id.open_source_text:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                Handler myHandler = new Handler();
                myHandler.postDelayed(new OpenSourceRunnable(this), 100);

                break;
            case R.id.user_info_linear:
                webView.loadUrl(AppConfig.shopUrl + "m/mypage.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.btn_child_login:
                if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                    drawerLayout.closeDrawer(Gravity.RIGHT);
                } else {
                    drawerLayout.openDrawer(Gravity.RIGHT);
                }
                webView.loadUrl(AppConfig.shopUrl + "m/login.html");
                break;
            // The reserve, e-money, point and coupon entries each load their member page and close
            // the drawer.
            case R.id.user_reserve_linear:
                webView.loadUrl(AppConfig.shopUrl + "/m/mypage.html?mypage_type=myreserve");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_emoney_linear:
                webView.loadUrl(AppConfig.shopUrl + "/m/mypage.html?mypage_type=myemoney");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_point_linear:
                webView.loadUrl(AppConfig.shopUrl + "/m/mypage.html?mypage_type=mypoint");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
            case R.id.user_coupon_linear:
                webView.loadUrl(AppConfig.shopUrl + "/m/coupon_list.html");
                drawerLayout.closeDrawer(Gravity.RIGHT);
                break;
        }
    }

    /**
     * The change is passed on only when a configHandler has been set.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        if (configHandler != null) {
            configHandler.onConfigChanged();
        }
    }

    /**
     * Locks portrait, sets the base layout and puts a black, centre-cropped splash ImageView over
     * the container, which StartupTask receives. It reads the push and deep-link extras and warns
     * on a rooted device. It then waits for StartupTask to finish before returning. If startup
     * fails, a non-cancelable failure dialog is prepared and ShowDialogTask is posted to show it.
     */
    @Override
    @SuppressLint({"JavascriptInterface", "SetJavaScriptEnabled"})
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PrefStore pref = new PrefStore(this);
        pushBadgeReceiver = new PushBadgeReceiver(this);
        // Cleared so updateNotiToggles and refreshMainState stay inert until buildMenuItemsHalf
        // finishes.
        initialized = false;
        AppUtil.log(LogLevel.ERROR, "++onCreate++");
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.activity_main);
        String checkAutoLogin = pref.getString("PREF_AUTOLOGIN_VALUE", "");
        sessionManager = SessionManager.getInstance();
        SessionEventHandler sessionHandler = new SessionEventHandler(this);
        // Registers this activity's handler with SessionManager; onResume registers a fresh one
        // every time the screen returns.
        sessionManager.setHandler(sessionHandler);
        if (checkAutoLogin.equals("Y")) {

            SessionManager.getInstance().setAutoLogin(true);
        } else {
            SessionManager.getInstance().setAutoLogin(false);
        }
        FrameLayout containLayout = (FrameLayout) findViewById(R.id.fl_activity_main_container);
        splashImage = new ImageView(this);
        splashImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
        splashImage.setBackgroundColor(Color.BLACK);
        LinearLayout.LayoutParams splashLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        splashImage.setLayoutParams(splashLayoutParams);
        containLayout.addView(splashImage);
        // get notification data
        Intent rIntent = getIntent();
        secureKey = rIntent.getStringExtra("msecurekey");
        mKey = rIntent.getStringExtra("mkey");
        directLink = rIntent.getStringExtra("direct_link");
        keywordParam = rIntent.getStringExtra("keywordParam");
        notiClick = rIntent.getStringExtra("noticlick");
        deferredUrl = rIntent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");

        AppUtil.log(LogLevel.INFO, "mNotiTime :" + notiClick);

        AppUtil.initImageLoader(getApplicationContext());

        AppUtil.logWithTag(LogLevel.ERROR, "ImageLoader", AppConfig.shopUrl + "shopimages/" + AppConfig.shopId + "/powerapp_intro_android.png");
        boolean isRooted = rIntent.getBooleanExtra("isRooted", false);
        if (isRooted) {
            final String text = "루팅된 단말기이므로 \n쇼핑에 제한이 있을 수 있습니다.";
            new AlertDialog.Builder(this).setMessage(text).setPositiveButton(android.R.string.ok, new AlertDialogListener(this)).setCancelable(false).create().show();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        @SuppressLint("HandlerLeak") MainMessageHandler hH = new MainMessageHandler(this);
        boolean isSuccess = false;
        try {
            // execute(...).get() blocks the main thread until StartupTask returns. An interrupt or
            // execution failure leaves isSuccess false, which leads to the failure dialog.
            isSuccess = (Boolean) new StartupTask(this, splashImage, hH, AppConfig.status).execute(new String[0]).get();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (ExecutionException e) {
            e.printStackTrace();
        }
        AppUtil.log(LogLevel.ERROR, "isSuccess : " + isSuccess);
        if (!isSuccess) {

            // The builder is made once and kept in alertBuilder; its OK button runs
            // ResetPrefsClickListener with the main message handler.
            if (alertBuilder == null) {
                alertBuilder = new AlertDialog.Builder(this);
                alertBuilder.setMessage(R.string.setting_fail).setPositiveButton(android.R.string.ok, new ResetPrefsClickListener(hH)).setCancelable(false).create();
            }

            runOnUiThread(new ShowDialogTask(hH));
        }

        AppUtil.log(LogLevel.ERROR, "--onCreate--");
    }

    /**
     * Flushes cookies unless AppConfig.status is "403", then unregisters the badge receiver that
     * onResume registered.
     */
    @Override
    public void onDestroy() {
        AppUtil.log(LogLevel.ERROR, "onDestroy ++");

        AppUtil.log(LogLevel.ERROR, "++onDestroy preference reset++");

        AppUtil.log(LogLevel.ERROR, "--onDestroy preference reset--");
        if (!"403".equals(AppConfig.status)) {
            try {
                flushCookies();
            } catch (Exception e) {

                e.printStackTrace();
            }
        }
        super.onDestroy();

        AppUtil.log(LogLevel.ERROR, "onDestroy --");
        unregisterReceiver(pushBadgeReceiver);
    }

    /**
     * Back-key order: the inner popup, then the popup (each goes back in its own history or
     * closes), then finish when no drawer exists. After that an open drawer closes, WebView
     * history goes through handleBackNavigation, and otherwise the two-press exit applies. The
     * popup and no-drawer branches return false; the drawer, history and exit branches return
     * true.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    if (popupOpen && innerPopupOpen) {
                        if (innerPopupWebView != null) {
                            if (innerPopupWebView.canGoBack()) {
                                innerPopupWebView.goBack();
                            } else {
                                innerPopupOpen = false;
                                innerPopupWebView.close();
                            }
                        }
                        return false;
                    } else if (popupOpen) {
                        if (popupWebView != null) {
                            if (popupWebView.canGoBack()) {
                                popupWebView.goBack();
                            } else {
                                popupOpen = false;
                                popupWebView.close();
                            }
                        }
                        return false;
                    }
                    if (drawerLayout == null) {
                        finish();
                        return false;
                    }

                    if (drawerLayout.isDrawerOpen(Gravity.RIGHT)) {
                        drawerLayout.closeDrawer(Gravity.RIGHT);
                    } else {
                        if (webView.canGoBack()) {
                            handleBackNavigation();
                        } else {
                            long currentTime = System.currentTimeMillis();
                            long intervalTime = currentTime - lastBackPressTime;
                            if (0 <= intervalTime && doubleBackInterval >= intervalTime) {
                                // With EXIT_POPUP "Y", the second press opens PopupActivity, whose
                                // answer arrives as REQ_CODE_UNEXPECTED_EXIT, and the first press
                                // shows no toast. With "N", the first press shows the exit hint
                                // and the second press finishes.
                                String flag = (String) AppConfig.values.get(AppConfig.EXIT_POPUP);
                                if (flag.equals("Y")) {
                                    Intent intentPopup = new Intent(MainActivity.this, PopupActivity.class);
                                    startActivityForResult(intentPopup, REQ_CODE_UNEXPECTED_EXIT);
                                } else {
                                    finish();
                                }
                            } else {
                                lastBackPressTime = currentTime;
                                String flag = (String) AppConfig.values.get(AppConfig.EXIT_POPUP);
                                if (flag.equals("N")) {
                                    Toast.makeText(this, "'뒤로'버튼을한번더누르시면종료됩니다.", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }

                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * Handles a new intent while the activity already exists. It marks newIntentPending so
     * onResume clears the badges, and posts a deferred link after 2000 ms unless one was handled
     * already. With the "status" extra it follows directLink, the push-benefit check or the
     * keyword parameter. Finally, a URI whose scheme is this shop's own scheme is turned into a
     * page load.
     */
    @Override
    protected void onNewIntent(Intent intent) {

        SessionManager session;
        BenefitCheckTask benefitTask;
        PushInfo pushInfo;

        AppUtil.log(LogLevel.ERROR, "main onNewIntent()");
        super.onNewIntent(intent);
        newIntentPending = true;
        if (intent != null) {
            String defNotiUrl = intent.getStringExtra("PERF_FACEBOOK_DEFERREDURL");
            if (defNotiUrl != null && !deferredHandled) {
                Handler defHandler = new Handler();
                defHandler.postDelayed(new DeferredLinkRunnable(this, defNotiUrl), 2000);
            }
        }

        if (intent != null && intent.getBooleanExtra("status", false)) {
            directLink = intent.getStringExtra("direct_link");
            keywordParam = intent.getStringExtra("keywordParam");

            // A directLink that is non-empty and not "Y" is a link. A "/m/…" path loads under
            // shopUrl; any other value only appends keywordParam to the current page.
            if (directLink != null && !directLink.isEmpty() && !directLink.equals("Y")) {
                if (directLink != null && directLink.startsWith("/m/")) {
                    String linkUrl = AppConfig.shopUrl + directLink;
                    // keywordParam is joined with "&" when the URL already has a query, otherwise
                    // with "?": "/m/p.html?b=1" with "k=2" becomes shopUrl + "/m/p.html?b=1&k=2".
                    String triggerUrl = keywordParam != null && !keywordParam.isEmpty()
                            ? linkUrl + (linkUrl.contains("?") ? "&" : "?") + keywordParam : linkUrl;
                    webView.loadUrl(triggerUrl);
                } else {
                    String currentUrl = webView.getUrl();
                    if (keywordParam != null && !keywordParam.isEmpty()) {
                        String separator = currentUrl.contains("?") ? "&" : "?";
                        String triggerUrl = currentUrl + separator + keywordParam;
                        webView.loadUrl(triggerUrl);
                    }
                }
            } else if (directLink != null && !directLink.isEmpty()) {
                String noticlick = intent.getStringExtra("noticlick");

                if (noticlick != null) {
                    // directLink "Y" marks a push tap; when noticlick is also present, the stored
                    // key is read and passed to the call below.
                    if (directLink.equals("Y")) {
                        String user_id = null;
                        try {

                            user_id = AppUtil.getRkey(this);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        com.b.a.h.a().a(this, user_id);
                    }
                }
                session = SessionManager.getInstance();
                pushInfo = AppUtil.getPushInfo(this);
                if (pushInfo != null) {
                    // the answer comes on the UI thread (onBenefitResult) instead of blocking it
                    benefitTask = new BenefitCheckTask(MainActivity.this, MainActivity.this, pushInfo.deliveryKey) {
                        @Override
                        protected void onBenefitResult(Boolean benefitPush) {
                            // Benefit push while logged in: LinkLoadTask opens the push link with
                            // its delivery key, or PushHomeRunnable runs after 1 s when there is
                            // no link. Not logged in: a link without "http" becomes shopUrl + "m/"
                            // + link, e.g. "event.html" becomes shopUrl + "m/event.html", and
                            // loads after 2 s; without a link, SessionFallbackRunnable runs after
                            // 1 s.
                            if (benefitPush) {
                                if (session.isLoggedIn()) {
                                    if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                        LinkLoadTask task = new LinkLoadTask(MainActivity.this, pushInfo.pushType);
                                        task.setUrl(pushInfo.linkUrl);
                                        task.setWebView(webView);
                                        task.execute(pushInfo.deliveryKey);
                                    } else {
                                        Handler myHandler = new Handler();
                                        myHandler.postDelayed(new PushHomeRunnable(MainActivity.this), 1000);
                                    }
                                } else {
                                    if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                        if (!pushInfo.linkUrl.startsWith("http")) {
                                            pushInfo.linkUrl = AppConfig.shopUrl + "m/" + pushInfo.linkUrl;
                                        }
                                        Handler myHandler = new Handler();
                                        myHandler.postDelayed(new PushLinkRunnable(MainActivity.this, pushInfo), 2000);
                                    } else {
                                        Handler myHandler = new Handler();
                                        myHandler.postDelayed(new SessionFallbackRunnable(MainActivity.this, session), 1000);
                                    }
                                }
                            } else {
                                // Not a benefit push: the same link handling as above, but through
                                // PushLinkFallbackRunnable.
                                if (pushInfo.linkUrl != null && pushInfo.linkUrl.length() > 0) {
                                    if (!pushInfo.linkUrl.startsWith("http")) {
                                        pushInfo.linkUrl = AppConfig.shopUrl + "m/" + pushInfo.linkUrl;
                                    }
                                    Handler myHandler = new Handler();
                                    myHandler.postDelayed(new PushLinkFallbackRunnable(MainActivity.this, pushInfo), 2000);
                                } else {
                                    Handler myHandler = new Handler();
                                    myHandler.postDelayed(new SessionFallbackRunnable(MainActivity.this, session), 1000);
                                }
                            }
                        }
                    };
                    benefitTask.execute();
                }
            } else {
                // With no directLink, only keywordParam is appended to the current page, using the
                // same "?" or "&" rule.
                String currentUrl = webView.getUrl();
                if (keywordParam != null && !keywordParam.isEmpty()) {
                    String separator = currentUrl.contains("?") ? "&" : "?";


                    String tail = keywordParam;
                    String triggerUrl = currentUrl + separator + tail;

                    webView.loadUrl(triggerUrl);
                }
            }
        }

        // The app's own scheme is "mk-" followed by the shop id: shop id "abc" gives "mk-abc".
        // Intents with any other scheme, or none, skip this block.
        String schemeString = String.format("mk-%s", AppConfig.shopId);
        if (intent == null || intent.getScheme() == null || intent.getScheme().length() <= 0 || !intent.getScheme().equals(schemeString)) {
        } else {
            AppUtil.log(LogLevel.ERROR, "Scheme  : " + intent.getScheme());
            AppUtil.log(LogLevel.ERROR, "Data  : " + intent.getDataString());


            Uri uri = intent.getData();
            String url = uri.getQueryParameter("url");
            String approval_key = uri.getQueryParameter("approval_key");
            AppUtil.log(LogLevel.ERROR, "url" + " : " + url);

            if (url != null) {
                // setIntent(null) drops the handled intent, so a later getIntent() does not return
                // the same link again.
                setIntent(null);
                Handler myHandler = new Handler();
                myHandler.postDelayed(new SchemeUrlRunnable(this, url), 1000);
            } else {
                // Without a url parameter, "Cancel3001" as approval_key runs CancelRunnable after
                // 1 s; any other data is treated as a link.
                if ("Cancel3001".equals(approval_key)) {
                    setIntent(null);
                    Handler myHandler = new Handler();
                    myHandler.postDelayed(new CancelRunnable(this), 1000);
                } else {
                    String targetUrl = "";
                    String dataString = intent.getDataString();
                    AppUtil.log(LogLevel.ERROR, "Data" + " : " + dataString);
                    int urlStart = dataString.indexOf("http://");
                    if (urlStart == -1) {
                        urlStart = 0;
                    }
                    targetUrl = dataString.substring(urlStart, dataString.length());
                    setIntent(null);
                    Handler myHandler = new Handler();
                    myHandler.postDelayed(new SchemeUrlRunnable(this, targetUrl), 1000);
                }
            }
        }
    }

    /**
     * Pauses the WebView and marks the app as in the background. The tracking call below runs only
     * when AppConfig holds a TRACKING_KEY entry.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (webView != null) {
            webView.onPause();
        }

        String user_id = null;
            try {
                user_id = AppUtil.getRkey(this);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            AppConfig.isForeground = false;
            if (AppConfig.values != null && AppConfig.values.get(AppConfig.TRACKING_KEY) != null) {
                com.b.a.h.a().a(this, false, user_id, (String) AppConfig.values.get(AppConfig.TRACKING_ID));
            }
    }

    /**
     * Only the location request code is handled. Every returned result must be granted; an empty
     * result array leaves isAllGranted true. onClick also calls this method with one denied entry
     * to switch the setting off. Granted and monitoring started: toggle on, "Y" saved, toast.
     * Granted but monitoring not started: the system location-source settings screen opens, and
     * onActivityResult has no branch for its result. Denied: toggle off, "N" saved, the alarm
     * cancelled, monitoring stopped, toast.
     */
    @Override
    public void onRequestPermissionsResult(int reqCode, String[] permissions, int[] grantResults) {
        boolean isAllGranted;
        OfflinePushManager offlinePushAgent;
        switch (reqCode) {
            case REQ_CODE_PERMISSION_ACCESS_LOCATION:
                isAllGranted = true;
                int len = grantResults.length;
                for (int i = 0; i < len; ++i) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        isAllGranted = false;
                        break;
                    }
                }
                PrefStore pref = new PrefStore(this);
                SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd", Locale.KOREA);
                String nowDate = format.format(new Date());
                if (isAllGranted) {
                    offlinePushAgent = OfflinePushManager.getInstance();
                    try {
                        if (offlinePushAgent.startMonitoring(this)) {
                            if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                                locationIcon.setImageResource(R.drawable.toggle_on);
                            } else {

                                locationIcon.setImageResource(R.drawable.toggle_on);
                            }
                            locationAgree = "Y";
                            pref.putString("PREF_LOCATION_VALUE", "Y");
                            updateLocationPush(false);
                            String message = String.format("매장 알림이 설정되었습니다.\n%s (%s)", AppConfig.values.get(AppConfig.SHOP_NAME), nowDate);
                            AppUtil.showToast(this, message);
                        } else {
                            Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                            intent.addCategory("android.intent.category.DEFAULT");
                            startActivityForResult(intent, REQ_CODE_SHOW_LOCATION_SETTINGS);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    if (((String) AppConfig.values.get(AppConfig.MENU_THEME)).equals("DEFAULT")) {

                        locationIcon.setImageResource(R.drawable.toggle_off);
                    } else {

                        locationIcon.setImageResource(R.drawable.toggle_off);
                    }
                    locationAgree = "N";
                    pref.putString("PREF_LOCATION_VALUE", "N");
                    Intent intent = new Intent(this, PushAlarmReceiver.class);
                    // Cancelling needs a PendingIntent equal to the scheduled one, so the receiver
                    // class and request code 0 have to match whatever scheduled the alarm.
                    PendingIntent sender = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                    am.cancel(sender);
                    OfflinePushManager.getInstance().stopMonitoring(this);
                    String message = String.format("매장 알림이 해제되었습니다.\n%s (%s)", AppConfig.values.get(AppConfig.SHOP_NAME), nowDate);
                    AppUtil.showToast(this, message);
                }
                // Recorded on every path, granted or not.
                pref.putBoolean("PREF_LOCATION_DIALOG", true);
                break;
        }
    }

    /**
     * Registers the non-exported badge receiver and installs a fresh SessionEventHandler before
     * resuming. If a logout was requested while away, it saves the current page as the return URL,
     * loads the login page and clears the request. A pending new intent then clears both badges.
     */
    @Override
    public void onResume() {
        SessionEventHandler sessionHandler;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.quavalio.powerapp.sjh446.pushbadge");
        registerReceiver(pushBadgeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

        AppUtil.log(LogLevel.ERROR, "onResume ++ ");
        sessionHandler = new SessionEventHandler(this);
        SessionManager.getInstance().setHandler(sessionHandler);

        super.onResume();
        if (webView != null) {
            webView.onResume();

            boolean isLogoutRequested = SessionManager.getInstance().isLogoutRequested();
            if (webView != null && webView.getUrl() != null && isLogoutRequested) {
                SessionManager.getInstance().setReturnUrl(webView.getUrl());
                webView.loadUrl(AppConfig.shopUrl + "m/login.html");
                SessionManager.getInstance().setLogoutRequested(false);
            }
        }

        if (newIntentPending) {
            newIntentPending = false;
            updateBadge(false, false);
        }

        AppUtil.log(LogLevel.ERROR, "onResume -- ");

    }

    /**
     * Set by onNewIntent and consumed once by onResume.
     */
    private boolean newIntentPending = false;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        AppUtil.log(LogLevel.ERROR, "++onSaveInstanceState++");
        super.onSaveInstanceState(outState);

        AppUtil.log(LogLevel.ERROR, "--onSaveInstanceState--");
    }

    public static long introAnimStartTime = 0;
    public static long introImageShownTime = 0;

    // 시간 선택
    private TimePickerDialog.OnTimeSetListener startTimeListener = new StartTimeListener(this);

    /**
     * Fills the end-time field from the picker, mirroring the start-time listener.
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new EndTimeListener(this);

    /**
     * Receives the result of the checkPowerappLoginState script that onClick runs for the
     * login-dependent features.
     */
    ValueCallback jsResultCallback = new JsResultCallback(this);
    /**
     * Set in buildMenuItemsHalf when a push item exists; it decides whether the push or the more
     * cell gets the badge.
     */
    boolean pushRegistered = false;

    /**
     * On ACTION_UP in either time field, opens a 24-hour TimePickerDialog preset to the current
     * time. Returns false, so the EditText still gets the touch.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (view.getId()) {
            case R.id.start_edit:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new TimePickerDialog(this, startTimeListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();
                }
                break;
            case R.id.end_edit:
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new TimePickerDialog(this, endTimeListener, Calendar.getInstance().get(Calendar.HOUR_OF_DAY), Calendar.getInstance().get(Calendar.MINUTE), true).show();
                }
                break;
        }
        return false;
    }
}
