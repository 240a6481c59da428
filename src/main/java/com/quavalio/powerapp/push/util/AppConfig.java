/*
 * A static configuration holder shared across the app. Compile-time constants identify the shop
 * and its servers. Mutable static fields carry process-wide state that other code fills in. A live
 * map view exposes the downloaded settings under several names. Most constants come in alias
 * groups where several names hold the same string, so code using either name reads the same value.
 * Changing a base constant changes all its aliases, while editing an alias line only affects that
 * name. Plain statics live as long as the process, so every runtime field returns to its
 * initializer on a restart.
 */
package com.quavalio.powerapp.push.util;

import java.util.AbstractMap;
import java.util.Map;
import java.util.Set;

/**
 * The app's fixed configuration (shop identity, server addresses, settings keys) and the process-wide
 * state set at start-up. StartupTask replaces {@link #settings} with the map it downloads; values,
 * configMap and shareTargetMap are views that always read and write that current map.
 */
public class AppConfig {

	// ---- shop identity ----
	public static final String SHOP_ID = "sjh446";
	/**
	 * Three aliases of SHOP_ID; adminId is what the API requests send as admin_id.
	 */
	public static final String shopId = SHOP_ID;
	public static final String adminId = SHOP_ID;
	public static final String clientId = SHOP_ID;
	/**
	 * SENDER_ID is the same constant under a second name. Like every static final String
	 * initialized with a literal here, its value is inlined into code compiled against it, so
	 * changing it means rebuilding that code.
	 */
	public static final String GCM_SENDER_ID = "446000000446";
	public static final String SENDER_ID = GCM_SENDER_ID;
	public static final String ANALYTICS_CODE = "sjh446-android";
	public static final String fbPixelId = "446446446446446";
	public static final String ACTION_NOTIFICATION = "com.quavalio.powerapp.sjh446.noti.RECEIVED";
	/**
	 * Fixed at false; as constants they cannot be switched at run time.
	 */
	public static final boolean debugMode = false;
	public static final boolean useTestServer = false;

	// ---- server addresses (all point at the local stand-in server) ----
	public static final String SHOP_URL = "http://127.0.0.1:18080/";
	/**
	 * PUSH_URL and TEST_URL hold the same address as SHOP_URL, so choosing one of them over
	 * another changes nothing with these values.
	 */
	public static final String PUSH_URL = "http://127.0.0.1:18080/";
	public static final String TEST_URL = "http://127.0.0.1:18080/";
	/**
	 * Six aliases of SHOP_URL, which ends in a slash, so relative paths are appended directly, as
	 * in serverUrl + "list/API/powerapp_info.html".
	 */
	public static final String shopUrl = SHOP_URL;
	public static final String siteUrl = SHOP_URL;
	public static final String BASE_URL = SHOP_URL;
	public static final String webBaseUrl = SHOP_URL;
	public static final String domain = SHOP_URL;
	public static final String serverUrl = SHOP_URL;
	/**
	 * The same server written without the trailing slash; UrlLoadTask appends "/m/" to it.
	 */
	public static final String MOBILE_BASE_URL = "http://127.0.0.1:18080";
	/**
	 * A host name only, with no scheme, port or slash.
	 */
	public static final String mainDomain = "127.0.0.1";
	public static final String loginPage = "login.html";
	/**
	 * Built from SHOP_URL at class initialization, so it stays fixed even when baseUrl later
	 * moves.
	 */
	public static final String domainLookupUrl = SHOP_URL + "list/API/powerapp_domain.html";
	/** Settings server; StartupTask moves it to PREF_NEW_DOMAIN or the looked-up domain. */
	public static String baseUrl = SHOP_URL;

	// ---- runtime state ----
	/** Start-up status: "0" normally, "403" after a domain change. */
	public static String status = "0";
	/** HTTP status of HttpClient's last request. */
	public static int responseCode;
	/**
	 * No initializer, so it is null until some code assigns it; the same holds for appVersionName
	 * and currentVersion below.
	 */
	public static String USER_AGENT;
	/**
	 * Starts false and only changes when some code sets it during this process.
	 */
	public static boolean analyticsInitialized = false;
	public static String appVersionName;
	public static String currentVersion;
	public static boolean isForeground;
	public static boolean crmSentOnce = false;
	/**
	 * Empty rather than null by default, so string methods called on it do not throw before it is
	 * assigned.
	 */
	public static String storeVersion = "";
	public static boolean needUpdate = false;

