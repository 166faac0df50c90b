/*
 * Main screen with four tabs (task killer, uninstaller, info, about) and a banner ad. setup
 * reloads UninstallData and builds a TabButton for each tab, choosing landscape or portrait
 * drawables by comparing screen width and height. It then shows the tab stored under CURRENT_TAB
 * in ToolkitCache, or the task killer when nothing is stored. Tab presses arrive through
 * buttonPressed, which records the tab, swaps the content view and sets the content that
 * BaseActivity forwards lifecycle calls to. Back asks for confirmation and, on exit, clears both
 * caches before finishing.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.belrorel.stuffer.minitoolkitfree.button.ButtonContainer;
import com.belrorel.stuffer.minitoolkitfree.button.TabButton;
import com.belrorel.stuffer.minitoolkitfree.button.TabGroup;
import com.belrorel.stuffer.minitoolkitfree.exception.ButtonActionException;

public class MainActivity extends BaseActivity implements ButtonContainer {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be in place before setup, which looks up its views.
		setContentView(R.layout.activity_main);
		
		setup();
		
		AdView adView = findViewById(R.id.main_adview);
		
		AdRequest adRequest = new AdRequest.Builder().build();
		
		adView.loadAd(adRequest);
	}
	
	protected void setup() {
		TabGroup tabGroup = new TabGroup();
		
		UninstallData.getInstance().reloadData(this);
		
		ImageView taskKillerButton = findViewById(R.id.main_tab_taskkiller);
		// Width greater than height selects the ls drawables; a square screen counts as portrait.
		if(maxX > maxY){
			TabButton taskKillerTab = new TabButton(this, taskKillerButton, 
					R.drawable.tab_ls_taskkiller, R.drawable.tab_ls_taskkiller_pressed, R.drawable.tab_ls_taskkiller_active, getIsActive(R.id.main_tab_taskkiller));
			tabGroup.addTab(taskKillerTab);
		}
		else{
			TabButton taskKillerTab = new TabButton(this, taskKillerButton, 
					R.drawable.tab_taskkiller, R.drawable.tab_taskkiller_pressed, R.drawable.tab_taskkiller_active, getIsActive(R.id.main_tab_taskkiller));
			tabGroup.addTab(taskKillerTab);
		}
		
		ImageView uninstallerButton = findViewById(R.id.main_tab_uninstaller);
		if(maxX > maxY){
			TabButton uninstallerTab = new TabButton(this, uninstallerButton, 
					R.drawable.tab_ls_uninstaller, R.drawable.tab_ls_uninstaller_pressed, R.drawable.tab_ls_uninstaller_active, 
					getIsActive(R.id.main_tab_uninstaller));
			tabGroup.addTab(uninstallerTab);
		}
		else{
			TabButton uninstallerTab = new TabButton(this, uninstallerButton, 
					R.drawable.tab_uninstaller, R.drawable.tab_uninstaller_pressed, R.drawable.tab_uninstaller_active, 
					getIsActive(R.id.main_tab_uninstaller));
			tabGroup.addTab(uninstallerTab);
		}
		
		ImageView infoButton = findViewById(R.id.main_tab_info);
		if(maxX > maxY){
			TabButton infoTab = new TabButton(this, infoButton, R.drawable.tab_ls_info, 
					R.drawable.tab_ls_info_pressed, R.drawable.tab_ls_info_active, getIsActive(R.id.main_tab_info));
			tabGroup.addTab(infoTab);
		}
		else{
			TabButton infoTab = new TabButton(this, infoButton, R.drawable.tab_info, 
					R.drawable.tab_info_pressed, R.drawable.tab_info_active, getIsActive(R.id.main_tab_info));
			tabGroup.addTab(infoTab);
		}
		
		ImageView aboutButton = findViewById(R.id.main_tab_about);
		if(maxX > maxY){
			TabButton aboutTab = new TabButton(this, aboutButton, R.drawable.tab_ls_about, 
					R.drawable.tab_ls_about_pressed, R.drawable.tab_ls_about_active, getIsActive(R.id.main_tab_about));
			tabGroup.addTab(aboutTab);
		}
		else{
			TabButton aboutTab = new TabButton(this, aboutButton, R.drawable.tab_about, 
					R.drawable.tab_about_pressed, R.drawable.tab_about_active, getIsActive(R.id.main_tab_about));
			tabGroup.addTab(aboutTab);
		}
		
		if(maxX > maxY){
			// Passes the shorter side with a landscape flag: the height when landscape, the width
			// otherwise.
			tabGroup.setDimensions(maxY, true);
		}
		else{
			tabGroup.setDimensions(maxX, false);
		}
		
		contentView = findViewById(R.id.main_full_view);
		// The value is the tab view id that buttonPressed stored earlier.
		Integer cache = (Integer) ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB);
		if(cache == null) {
			mainContent = TaskKillerContent.getInstance(this);
			View childView = mainContent.getContent();
			contentView.addView(childView);
		}
		else {
			// Reuses the tab-switch path, which is why contentView is assigned just above: that
			// path clears it first.
			buttonPressed(cache.intValue(), null);
		}
	}
	
	/**
	 * True for the cached tab id, or for the task killer when nothing is cached, so the
	 * highlighted tab matches the one setup shows.
	 */
	private boolean getIsActive(int buttonId) {
		boolean isActive = true;
		Integer cache = (Integer) ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB);
		if(cache == null) {
			isActive = buttonId == R.id.main_tab_taskkiller;
		}
		else {
			isActive = buttonId == cache.intValue();
		}
		return isActive;
	}
	
	@Override
	public void buttonPressed(View button, Object additionalInfo) 
			throws ButtonActionException {
		buttonPressed(button.getId(), additionalInfo);
	}
	
	/**
	 * Each branch caches the id, clears the container, makes the new content current and appends a
	 * freshly built view; an unknown id changes nothing.
	 */
	public void buttonPressed(int buttonId, Object additionalInfo) {
		if(buttonId == R.id.main_tab_taskkiller) {
			ToolkitCache.getInstance().cache(Constants.CURRENT_TAB, R.id.main_tab_taskkiller);
			contentView.removeAllViews();
			mainContent = TaskKillerContent.getInstance(this);
			View childView = mainContent.getContent();
			contentView.addView(childView);
		}
		else if(buttonId == R.id.main_tab_uninstaller) {
			ToolkitCache.getInstance().cache(Constants.CURRENT_TAB, R.id.main_tab_uninstaller);
			contentView.removeAllViews();
			mainContent = UninstallerContent.getInstance(this);
			View childView = mainContent.getContent();
			contentView.addView(childView);
		}
		else if(buttonId == R.id.main_tab_info) {
			ToolkitCache.getInstance().cache(Constants.CURRENT_TAB, R.id.main_tab_info);
			contentView.removeAllViews();
			mainContent = InfoContent.getInstance(this);
			View childView = mainContent.getContent();
			contentView.addView(childView);
		}
		else if(buttonId == R.id.main_tab_about) {
			ToolkitCache.getInstance().cache(Constants.CURRENT_TAB, R.id.main_tab_about);
			contentView.removeAllViews();
			mainContent = AboutContent.getInstance(this);
			View childView = mainContent.getContent();
			contentView.addView(childView);
		}
	}
	/**
	 * The caches are cleared only on a confirmed exit, so the next start has no stored tab and
	 * opens on the task killer. Choosing NO just closes the dialog.
	 */
	private void exit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setTitle("Confirm Exit..."); //$NON-NLS-1$
		alertDialog.setMessage("Are you sure you want to exit?"); //$NON-NLS-1$
		alertDialog.setPositiveButton("Exit",  //$NON-NLS-1$
				new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            	UninstallData.getInstance().clear();
		            	ToolkitCache.getInstance().clear();
		            	MainActivity.this.finish();
		            }
		    });
		alertDialog.setNegativeButton("NO", //$NON-NLS-1$
				new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		            }
		    });
		alertDialog.show();
	}
	
	@Override
	public void onBackPressed() {
		// Back never finishes the activity directly; it only opens the exit confirmation.
		exit();
	}
}
