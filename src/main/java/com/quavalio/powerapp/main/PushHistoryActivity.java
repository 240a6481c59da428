/*
 * Shows the stored push message history as a paged list, with an edit mode for selecting and
 * deleting entries and a hidden web view that runs share scripts. onCreate clears the badge and
 * calls initViews, which wires the buttons, prepares the share web view and starts InitTask;
 * reloadList and loadPage fill pushItems from DatabaseHelper for the adapter. Scrolling to the end
 * loads the next page, with loading, hasMore and totalCount preventing overlapping or needless
 * loads. All buttons go through onClick, and shareItem sends one item to a script, an external
 * share page or UrlLoadTask.
 */
package com.quavalio.powerapp.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quavalio.powerapp.sjh446.adapter.PushAdapter;
import com.quavalio.powerapp.sjh446.adapter.PushAdapterListener;
import com.quavalio.powerapp.sjh446.db.DatabaseHelper;
import com.quavalio.powerapp.sjh446.db.PushItem;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.CryptoUtil;
import com.quavalio.powerapp.push.util.FontType;
import com.quavalio.powerapp.push.util.FontUtil;
import com.quavalio.powerapp.push.util.LoadingDialog;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.SessionManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

@SuppressLint({"NewApi", "SetJavaScriptEnabled"})
public class PushHistoryActivity extends Activity implements OnClickListener, OnScrollListener {
    private ListView listView;    //리스트

	private TextView editButton; //편집
	private TextView closeButton, allCheckButton, deleteButton, completeButton;//닫기, 전체선택, 삭제, 완료

	private final String basePath = "/powerapp";

	// Row count from getAllPushes; onScroll and reloadList compare it with pushItems.size() to
	// decide whether another page exists.
	int totalCount;  //푸시 메시지 토탈건수
	// Passed to getPushPage as a string; set back to 0 before the list is rebuilt after a delete.
	int pageNumber = 0;   //페이지 번호
	PushAdapter adapter;   //어뎁터
	private PushAdapterListener itemListener;
	ArrayList<PushItem> pushItems;
	DatabaseHelper dbHelper;
	Cursor cursor;
	private int scrollState;
	// Set for the whole of loadPage so onScroll cannot start a second load while one is running.
	private boolean loading = false;
	// Goes false once a page comes back empty and is only reset to true by reloadList.
	private Boolean hasMore = true;
	// Also applied to items loaded later by loadPage, so newly paged rows match the select-all
	// state.
	boolean allChecked = false;

	private WebView shareWebView;
	// Static reference to the running screen, cleared in onDestroy only while it still points at
	// this activity, so destroying an older instance never clears a newer one.
	public static Context instance;
	LoadingDialog loadingDialog;
	AsyncTask loadTask;