	/** The downloaded settings; null until StartupTask has loaded them. */
	public static Map<String, String> settings;
	/**
	 * values, configMap and shareTargetMap are one and the same SettingsView object, so a write
	 * through any of these names is seen through all of them.
	 */
	public static final Map<String, String> values = new SettingsView();
	public static final Map<String, String> configMap = values;
	public static final Map<String, String> shareTargetMap = values;

	/** Reads and writes whatever map {@link #settings} holds at the time of the call (get gives null before the first load). */
	private static class SettingsView extends AbstractMap<String, String> {
		/**
		 * AbstractMap builds iteration, size and containsKey on this set, so those calls require
		 * settings to be non-null.
		 */
		@Override
		public Set<Map.Entry<String, String>> entrySet() {
			return settings.entrySet();
		}

		/**
		 * Overridden so lookups go straight to the backing map instead of AbstractMap's linear
		 * scan of entrySet, and so they return null rather than failing before the first load.
		 */
		@Override
		public String get(Object key) {
			return settings == null ? null : settings.get(key);
		}

		/**
		 * AbstractMap's own put would throw UnsupportedOperationException. This one writes into
		 * the current settings map, which must be non-null and modifiable at that moment.
		 */
		@Override
		public String put(String key, String value) {
			return settings.put(key, value);
		}
	}

