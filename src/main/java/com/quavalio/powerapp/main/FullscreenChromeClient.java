/*
 * Lets web content such as video go fullscreen. onShowCustomView saves the requested orientation,
 * wraps the view in a black FullscreenFrameLayout added to the window's decor view and sets the
 * fullscreen window flag. onHideCustomView undoes these: it clears the flag, removes the
 * container, tells the web view the custom view is hidden and restores the orientation. customView
 * doubles as the shown flag, so each show must be matched by one hide.
 */
package com.quavalio.powerapp.main;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.widget.FrameLayout;

public class FullscreenChromeClient extends WebChromeClient
{
    private View customView;
    private FrameLayout fullscreenContainer;
    private CustomViewCallback customViewCallback; //콜백   
	/**
	 * Orientation requested before the custom view was shown; onHideCustomView restores it.
	 */
	private int originalOrientation;
	private Activity activity = null;
	final MainActivity mainActivity;
	
	private final FrameLayout.LayoutParams fullscreenParams = new FrameLayout.LayoutParams(  
            FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT);
     
    public FullscreenChromeClient(MainActivity mainActivity, Activity activity) {
         this.mainActivity = mainActivity;
         this.activity = activity;
    }
     
    private void setFullscreen(boolean enabled) 
    {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_FULLSCREEN;
        if(enabled)
        {
             winParams.flags |= bits;
        }
        else
        {
             winParams.flags &= ~bits;
             // Clears system UI flags on the custom view before it is detached.
             if(customView != null)
             {
             	customView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
             }
        }
        win.setAttributes(winParams);
    }
    
    @Override
    public void onHideCustomView() 
    {
        if(customView != null)
        {
        	 setFullscreen(false);
             //전체 화면용 Frame 레이아웃을 제거  
             FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
             decor.removeView(fullscreenContainer); 
             fullscreenContainer = null;
             customView = null;
             // Set in the matching show call, so it is non-null whenever customView is.
             customViewCallback.onCustomViewHidden();
             activity.setRequestedOrientation(originalOrientation);
        }
    }
    
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
       // The orientation the page asks for is ignored; both overloads take the same path.
       onShowCustomView(view, callback);
    }
 
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) 
    {
    	// Below API 14 no container is built and only the superclass handles the view.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) 
    	{
    		// A second show while one is active is refused: the new view is reported hidden at
    		// once and no state changes.
    		if(customView != null)
    		{
    			callback.onCustomViewHidden();
    			return;
    		}
    		// 이전 Activity의 방향을 저장해 둠
    		originalOrientation = activity.getRequestedOrientation();
    	   	// 풀 스크린으로 변경시킬 레이아웃을 생성
    		FrameLayout decor = (FrameLayout)activity.getWindow().getDecorView();
    		fullscreenContainer = new FullscreenFrameLayout(this, activity);
    		fullscreenContainer.addView(view, fullscreenParams);    
    		fullscreenContainer.setBackgroundColor(Color.BLACK);
    		decor.addView(fullscreenContainer, fullscreenParams);
    		customView = view; 
    		setFullscreen(true);
    		customViewCallback = callback;
       }
       // Reached after a successful show as well as on older versions.
       super.onShowCustomView(view,callback);
    }
}
