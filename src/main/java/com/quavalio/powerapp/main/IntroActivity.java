/*
 * Runs the launch sequence: onCreate checks configuration and either shows a blocking error dialog
 * or calls checkPermissions. Once consent exists (a stored flag below Android M, runtime grants
 * from M on), the same four steps run in order: buildUserAgent, saveLaunchTime,
 * handleLaunchIntent, autoLogin. handleLaunchIntent fills directLink, keywordParam, launchFromLink
 * and noticlick from the launching intent, and openMainActivity later forwards them as extras.
 * autoLogin either opens MainActivity directly or first runs a UserNameTask whose listener holds
 * this activity.
 */
package com.quavalio.powerapp.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.google.android.gcm.GCMRegistrar;
import com.quavalio.powerapp.push.util.AppConfig;
import com.quavalio.powerapp.push.util.AppUtil;
import com.quavalio.powerapp.push.util.LogLevel;
import com.quavalio.powerapp.push.util.PrefStore;
import com.quavalio.powerapp.push.util.ReferrerThread;
import com.quavalio.powerapp.push.util.UserNameListener;
import com.quavalio.powerapp.push.util.UserNameTask;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IntroActivity extends Activity {
	
	/**
	 * Target link taken from the "direct_link" query parameter or extra; stays null when neither
	 * is present and is forwarded to MainActivity as is.
	 */
	private String directLink = null;

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult; the two
	 * must stay equal for the result to be handled.
	 */
	private final int permissionRequestCode = 128;
	
	private boolean permissionGranted = false;
	
	private LinearLayout permissionLayout;
	private LinearLayout gpsLayout;
	private TextView okText;
	private TextView midText;
	private TextView mid2Text;
	private TextView mid3Text;
	private TextView mid3TitleText;
	private View divider1;
	private View divider2;
	private View divider3;
	
	/**
	 * True when the launch carried a data URI or a "direct_link" extra; forwarded as the "status"
	 * extra.
	 */
	private boolean launchFromLink = false;
	
	/**
	 * Decoded search text from the "param" query parameter, or null when it is absent or cannot be
	 * decoded.
	 */
	private String keywordParam = null;
	
	/**
	 * Value of the "noticlick" extra; when present it is also written over the saved launch time.
	 */
	private String noticlick = null;
	
    /**
     * Created at construction with this activity, so a UserNameTask started in autoLogin reports
     * back to this instance.
     */
    private UserNameListener resultCallback = new IntroUserNameListener(this);
    
    boolean active = true;

    /**
     * UserAgent 설정
     */
    final void buildUserAgent ()
    {
		// Stays empty if the package lookup fails, so the agent string still builds, with empty
		// version fields.
		String versionName = "";
		String versionCode = "";
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
		    versionName = info.versionName;
		    versionCode = String.valueOf(info.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		String packageName = getPackageName();
		
		// Example: SHOP_ID "s1", version "1.2", code 12, release "9", model "X1" gives "s1/1.2
		// (<package>; Android 9; 12; X1)". The value is static and shared by every later user of
		// AppConfig.
		AppConfig.USER_AGENT = AppConfig.SHOP_ID + "/" + versionName + " (" + packageName + "; Android " + Build.VERSION.RELEASE + "; " + versionCode + "; " + Build.MODEL + ")";

    }
	
    final void saveLaunchTime()
    {
    	// 실행시간산출
		PrefStore prefStore = new PrefStore(this);
		// Produces a 14-digit timestamp from year to second. handleLaunchIntent reads this key
		// right after, so every shown call path passes it the time saved here.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.KOREA);
		Date startTime = new Date();
		String launchTime = dateFormat.format(startTime);
		AppUtil.log(LogLevel.ERROR, "launch Time  : "+launchTime);
		prefStore.putString("PREF_LAUNCH_TIME", launchTime);
		
    }
    
    final void handleLaunchIntent(){
    
    	PrefStore prefStore = new PrefStore(this);
		// Read before the "noticlick" branch below overwrites the same key, so this call always
		// sees the time saveLaunchTime just stored.
		String stayTime = prefStore.getString("PREF_LAUNCH_TIME", "");
    	
		AppUtil.log(LogLevel.ERROR, "AppConfig.analyticsInitialized  : "+AppConfig.analyticsInitialized);
        // AppConfig.analyticsInitialized is static, so analytics is initialised once per process. Later
        // intros skip this block.
        if(!AppConfig.analyticsInitialized )
        {
        	
          	if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
        		// finish() only marks the activity for closing and does not return, so the code
        		// below still runs in this call; autoLogin checks isFinishing() for that reason.
        		if( checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ){
        			Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
     			   	finish();
        		}
           	}

          	try {

                com.b.a.h.a().a(   this,
                                    false,
                                    AppUtil.getDeviceId(this),
                                    AppUtil.getPhoneNumber(this),
                                    AppConfig.SHOP_ID,
                                    AppConfig.ANALYTICS_CODE,
                       				stayTime );
                                     		

                // Set only when the call above returns without throwing, so a SecurityException
                // leaves the flag false and a later launch tries again.
                AppConfig.analyticsInitialized = true;

            } catch (SecurityException e) {
            	e.printStackTrace();
            	Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
 			   	finish();
            }

         }

        Uri data = null;
        Intent intent = getIntent();
        if( intent != null )
		{
			data = getIntent().getData();
			
			if( data != null )
			{
				// A data URI counts as a link launch even when it has no "direct_link" parameter.
				launchFromLink = true;
				
				directLink = data.getQueryParameter("direct_link");
				
				// The param value is Base64 text. It is decoded to bytes, read as UTF-8, then
				// URL-decoded as EUC-KR. If the param is absent, decoding throws and is caught, so
				// keywordParam stays null. A failure partway leaves the last stage that succeeded.
				try {
					   keywordParam = data.getQueryParameter("param");
					   byte[] decodedBytes = Base64.decode(keywordParam, Base64.DEFAULT);
					   keywordParam = new String(decodedBytes, "UTF-8");
					   keywordParam = URLDecoder.decode(keywordParam, "EUC-KR");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}catch (NullPointerException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
				
				// Example: "referrer_abc" gives referrer "abc". replace removes every occurrence
				// of the prefix, not just the leading one.
				if( directLink != null && directLink.contains("referrer_") )
				{
					String referrer = directLink.replace("referrer_", "");
					ReferrerThread referrerThread = new ReferrerThread(this,referrer,false);
					referrerThread.start();
				}
				
			}
			else
			{
			
				// Without a data URI, a "direct_link" string extra also counts as a link launch.
				if(intent.getStringExtra("direct_link") != null)
				{
					launchFromLink = true;
					
					directLink = intent.getStringExtra("direct_link");
				}
				else
				{
					launchFromLink = false;
				}
			}
		}
        
		com.b.a.h.a().a(false);
		
		// Dereferences the intent without the null check used above.
		if( intent.getStringExtra("noticlick") != null )
		{
			noticlick = intent.getStringExtra("noticlick");
			prefStore.putString("PREF_LAUNCH_TIME", noticlick);
		}
		
    }
    
    /**
     * Chooses the next step from stored login data: no name and no id, or a stored name, registers
     * push and opens main at once. An id without a name starts UserNameTask, and what happens next
     * depends on resultCallback.
     */
    final void autoLogin ()
    {
    	// handleLaunchIntent finishes the intro when the phone-state permission is missing.
    	if (isFinishing()) return;
    	PrefStore prefs = new PrefStore(IntroActivity.this);
    	String userName = prefs.getString("PREF_USER_NAME", "");
    	String userId = prefs.getString("PREF_USER_ID", "");
    	
    	if (userName == null || userName.length() == 0)
    	{
    	    if (userId == null || userId.length() <= 0){
                registerPush();
                openMainActivity();
    	    } else {
    	        AppUtil.log(LogLevel.ERROR, "userName is : " + userName);
    	        UserNameTask userNameTask = new UserNameTask(this, userId);
    	        userNameTask.setListener(this.resultCallback);
    	        userNameTask.execute();
    	    }
    	}
    	else
    	{
    	    registerPush();
    	    openMainActivity();
    	}
    }
    
    /**
     * checkDevice and checkManifest run before register. Registration with the sender id happens
     * only when AppUtil.isConfigured passes.
     */
    final void registerPush ()
    {
    	GCMRegistrar.checkDevice(this);
    	GCMRegistrar.checkManifest(this);
    	if (AppUtil.isConfigured(this)) {
    		GCMRegistrar.register(this, AppConfig.GCM_SENDER_ID);
    	}
    }
    
    /**
     * Passes the launch data gathered by handleLaunchIntent as extras. NEW_TASK|CLEAR_TOP with
     * finish() keeps the intro off the back stack, so Back from main does not return here.
     */
    final void openMainActivity ()
    {
    	AppUtil.log(LogLevel.ERROR, "intro onIntent()");
        Intent intent = new Intent(IntroActivity.this, MainActivity.class);
        intent.putExtra("direct_link", directLink);
        intent.putExtra("keywordParam", keywordParam);
        intent.putExtra("status", launchFromLink);
        intent.putExtra("noticlick", noticlick);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
	
	/**
	 * Below Android M there are no runtime grants, so a stored boolean "permission" records that
	 * the user pressed OK on the notice. From M on, both READ_PHONE_STATE and
	 * WRITE_EXTERNAL_STORAGE must be granted before the launch sequence runs.
	 */
	@SuppressLint("NewApi")
	private void checkPermissions()
	{
		gpsLayout.setVisibility(View.GONE);
		
		if( Build.VERSION.SDK_INT < Build.VERSION_CODES.M )
		{
			final PrefStore prefs = new PrefStore( IntroActivity.this );
			boolean permissionAccepted = prefs.getBoolean("permission", false);
			
			if( permissionAccepted )
			{
				buildUserAgent ();
			    saveLaunchTime();
			    handleLaunchIntent();
			    autoLogin ();
			}
			else
			{
				// The app-details link is hidden on old versions, where there is no per-app
				// runtime permission screen to send the user to.
				mid3Text.setVisibility(View.GONE);
				mid3TitleText.setVisibility(View.GONE);
				
				permissionLayout.setVisibility(View.VISIBLE);
				
				okText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
							AppUtil.log(LogLevel.ERROR, "#### oos gcm : version - jellybean and above versions");
						} else {
							AppUtil.log(LogLevel.ERROR, "#### oos gcm : version - jellybean and above versions before");
						}

						// Stored before the launch sequence, so later launches skip the notice and
						// go straight to the sequence.
						prefs.putBoolean("permission", true);
						
						buildUserAgent ();
					    saveLaunchTime();
					    handleLaunchIntent();
					    autoLogin ();
					}
				});
			}
		}
		else
		{
			if(
				(checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) ||
		        (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		    )  
			{  
				
				// Either permission missing shows the notice; OK requests both together, and the
				// outcome arrives in onRequestPermissionsResult.
				permissionLayout.setVisibility(View.VISIBLE);
				
				okText.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {

						requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
						
					}
				});			
			
			}
			else
			{
				buildUserAgent ();
			    saveLaunchTime();
			    handleLaunchIntent();
			    autoLogin ();
			}
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The view lookups below depend on this layout being set first.
        setContentView(R.layout.intro);
        
        permissionLayout = (LinearLayout) findViewById(R.id.permission_linear);
        gpsLayout = (LinearLayout) findViewById(R.id.gps_linear);
        
        okText = (TextView) findViewById(R.id.ok_txt);
        midText = (TextView) findViewById(R.id.mid_txt);
        mid2Text = (TextView) findViewById(R.id.mid2_txt);
        mid3Text = (TextView) findViewById(R.id.mid3_txt);
        mid3TitleText = (TextView) findViewById(R.id.mid3_title_txt);
        
        divider1 = findViewById(R.id.view1);
        divider2 = findViewById(R.id.view2);
        divider3 = findViewById(R.id.view3);
        
        midText.setText(getResources().getString(R.string.app_name)+" 앱을 실행하기 위해서는 다음의 권한을 허용해 주셔야 합니다.");
        mid2Text.setText("‘필수 접근권한’은 "+getResources().getString(R.string.app_name)+" 앱 실행을 위해 반드시 필요합니다.\n권한을 허용하지 않은 경우 앱 실행이 종료됩니다.");
        
        mid3Text.setOnClickListener(new AppDetailsClickListener(this));
        
        AppUtil.log(LogLevel.INFO, "onCreate++");

        // Called before configuration is checked, so it runs even when the error dialog is shown.
        AppUtil.getCommonUuid(getApplicationContext());
        
        AppUtil.initImageLoader(this);
        
    	// 설정 확인에 실패하면 인트로 이미지를 보여주고 안내 후 종료
    	if(!AppUtil.isConfigured(this)){
            ImageView imageView = (ImageView) findViewById(R.id.intro_layout);

            PrefStore prefs = new PrefStore(IntroActivity.this);
            String img = prefs.getString("PREF_INTRO_RANDOM_IMG", null);

            // Prefers a stored intro image address and otherwise builds one from SHOP_URL and
            // SHOP_ID; no separator is inserted between SHOP_URL and "shopimages/".
            if( img != null )
            {
                ImageLoader.getInstance().displayImage(img, imageView, AppUtil.getDisplayOptions());
            }
            else
            {
                String imgUrl = AppConfig.SHOP_URL + "shopimages/" + AppConfig.SHOP_ID + "/powerapp_intro_android.png";
                ImageLoader.getInstance().displayImage(imgUrl, imageView, AppUtil.getDisplayOptions());
            }

    		// Not cancelable, so OK is the only way out, and it closes the activity without
    		// running checkPermissions.
    		new AlertDialog.Builder(this)
    				.setMessage(R.string.setting_fail)
    				.setPositiveButton(android.R.string.ok,
    						new DialogInterface.OnClickListener() {
    							public void onClick(DialogInterface dialog,
    									int whichButton) {
    								finish();
    							}
    						})
    				.setCancelable(false)
    				.create()
    				.show();
        } else {
            checkPermissions();
        }    
    }


	@Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) 
        {
	        case permissionRequestCode: 
			{
				// Every result must be granted. An empty grantResults array, which the platform
				// delivers for an interrupted request, counts as refused.
				int len = grantResults.length;
				permissionGranted = len > 0;

				for (int i = 0; i < len; i++) { 
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) 
					{
						permissionGranted = false;
						break;
					}
				}

				// Runs the same four-step sequence as the already-granted path in
				// checkPermissions, then confirms with a toast.
				if ( permissionGranted )
				{
					buildUserAgent ();
				    saveLaunchTime();
				    handleLaunchIntent();
				    autoLogin ();
					
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.loginActivityNoAgreeUsePermissionStr), Toast.LENGTH_SHORT).show();
					finish();
				}
				
			} break;
		}
    }
    
    @Override
    public void onResume() {
    	super.onResume();
    }
}