	// ---- settings keys (the JSON names of the settings response) ----
	public static final String KEY_USE_BARCODE = "use_barcode";
	public static final String KEY_USE_SIMPLE_REVIEW = "use_simple_review";
	public static final String KEY_PUSH_COLOR = "push_color";
	public static final String KEY_INTRO_ANDROID = "intro_android";
	public static final String KEY_PUSH_BENEFIT = "push_benefit";
	public static final String KEY_PUSH_RECEIVE_DAY = "push_receive_day";
	public static final String KEY_INVITATION_BENEFIT = "invitation_benefit";
	public static final String KEY_USE_POPUP = "use_popup";
	public static final String KEY_POPUP_IMAGE = "popup_image";
	public static final String KEY_POPUP_LINK = "popup_link";
	public static final String KEY_IS_INVITATION = "is_invitation";
	public static final String KEY_SERVER = "server";
	public static final String KEY_IS_JOIN = "is_join";
	public static final String KEY_BACK_PATH = "back_path";
	public static final String KEY_FORWARD_PATH = "forward_path";
	public static final String KEY_DELIVERY_PATH = "delivery_path";
	public static final String KEY_INVITE_PATH = "invite_path";
	public static final String KEY_REVIEW_PATH = "review_path";
	public static final String KEY_PUSH_PATH = "push_path";
	public static final String KEY_MENU_PATH = "menu_path";
	public static final String KEY_PASSWORD_RULE = "password_rule";
	public static final String KEY_UPDATE_DATE = "update_date";
	public static final String KEY_HOME_PATH = "home_path";
	public static final String KEY_CATEGORY_PATH = "category_path";
	public static final String KEY_MYPAGE_PATH = "mypage_path";
	public static final String KEY_BASKET_PATH = "basket_path";
	public static final String KEY_USE_BACK_BTN = "use_back_btn";
	public static final String KEY_USE_FORWARD_BTN = "use_forward_btn";
	public static final String KEY_USE_HOME_BTN = "use_home_btn";
	public static final String KEY_USE_CATEGORY_BTN = "use_category_btn";
	public static final String KEY_USE_MYPAGE_BTN = "use_mypage_btn";
	public static final String KEY_USE_BASKET_BTN = "use_basket_btn";
	public static final String KEY_USE_DELIVERY_BTN = "use_delivery_btn";
	public static final String KEY_USE_INVITE_BTN = "use_invite_btn";
	public static final String KEY_USE_REVIEW_BTN = "use_review_btn";
	public static final String KEY_USE_PUSH_BTN = "use_push_btn";
	public static final String KEY_USE_MENU_BTN = "use_menu_btn";
	public static final String KEY_END_DATE = "enddate";
	public static final String KEY_AUTH_TYPE = "auth_type";
	public static final String KEY_MENU_COLOR = "menu_color";
	public static final String KEY_SHOP_NAME = "shopname";
	public static final String KEY_USE_SCRAP_BTN = "use_scrap_btn";
	public static final String KEY_SCRAP_PATH = "scrap_path";
	public static final String KEY_BACKGROUND_IMG = "background_img";
	public static final String KEY_LOGO_IMG = "logo_img";
	public static final String KEY_ANDROID_VERSION = "android_version";
	public static final String KEY_FREE_SHOP = "free_shop";
	public static final String KEY_SHARABLE = "sharable";
	public static final String KEY_USE_INVITATION = "use_invitation";
	public static final String KEY_INVITE_BTN_USE = "invite_btn_use";
	public static final String KEY_MESSAGE2 = "message2";
	public static final String KEY_FLAG_R = "flag_r";
	/**
	 * Four series indexed 0 to 9 follow. A key built as "menu_url_" + n equals the matching
	 * constant, so loops and the named constants address the same entries.
	 */
	public static final String KEY_MENU_NAVI_YN_0 = "menu_navi_yn_0";
	public static final String KEY_MENU_NAVI_YN_1 = "menu_navi_yn_1";
	public static final String KEY_MENU_NAVI_YN_2 = "menu_navi_yn_2";
	public static final String KEY_MENU_NAVI_YN_3 = "menu_navi_yn_3";
	public static final String KEY_MENU_NAVI_YN_4 = "menu_navi_yn_4";
	public static final String KEY_MENU_NAVI_YN_5 = "menu_navi_yn_5";
	public static final String KEY_MENU_NAVI_YN_6 = "menu_navi_yn_6";
	public static final String KEY_MENU_NAVI_YN_7 = "menu_navi_yn_7";
	public static final String KEY_MENU_NAVI_YN_8 = "menu_navi_yn_8";
	public static final String KEY_MENU_NAVI_YN_9 = "menu_navi_yn_9";
	public static final String KEY_NAVI_MENU = "navi_menu";
	public static final String KEY_MENU_BUTTON_0 = "menu_button_0";
	public static final String KEY_MENU_BUTTON_1 = "menu_button_1";
	public static final String KEY_MENU_BUTTON_2 = "menu_button_2";
	public static final String KEY_MENU_BUTTON_3 = "menu_button_3";
	public static final String KEY_MENU_BUTTON_4 = "menu_button_4";
	public static final String KEY_MENU_BUTTON_5 = "menu_button_5";
	public static final String KEY_MENU_BUTTON_6 = "menu_button_6";
	public static final String KEY_MENU_BUTTON_7 = "menu_button_7";
	public static final String KEY_MENU_BUTTON_8 = "menu_button_8";
	public static final String KEY_MENU_BUTTON_9 = "menu_button_9";
	public static final String KEY_MENU_URL_0 = "menu_url_0";
	public static final String KEY_MENU_URL_1 = "menu_url_1";
	public static final String KEY_MENU_URL_2 = "menu_url_2";
	public static final String KEY_MENU_URL_3 = "menu_url_3";
	public static final String KEY_MENU_URL_4 = "menu_url_4";
	public static final String KEY_MENU_URL_5 = "menu_url_5";
	public static final String KEY_MENU_URL_6 = "menu_url_6";
	public static final String KEY_MENU_URL_7 = "menu_url_7";
	public static final String KEY_MENU_URL_8 = "menu_url_8";
	public static final String KEY_MENU_URL_9 = "menu_url_9";
	public static final String KEY_MENU_IMAGE_URL_0 = "menu_image_url_0";
	public static final String KEY_MENU_IMAGE_URL_1 = "menu_image_url_1";
	public static final String KEY_MENU_IMAGE_URL_2 = "menu_image_url_2";
	public static final String KEY_MENU_IMAGE_URL_3 = "menu_image_url_3";
	public static final String KEY_MENU_IMAGE_URL_4 = "menu_image_url_4";
	public static final String KEY_MENU_IMAGE_URL_5 = "menu_image_url_5";
	public static final String KEY_MENU_IMAGE_URL_6 = "menu_image_url_6";
	public static final String KEY_MENU_IMAGE_URL_7 = "menu_image_url_7";
	public static final String KEY_MENU_IMAGE_URL_8 = "menu_image_url_8";
	public static final String KEY_MENU_IMAGE_URL_9 = "menu_image_url_9";
	public static final String KEY_BOTTOM_DISPLAY = "bottom_display";
	public static final String KEY_FLAG_E = "flag_e";
	public static final String KEY_INTRO_TIME = "intro_time";
	public static final String KEY_POPUP_CLOSE = "popup_close";
	public static final String KEY_OPTION_A = "option_a";
	public static final String KEY_OPTION_B = "option_b";
	public static final String KEY_OPTION_C = "option_c";
	public static final String KEY_EXTRA_TEXT = "extra_text";
	public static final String KEY_FLAG_A = "flag_a";
	public static final String KEY_FLAG_B = "flag_b";
	public static final String KEY_FLAG_C = "flag_c";
	public static final String KEY_FLAG_D = "flag_d";
	public static final String KEY_FLAG_E_PRE = "flag_e_pre";
	public static final String KEY_STARTPAGE_CODE = "startpage_code";
	public static final String KEY_DARK_INTERFACE = "dark_interface";
	public static final String KEY_MAIN_TYPE = "main_type";
	public static final String KEY_MAIN_CAT_USE = "main_cat_use";
	public static final String KEY_MAIN_CAT_ALIGN = "main_cat_align";
	public static final String KEY_MAIN_CAT = "main_cat";
	public static final String KEY_FLAG_F = "flag_f";
	public static final String KEY_RANDOM_INTRO_IMAGES = "random_intro_images";

