/*
 * In a background thread, builds a list of installed apps that are neither system apps nor this
 * app, recording each one's label, icon and code size in a SparseArray keyed by per-object ids.
 * reloadData(activity) starts the loader once. getUninstallPackages and reloadData(activity, id)
 * poll isLoaded every 30 ms before touching the array. getSize asks for package stats through
 * reflection and polls briefly for the callback. clear resets the singleton, so the next
 * getInstance builds fresh, unloaded state.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseArray;

import java.lang.reflect.Method;
import java.util.List;

public class UninstallData {
	
	/**
	 * Lets the anonymous stats callback hand back a value. updated marks that the callback ran or
	 * the call failed. Both are volatile, as the callback may run on another thread than the wait.
	 */
	private class LongWrapper {
		private volatile boolean updated;
		private volatile long value;
		
		public LongWrapper() {
			updated = false;
			value = 0;
		}
		
		public void setUpdated() {
			updated = true;
		}
		
		public boolean isUpdated() {
			return updated;
		}
		
		public long getValue() {
			return value;
		}
		
		public void setValue(long value) {
			this.value = value;
		}
	}
	
	public class UninstallPackage {
		private int id;
		private String packageName;
		private String processName;
		private String applicationName;
		private long size;
		private Drawable icon;
		
		public UninstallPackage() {
			// Ids come from the static count, which rises for every UninstallPackage created,
			// including ones loadData then discards, and clear does not reset it, so ids are
			// unique but not contiguous.
			id = ++count;
		}
		
		public int getId() {
			return id;
		}
		
		public String getPackageName() {
			return packageName;
		}

		public void setPackageName(String packageName) {
			this.packageName = packageName;
		}
		
		public String getProcessName() {
			return processName;
		}

		public void setProcessName(String processName) {
			this.processName = processName;
		}
		
		public String getApplicationName() {
			return applicationName;
		}

		public void setApplicationName(String applicationName) {
			this.applicationName = applicationName;
		}
		
		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}
		
		public Drawable getIcon() {
			return icon;
		}

		public void setIcon(Drawable icon) {
			this.icon = icon;
		}
	}
	
	private class LoaderThread extends Thread {
		private Activity activity;
		
		public LoaderThread(Activity activity) {
			this.activity = activity; 
		}
		
		public void run() {
			super.run();
			
			// Empties any previous list before loading, so a load never mixes old and new entries.
			if(uninstallPackages != null) {
				uninstallPackages.clear();
			}
			
			loadData(activity);
		}
	}
	
	private static UninstallData instance;
	/**
	 * Volatile because the loader thread writes it while other threads poll it.
	 */
	private volatile boolean isLoaded = false;
	private boolean isLoading = false;
	private SparseArray<UninstallPackage> uninstallPackages = new SparseArray<UninstallPackage>();
	private static final long TIMEOUT = 100; //milliseconds
	private LoaderThread loaderThread;
	private static int count = 0;
	
	private UninstallData() {
		
	}
	
	public static UninstallData getInstance() {
		if(instance == null) {
			instance = new UninstallData();
		}
		
		return instance;
	}
	
	public void reloadData(Activity activity) {
		// Starts at most one loader thread. Later calls do nothing until clear() resets loaderThread.
		if(loaderThread == null) {
			loaderThread = new LoaderThread(activity);
			loaderThread.start();
		}
	}
	
	public void reloadData(Activity activity, int id) {
		// Requires the loader to have been started; the loop ends only once loadData(activity)
		// sets isLoaded.
		while(!isLoaded) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				
			}
		}
		
		if(uninstallPackages != null) {
			// The entry is removed and then re-read from the package manager; when it is re-added
			// it gets a new id, because the constructor always assigns one. If the package is
			// gone, NameNotFoundException leaves it removed.
			UninstallPackage uPackage = uninstallPackages.get(id);
			
			if(uPackage != null) {
				uninstallPackages.remove(id);
				
				ApplicationInfo appInfo;
				try {
					appInfo = activity.getPackageManager().getApplicationInfo(uPackage.getPackageName(), 0);
					loadData(activity, appInfo);
				} catch (PackageManager.NameNotFoundException e) {
					
				}
			}
		}
	}
	
	private void loadData(Activity activity, ApplicationInfo appInfo) {
		// Created before the filter, so skipped system packages still consume an id.
		UninstallPackage uPackage = new UninstallPackage();
		
		// Tests the FLAG_SYSTEM bit; system apps and this app's own package get no entry.
		boolean isSystemPkg = (appInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
		if(!isSystemPkg && !this.getClass().getPackage().getName().equals(appInfo.packageName)) {
			final CharSequence applicationName = activity.getPackageManager().getApplicationLabel(appInfo);
			
			if (applicationName == null || applicationName.length() == 0) {
				return;
			}
			
			uPackage.setPackageName(appInfo.packageName);
			uPackage.setProcessName(appInfo.processName);
			uPackage.setApplicationName(applicationName.toString());
			
			// Blocks for up to roughly TIMEOUT per app, so the full load scales with the number of
			// installed apps.
			uPackage.setSize(getSize(activity, appInfo.packageName));
			
			try {
					uPackage.setIcon(activity.getPackageManager().getApplicationIcon(appInfo.packageName));
			} catch (PackageManager.NameNotFoundException e) {
			}
			
			// Recreated here if clear() has nulled the array.
			if(uninstallPackages == null) {
				uninstallPackages = new SparseArray<UninstallPackage>();
			}
			
			uninstallPackages.put(uPackage.getId(), uPackage);
		}
	}
	
	private void loadData(Activity activity) {
		// Prevents a second load from starting; once isLoaded is true, later calls do nothing
		// until clear() replaces the instance.
		if(!isLoaded && !isLoading) {
			isLoading = true;
			isLoaded = false;
			
			List<ApplicationInfo> packages;
			PackageManager pm;
			
			pm = activity.getPackageManager();
			packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);

			for (ApplicationInfo appInfo : packages) {
				loadData(activity, appInfo);
			}
			
			// Set only after the loop, so pollers never see a partly filled list as finished.
			isLoaded = true;
			isLoading = false;
		}
	}
	
	// Queries the code size through the hidden getPackageSizeInfo API and waits for the callback
	private long getSize(Activity activity, String packageName) {
		final LongWrapper size = new LongWrapper();
		PackageManager pm = activity.getPackageManager();
		
		try {
		    Method getPackageSizeInfoMethod = pm.getClass().getMethod("getPackageSizeInfo", String.class, IPackageStatsObserver.class);
		    getPackageSizeInfoMethod.invoke(pm, packageName, new IPackageStatsObserver.Stub() {
		        @Override 
		        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) throws RemoteException {
		            // The value is set before updated, so a poller that sees updated also sees the
		            // code size.
		            size.setValue(pStats.codeSize);
		            size.setUpdated();
		        }
		    });
		} catch (Exception e) {
		    // On any reflection failure, updated is set so the wait below ends at once and the
		    // result stays 0.
		    size.setUpdated();
		    Log.getStackTraceString(e);
		}
		
		long startTime = System.currentTimeMillis();
		long currTime = System.currentTimeMillis();
		boolean timeout = (currTime - startTime)>TIMEOUT; 
		
		// Polls every 10 ms until the callback fires or more than 100 ms have passed; for example,
		// a callback at 40 ms returns its codeSize, while no callback by about 110 ms returns 0.
		while(!size.isUpdated() && !timeout) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Log.getStackTraceString(e);
			}
			currTime = System.currentTimeMillis();
			timeout = (currTime - startTime)>TIMEOUT;
		}
		
		return size.getValue();
	}
	
	/**
	 * Tells whether the loader has finished, so the UI thread can ask without waiting.
	 */
	public boolean isLoaded() {
		return isLoaded;
	}
	
	/**
	 * Blocks until loading is done. The result is empty if no package qualified.
	 */
	public SparseArray<UninstallPackage> getUninstallPackages() {
		while(!isLoaded) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				
			}
		}
		
		// Returns the same array the loader fills, not a copy.
		return uninstallPackages;
	}
	
	public void clear() {
		// Resetting loaderThread and instance lets the next getInstance and reloadData start a
		// fresh load.
		loaderThread = null;
		
		if(uninstallPackages != null) {
			uninstallPackages.clear();
		}
		
		uninstallPackages = null;
		instance = null;
	}

}