	// Looked up by push id: a Boolean value sets the item's selected state, and a missing entry
	// leaves it unselected.
	HashMap checkedMap = null;
	// Substituted for the [RESERVE], [EMONEY], [POINT] and [COUPON] placeholders when the user is
	// logged in.
	String defaultText = "", reserveText = "" ,emoneyText = "" ,pointText = "" ,couponText = "";


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_activity2);
		instance = this;
    	final Context context = this;
    	// Opening the history resets the stored badge count and the launcher badge to 0.
    	clearBadgeCount(context);
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes the notification with id 100 if the service is available.
		if (null != notificationManager) notificationManager.cancel(100);
    	initViews();   // 화면 초기화
		applyFonts();  //폰트 적용
	}

	@Override
	protected void onDestroy(){
		// Cleared only when it still refers to this activity.
		if (instance == this) instance = null;
		super.onDestroy();
	}

	@Override
	public void onPause() {
		// The session flag is true only while this screen is in the foreground.
		SessionManager.getInstance().setPushHistoryOpen(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		SessionManager.getInstance().setPushHistoryOpen(true);
		super.onResume();
		if(this != null){
			// Resets the badge again each time the screen returns, covering pushes that arrived
			// while it was paused.
			clearBadgeCount(this);
		}
	}

	// Scales by densityDpi / 160: at 480 dpi the factor is 3, so 10 dp gives 30 px.
	private float dpToPx(float dp){
		DisplayMetrics metrics = this.getResources().getDisplayMetrics();
		float fpixels = metrics.densityDpi / 160f;
		return dp * fpixels;
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.pushHistoryActivity_tvClose:
				finish();
				break;
			case R.id.pushHistoryActivity_tvEdit:    //편집 버튼

				// Edit mode cannot be entered with nothing to edit; a toast is shown instead.
				if(pushItems==null || pushItems.size() ==0){
					Toast.makeText(this, getResources().getString(R.string.pushHistoryActivity_emptyToastTxt), Toast.LENGTH_SHORT).show();
					break;
				}
				setEditMode(true);    //편집상태로 변경
				break;
			case R.id.pushHistoryActivity_tvAllCheck:  //전체 선택
				// Each tap flips the state, swaps the checkbox icon and applies the new value to
				// every loaded item.
				allChecked = !allChecked;
				if(allChecked == true){
					((TextView)findViewById(R.id.pushHistoryActivity_tvAllCheck)).setText(R.string.fontAwesome_selectedCheckSquare);
				}else{
					((TextView)findViewById(R.id.pushHistoryActivity_tvAllCheck)).setText(R.string.fontAwesome_emptySquare);
				}
				for(int i = 0; i < pushItems.size(); i++){
					pushItems.get(i).setChecked(allChecked);
				}
				adapter.notifyDataSetChanged();
				break;
			case R.id.pushHistoryActivity_tvDelete:  //삭제 아이콘
				// Collects the database _id of every checked item; with none checked, a toast is
				// shown and nothing is deleted.
				ArrayList checkedIds = new ArrayList();
				for(int i = 0; i < pushItems.size(); i++){
					if(pushItems.get(i).isChecked()){
						checkedIds.add(pushItems.get(i).getId());
					}
				}
				int deleteCount = checkedIds.size();
				if(deleteCount == 0){
					Toast.makeText(this, getResources().getString(R.string.pushHistoryActivity_selectDeleteTxt), Toast.LENGTH_SHORT).show();
					return;
				}
				dbHelper = new DatabaseHelper(this);
				dbHelper.open();
				for(int i = 0; i < deleteCount; i++){
					int idx = (int)checkedIds.get(i);
					AppUtil.log(LogLevel.ERROR, ""+idx);
					dbHelper.deletePush(idx);
				}
				dbHelper.close();
				// The list is rebuilt from the first page so deleted rows vanish and totalCount is
				// recounted.
				pageNumber = 0;
				reloadList(pageNumber);
				Toast.makeText(this, deleteCount + getResources().getString(R.string.pushHistoryActivity_deleteCompleteTxxt), Toast.LENGTH_SHORT).show();
				// Leaves edit mode through the complete button, which also clears all checks.
				completeButton.callOnClick();
				break;
			case R.id.pushHistoryActivity_tvComplete:  //완료 버튼 클릭
				setEditMode(false);
				// Setting true and then clicking select-all flips it to false, so every item ends
				// unchecked with the empty-square icon.
				allChecked = true;
				allCheckButton.performClick();
				break;
		}
	}


	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		this.scrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when the last row is visible: first 10, visible 8 and total 18 gives 18 >= 18.
		boolean loadMore =
				firstVisibleItem + visibleItemCount >= totalItemCount;
		// Loads only during a user scroll, never while idle, and only when the database holds more
		// rows than are loaded.
		if(!loading && loadMore && scrollState != SCROLL_STATE_IDLE
				&& totalCount > pushItems.size() && hasMore){
			pageNumber++;
			loadPage(pageNumber);
		}
	}


	/**
	 * 화면 초기화
	 */
	private void initViews(){
		// Shown before the list is built; it is not dismissed anywhere in this class.
		loadingDialog = LoadingDialog.show(this, "", "", true, false, null);
		listView = (ListView) findViewById(R.id.lv_list);
		listView.setOnScrollListener(this);
		shareWebView = (WebView) findViewById(R.id.share_webview);

		editButton = (TextView) findViewById(R.id.pushHistoryActivity_tvEdit);      //편집 버튼
		editButton.setOnClickListener(this);
		allCheckButton = (TextView) findViewById(R.id.pushHistoryActivity_tvAllCheck);		//전체선택 버튼
		allCheckButton.setOnClickListener(this);
		deleteButton = (TextView) findViewById(R.id.pushHistoryActivity_tvDelete);			//삭제 버튼
		deleteButton.setOnClickListener(this);
		completeButton = (TextView) findViewById(R.id.pushHistoryActivity_tvComplete);      //완료 버튼
		completeButton.setOnClickListener(this);
		closeButton = (TextView) findViewById(R.id.pushHistoryActivity_tvClose);    //닫기 버튼
		closeButton.setOnClickListener(this);

		// Set before loadUrl so the first request from the share web view already carries the
		// extended agent.
		setupUserAgent(); //User Agent 설정
		shareWebView.getSettings().setJavaScriptEnabled(true);
		shareWebView.setWebViewClient(new ShareWebViewClient(this));
		shareWebView.setWebChromeClient(new ShareChromeClient(this));
		// The share page supplies the functions that shareItem calls through javascript: URLs.
		shareWebView.loadUrl("file:///android_asset/share.html");

		InitTask task = new InitTask(this);
		task.execute();

		PrefStore pref = new PrefStore(this);
		// With the stored value missing or "N", the notification settings banner is shown and its
		// image opens NotiSettingClickListener; otherwise it is hidden and unclickable.
		if(pref.getString("PREF_ALIM_VALUE", "N").equals("N")){
			((LinearLayout)findViewById(R.id.pushHistoryActivity_notiSettingLayout)).setVisibility(View.VISIBLE);	//설정 이미지 보이기
			((ImageView)findViewById(R.id.pushHistoryActivity_ivSetting)).setOnClickListener(new NotiSettingClickListener(this));
		}else{
			((LinearLayout)findViewById(R.id.pushHistoryActivity_notiSettingLayout)).setVisibility(View.GONE);		//설정 이미지 감추기
			((ImageView)findViewById(R.id.pushHistoryActivity_ivSetting)).setOnClickListener(null);
		}
		itemListener = new PushItemListener(this);
	}

	private void clearBadgeCount(Context context){
		// Both the stored count and the launcher badge are set to 0 so they stay in step.
		new PrefStore(context).putInt("PREF_BADGE_COUNT", 0);
		AppUtil.setBadgeCount(context, 0);
	}

	/**
	 * 전체메세지 개수를 가져온다.
	 ***/
	private void loadTotalCount() {
		dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		cursor = null;
		cursor = dbHelper.getAllPushes();
		// Counts every stored push; the cursor is closed at once because only the count is needed.
		totalCount = cursor.getCount();
		cursor.close();
		dbHelper.close();
	}

	/**
	 * 푸시 메세지 페이징
	 ***/
	private void loadPage(int pageNumber){
		loading = true;
		dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		cursor = null;
		cursor = dbHelper.getPushPage(String.valueOf(pageNumber));

		// An empty page means the end was reached, so hasMore stops further scroll loads.
		if(cursor.getCount() == 0){
			hasMore = false;
		}
		else{
			while(cursor.moveToNext()){
				String pushId = cursor.getString(cursor.getColumnIndex("key"));
				// The push id is the part of the key before the first '|': "123|abc" gives "123";
				// keys without '|' are used whole.
				if(pushId.contains("|"))pushId = pushId.split("[|]")[0];
				PushItem item = new PushItem();
				item.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				item.setCheckYn(cursor.getString(cursor.getColumnIndex("check_yn")));

				try {
					if(checkedMap.get(pushId) != null){
						item.setSelected((boolean) checkedMap.get(pushId));
					}else{
						item.setSelected(false);
					}
				}catch (Exception e){
				}
				item.setKey(cursor.getString(cursor.getColumnIndex("key")));
				item.setLoadUrl(cursor.getString(cursor.getColumnIndex("loadurl")));
				item.setPushId(pushId);
				item.setRegDate(cursor.getString(cursor.getColumnIndex("regdate")));
				// New rows take the current select-all state so paging during edit mode stays
				// consistent.
				item.setChecked(allChecked);

				String title = cursor.getString(cursor.getColumnIndex("title"));
				String msg = cursor.getString(cursor.getColumnIndex("msg"));
				String myName = new PrefStore(this).getString("PREF_USER_NAME", "");

				// 개인화 치환자가 있으면 로그인 상태에 따라 내용을 바꾼다
				if (title.indexOf("[NAME]") != -1 || msg.indexOf("[NAME]") != -1 || msg.indexOf("[COUPON]") != -1 || msg.indexOf("[RESERVE]") != -1 || msg.indexOf("[POINT]") != -1 || msg.indexOf("[EMONEY]") != -1){
					item.setPersonalized(true);

					if (SessionManager.getInstance().isLoggedIn()) {
						title = title.replace("[NAME]", myName);

						msg = msg.replace("[NAME]", myName).replace("[COUPON]", couponText).replace("[RESERVE]", reserveText).replace("[POINT]", pointText).replace("[EMONEY]", emoneyText);

						// Writes the filled-in text back to the row, so later loads read the
						// substituted values and no longer see placeholders.
						dbHelper.updatePushContent(
								msg,
								title,
								cursor.getString(cursor.getColumnIndex("key")),
								cursor.getString(cursor.getColumnIndex("imgurl")),
								cursor.getString(cursor.getColumnIndex("loadurl"))
						);
						item.setSynced(true);
					} else {
						// Logged out, the name becomes a generic "customer" word and the message
						// is replaced by a prompt to log in; the row is left unchanged, so the
						// placeholders can still be filled after login.
						title = title.replace("[NAME]", "고객");
						msg = "로그인 후 내용을 확인 해주세요.";

						item.setSynced(false);
					}
				}

				item.setTitle(title);
				item.setMessage(msg);
				item.setImgUrl(cursor.getString(cursor.getColumnIndex("imgurl")));
				item.setCtp(cursor.getString(cursor.getColumnIndex("ctp")));
				pushItems.add(item);
			}
		}
		cursor.close();
		dbHelper.close();
		adapter.notifyDataSetChanged();
		loading = false;
	}

	/**
	 * 페이지 리로드
	 ***/
	void reloadList(int pageNumber) {
		// Builds a fresh list and adapter each time, so old items and their checked states are
		// dropped.
		hasMore = true;
		pushItems = new ArrayList();
		adapter = new PushAdapter(this, pushItems, itemListener);
		adapter.setCloseButton(closeButton);
		listView.setAdapter(adapter);
		loadTotalCount();
		loadPage(pageNumber);
		if(pushItems.size() != 0){
			((TextView)findViewById(R.id.activityPushHistory_tvEmptyMessage)).setVisibility(View.GONE);
			listView.setVisibility(View.VISIBLE);
			// The parameter shadows the field, so this advances the field: when the first page
			// does not hold every row, the following page is loaded at once.
			if(totalCount > pushItems.size()){
				this.pageNumber++;
				loadPage(this.pageNumber);
			}
		}
		else{
			listView.setVisibility(View.GONE);
			((TextView)findViewById(R.id.activityPushHistory_tvEmptyMessage)).setVisibility(View.VISIBLE);
		}
	}

	/***
	 * 공유
	 ***/
	final void shareItem(int position , int action){
		// Builds the text and link for one item and dispatches on action: 0 and 1 run share
		// scripts in the hidden web view, 2 and 3 open share pages in ShareActivity, anything else
		// hands the item's load URL to UrlLoadTask.
		String text, text2, shareUrl, title, regDate;
		text = pushItems.get(position).getTitle()+ "\n" + pushItems.get(position).getRegDate();
		String share = "";

		// Without a push id the link ends at "m/" with no message id.
		if(pushItems.get(position).getPushId() != null && !pushItems.get(position).getPushId().isEmpty()){
			text2 = pushItems.get(position).getTitle() + "\n" + pushItems.get(position).getRegDate() + "\n"+ AppConfig.webBaseUrl + "m/" + pushItems.get(position).getPushId();
			shareUrl = AppConfig.webBaseUrl + "m/" + pushItems.get(position).getPushId();
		}else{
			text2 = pushItems.get(position).getTitle() + "\n" + pushItems.get(position).getRegDate() + "\n"+ AppConfig.webBaseUrl + "m/";
			shareUrl = AppConfig.webBaseUrl + "m/";
		}

		// Uses the image script when the item has a load URL, otherwise the text-only script.
		if(action == 0){

			if(pushItems.get(position).getLoadUrl() != null && !pushItems.get(position).getLoadUrl().isEmpty()){
				try {
					// If encoding fails the text is sent unencoded.
					text2 = URLEncoder.encode(text2, "UTF-8");
				} catch (Exception e) {}
				share = "javascript:sendToImg('" + escapeJsString(AppConfig.shareTargetMap.get(AppConfig.shareTargetKey)) + "','" + escapeJsString(text2) + "','" + escapeJsString(pushItems.get(position).getLoadUrl()) + "','" + escapeJsString(pushItems.get(position).getShareTitle()) + "','" + escapeJsString(pushItems.get(position).getMessage()) + "')";

			}else{
				try {
					text2 = URLEncoder.encode(text2, "UTF-8");
				} catch (Exception e) {}
				share = "javascript:sendToText('" + escapeJsString(AppConfig.shareTargetMap.get(AppConfig.shareTargetKey)) + "','" + escapeJsString(text2) + "')";
			}

			AppUtil.runScript(shareWebView, share, jsCallback);

		}else if(action == 1){	// 카카오스토리
			try {
				text = URLEncoder.encode(text, "UTF-8");
				title = URLEncoder.encode(pushItems.get(position).getTitle(), "UTF-8");
				regDate = URLEncoder.encode(pushItems.get(position).getRegDate(), "UTF-8");
			} catch (Exception e) {
				text = pushItems.get(position).getTitle()+ "\n" + pushItems.get(position).getRegDate();
				title = pushItems.get(position).getTitle();
				regDate = pushItems.get(position).getRegDate();
			}

			share = "javascript:send_kakao_story("+"'"+ escapeJsString(shareUrl) +"','"+ escapeJsString(text) + "','"+ escapeJsString(title) +"','"+ escapeJsString(regDate) +"','"+ escapeJsString(pushItems.get(position).getLoadUrl()) +"')";

			AppUtil.runScript(shareWebView, share, jsCallback);

		}else if (action == 2) {	// 페이스북
			try {
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("url",
						"https://www.facebook.com/sharer.php?u="
								+ URLEncoder.encode(shareUrl, "UTF-8"));
				startActivity(intent);
			} catch (Exception e) {
				return;
			}
		} else if (action == 3) {		// 트위터
			try {
				// On KitKat and later the text and link are encoded twice, so "a b" becomes
				// "a%2Bb" instead of "a+b"; older versions encode once.
				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
					text = URLEncoder.encode(text2, "UTF-8");
					shareUrl = URLEncoder.encode(shareUrl, "UTF-8");
				}else{
					text = URLEncoder.encode(URLEncoder.encode(text2, "UTF-8"), "UTF-8");
					shareUrl = URLEncoder.encode(URLEncoder.encode(shareUrl, "UTF-8"), "UTF-8");
				}
				text = "https://www.twitter.com/share?text="+text+"&url="+shareUrl;
				Intent intent = new Intent(this, ShareActivity.class);
				intent.putExtra("url", text);
				startActivity(intent);
			} catch (Exception e) {
				return;
			}
		}else{
			// Any other action opens the item's load URL through UrlLoadTask.
			new UrlLoadTask(this).execute(new String[]{pushItems.get(position).getLoadUrl()});
		}
	}


	/***
	 * User-Agent 설정
	 * 암호화된 기기 정보와 빌드 구분값이 아직 없으면 한 번만 덧붙인다.
	 ***/
	private void setupUserAgent(){

		// The suffix is added only when the agent does not already end with the build marker, so
		// repeated setup never appends it twice.
		String currentAgent = shareWebView.getSettings().getUserAgentString();

		AppUtil.log(LogLevel.ERROR, "User-Agent before: " + shareWebView.getSettings().getUserAgentString());

		if(currentAgent.endsWith(
				";powerapp_build_20160615; acmecartapp")){
			AppUtil.log(LogLevel.ERROR, "User-Agent : " +shareWebView.getSettings().getUserAgentString());

		}
		else{
			shareWebView.getSettings().setUserAgentString(currentAgent +
					";" + buildAgentSuffix() + ";powerapp_build_20160615; acmecartapp");

			AppUtil.log(LogLevel.ERROR, "User-Agent after: " + shareWebView.getSettings().getUserAgentString());
		}
	}

	// Receives the results of the share scripts run by shareItem.
	private ValueCallback jsCallback = new ScriptResultCallback(this);

	// Escapes a value for use inside a single-quoted JavaScript string: quotes, backslashes and
	// line breaks are escaped, and '<' and '>' become hex escapes so the value cannot end the
	// literal or form markup; null becomes the text "null".
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\x3c"); break;
				case '>': sb.append("\\x3e"); break;
				case '\u2028': sb.append("\\x\u0032028".length() > 0 ? "\\" + "u2028" : ""); break;
				case '\u2029': sb.append("\\" + "u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	// Returns the encrypted device id prefixed with "PowerApp_", or an empty string when any
	// encryption step throws.
	private String buildAgentSuffix() {
		String encriptedDeviceUuid = "";

		try {
			String uuid = AppUtil.getDeviceId(this);
			encriptedDeviceUuid = CryptoUtil.encrypt(uuid, "ENCRYPTION_KEY_PLACEHOLDER");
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

		if (!encriptedDeviceUuid.isEmpty()) {
			encriptedDeviceUuid = "PowerApp_" + encriptedDeviceUuid;
		}

		// Line breaks are stripped so the suffix stays on one line inside the agent header.
		encriptedDeviceUuid = encriptedDeviceUuid.replace("\n", "");
		return encriptedDeviceUuid;
	}


	/***
	 * 편집 모드 전환
	 ***/
	private void setEditMode(boolean isEditMode){
		// Edit and close show only outside edit mode, select-all, delete and complete only inside
		// it, and the adapter redraws its rows for the new mode.
		int close = (!isEditMode)? View.VISIBLE : View.GONE;
		int edit = (isEditMode)? View.VISIBLE : View.GONE; 
		editButton.setVisibility(close);
		closeButton.setVisibility(close);
		allCheckButton.setVisibility(edit);
		deleteButton.setVisibility(edit);
		completeButton.setVisibility(edit);
		adapter.setEditMode(isEditMode);
		adapter.notifyDataSetChanged();
	}


	/**
	 * 폰트를 적용한다.
	 **/
	private void applyFonts(){
		// The title typeface is applied to all five header buttons.
		Typeface typeFont = FontUtil.getTypeface(this, FontType.TITLE_FONT);
		editButton.setTypeface(typeFont);
		closeButton.setTypeface(typeFont);
		allCheckButton.setTypeface(typeFont);
		deleteButton.setTypeface(typeFont);
		completeButton.setTypeface(typeFont);
	}

}