	/** Images ImageDownloadTask saves to filesDir: the menu icons (the *_path values), the intro image and the optional scrap icon. */
	public static final String KEY_IMAGE_1 = KEY_BACK_PATH;
	/**
	 * Aliases only, so an image keyed by KEY_IMAGE_3 reads the same setting as KEY_HOME_PATH.
	 * Changing a *_PATH constant moves its image alias with it.
	 */
	public static final String KEY_IMAGE_2 = KEY_FORWARD_PATH;
	public static final String KEY_IMAGE_3 = KEY_HOME_PATH;
	public static final String KEY_IMAGE_4 = KEY_CATEGORY_PATH;
	public static final String KEY_IMAGE_5 = KEY_BASKET_PATH;
	public static final String KEY_IMAGE_6 = KEY_DELIVERY_PATH;
	public static final String KEY_IMAGE_7 = KEY_MYPAGE_PATH;
	public static final String KEY_IMAGE_8 = KEY_INVITE_PATH;
	public static final String KEY_IMAGE_9 = KEY_REVIEW_PATH;
	public static final String KEY_IMAGE_10 = KEY_PUSH_PATH;
	public static final String KEY_IMAGE_11 = KEY_MENU_PATH;
	public static final String KEY_IMAGE_12 = KEY_INTRO_ANDROID;
	public static final String KEY_IMAGE_13 = KEY_SCRAP_PATH;

	// ---- names the screens use for the same settings ----
	public static final String BARCODE_ENABLED = KEY_USE_BARCODE;
	public static final String REVIEW_ENABLED = KEY_USE_SIMPLE_REVIEW;
	public static final String SHOP_NAME = KEY_SHOP_NAME;
	public static final String shopNameKey = KEY_SHOP_NAME;
	public static final String KEY_ALIM_TITLE = KEY_SHOP_NAME;
	public static final String POPUP_LINK = KEY_POPUP_LINK;
	public static final String EVENT_POPUP = KEY_USE_POPUP;
	public static final String MOBILE_JOIN = KEY_IS_JOIN;
	public static final String INVITE_ENABLED = KEY_IS_INVITATION;
	public static final String INVITE_TYPE = KEY_INVITE_BTN_USE;
	public static final String MENU_BG_COLOR = KEY_MENU_COLOR;
	public static final String DRAWER_TYPE = KEY_MAIN_CAT_ALIGN;
	public static final String MENU_THEME = KEY_MAIN_TYPE;
	public static final String themeKey = KEY_MAIN_TYPE;
	public static final String tooltipKey = KEY_BOTTOM_DISPLAY;
	public static final String introDelayKey = KEY_INTRO_TIME;
	/**
	 * The *_MENU names alias the use_*_btn keys one to one; for example, HOME_MENU is
	 * "use_home_btn".
	 */
	public static final String BACK_MENU = KEY_USE_BACK_BTN;
	public static final String FORWARD_MENU = KEY_USE_FORWARD_BTN;
	public static final String DELIVERY_MENU = KEY_USE_DELIVERY_BTN;
	public static final String INVITE_MENU = KEY_USE_INVITE_BTN;
	public static final String REVIEW_MENU = KEY_USE_REVIEW_BTN;
	public static final String PUSH_MENU = KEY_USE_PUSH_BTN;
	public static final String MORE_MENU = KEY_USE_MENU_BTN;
	public static final String HOME_MENU = KEY_USE_HOME_BTN;
	public static final String MYPAGE_MENU = KEY_USE_MYPAGE_BTN;
	public static final String BASKET_MENU = KEY_USE_BASKET_BTN;
	public static final String CATEGORY_MENU = KEY_USE_CATEGORY_BTN;
	public static final String SCRAP_MENU = KEY_USE_SCRAP_BTN;
	// Keys the settings response may carry; StartupTask stores each. The refresh, keyword, exit-popup and user-info ones get a default when absent, the others stay null.
	public static final String REFRESH_MENU = "use_refresh_btn";
	/**
	 * keywordEnabledKey aliases this key, just as KEY_JOIN_MODE aliases simple_join and
	 * showUserInfoKey aliases show_user_info.
	 */
	public static final String KEYWORD_ENABLED = "use_keyword";
	public static final String keywordEnabledKey = KEYWORD_ENABLED;
	public static final String EXIT_POPUP = "exit_popup";
	public static final String SIMPLE_JOIN = "simple_join";
	public static final String KEY_JOIN_MODE = SIMPLE_JOIN;
	public static final String KEY_SHOW_USER_INFO = "show_user_info";
	public static final String showUserInfoKey = KEY_SHOW_USER_INFO;
	/**
	 * From here on, each key is a distinct string with no alias. A lookup such as
	 * configMap.get(loginCheckKey) yields the server's text for login_check, which
	 * SessionFallbackRunnable compares against "N".
	 */
	public static final String TRACKING_KEY = "tracking_key";
	public static final String TRACKING_ID = "tracking_id";
	public static final String KEY_HOME_URL = "home_url";
	public static final String KEY_ORDER = "order";
	public static final String skipIntroKey = "skip_intro";
	public static final String logUrlKey = "log_url";
	public static final String loginCheckKey = "login_check";
	public static final String pushEnabledKey = "push_enabled";
	public static final String managerValueKey = "manager_value";
	public static final String shopIdKey = "shop_subdomain";
	public static final String introAnimKey = "intro_animation";
	/**
	 * shareTargetMap is not a separate store, so this key lives in the same settings map as every
	 * other key.
	 */
	public static final String shareTargetKey = "share_target";

