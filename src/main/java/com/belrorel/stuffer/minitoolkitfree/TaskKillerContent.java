/*
 * Lists the device's running app processes as rows with a label, an icon and a kill button, and
 * lets the user filter them by label, kill one, or kill all at once. setupProcess asks
 * ActivityManager for running processes, inflates a row for each one that resolves to a labelled
 * installed package, and stores the row in both processMap and filteredProcessMap under its
 * process name. display copies the rows of filteredProcessMap into the vertical layout. filter
 * rebuilds filteredProcessMap from processMap, and buttonPressed sends kill, refresh and optimise
 * presses to their handlers by view id. The class is a singleton whose getInstance rebinds it to
 * the caller's activity.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Process;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belrorel.stuffer.minitoolkitfree.button.ButtonContainer;
import com.belrorel.stuffer.minitoolkitfree.button.PressButton;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public class TaskKillerContent extends BaseContent implements ButtonContainer, OnTouchListener{

	/**
	 * Created eagerly and shared; each getInstance call swaps in the caller's activity before
	 * returning it.
	 */
	private static TaskKillerContent instance = new TaskKillerContent();
	/**
	 * Holds every row, keyed by process name; the TreeMap keeps keys sorted, so rows appear in
	 * process-name order rather than label order, and a repeated process name replaces the earlier
	 * row.
	 */
	private Map<String, View> processMap = new TreeMap<String, View>();
	/**
	 * The subset currently shown; it holds the same View objects as processMap, so filtering only
	 * chooses which rows to attach.
	 */
	private Map<String, View> filteredProcessMap = new TreeMap<String, View>(); 
	private boolean loading = false;
	private SetupThread setupThread;
	/**
	 * True while the search box shows the gray "Search" placeholder; onTouch uses it to wipe the
	 * placeholder on first touch.
	 */
	private boolean isSearchBlank;

	
	// Private constructor prevents instantiation from other Classes
	private TaskKillerContent() {
	}

	public static TaskKillerContent getInstance(Activity activity) {
		setActivity(activity);
		return instance;
	}
	
	@Override
	protected void setup() {
		isSearchBlank = true;
		
		setContentView(R.layout.layout_taskkiller, R.id.killer_base);
		TextView titleText = activity.findViewById(R.id.main_title);
		titleText.setText(R.string.taskkiller_title);
		
		ImageView refreshButton = (ImageView)findViewById(R.id.killer_refresh_button);
		PressButton button = new PressButton(this , refreshButton, R.drawable.refresh_button, R.drawable.refresh_button_pressed, 0);
		button.setDimensions(this.getMinDimension()/3, this.getMinDimension()/15);
		
		final EditText searchView = (EditText)findViewById(R.id.killer_search_text);
		searchView.setText("Search");
		searchView.setTextColor(Color.GRAY);
		// The listener is added after the placeholder is set, so the first "Search" text neither
		// filters nor marks the box as edited.
		searchView.addTextChangedListener(new TextWatcher()
		{
		    @Override
		    public void afterTextChanged(Editable s)
		    {
		    	// Runs on every edit, including the setText("") from onTouch; filter("") keeps
		    	// every row because any label contains the empty string.
		    	filter(s.toString());
		    	isSearchBlank = false;
		    	searchView.setTextColor(Color.BLACK);
		    }
		    @Override
		    public void beforeTextChanged(CharSequence s, int start, int count, int after)
		    {
		    	
		    }
		    @Override
		    public void onTextChanged(CharSequence s, int start, int before, int count)
		    {
		    	
		    }     
		});
		searchView.setOnTouchListener(this);
		searchView.setMaxWidth((int)(this.getMinDimension()/7.5));
		searchView.setMinimumWidth((int)(this.getMinDimension()/7.5));
		
		this.setupProcess();
	}

	private void setupProcess() {
		// clear(true) empties both maps first, so rows of processes that have stopped since the
		// last scan do not survive a rebuild.
		loading = true;
		clear(true);
		PackageManager pm;		
		ActivityManager manager = (ActivityManager) activity
				.getSystemService(Context.ACTIVITY_SERVICE);

		List<RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
		ImageView optimiseButton = (ImageView)findViewById(R.id.killer_optimise_button);
		PressButton optButton = new PressButton(this , optimiseButton, R.drawable.optimise_button, R.drawable.optimise_button_pressed, 0);
		// The optimise button carries this scan's whole process list; its press kills from this
		// snapshot, not from a fresh query.
		optButton.setAdditionalInfo(processes);
		optButton.setDimensions(this.getMinDimension()/3, this.getMinDimension()/15);

		for (RunningAppProcessInfo process : processes) {
			ApplicationInfo appInfo;
			pm = activity.getPackageManager();

			try {
				// A process whose name is not an installed package name throws here and gets no
				// row.
				appInfo = pm.getApplicationInfo(process.processName, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}

			final CharSequence applicationName = pm.getApplicationLabel(appInfo);

			if (applicationName == null || applicationName.length() == 0) {
				continue;
			}
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// attachToRoot is false, so the row is only built here; display attaches it later.
			RelativeLayout childLayout = (RelativeLayout)inflater.inflate(R.layout.layout_app, (ViewGroup)findViewById(R.id.app_base), false);

			ImageView killButton = (ImageView)childLayout.findViewById(R.id.app_kill_button);
			PressButton button = new PressButton(this , killButton, R.drawable.kill_button, R.drawable.kill_button_pressed, 0);
			// Each kill button carries its own process, which buttonPressed casts back and passes
			// to onKillButtonClick.
			button.setAdditionalInfo(process);
			button.setDimensions(this.getMinDimension()/3, this.getMinDimension()/20);
			
			TextView appName = (TextView)childLayout.findViewById(R.id.app_name);
			appName.setText(applicationName);
			
			TextView size = (TextView)childLayout.findViewById(R.id.app_size);
			size.setVisibility(View.GONE);
			
			// If the icon lookup fails, the row is still added, just without an icon.
			try {
				final Drawable icon = pm.getApplicationIcon(process.processName);
				ImageView iconImg = (ImageView)childLayout.findViewById(R.id.app_icon); 
				iconImg.setImageDrawable(icon);
				ViewGroup.LayoutParams imageParams = iconImg.getLayoutParams();
				imageParams.height = this.getMinDimension()/10;
				imageParams.width = this.getMinDimension()/10;
				iconImg.setMaxHeight(this.getMinDimension()/10);
				iconImg.setMaxWidth(this.getMinDimension()/10);
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			// Stored in both maps so that, after a rescan, the visible list and the filter source
			// both start out complete.
			processMap.put(process.processName, childLayout);
			filteredProcessMap.put(process.processName, childLayout);
		}

		display();
		loading = false;
	}

	private void display() {
		// Draws only when no tab is cached or the cached current tab (parsed from its string
		// form) is this tab.
		if(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB) == null || R.id.main_tab_taskkiller == Integer.parseInt(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB).toString())) {
			// Removing all rows first matters: rows that are already attached would otherwise be
			// added again, and Android rejects adding a view that already has a parent.
			clear(false);
			
			LinearLayout parentLayout = (LinearLayout)findViewById(R.id.killer_vertical_view_layout);
			for(String processName : filteredProcessMap.keySet()) {
				parentLayout.addView(filteredProcessMap.get(processName));
			}
		}
	}

	/**
	 * Also gated on the current tab. When clearProcessMap is true, both maps are emptied as well as
	 * the view.
	 */
	private void clear(boolean clearProcessMap) {
		// Uses the same current-tab check as display; with clearProcessMap false only the attached
		// views are removed.
		if(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB) == null || R.id.main_tab_taskkiller == Integer.parseInt(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB).toString())) {
			if(clearProcessMap) {
				processMap.clear();
				filteredProcessMap.clear();
			}
			
			LinearLayout parentLayout = (LinearLayout)findViewById(R.id.killer_vertical_view_layout);
			parentLayout.removeAllViews();
		}
	}
	
	private void refresh() {
		// setText("Search") fires afterTextChanged, which filters on "Search" and marks the box as
		// edited, so the gray color and isSearchBlank are set after it to restore the placeholder
		// state, and setupProcess then repopulates both maps with the full list.
		EditText searchView = (EditText)findViewById(R.id.killer_search_text);
    	searchView.setText("Search");
    	searchView.setTextColor(Color.GRAY);
    	
    	isSearchBlank = true;
    	
		this.setupProcess();
    	
		display();
	}

	private void onKillButtonClick(RunningAppProcessInfo process) {
		// Killing this app's own process does not kill; instead it opens a confirmation dialog
		// that can finish the activity.
		if (this.getClass().getPackage().getName().equals(process.processName)) {
			exit();
		} else {
			// The process is killed by pid, then killBackgroundProcesses runs for every package it
			// hosts and for its process name; afterwards its row leaves both maps and the list is
			// redrawn.
			Process.killProcess(process.pid);
			ActivityManager manager = (ActivityManager)
			activity.getSystemService(Context.ACTIVITY_SERVICE);

			for (String packageName : process.pkgList) {
				manager.killBackgroundProcesses(packageName);
			}

			manager.killBackgroundProcesses(process.processName);
			
			processMap.remove(process.processName);
			filteredProcessMap.remove(process.processName);
			clear(false);
			this.display();
		}
	}

	@Override
	public void buttonPressed(View button, Object additionalInfo) {
		if(button.getId() == R.id.app_kill_button) {
			RunningAppProcessInfo process = (RunningAppProcessInfo)additionalInfo;
			onKillButtonClick(process);
		} else if(button.getId() == R.id.killer_refresh_button) {
			this.refresh();
		} else if(button.getId() == R.id.killer_optimise_button) {
			// Unchecked cast of the list attached to the optimise button in setupProcess.
			List<RunningAppProcessInfo> processes = (List<RunningAppProcessInfo>)additionalInfo;

			for (RunningAppProcessInfo process : processes) {
				// This app's own process is skipped, so optimise kills everything else without
				// opening the exit dialog, then rescans.
				if (!(this.getClass().getPackage().getName().equals(process.processName))) {
						onKillButtonClick(process);
				}
			}
			
			this.refresh();
		}
	}
	
	private class SetupThread extends Thread {
		
		@Override
		public void run() {
			super.run();
			
			setupProcess();
		}
	}
	
	/**
	 * The label is read again from the package manager rather than from the row, and the match is
	 * case-insensitive; for example "MA" keeps "Maps" and "Gmail". A name that no longer resolves
	 * drops out of the filtered set. Locale.ENGLISH makes the lowercasing the same on every device
	 * locale.
	 */
	private void filter(String text) {
		clear(false);
		filteredProcessMap.clear();
		
		ApplicationInfo info; 
		PackageManager pm;
		
		for(String name : processMap.keySet()) {
			pm = activity.getPackageManager();
			
			try {
				info = pm.getApplicationInfo(name, PackageManager.GET_META_DATA);
			} catch (PackageManager.NameNotFoundException e) {
				continue;
			}
			
			CharSequence appName = pm.getApplicationLabel(info);
			
			if(appName.toString().toLowerCase(Locale.ENGLISH).contains(text.toLowerCase(Locale.ENGLISH))) {
				filteredProcessMap.put(name, processMap.get(name));
			}
		}
		
		display();
	}

	// Clears the placeholder text the first time the search box is touched
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if(isSearchBlank) {
			((EditText)v).setText("");
			((EditText)v).setTextColor(Color.BLACK);
		}
		
		// Returning false leaves the event to the EditText, so it still takes focus and places the
		// cursor.
		return false;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Every resume resets the search box and rescans the running processes.
		this.refresh();
	}
	
	private void exit() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(activity);
		alertDialog.setTitle("Kill current task...");
		alertDialog.setMessage("You attempted to kill the current task. Really exit?");
		// Exit clears the UninstallData and ToolkitCache singletons before finishing the activity;
		// NO just closes the dialog.
		alertDialog.setPositiveButton("Exit", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				UninstallData.getInstance().clear();
				ToolkitCache.getInstance().clear();
				
				activity.finish();
			}
		});
		alertDialog.setNegativeButton("NO", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		alertDialog.show();
	}
}
