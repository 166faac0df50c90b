/*
 * Shared helpers for the Robolectric tests: they reset the app's two singletons, register fake
 * installed packages with code sizes, deliver taps and dialog answers, and read the list that both
 * the task killer and uninstaller tabs fill. install writes each size both to Robolectric's
 * package manager and to ShadowPhonePackageManager.STATS, which that shadow answers from.
 * answerDialog and awaitRows run the main looper, so they must come after the action whose results
 * they read.
 */
package com.belrorel.stuffer.minitoolkitfree;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Test helpers: the device's apps, a finger, and what the list shows. */
final class Device {

	private Device() {
	}

	/** Both app singletons start empty, as at a fresh launch. */
	static void freshLaunch() {
		UninstallData.getInstance().clear();
		ToolkitCache.getInstance().clear();
	}

	static void install(String packageName, String label, long codeSize, boolean system) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		info.applicationInfo.processName = packageName;
		info.applicationInfo.nonLocalizedLabel = label;
		// The uninstaller test expects apps flagged FLAG_SYSTEM to be absent from its list.
		info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED | (system ? ApplicationInfo.FLAG_SYSTEM : 0);
		PackageStats stats = new PackageStats(packageName);
		stats.codeSize = codeSize;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
		ShadowPhonePackageManager.STATS.put(packageName, stats);
	}

	/** Presses a button of the dialog shown last and lets its click run. */
	static void answerDialog(int button) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A finger down then up on the view. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		// Both events share one timestamp and the point (1, 1), inside the view's own top-left
		// corner, so touch listeners and click handling both see a tap inside the view.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** The text of each list row's app_name (or the row itself when it is a TextView). */
	static List<String> rows(Activity activity) {
		ViewGroup list = activity.findViewById(R.id.killer_vertical_view_layout);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			// A placeholder row such as "No apps found..." is a bare TextView, while app rows keep
			// their label in an app_name child.
			TextView name = row instanceof TextView ? (TextView) row : (TextView) row.findViewById(R.id.app_name);
			names.add(name.getText().toString());
		}
		return names;
	}

	/** Lets the main looper run, as a phone does, until the list shows a row (about 5 s at most). */
	static void awaitRows(Activity activity) {
		// Runs at most 500 rounds of a 10 ms real sleep plus 30 ms of looper time. The real sleep
		// lets the app's other threads run, and the loop ends early once any row exists.
		for (int i = 0; i < 500 && rows(activity).isEmpty(); i++) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
		}
	}

	static View row(Activity activity, String name) {
		ViewGroup list = activity.findViewById(R.id.killer_vertical_view_layout);
		// For an absent name, indexOf gives -1, and ViewGroup.getChildAt(-1) then returns null.
		return list.getChildAt(rows(activity).indexOf(name));
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