	// ---- preference keys of the custom menu icons (file names in filesDir) ----
	public static final String PREF_MENU_ICON_0 = "PREF_CUSTOM_MENU_1_IMAGE";
	/**
	 * The index is shifted by one: PREF_MENU_ICON_n holds the string for custom menu n + 1, so
	 * PREF_MENU_ICON_0 is "PREF_CUSTOM_MENU_1_IMAGE".
	 */
	public static final String PREF_MENU_ICON_1 = "PREF_CUSTOM_MENU_2_IMAGE";
	public static final String PREF_MENU_ICON_2 = "PREF_CUSTOM_MENU_3_IMAGE";
	public static final String PREF_MENU_ICON_3 = "PREF_CUSTOM_MENU_4_IMAGE";
	public static final String PREF_MENU_ICON_4 = "PREF_CUSTOM_MENU_5_IMAGE";
	public static final String PREF_MENU_ICON_5 = "PREF_CUSTOM_MENU_6_IMAGE";
	public static final String PREF_MENU_ICON_6 = "PREF_CUSTOM_MENU_7_IMAGE";
	public static final String PREF_MENU_ICON_7 = "PREF_CUSTOM_MENU_8_IMAGE";
	public static final String PREF_MENU_ICON_8 = "PREF_CUSTOM_MENU_9_IMAGE";
	public static final String PREF_MENU_ICON_9 = "PREF_CUSTOM_MENU_10_IMAGE";
	/**
	 * CUSTOM_MENU_n_IMAGE counts from 1 and aliases PREF_MENU_ICON_(n-1); for example,
	 * CUSTOM_MENU_10_IMAGE equals PREF_MENU_ICON_9.
	 */
	public static final String CUSTOM_MENU_1_IMAGE = PREF_MENU_ICON_0;
	public static final String CUSTOM_MENU_2_IMAGE = PREF_MENU_ICON_1;
	public static final String CUSTOM_MENU_3_IMAGE = PREF_MENU_ICON_2;
	public static final String CUSTOM_MENU_4_IMAGE = PREF_MENU_ICON_3;
	public static final String CUSTOM_MENU_5_IMAGE = PREF_MENU_ICON_4;
	public static final String CUSTOM_MENU_6_IMAGE = PREF_MENU_ICON_5;
	public static final String CUSTOM_MENU_7_IMAGE = PREF_MENU_ICON_6;
	public static final String CUSTOM_MENU_8_IMAGE = PREF_MENU_ICON_7;
	public static final String CUSTOM_MENU_9_IMAGE = PREF_MENU_ICON_8;
	public static final String CUSTOM_MENU_10_IMAGE = PREF_MENU_ICON_9;
}
