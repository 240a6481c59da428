/*
 * Gathers static helpers that the screens and push code call directly, keeping no state of their
 * own beyond what goes through PrefStore (install UUID, push token, badge count, rkey and its
 * time) and the Universal Image Loader singleton. The image loader must be set up by
 * initImageLoader before loadImage or displayImage is used; updateIntroImage does this itself.
 * Badge changes store PREF_BADGE_COUNT first and then let BadgeHelper read it back, so the stored
 * and broadcast counts match. The network, image and system helpers return null or false on
 * failure instead of throwing, except where a throws clause or javadoc says otherwise.
 */
package com.quavalio.powerapp.push.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.quavalio.powerapp.main.IntroActivity;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;
import com.quavalio.powerapp.sjh446.model.PushInfo;

import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Static helpers shared by the screens: logging, device and app identity, dates, network state,
 * image loading, JavaScript calls into a WebView, badges, toasts and the push-derived rkey.
 */
public class AppUtil {

	/**
	 * Default tag for log(), and also the wake-lock tag in wakeScreen.
	 */
	private static final String TAG = "PowerApp";
	/** How long the rkey of a opened push stays valid for order tracking. */
	private static final long RKEY_VALID_MILLIS = 24L * 60 * 60 * 1000;

	/**
	 * Passes the fixed TAG to logWithTag, so all app messages can be found under one logcat
	 * filter.
	 */
	public static void log(LogLevel level, String msg) {
		logWithTag(level, TAG, msg);
	}

	public static void logWithTag(LogLevel level, String tag, String msg) {
		// android.util.Log throws on a null message, so null is written as the text "null".
		if (msg == null) msg = "null";
		// Any other LogLevel, and a null level, falls through to Log.d.
		if (level == LogLevel.ERROR) {
			Log.e(tag, msg);
		} else if (level == LogLevel.INFO) {
			Log.i(tag, msg);
		} else {
			Log.d(tag, msg);
		}
	}

	// ---- start-up ----

	/** Sets up Universal Image Loader once per process (memory and disk cache). */
	public static void initImageLoader(Context context) {
		// Only the first call in a process configures the loader, so every caller can call this
		// first. It uses the application context so the singleton holds no Activity.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	/** True when the build carries a shop id, a valid shop address and a push sender id. */
	public static boolean isConfigured(Context context) {
		// All three must hold. An empty SHOP_ID, an empty sender id or a SHOP_URL that URLUtil
		// rejects marks the build as unconfigured.
		return AppConfig.SHOP_ID.length() > 0 && URLUtil.isValidUrl(AppConfig.SHOP_URL) && AppConfig.GCM_SENDER_ID.length() > 0;
	}

	public static DisplayImageOptions getDisplayOptions() {
		// A new options object on each call. It caches in memory and on disk, so later
		// displayImage calls for the same URL can be served from cache.
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build();
	}

	/** Loads the current intro image into the image caches so the next start shows it at once. */
	public static void updateIntroImage(Activity activity) {
		initImageLoader(activity);
		// With no listener the result only fills the caches. The KEY_INTRO_ANDROID value is handed
		// to the loader as it is.
		ImageLoader.getInstance().loadImage(AppConfig.settings.get(AppConfig.KEY_INTRO_ANDROID), getDisplayOptions(), null);
	}

	/** Relaunches the app from its start screen. */
	public static void restartApp(Activity activity) {
		Intent intent = new Intent(activity, IntroActivity.class);
		// NEW_TASK with CLEAR_TASK empties the current task, so IntroActivity starts as its only
		// screen. finish then ends the calling activity as well.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(intent);
		activity.finish();
	}

	// ---- device and app identity ----

	/** ANDROID_ID, or the install's own id where the system has none. */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Settings.Secure returns null when no ANDROID_ID is set; in that case the per-install
		// UUID is used.
		return id != null ? id : getCommonUuid(context);
	}

	/** A random id made once per install (PREF_COMMON_UUID). */
	public static String getCommonUuid(Context context) {
		PrefStore store = new PrefStore(context);
		String uuid = store.getString("PREF_COMMON_UUID", "");
		// An empty stored value means no id exists yet. The new random UUID is saved, so later
		// calls return the same id until the app data is cleared.
		if (uuid.length() == 0) {
			uuid = UUID.randomUUID().toString();
			store.putString("PREF_COMMON_UUID", uuid);
		}
		return uuid;
	}

