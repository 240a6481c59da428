/*
 * Fullscreen container that consumes every touch reaching it, so touches the custom view does not
 * handle never pass to the views beneath.
 */
package com.quavalio.powerapp.main;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

class FullscreenFrameLayout extends FrameLayout {
	
	final FullscreenChromeClient owner;

	public FullscreenFrameLayout(FullscreenChromeClient owner, Context context) {
		super(context);
		this.owner = owner;
	} 
	
    @Override 
    public boolean onTouchEvent(MotionEvent evt)   
    {
          return true; 
    } 
}
