/*
 * Loads the app's startup settings from the server in the background and then, on the UI thread,
 * decides how launch continues. loadSettings runs in doInBackground and fills the shared
 * AppConfig.settings map, the custom menu slots, the menu key positions and several preferences.
 * When the request fails or the reply can't be parsed, it may look up a replacement domain through
 * checkDomain. It signals the outcome by rewriting statusCode, which onLoadResult compares with
 * AppConfig.status to choose one of three outcomes: accept the settings, start a fresh task, or
 * report failure. After a successful load, onLoadResult checks the end date and the app version,
 * shows the intro image, and sends numbered messages to the MainMessageHandler.
 */
package com.quavalio.powerapp.push.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.URLUtil;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.quavalio.powerapp.main.MainActivity;
import com.quavalio.powerapp.main.MainMessageHandler;
import com.quavalio.powerapp.main.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The String parameters are never read. The outcome travels back through the statusCode and
 * success fields, the static AppConfig state and the handler messages.
 */
public class StartupTask extends AsyncTask<String, Void, Boolean> 
{
	private LoadingDialog progressDialog;
	
	private ImageView imageView;
	Activity activity;
	/**
	 * Starts as the status this task was created for. loadSettings may overwrite it with "403" (a
	 * replacement domain was found) or "9999" (failure), and onLoadResult branches on those
	 * values.
	 */
	private String statusCode;
	/**
	 * Written on the background thread by loadSettings and checkDomain, then returned from
	 * doInBackground. AsyncTask makes that write visible to onPostExecute.
	 */
	private Boolean success;
	/**
	 * Becomes true only when the settings load succeeded. It goes back to false when launch stops
	 * for the end-date dialog, the update dialog or a failure.
	 */
	private boolean running = false;
	private MainMessageHandler handler;

	/**
	 * Holds the random intro image list as JSON text. It is set in the background only for shops
	 * that are not free, and is parsed again on the UI thread by applyIntroImage. It stays null
	 * when there is no list or the list fails to parse.
	 */
	private String randomImageJson = null;
	
	/**
	 * Pass AppConfig.status as status for a normal run. With any other value, loadSettings skips
	 * the request and onLoadResult takes its mismatch branch.
	 */
	public StartupTask(Activity partentActivity, ImageView imageView, MainMessageHandler handler, String status){
		activity = partentActivity;
		this.imageView = imageView;
		this.handler = handler;
		this.statusCode = status;
	}
	