	/** The push token stored at registration. */
	public static String getDeviceToken(Context context) {
		// Empty string until a token has been stored.
		return new PrefStore(context).getString("PREF_TOKEN_VALUE", "");
	}

	/** The SIM's phone number; throws SecurityException without the phone permission. */
	public static String getPhoneNumber(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// getLine1Number may return null or an empty string when the SIM carries no number.
		return tm.getLine1Number();
	}

	public static boolean isUsimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// Only SIM_STATE_READY counts. An absent, locked or still-loading SIM gives false.
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}

	/** "deviceId|model|release". */
	public static String getDeviceInfo(Context context) {
		return getDeviceId(context) + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
	}

	/** "package|versionName". */
	public static String getAppInfo(Context context) {
		String version = "";
		try {
			// If the lookup fails, version stays empty, so the result is "package|" rather than an
			// exception.
			version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			log(LogLevel.ERROR, "getAppInfo : " + e);
		}
		return context.getPackageName() + "|" + version;
	}

	/** The referral code saved from the install link (PREF_INSTALL_REFERRER), or null. */
	public static String getInstallReferrer(Context context) {
		// The default is null, unlike the other preference getters, so callers can tell "never
		// saved" from a saved empty code.
		return new PrefStore(context).getString("PREF_INSTALL_REFERRER", null);
	}

	// ---- dates ----

	/** The current time in the given SimpleDateFormat pattern. */
	public static String getDate(String pattern) {
		// The Korean locale fixes month and day names for patterns that use them. The time zone is
		// the device default.
		return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
	}

	/** Compares two yyyyMMdd dates: negative when end lies before today. */
	public static int compareDates(String today, String end) {
		// This is a plain string comparison. It follows date order only because both sides are
		// zero-padded yyyyMMdd of the same length; zero means the same day.
		return end.compareTo(today);
	}

	/** The notification click time ("yyyyMMddHHmmss") as "yyyy-MM-dd HH:mm:ss". */
	public static String formatNotiTime(String notiClick) throws ParseException {
		// Throws ParseException when the text cannot be read as yyyyMMddHHmmss.
		Date date = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA).parse(notiClick);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).format(date);
	}

	/**
	 * The delivery key of the last opened push (PREF_ONETIME_RKEY_VALUE) while it is younger than
	 * RKEY_VALID_MILLIS, otherwise "".
	 */
	public static String getRkey(Context context) throws ParseException {
		PrefStore store = new PrefStore(context);
		String rkey = store.getString("PREF_ONETIME_RKEY_VALUE", "");
		String inputTime = store.getString("PREF__ONETIME__RKEY_INPUT_TIME", "");
		// If either value is missing, no push has stored an rkey, so none is reported.
		if (rkey == null || rkey.length() == 0 || inputTime == null || inputTime.length() == 0) {
			return "";
		}
		// The stored time must use the same yyyy-MM-dd HH:mm:ss form that formatNotiTime produces;
		// otherwise the ParseException reaches the caller.
		Date stored = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.KOREA).parse(inputTime);
		// RKEY_VALID_MILLIS is 24×60×60×1000 = 86,400,000 ms. A key stored 25 hours ago is
		// 90,000,000 ms old and returns "". Exactly 24 hours still passes, because the test is
		// strictly greater.
		if (System.currentTimeMillis() - stored.getTime() > RKEY_VALID_MILLIS) {
			return "";
		}
		return rkey;
	}

	// ---- push ----

	/** The newest stored push, or null. */
	public static PushInfo getPushInfo(Context context) {
		// A helper is opened per call and closed in finally, so the database is released even when
		// the query throws.
		DatabaseHelper db = new DatabaseHelper(context).open();
		try {
			return db.getLatestPush();
		} finally {
			db.close();
		}
	}

	/** Counts one more unread push and shows it on the launcher icon. */
	public static void incrementBadgeCount(Context context) {
		// Reads the stored count (0 if none) and adds one; with 3 unread the icon then shows 4.
		setBadgeCount(context, new PrefStore(context).getInt("PREF_BADGE_COUNT", 0) + 1);
	}

	public static void setBadgeCount(Context context, int count) {
		// The count is stored before applyBadge runs, because BadgeHelper reads it from PrefStore
		// rather than taking it as an argument.
		new PrefStore(context).putInt("PREF_BADGE_COUNT", count);
		BadgeHelper.applyBadge(context);
	}

	/** Turns the screen on briefly for an arriving notice. */
	public static void wakeScreen(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// ACQUIRE_CAUSES_WAKEUP is what turns a dark screen on.
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, TAG);
		// The timed acquire releases itself after 3000 ms, so no release call is needed.
		lock.acquire(3000);
	}

	/** Package of the top task (before Lollipop). */
	public static String findTopTask(ActivityManager am) {
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		// Returns null when the list is missing or empty, or its first task has no top activity.
		if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) return null;
		return tasks.get(0).topActivity.getPackageName();
	}

	/** Name of the first foreground process. */
	public static String findTopProcess(ActivityManager am) {
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) return null;
		// Returns the first IMPORTANCE_FOREGROUND entry in the order the system lists them.
		// Returns null when there is no list or no foreground entry.
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
				return info.processName;
			}
		}
		return null;
	}

	public static boolean isAppForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) return false;
		for (ActivityManager.RunningAppProcessInfo info : processes) {
			// Matches a process name equal to the package name, so only the app's main process
			// counts; a component in a separately named process does not.
			if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
					&& info.processName.equals(context.getPackageName())) {
				return true;
			}
		}
		return false;
	}

	// ---- network and images ----

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo is null when there is no default network. A network that is still
		// connecting also counts as unavailable.
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** Downloads an image; null when url is null or the download fails. */
	public static Bitmap loadBitmap(String url) {
		// A null URL returns at once without logging. Malformed URLs, I/O errors and decode
		// failures are all caught, logged and turned into null.
		if (url == null) return null;
		try {
			// Network I/O happens on the calling thread, so callers must run this off the UI
			// thread; there Android throws NetworkOnMainThreadException, which the catch turns
			// into null.
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				// Closed in finally so the stream is released whether decoding succeeds or throws.
				in.close();
			}
		} catch (Exception e) {
			log(LogLevel.ERROR, "loadBitmap " + url + " : " + e);
			return null;
		}
	}

	/** The file's image turned by the given degrees. */
	public static Bitmap rotateBitmap(String path, int degrees) {
		// decodeFile returns null for a missing or unreadable file, and the getWidth call below
		// then throws NullPointerException.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// The result is a new bitmap; for example, a 90-degree turn of a 400×300 image gives
		// 300×400. The filter flag smooths the resampling, and the decoded original is not
		// recycled.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap createBarcode(String contents, BarcodeFormat format, int width, int height) throws WriterException {
		if (contents.isEmpty()) return null; // no user id (logged out): no barcode; the writer rejects empty contents
		// Some formats return a matrix of a different size than width×height, so the bitmap is
		// sized from the matrix rather than from the arguments.
		BitMatrix matrix = new MultiFormatWriter().encode(contents, format, width, height);
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are filled row by row: (x, y) goes to index y*w + x, so with w = 200 the
				// module at x = 5, y = 2 lands at 405. Set modules become black and clear ones
				// white.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// setPixels copies the whole array with stride w into the ARGB_8888 bitmap, which holds
		// the opaque black and white exactly.
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/** The map's keys ordered by their Integer values (the menu keys by position in the settings response). */
	public static List getSortedKeys(final Map map) {
		List keys = new ArrayList(map.keySet());
		Collections.sort(keys, new Comparator() {
			@Override
			public int compare(Object a, Object b) {
				// Every value must be an Integer: another type throws ClassCastException and a
				// null value throws NullPointerException. For example, {home=2, cart=0, event=1}
				// sorts to [cart, event, home]. Equal values keep their keySet order, since
				// Collections.sort is stable.
				return ((Integer) map.get(a)).compareTo((Integer) map.get(b));
			}
		});
		return keys;
	}

	// ---- UI ----

	/** Runs a "javascript:..." script in the WebView and passes its result to the callback. */
	public static void runScript(WebView view, String script, ValueCallback<String> callback) {
		// From KitKat, evaluateJavascript runs the script and delivers its result to callback.
		// Older versions run it as a javascript: URL through loadUrl, and callback is never
		// called.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			view.evaluateJavascript(script, callback);
		} else {
			view.loadUrl(script);
		}
	}

	public static void showToast(Context context, String msg) {
		// Must be called on a thread with a Looper, normally the UI thread.
		Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
	}

	/** Opens the share chooser for a page. */
	public static void shareUrl(Context context, String url, String title) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, url);
		// context must be an Activity: the intent has no FLAG_ACTIVITY_NEW_TASK, which
		// startActivity needs from other contexts. The chooser uses title both as its heading and
		// as the subject.
		context.startActivity(Intent.createChooser(intent, title));
	}
}
