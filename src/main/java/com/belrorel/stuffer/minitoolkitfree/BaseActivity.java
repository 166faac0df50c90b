/*
 * Base activity that records the screen size in pixels and forwards lifecycle callbacks to one
 * current content object. Subclasses must assign mainContent before onResume,
 * onConfigurationChanged or onActivityResult run, because each of them calls into it directly. Its
 * touch dispatch hides the soft keyboard and clears focus when a press lands outside the focused
 * view, unless focus has moved to an EditText.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

public abstract class BaseActivity extends Activity {
	
	protected RelativeLayout contentView;
	
	/**
	 * The content that receives forwarded lifecycle calls; MainActivity replaces it on every tab
	 * switch.
	 */
	protected BaseContent mainContent;
	
	/**
	 * Width and height in pixels for the current orientation; MainActivity compares them to choose
	 * landscape drawables.
	 */
	protected int maxX;
	protected int maxY;
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		maxX = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		maxY = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#dispatchTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean retVal;
		// Only a press (ACTION_DOWN) while some view has focus is examined; every other event goes
		// straight to normal dispatch.
		if(ev.getAction() == MotionEvent.ACTION_DOWN) {
	        final View view = getCurrentFocus();
	        if (view != null) {
	        	// The event is dispatched first so that any focus change it causes can be seen
	        	// below; this result is returned on every path in this branch.
	        	retVal = super.dispatchTouchEvent(ev);
	        	View viewTmp = getCurrentFocus();
	            final View newFocus = viewTmp != null ? viewTmp : view;
	            // When focus is unchanged, the keyboard stays if the touch falls inside the
	            // focused view's on-screen rectangle.
	            if (newFocus.equals(view)){
	                Rect rect = new Rect();
	                int[] coordinates = new int[2];
	                view.getLocationOnScreen(coordinates);
	                rect.set(coordinates[0], coordinates[1],
	                         coordinates[0] + view.getWidth(),
	                         coordinates[1] + view.getHeight());
	                int x = (int) ev.getX();
	                int y = (int) ev.getY();
	                if (rect.contains(x, y))
	                    return retVal;
	            }
	            else if (newFocus instanceof EditText){
	                return retVal;
	            }

	            // Reached when the touch is outside the still-focused view, or when focus moved to
	            // a view that is not an EditText.
	            InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Activity.INPUT_METHOD_SERVICE);
	            inputMethodManager.hideSoftInputFromWindow(newFocus.getWindowToken(), 0);
	            newFocus.clearFocus();
	            return retVal;
	        }
		}
        return super.dispatchTouchEvent( ev );
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onConfigurationChanged(android.content.res.Configuration)
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The content is notified before maxX and maxY are refreshed below.
		mainContent.onConfigurationChanged(newConfig);
		
		maxX = getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		maxY = getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}
	
	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
	@Override
	protected void onResume() {
		super.onResume();
		
		mainContent.onResume();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		mainContent.onActivityResult(requestCode, resultCode, data);
	}
}