	/**
	 * Runs on the UI thread before the background work. The dialog it shows is dismissed only in
	 * onLoadResult.
	 */
	@Override
	protected void onPreExecute() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = LoadingDialog.show(activity, "", "", true, false, null);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return loadSettings((String[]) params);
	}

	/**
	 * Runs on the UI thread, so every dialog, image display and handler message in onLoadResult
	 * happens there.
	 */
	@Override
	protected void onPostExecute(Boolean result) {
		onLoadResult((Boolean) result);
	}
	
	/**
	 * Returns success. It stays false when the status check below fails, so no request is made and
	 * no settings are touched.
	 */
	@SuppressWarnings({ "unused", "null" })
	protected Boolean loadSettings(String... url) {
		// Reset first so that any path that neither parses a reply nor finds a domain reports
		// failure.
		success = false;
		
		if (statusCode.equals(AppConfig.status)) {	
			HttpClient client = new HttpClient();
			
			// The image loader is set up here because onLoadResult and applyIntroImage later use
			// ImageLoader.getInstance().
			AppUtil.initImageLoader(activity);
			PrefStore store = new PrefStore(activity);

			// A domain saved by an earlier checkDomain run takes priority over the built-in base
			// URL. Its presence (url_path not null) also decides the failure handling further
			// down.
			String url_path = store.getString("PREF_NEW_DOMAIN", null);
			// If the saved value is an HTML page rather than a domain, it is erased from
			// preferences and treated as absent.
			if (url_path != null && url_path.contains("<html")) {
				store.putString("PREF_NEW_DOMAIN", null);
				url_path = null;
			}
			
			// Only a well-formed URL replaces AppConfig.baseUrl. A malformed saved value is kept
			// in preferences, but the default base URL is used.
			if (url_path != null && URLUtil.isValidUrl(url_path)) {
				AppConfig.baseUrl = url_path;
			}
			
			String response = null;
			
			String new_host = AppConfig.baseUrl + "list/API/powerapp_info.html";
			
			AppUtil.log(LogLevel.ERROR, ">>>> url <<<<<<" + new_host);
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add( new BasicNameValuePair("admin_id", AppConfig.adminId) );
			nameValuePairs.add( new BasicNameValuePair("type", "get_setting_data") );
			
			PrefStore store_ui = new PrefStore(activity);
			// Falls back to an empty ID when no user is stored. Either way the value is sent
			// Base64-encoded with the DEFAULT flag, which adds line breaks to the encoded text.
			String member = store_ui.getString("PREF_USER_ID", "");
			String m_id = "";
			if (member != null && member.length() > 0) {
				m_id = member;
			}
			
			nameValuePairs.add( new BasicNameValuePair("user_id", Base64.encodeToString(m_id.getBytes(), Base64.DEFAULT)));
			
			// A null response means the request produced no body. That case goes to the else
			// branch at the end, not to the catch.
			response = client.request(new_host, 2, nameValuePairs);
			
			AppUtil.log(LogLevel.ERROR, ">>>> member <<<<<<" + response);
			if (response != null) {
				try {
					JSONObject json = new JSONObject(response);
					
					// Boolean.valueOf accepts "true" in any letter case and turns every other
					// string into false. So the request can succeed and still report failure from
					// this field.
					success = Boolean.valueOf(json.getString("result"));
					// getJSONObject throws when "data" is missing or is not an object. That
					// exception, like any missing required key read with getString below, lands in
					// the catch and may trigger the domain lookup.
					JSONObject jsonobj  = json.getJSONObject("data");
					
					if(jsonobj != null)
					{
						// record where each path key appears in the raw response
						String[] options = {"\"back_path\"", "\"forward_path\"", "\"delivery_path\"", "\"invite_path\"",
								"\"review_path\"", "\"push_path\"", "\"menu_path\"", "\"home_path\"",
								"\"mypage_path\"", "\"basket_path\"", "\"refresh_path\"", "\"custom_menu_1_path\"", 
								"\"custom_menu_2_path\"", "\"custom_menu_3_path\"", "\"custom_menu_4_path\"",
								"\"custom_menu_5_path\"", "\"custom_menu_6_path\"", "\"custom_menu_7_path\"", 
								"\"custom_menu_8_path\"", "\"custom_menu_9_path\"", "\"custom_menu_10_path\"",
								"\"category_path\"", "\"scrap_path\""};
						// Values are character offsets of the quoted key in the full response
						// text, and only keys found in the text are added. For example, if
						// "\"home_path\"" first appears at offset 120, the map holds 120 for that
						// key. A key text that also occurs earlier, inside a value, reports that
						// earlier offset.
						Map<String, Integer> map = new HashMap<String ,Integer>();
						for(int i=0; i<options.length; i++) {
							int pos = response.indexOf(options[i]);
							if(pos > -1) {
								map.put(options[i], pos);
							}
						}
						SessionManager.getInstance().setMenuItems(map);
						
						// Keys read with plain getString are required: one missing key aborts the
						// whole parse. Keys read later behind isNull checks are optional and get a
						// default.
						String useBarcode = jsonobj.getString( "use_barcode" );
						String useSimpleReview = jsonobj.getString( "use_simple_review" );
						String pushColor = jsonobj.getString( "push_color" );
						String introAndroid = jsonobj.getString( "intro_android" );
						String pushBenefit = jsonobj.getString( "push_benefit" );
						String pushDay = jsonobj.getString( "push_receive_day" );
						String inviBenefit = jsonobj.getString( "invitation_benefit" );
						String usePopup = jsonobj.getString( "use_popup" );
						String popupImage = jsonobj.getString( "popup_image" );
						String popupLink = jsonobj.getString( "popup_link" );
						String isInvitation = jsonobj.getString( "is_invitation" );
						String server = jsonobj.getString( "server" );
						String isJoin = jsonobj.getString( "is_join" );
						
						String backPath = jsonobj.getString( "back_path" );
						String forwardPath = jsonobj.getString( "forward_path" );
						String deliveryPath = jsonobj.getString( "delivery_path" );
						String invitePath = jsonobj.getString( "invite_path" );
						String reviewPath = jsonobj.getString( "review_path" );
						String pushPath = jsonobj.getString( "push_path" );
						String menuPath = jsonobj.getString( "menu_path" );
						String passwordRule = jsonobj.getString( "password_rule" );
						String updatedate = jsonobj.getString( "update_date" );
						String homePath = jsonobj.getString( "home_path" );
						String categoryPath = jsonobj.getString( "category_path" );
						String mypagePath = jsonobj.getString( "mypage_path" );
						String basketPath = jsonobj.getString( "basket_path" );
						
						String usebackbtn = jsonobj.getString( "use_back_btn" );
						String useforwardbtn = jsonobj.getString( "use_forward_btn" );
						String usehomebtn = jsonobj.getString( "use_home_btn" );
						String usecategorybtn = jsonobj.getString( "use_category_btn" );
						String usemypagebtn = jsonobj.getString( "use_mypage_btn" );
						String usebasketbtn = jsonobj.getString( "use_basket_btn" );
						String usedeliverybtn = jsonobj.getString( "use_delivery_btn" );
						String useinvitebtn = jsonobj.getString( "use_invite_btn" );
						String usereviewbtn = jsonobj.getString( "use_review_btn" );
						String usepushbtn = jsonobj.getString( "use_push_btn" );
						String usemenubtn = jsonobj.getString( "use_menu_btn" );
						String endDate = jsonobj.getString("enddate");
						String authType = jsonobj.getString("auth_type");
						
						String menuColor = jsonobj.getString("menu_color");
						String shopName = jsonobj.getString("shopname");
						
						// The scrap values stay null when absent, and null is stored in the
						// settings map as it is.
						String use_scrap_button = null;
						String path_scrap = null;
						if( !jsonobj.isNull(AppConfig.KEY_USE_SCRAP_BTN) ) {
							use_scrap_button = jsonobj.getString( "use_scrap_btn" );
						}
						if( !jsonobj.isNull(AppConfig.KEY_SCRAP_PATH) ) {
							path_scrap = jsonobj.getString( "scrap_path" );
						}
						String background_img = "";
						if( !jsonobj.isNull(AppConfig.KEY_BACKGROUND_IMG) ) {
							background_img = jsonobj.getString( AppConfig.KEY_BACKGROUND_IMG );
						}
						String logo_img = "";
						if( !jsonobj.isNull(AppConfig.KEY_LOGO_IMG) ) {
							logo_img = jsonobj.getString( AppConfig.KEY_LOGO_IMG );
						}
						
						// When android_version is missing, "1.0.0" is assumed, which onLoadResult
						// turns into 100 for its version comparison.
						String androidVersion = jsonobj.isNull("android_version") ? "1.0.0" : jsonobj.getString("android_version");
						String free_shop = jsonobj.isNull("free_shop") ? "false" : jsonobj.getString("free_shop");
						// Read as a real boolean, unlike the string flags around it, and stored as
						// "true" or "false".
						boolean sharable = jsonobj.isNull(AppConfig.KEY_SHARABLE) ? true : jsonobj.getBoolean( AppConfig.KEY_SHARABLE );
						String message1 = jsonobj.isNull("use_invitation") ? "" : jsonobj.getString("use_invitation");
						String invite_btn_use = jsonobj.isNull(AppConfig.KEY_INVITE_BTN_USE) ? "YES" : jsonobj.getString( AppConfig.KEY_INVITE_BTN_USE );
						String message2 = jsonobj.isNull(AppConfig.KEY_MESSAGE2) ? "Y" : jsonobj.getString( AppConfig.KEY_MESSAGE2 );
						
						String flag_r = jsonobj.isNull(AppConfig.KEY_FLAG_R) ? "false" : jsonobj.getString( AppConfig.KEY_FLAG_R );
						
						String menuNaviYn0 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_0) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_0 );
						String menuNaviYn1 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_1) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_1 );
						String menuNaviYn2 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_2) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_2 );
						String menuNaviYn3 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_3) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_3 );
						String menuNaviYn4 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_4) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_4 );
						String menuNaviYn5 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_5) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_5 );
						String menuNaviYn6 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_6) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_6 );
						String menuNaviYn7 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_7) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_7 );
						String menuNaviYn8 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_8) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_8 );
						String menuNaviYn9 = jsonobj.isNull(AppConfig.KEY_MENU_NAVI_YN_9) ? "false" : jsonobj.getString( AppConfig.KEY_MENU_NAVI_YN_9 );
						JSONObject naviMenu = null;
						if( !jsonobj.isNull(AppConfig.KEY_NAVI_MENU) ) {
							naviMenu = jsonobj.getJSONObject( AppConfig.KEY_NAVI_MENU );
						}
						String bottomDisplay = "Y";
						if( !jsonobj.isNull(AppConfig.KEY_BOTTOM_DISPLAY) ) {
							bottomDisplay = jsonobj.getString(AppConfig.KEY_BOTTOM_DISPLAY);
						}
						String flag_e = jsonobj.isNull(AppConfig.KEY_FLAG_E) ? "false" : jsonobj.getString( AppConfig.KEY_FLAG_E );
						// The "2" default goes only into the settings map. PREF_INTRO_TIME is
						// written only when the server sends a value, so applyIntroImage, which
						// reads the preference, keeps using the last value the server sent.
						String introTime = "2";
						if( !jsonobj.isNull( AppConfig.KEY_INTRO_TIME ) ) {
							introTime = jsonobj.getString( AppConfig.KEY_INTRO_TIME );
							store_ui.putString("PREF_INTRO_TIME", introTime);
						}
						String popupClose = "DISAPPEAR";
						if( !jsonobj.isNull( AppConfig.KEY_POPUP_CLOSE ) ) {
							popupClose = jsonobj.getString( AppConfig.KEY_POPUP_CLOSE );
						}
						
						// A change in bottom display against the stored value, or against "Y" on
						// first run, turns PREF_TOOLTIP off. For example, stored "Y" and server
						// "N" sets the tooltip preference to false, then stores "N".
						String pastBottomDisplay = store_ui.getString("PREF_BOTTOM_DISPLAY", "Y");
						if(!pastBottomDisplay.equals(bottomDisplay)) {
							store_ui.putBoolean("PREF_TOOLTIP", false);
						}
						store_ui.putString("PREF_BOTTOM_DISPLAY", bottomDisplay);
						
						// Slot items for positions 0 to 9 are filled below. A slot is set only
						// when its menuNaviYn flag is exactly "true", and nothing is set when
						// navi_menu is absent.
						CustomMenuManager cmm = CustomMenuManager.getInstance();
						// Each slot gets a fresh item from newItem, so fields never leak between
						// items. The local strings are what carry over.
						CustomMenuItem cmmItem = cmm.newItem();
						
						if(naviMenu != null) {
							// values carry over to the next menu slot when that slot leaves them out
							String menuButton = null;
							String menuUrl = null;
							String menuImageUrl = null;
							// For example: slot 0 supplies button "A" and a URL. Slot 1 is enabled
							// but sends only a button "B". Slot 1 is then stored with name "B" and
							// slot 0's URL.
							if(menuNaviYn0.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_0)) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_0 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_0)) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_0 );
								}
								// Menu image URLs are read from the top-level data object, not
								// from navi_menu.
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_0) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_0 );
								}
								// A slot enabled without any non-empty button name, including one
								// carried over, is still set, but with the item exactly as newItem
								// returned it.
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(0 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn1.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_1) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_1 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_1) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_1 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_1) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_1 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(1 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn2.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_2) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_2 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_2) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_2 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_2) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_2 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(2 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn3.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_3) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_3 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_3) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_3 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_3) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_3 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(3 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn4.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_4) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_4 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_4) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_4 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_4) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_4 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(4 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn5.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_5) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_5 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_5) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_5 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_5) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_5 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(5 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn6.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_6) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_6 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_6) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_6 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_6) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_6 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(6 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn7.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_7) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_7 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_7) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_7 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_7) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_7 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(7 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn8.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_8) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_8 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_8) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_8 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_8) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_8 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(8 , cmmItem);
							}
							cmmItem = cmm.newItem();
							if(menuNaviYn9.equals("true")) {
								if( !naviMenu.isNull(AppConfig.KEY_MENU_BUTTON_9) ) {
									menuButton = naviMenu.getString( AppConfig.KEY_MENU_BUTTON_9 );
								}
								if( !naviMenu.isNull(AppConfig.KEY_MENU_URL_9) ) {
									menuUrl = naviMenu.getString( AppConfig.KEY_MENU_URL_9 );
								}
								if( !jsonobj.isNull(AppConfig.KEY_MENU_IMAGE_URL_9) ) {
									menuImageUrl = jsonobj.getString( AppConfig.KEY_MENU_IMAGE_URL_9 );
								}
								if( menuButton != null && menuButton.length() > 0) {
									cmmItem.name = menuButton;
									cmmItem.path = menuUrl;
									cmmItem.imageUrl = menuImageUrl;
								}
								cmm.setItem(9 , cmmItem);
							}
						}
						// From here on, each optional key falls back to the default shown when the
						// key is absent or JSON null.
						String option_a = jsonobj.isNull(AppConfig.KEY_OPTION_A) ? "N" : jsonobj.getString( AppConfig.KEY_OPTION_A );
						String option_b = jsonobj.isNull(AppConfig.KEY_OPTION_B) ? "N" : jsonobj.getString( AppConfig.KEY_OPTION_B );
						String option_c = jsonobj.isNull(AppConfig.KEY_OPTION_C) ? "N" : jsonobj.getString( AppConfig.KEY_OPTION_C );
						
						String extra_text = "";
						if( !jsonobj.isNull( AppConfig.KEY_EXTRA_TEXT ) ) {
							extra_text = jsonobj.getString(AppConfig.KEY_EXTRA_TEXT);
						}
						String flag_a = "false";
						if( !jsonobj.isNull( AppConfig.KEY_FLAG_A ) ) {
							flag_a = jsonobj.getString(AppConfig.KEY_FLAG_A);
						}
						String flag_b = "false";
						if( !jsonobj.isNull( AppConfig.KEY_FLAG_B ) ) {
							flag_b = jsonobj.getString(AppConfig.KEY_FLAG_B);
						}
						String flag_c = "false";
						if( !jsonobj.isNull( AppConfig.KEY_FLAG_C ) ) {
							flag_c = jsonobj.getString(AppConfig.KEY_FLAG_C);
						}
						String flag_d = "false";
						if( !jsonobj.isNull( AppConfig.KEY_FLAG_D ) ) {
							flag_d = jsonobj.getString(AppConfig.KEY_FLAG_D);
						}
						String flag_e_pre = "false";
						if( !jsonobj.isNull( AppConfig.KEY_FLAG_E_PRE ) ) {
							flag_e_pre = jsonobj.getString(AppConfig.KEY_FLAG_E_PRE);
						}
						String startpage_code = "N";
						if( !jsonobj.isNull( AppConfig.KEY_STARTPAGE_CODE ) ) {
							startpage_code = jsonobj.getString(AppConfig.KEY_STARTPAGE_CODE);
						}
						
						String dark_interface = null;
						if( !jsonobj.isNull( AppConfig.KEY_DARK_INTERFACE ) ) {
							dark_interface = jsonobj.getString(AppConfig.KEY_DARK_INTERFACE);
						} else {
							// Only when the server sends no dark interface value: the listed admin
							// IDs get "logapp1", and every other ID leaves it null.
							if(AppConfig.adminId.equals("sample01") ||
									AppConfig.adminId.equals("sample02") || 
									AppConfig.adminId.equals("sample03") || 
									AppConfig.adminId.equals("sample04") || 
									AppConfig.adminId.equals("sample05") ||
									AppConfig.adminId.equals("sample06") ||
									AppConfig.adminId.equals("sample07") ||
									AppConfig.adminId.equals("sample08") ||
									AppConfig.adminId.equals("sample09") ||
									AppConfig.adminId.equals("sample10") ||
									AppConfig.adminId.equals("sample11") ) {
								dark_interface = "logapp1";
							}
						}
						
						String main_type = "DEFAULT";
						if( !jsonobj.isNull( AppConfig.KEY_MAIN_TYPE ) ) {
							main_type = jsonobj.getString(AppConfig.KEY_MAIN_TYPE);
						}
						String main_cat_use = "Y";
						if( !jsonobj.isNull( AppConfig.KEY_MAIN_CAT_USE ) ) {
							main_cat_use = jsonobj.getString(AppConfig.KEY_MAIN_CAT_USE);
						}
						String main_cat_align = "HALF";
						if( !jsonobj.isNull( AppConfig.KEY_MAIN_CAT_ALIGN ) ) {
							main_cat_align = jsonobj.getString(AppConfig.KEY_MAIN_CAT_ALIGN);
						}
						String main_cat = "shop_category";
						if( !jsonobj.isNull( AppConfig.KEY_MAIN_CAT ) ) {
							main_cat = jsonobj.getString(AppConfig.KEY_MAIN_CAT);
						}
						
						String flag_f = "N";
						if( !jsonobj.isNull(AppConfig.KEY_FLAG_F) ) {
							flag_f = jsonobj.getString(AppConfig.KEY_FLAG_F);
						}
						
						// A new map replaces the previous one on every successful parse. Readers
						// of AppConfig.settings see either the old map or the complete new one,
						// since it is assigned before filling. Null values are allowed for absent
						// optional keys.
						AppConfig.settings = new HashMap<String, String>();
						AppConfig.settings.put(AppConfig.KEY_USE_BARCODE, useBarcode);
						AppConfig.settings.put(AppConfig.KEY_USE_SIMPLE_REVIEW, useSimpleReview);
						AppConfig.settings.put(AppConfig.KEY_PUSH_COLOR, pushColor);
						AppConfig.settings.put(AppConfig.KEY_PUSH_RECEIVE_DAY, pushDay);
						AppConfig.settings.put(AppConfig.KEY_USE_POPUP, usePopup);
						AppConfig.settings.put(AppConfig.KEY_POPUP_IMAGE, popupImage);
						AppConfig.settings.put(AppConfig.KEY_POPUP_LINK, popupLink);
						AppConfig.settings.put(AppConfig.KEY_INTRO_ANDROID, introAndroid);
						AppConfig.settings.put(AppConfig.KEY_PUSH_BENEFIT, pushBenefit);
						AppConfig.settings.put(AppConfig.KEY_INVITATION_BENEFIT, inviBenefit);
						AppConfig.settings.put(AppConfig.KEY_IS_INVITATION, isInvitation);
						AppConfig.settings.put(AppConfig.KEY_SERVER, server);
						AppConfig.settings.put(AppConfig.KEY_IS_JOIN, isJoin);
						AppConfig.settings.put(AppConfig.KEY_BACK_PATH, backPath);
						AppConfig.settings.put(AppConfig.KEY_FORWARD_PATH, forwardPath);
						AppConfig.settings.put(AppConfig.KEY_DELIVERY_PATH, deliveryPath);
						AppConfig.settings.put(AppConfig.KEY_INVITE_PATH, invitePath);
						AppConfig.settings.put(AppConfig.KEY_REVIEW_PATH, reviewPath);
						AppConfig.settings.put(AppConfig.KEY_PUSH_PATH, pushPath);
						AppConfig.settings.put(AppConfig.KEY_MENU_PATH, menuPath);
						AppConfig.settings.put(AppConfig.KEY_PASSWORD_RULE, passwordRule);
						AppConfig.settings.put(AppConfig.KEY_UPDATE_DATE, updatedate);
						AppConfig.settings.put(AppConfig.KEY_HOME_PATH, homePath);
						AppConfig.settings.put(AppConfig.KEY_CATEGORY_PATH, categoryPath);
						AppConfig.settings.put(AppConfig.KEY_MYPAGE_PATH, mypagePath);
						AppConfig.settings.put(AppConfig.KEY_BASKET_PATH, basketPath);
						AppConfig.settings.put(AppConfig.KEY_USE_BACK_BTN, usebackbtn);
						AppConfig.settings.put(AppConfig.KEY_USE_FORWARD_BTN, useforwardbtn);
						AppConfig.settings.put(AppConfig.KEY_USE_HOME_BTN, usehomebtn);
						AppConfig.settings.put(AppConfig.KEY_USE_CATEGORY_BTN, usecategorybtn);
						AppConfig.settings.put(AppConfig.KEY_USE_MYPAGE_BTN, usemypagebtn);
						AppConfig.settings.put(AppConfig.KEY_USE_BASKET_BTN, usebasketbtn);
						AppConfig.settings.put(AppConfig.KEY_USE_DELIVERY_BTN, usedeliverybtn);
						AppConfig.settings.put(AppConfig.KEY_USE_INVITE_BTN, useinvitebtn);
						AppConfig.settings.put(AppConfig.KEY_USE_REVIEW_BTN, usereviewbtn);
						AppConfig.settings.put(AppConfig.KEY_USE_PUSH_BTN, usepushbtn);
						AppConfig.settings.put(AppConfig.KEY_USE_MENU_BTN, usemenubtn);
						AppConfig.settings.put(AppConfig.KEY_END_DATE, endDate);
						AppConfig.settings.put(AppConfig.KEY_AUTH_TYPE, authType);
						AppConfig.settings.put(AppConfig.KEY_MENU_COLOR, menuColor);
						AppConfig.settings.put(AppConfig.KEY_SHOP_NAME, shopName);
						AppConfig.settings.put(AppConfig.KEY_ANDROID_VERSION, androidVersion);
						AppConfig.settings.put(AppConfig.KEY_FREE_SHOP, free_shop);
						AppConfig.settings.put(AppConfig.KEY_SHARABLE, String.valueOf(sharable));
						AppConfig.settings.put(AppConfig.KEY_USE_INVITATION, message1);
						AppConfig.settings.put(AppConfig.KEY_MESSAGE2, message2);
						AppConfig.settings.put(AppConfig.KEY_INVITE_BTN_USE, invite_btn_use);
						AppConfig.settings.put(AppConfig.KEY_FLAG_R, flag_r);					
						AppConfig.settings.put(AppConfig.KEY_BACKGROUND_IMG, background_img);
						AppConfig.settings.put(AppConfig.KEY_LOGO_IMG, logo_img);
						AppConfig.settings.put(AppConfig.KEY_OPTION_A, option_a);
						AppConfig.settings.put(AppConfig.KEY_OPTION_B, option_b);
						AppConfig.settings.put(AppConfig.KEY_OPTION_C, option_c);
						AppConfig.settings.put(AppConfig.KEY_BOTTOM_DISPLAY, bottomDisplay);
						AppConfig.settings.put(AppConfig.KEY_USE_SCRAP_BTN, use_scrap_button);
						AppConfig.settings.put(AppConfig.KEY_SCRAP_PATH, path_scrap);
						AppConfig.settings.put(AppConfig.KEY_EXTRA_TEXT, extra_text);
						AppConfig.settings.put(AppConfig.KEY_FLAG_A, flag_a);
						AppConfig.settings.put(AppConfig.KEY_FLAG_B, flag_b);
						AppConfig.settings.put(AppConfig.KEY_FLAG_C, flag_c);
						AppConfig.settings.put(AppConfig.KEY_FLAG_D, flag_d);
						AppConfig.settings.put(AppConfig.KEY_FLAG_E_PRE, flag_e_pre);
						AppConfig.settings.put(AppConfig.KEY_STARTPAGE_CODE, startpage_code);
						AppConfig.settings.put(AppConfig.KEY_DARK_INTERFACE, dark_interface);
						AppConfig.settings.put(AppConfig.KEY_MAIN_TYPE, main_type);
						AppConfig.settings.put(AppConfig.KEY_MAIN_CAT_USE, main_cat_use);
						AppConfig.settings.put(AppConfig.KEY_MAIN_CAT_ALIGN, main_cat_align);
						AppConfig.settings.put(AppConfig.KEY_MAIN_CAT, main_cat);
						AppConfig.settings.put(AppConfig.KEY_FLAG_F, flag_f);
						AppConfig.settings.put(AppConfig.KEY_FLAG_E, flag_e);
						AppConfig.settings.put(AppConfig.KEY_INTRO_TIME, introTime);
						AppConfig.settings.put(AppConfig.KEY_POPUP_CLOSE, popupClose);
						AppConfig.settings.put(AppConfig.KEY_SHOW_USER_INFO, jsonobj.isNull(AppConfig.KEY_SHOW_USER_INFO) ? "N" : jsonobj.getString(AppConfig.KEY_SHOW_USER_INFO));
						AppConfig.settings.put(AppConfig.EXIT_POPUP, jsonobj.isNull(AppConfig.EXIT_POPUP) ? "N" : jsonobj.getString(AppConfig.EXIT_POPUP));
						AppConfig.settings.put(AppConfig.KEYWORD_ENABLED, jsonobj.isNull(AppConfig.KEYWORD_ENABLED) ? "false" : jsonobj.getString(AppConfig.KEYWORD_ENABLED));
						AppConfig.settings.put(AppConfig.REFRESH_MENU, jsonobj.isNull(AppConfig.REFRESH_MENU) ? "false" : jsonobj.getString(AppConfig.REFRESH_MENU));
						// Each of these keys is stored as null when the server omits it or sends
						// JSON null, so readers must handle null.
						for (String key : new String[] { AppConfig.KEY_ORDER, AppConfig.SIMPLE_JOIN, AppConfig.shareTargetKey, AppConfig.managerValueKey,
								AppConfig.shopIdKey, AppConfig.KEY_HOME_URL, AppConfig.TRACKING_KEY, AppConfig.TRACKING_ID, AppConfig.logUrlKey,
								AppConfig.introAnimKey, AppConfig.skipIntroKey, AppConfig.loginCheckKey, AppConfig.pushEnabledKey }) {
							AppConfig.settings.put(key, jsonobj.isNull(key) ? null : jsonobj.getString(key));
						}
						
						// Only the exact string "false" counts as not free. Any other value,
						// including "N", is treated as free and skips the random intro images.
						boolean isFree = free_shop.equals("false") ? false : true;

						if(isFree == false) {
							// getString returns the array as text. It is parsed once here to check
							// it and stored as text for applyIntroImage. A parse failure just
							// leaves randomImageJson null.
							if(!jsonobj.isNull( AppConfig.KEY_RANDOM_INTRO_IMAGES )) {
								String imgJson = jsonobj.getString(AppConfig.KEY_RANDOM_INTRO_IMAGES);
								if(imgJson != null) {
									JSONArray imgJsonArray;
									try {
										imgJsonArray = new JSONArray(imgJson);
										randomImageJson = imgJsonArray.toString();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}
						}
					}						
				} catch (Exception e) {
					// Catches any failure after a response arrived, such as invalid JSON or a
					// missing required key. If a saved domain was in use, it is discarded and
					// AppConfig.status is set to "403", so a later run knows a replacement has
					// already failed.
					if (url_path != null) {
						AppConfig.status = "403";
						statusCode = "9999";
						success = false;
						store.putString("PREF_NEW_DOMAIN", null);
					}
					
					e.printStackTrace();
					// The lookup runs even after the reset above and decides statusCode and
					// success on its own. For example, if a new domain is found, statusCode
					// becomes "403" while AppConfig.status stays "403", and onLoadResult treats
					// that as a match.
					checkDomain(client, response, store);
				}
			} else {
				// A task started with "403" has already been through one domain switch, so an
				// empty reply now ends in failure without another lookup.
				if(statusCode.equals("403")) {
					statusCode = "9999";
					success = false;
				} else if (url_path != null) {
					AppConfig.status = "403";
					statusCode = "9999";
					success = false;
					store.putString("PREF_NEW_DOMAIN", null);
				} else {	
					// No saved domain and no reply: ask the lookup service for a replacement host.
					checkDomain(client, response, store);
				}
			}
		}
		return success;
	}
	
	/**
	 * Asks the lookup service for the host registered under the admin ID. The client and domain
	 * arguments passed in are not used. On success it sets statusCode "403" and success true, and
	 * saves the new base URL. On failure it sets statusCode "9999" and success false.
	 */
	private void checkDomain(HttpClient client, String domain, PrefStore store) {
		client = new HttpClient();
		
		ArrayList<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
		nameValuePairs2.add( new BasicNameValuePair("id", AppConfig.adminId) );	
		String response2 = client.request(AppConfig.domainLookupUrl, 2, nameValuePairs2);
		// An empty reply, an HTML page or a value starting with "www" counts as no usable host.
		if(response2 == null || response2.length() == 0 || response2.contains("<html") || response2.startsWith("www")) {
			statusCode = "9999";
			success = false;
		} else {
			success = true;
			statusCode = "403";
			AppConfig.baseUrl = "http://"+response2;
			if (!AppConfig.baseUrl.endsWith("/")) AppConfig.baseUrl = AppConfig.baseUrl+"/";
			store.putString("PREF_NEW_DOMAIN", AppConfig.baseUrl);
		}
	}
	
	
	/**
	 * Called from onPostExecute after the progress dialog. The first branch handles runs whose
	 * statusCode still matches AppConfig.status. The else branch handles runs where loadSettings
	 * moved statusCode away from it.
	 */
	protected void onLoadResult(Boolean result) 
	{
		if (progressDialog != null) 
		{
			progressDialog.dismiss();
		}
		
		if (statusCode.equals(AppConfig.status)) {
			// A match with a false result: either the server answered with a non-true result, or a
			// lookup found a domain after a failure under status "403".
			if(AppConfig.settings == null || result == false)
			{
				// A fresh task reads the saved domain from preferences, so the retry uses the
				// replacement host. Message 9999 tells the handler that startup failed.
				if( AppConfig.responseCode == 403 ) { 
					StartupTask task = new StartupTask(activity, imageView, handler, AppConfig.status);
					task.execute(new String[0]);
				} else {
					running = false;
					handler.sendEmptyMessage(9999);
				}
			} else {
				// From here on, settings are complete, so required keys such as the end date are
				// present.
				running = true;

				Calendar calendar = Calendar.getInstance();

				int year  = calendar.get(Calendar.YEAR);
				int month = calendar.get(Calendar.MONTH);
				int date  = calendar.get(Calendar.DAY_OF_MONTH);

				String mYear  = String.valueOf(year);
				// Calendar.MONTH counts from zero, so one is added before zero padding. For
				// example, month index 2 becomes "03" and day 5 becomes "05", giving a yyyyMMdd
				// string. The end date has its dashes removed to match that format.
				String mMonth = month+1 < 10 ? "0"+String.valueOf(month+1) : String.valueOf(month+1);
				String mDate  = date < 10 ? "0"+String.valueOf(date) : String.valueOf(date);

				// A negative comparison result blocks the app with a dialog that can't be
				// cancelled. Its listener receives this task, and no handler message is sent.
				if(AppUtil.compareDates(mYear+mMonth+mDate, AppConfig.settings.get(AppConfig.KEY_END_DATE).replace("-", "")) < 0) {
					
					running = false;
					
					new AlertDialog.Builder(activity)
					.setMessage( "어플 서비스 이용에 제한이 있습니다.\n쇼핑몰 고객센터로 문의 주세요." )
					.setPositiveButton(android.R.string.ok, new ServiceLimitListener(this)).setCancelable(false).create().show();
				} else {
					try {
						// The installed version name is saved in AppConfig.appVersionName before
						// its dots are removed.
						PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
						String version = pInfo.versionName;
						AppConfig.appVersionName = version;
						// Both versions are compared as digit strings with the dots removed. For
						// example, installed "1.0.0" becomes 100 and a server version of "1.0.1"
						// becomes 101. Since 100 < 101, the update dialog appears.
						version = version.replace(".", "");
					    
						String marketVersion = AppConfig.settings.get( AppConfig.KEY_ANDROID_VERSION ).replace(".", "");
						
						// Started with the dot-free installed version before the comparison, so it
						// runs whether or not the update dialog is shown.
						VersionChecker versionChecker = new VersionChecker( this, version );
						versionChecker.start();
						
						if( Integer.parseInt( version ) < Integer.parseInt( marketVersion ) ) {
							running = false;
							String msg = activity.getString(R.string.version_txt);
							
							new AlertDialog.Builder(activity)
							.setMessage( msg )
							.setPositiveButton(android.R.string.ok, new VersionUpdateListener(this)).setCancelable(false).create().show();
						} else {
							// Message 1 is sent once the version is accepted. Message 0 or the
							// image download task follows, depending on the update date.
							handler.sendEmptyMessage(1);
							
							PrefStore store =new PrefStore(activity);

							// The same update date as last time means the cached intro image is
							// still current. The intro is shown and message 0 lets startup
							// continue.
							if (store.getString("PREF_IMGUPLOADDATE_VALUE", "").equals(AppConfig.settings.get(AppConfig.KEY_UPDATE_DATE))) {
								applyIntroImage(store);
								
								String mAutoLogin = store.getString("PREF_AUTOLOGIN_VALUE", "");

								AppUtil.log(LogLevel.ERROR, "mAutoLogin :" + mAutoLogin);
								handler.sendEmptyMessage(0);
								
		                    } else {
		                    	// A new update date: the old intro image is removed from both
		                    	// image loader caches first, so the display below fetches it fresh
		                    	// instead of showing the cached copy.
		                    	MemoryCacheUtils.removeFromCache(AppConfig.settings.get( AppConfig.KEY_INTRO_ANDROID ), ImageLoader.getInstance().getMemoryCache());
		                    	DiskCacheUtils.removeFromCache(AppConfig.settings.get( AppConfig.KEY_INTRO_ANDROID ), ImageLoader.getInstance().getDiskCache());
		                    	AppUtil.updateIntroImage(activity);
		                    	
		                    	applyIntroImage(store);
		                    	// Deletes files under the app cache directory after the intro
		                    	// display has been requested.
		                    	clearCache(null);
		                    	// Saving the new date makes the next launch take the cached path
		                    	// above.
		                    	store.putString("PREF_IMGUPLOADDATE_VALUE", AppConfig.settings.get( AppConfig.KEY_UPDATE_DATE ));
		                    	// The download task gets the handler, so it can report its own
		                    	// completion.
		                    	ImageDownloadTask task = new ImageDownloadTask( activity, handler );
		                    	task.execute(new String[0]);
		                    }
						}
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			// A status of "0" with "403" means the first attempt failed and a lookup found a new
			// domain. A fresh task retries with the new domain saved in preferences.
			if (AppConfig.status.equals("0") && statusCode.equals("403")) {
				StartupTask task = new StartupTask(activity, imageView, handler, AppConfig.status);
				task.execute(new String[0]);
			}
			running = false;
			// A lookup failure while AppConfig.status is still "0" leaves statusCode "9999"
			// without sending any message. Message 9999 is sent only once AppConfig.status is
			// "403".
			if (AppConfig.status.equals("403") && statusCode.equals("9999")) {
				handler.sendEmptyMessage(9999);
			}
		}
		
		isRunning();
	}
	
	/**
	 * Shows one intro image and records which one in PREF_INTRO_RANDOM_IMG, with null meaning the
	 * default intro image. It uses randomImageJson from this task, so it must run after
	 * loadSettings on the same instance.
	 */
	private void applyIntroImage(PrefStore store) {
		String introTime = store.getString("PREF_INTRO_TIME", null);
		// A stored intro time of "0" shows no image and leaves MainActivity.introImageShownTime
		// unchanged.
		if(introTime != null && introTime.equals("0")) {
			// an intro time of "0" skips the intro image
		} else {
			MainActivity.introImageShownTime = System.currentTimeMillis();
			// With no random list, or an empty one below, the default intro image from the
			// settings is shown.
			if(randomImageJson == null) {
				store.putString("PREF_INTRO_RANDOM_IMG", null);
				ImageLoader.getInstance().displayImage(AppConfig.settings.get( AppConfig.KEY_INTRO_ANDROID ), imageView ,AppUtil.getDisplayOptions());
				AppUtil.updateIntroImage(activity);
			} else {
				try {
					JSONArray imgJsonArray = new JSONArray(randomImageJson);
				
					int arraySize = imgJsonArray.length();
					if(arraySize == 0) {
						store.putString("PREF_INTRO_RANDOM_IMG", null);
						ImageLoader.getInstance().displayImage(AppConfig.settings.get( AppConfig.KEY_INTRO_ANDROID ), imageView ,AppUtil.getDisplayOptions());
						AppUtil.updateIntroImage(activity);
					} else {
						// The stored list is replaced only by a longer one. For example, stored 3
						// and server 5 replaces it, while server 2 keeps the stored 3. A stored
						// list that fails to parse sends control to the JSONException fallback.
						String oldJson = store.getString("PREF_INTRO_RANDOM_IMGARRAY", null);
						if(oldJson != null) {
							JSONArray oldJsonArray = new JSONArray(oldJson);
							if(oldJsonArray.length() < arraySize) {
								store.putString("PREF_INTRO_RANDOM_IMGARRAY", imgJsonArray.toString());
							}
						} else {
							store.putString("PREF_INTRO_RANDOM_IMGARRAY", imgJsonArray.toString());
						}
						
						Random r = new Random();
						// nextInt returns a value from 0 to arraySize minus one. For example, with
						// 4 images, one of indexes 0 to 3 is chosen.
						int index = r.nextInt(arraySize);
						
						String[] imgArray = new String[arraySize];
						for(int i=0; i<arraySize; i++) {
							imgArray[i] = imgJsonArray.getString(i);
						}
						
						try {
							store.putString("PREF_INTRO_RANDOM_IMG", imgArray[index]);
							ImageLoader.getInstance().displayImage(imgArray[index], imageView ,AppUtil.getDisplayOptions());
						} catch (IndexOutOfBoundsException e) {
							e.printStackTrace();
							store.putString("PREF_INTRO_RANDOM_IMG", null);
							ImageLoader.getInstance().displayImage(AppConfig.settings.get( AppConfig.KEY_INTRO_ANDROID ), imageView ,AppUtil.getDisplayOptions());
							AppUtil.updateIntroImage(activity);
						}
					}
				} catch (JSONException e) {
					// A bad random list, or a bad stored list, falls back to the default intro
					// image.
					e.printStackTrace();
					store.putString("PREF_INTRO_RANDOM_IMG", null);
					ImageLoader.getInstance().displayImage(AppConfig.settings.get( AppConfig.KEY_INTRO_ANDROID ), imageView ,AppUtil.getDisplayOptions());
					AppUtil.updateIntroImage(activity);
				}
			}
		}
	}
	
	/**
	 * True only after a successful load that passed the end-date and version checks.
	 */
	public boolean isRunning() {
		return running;
	}
	
	/**
	 * Deletes every file under the given directory, recursing into subdirectories. It starts from
	 * the app cache directory when dir is null. Directories themselves are left in place.
	 */
	private void clearCache(File dir) {
		if(dir == null) {
			dir = activity.getCacheDir();
		}
		if (dir != null) {
			File[] children = dir.listFiles();
			// An exception, for example when listFiles returns null for an unreadable directory,
			// stops the walk at that level without any report. Files already deleted stay deleted.
			try {
				for (int i = 0; i < children.length 	; i++)
				{
					// Subdirectories are emptied first and logged after their contents are
					// handled.
					if(children[i].isDirectory())
					{
						clearCache(children[i]);
						AppUtil.log(LogLevel.INFO, "children :" + children[i]);
					}
					else
					{
						AppUtil.log(LogLevel.INFO, "children :" + children[i]);
						children[i].delete();
					}
				}
			} catch ( Exception e ) {
			}
		}
	}
}
