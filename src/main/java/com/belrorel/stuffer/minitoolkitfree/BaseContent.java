/*
 * Base for tab contents, with one activity and screen size held in static fields shared by all
 * subclasses and set by setActivity. getContent runs the subclass's setup, which inflates and
 * fills a fresh view each time, and then returns that view. setActivity must be called before
 * getContent, because inflation and view lookups go through the static activity.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;

public abstract class BaseContent {
	
	protected View mainContent;
	
	protected static Activity activity;
	protected static int maxX;
	protected static int maxY;
	
	public static void setActivity(Activity activity) {
		BaseContent.activity = activity;
		
		maxX = activity.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
		maxY = activity.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
		 
	    System.out.println("###AD TYPE:"+activity.getString(R.string.ad_size));
	}
	
	public View getContent() {
		setup();
		return mainContent;
	}
	
	protected void setContentView(int layout, int rootViewId) {
		LayoutInflater layoutInflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // The root is passed only to supply layout params; false leaves the view unattached so
	    // that the caller adds it.
	    mainContent = layoutInflater.inflate(layout, activity.findViewById(rootViewId), false);
	}
	
	protected View findViewById(int id) {
		// Searches only the last inflated view, so it works only after setContentView has run in
		// setup.
		return mainContent.findViewById(id);
	}
	
	protected int getMinDimension() {
		// Returns the shorter side, e.g. 1080 for a 1080x1920 screen.
		return maxX > maxY ? maxY : maxX;
	}
	
	protected abstract void setup();
	
	public void onResume() {
		
	}
	
	public void onConfigurationChanged(Configuration newConfig) {
		
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
}
