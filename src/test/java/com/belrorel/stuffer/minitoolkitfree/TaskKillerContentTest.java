/*
 * Checks the Task Killer tab, which lists running processes whose package is installed, plus the
 * app's own process. It covers sort order, search filtering, single kills, the confirmation for
 * killing itself, the optimise button, and rebuilding on refresh and resume. setUp installs
 * Calendar and Alarm and gives the shadow ActivityManager four processes, one of them
 * (com.example.gone) for a package never installed. Kills are read back by pid from
 * ShadowProcess.wasKilled.
 */
package com.belrorel.stuffer.minitoolkitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TaskKillerContentTest {

	/**
	 * Its row is labelled "Mini Toolkit" although Device.install never adds it, because
	 * Robolectric registers the app under test itself.
	 */
	private static final String OWN = "com.belrorel.stuffer.minitoolkitfree";

	private ActivityManager activityManager;

	@Before
	public void setUp() {
		Device.freshLaunch();
		activityManager = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		Device.install("com.example.calendar", "Calendar", 0, false);
		Device.install("com.example.alarm", "Alarm", 0, false);
		// Distinct pids let each kill be checked by number.
		running(process("com.example.calendar", 90001), process("com.example.alarm", 90002),
				process("com.example.gone", 90003), process(OWN, 90004));
	}

	@Test
	public void listsInstalledRunningAppsSortedByProcessName() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		// Rows follow process-name order: com.belrorel… before com.example.alarm before
		// com.example.calendar. com.example.gone has no installed package and gets no row.
		assertEquals(Arrays.asList("Mini Toolkit", "Alarm", "Calendar"), Device.rows(activity));
	}

	@Test
	public void firstTouchClearsPlaceholderAndTypingFiltersByLabel() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		EditText search = activity.findViewById(R.id.killer_search_text);
		assertEquals("Search", search.getText().toString());

		// The field starts with the placeholder "Search". The first tap empties it, and the
		// unfiltered list still holds all three rows.
		Device.tap(search);
		assertEquals("", search.getText().toString());
		assertEquals(3, Device.rows(activity).size());

		search.setText("cal");
		// A later tap keeps typed text, because only the placeholder is cleared. "cal" matching
		// "Calendar" shows the label filter ignores case.
		Device.tap(search);
		assertEquals("cal", search.getText().toString());
		assertEquals(Arrays.asList("Calendar"), Device.rows(activity));
	}

	@Test
	public void killButtonKillsTheProcessAndRemovesItsRow() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Device.tap(Device.row(activity, "Calendar").findViewById(R.id.app_kill_button));

		assertTrue(ShadowProcess.wasKilled(90001));
		// A single kill records both the pid with ShadowProcess and the package as the
		// ActivityManager's background package.
		assertEquals("com.example.calendar", shadowOf(activityManager).getBackgroundPackage());
		assertEquals(Arrays.asList("Mini Toolkit", "Alarm"), Device.rows(activity));
	}

	@Test
	public void killingOwnRowAsksFirst() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Device.tap(Device.row(activity, "Mini Toolkit").findViewById(R.id.app_kill_button));
		// Only the app's own row asks first, while the Calendar row in the previous test dies on
		// the first tap.
		assertEquals("Kill current task...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		Device.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());
		assertFalse(ShadowProcess.wasKilled(90004));

		Device.tap(Device.row(activity, "Mini Toolkit").findViewById(R.id.app_kill_button));
		Device.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void optimiseKillsAllButOwnProcessThenRebuilds() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		Device.tap(activity.findViewById(R.id.killer_optimise_button));

		assertTrue(ShadowProcess.wasKilled(90001));
		assertTrue(ShadowProcess.wasKilled(90002));
		assertFalse(ShadowProcess.wasKilled(90004));
		// Optimise kills without asking, and no dialog was shown at any point in this test.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// The list is rebuilt from the shadow's process list, which kills don't shrink, so all
		// three rows come back.
		assertEquals(Arrays.asList("Mini Toolkit", "Alarm", "Calendar"), Device.rows(activity));
	}

	@Test
	public void refreshAndResumeResetSearchAndRebuildFromRunningProcesses() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = controller.get();
		EditText search = activity.findViewById(R.id.killer_search_text);
		Device.tap(search);
		search.setText("cal");

		running(process("com.example.alarm", 90002), process(OWN, 90004));
		// Refresh restores the grey "Search" placeholder and rebuilds from the new process list,
		// dropping Calendar.
		Device.tap(activity.findViewById(R.id.killer_refresh_button));
		assertEquals("Search", search.getText().toString());
		assertEquals(Color.GRAY, search.getCurrentTextColor());
		assertEquals(Arrays.asList("Mini Toolkit", "Alarm"), Device.rows(activity));

		running(process("com.example.calendar", 90001), process(OWN, 90004));
		// Pausing and resuming rebuilds again, so Calendar returns and Alarm goes.
		controller.pause().resume();
		assertEquals(Arrays.asList("Mini Toolkit", "Calendar"), Device.rows(activity));
	}

	private void running(RunningAppProcessInfo... processes) {
		shadowOf(activityManager).setProcesses(new ArrayList<RunningAppProcessInfo>(Arrays.asList(processes)));
	}

	private static RunningAppProcessInfo process(String name, int pid) {
		// Each process's only package is named after the process, so com.example.gone points at a
		// package Device.install never added.
		return new RunningAppProcessInfo(name, pid, new String[] {name});
	}
}
