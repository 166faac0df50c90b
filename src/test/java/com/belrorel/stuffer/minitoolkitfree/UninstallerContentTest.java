/*
 * Checks the Uninstaller tab: removable apps sorted by code size with readable sizes, search, the
 * delete request and its result, and refresh. It runs with ShadowPhonePackageManager, so sizes
 * come synchronously from Device.install's STATS. setUp installs seven packages, one a system app,
 * then opens the tab and waits for rows. The answers latch is static, so each setUp reopens it;
 * otherwise a latch left closed by the previous test would slow this one.
 */
package com.belrorel.stuffer.minitoolkitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowPhonePackageManager.class)
public class UninstallerContentTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		ShadowPhonePackageManager.answers = new CountDownLatch(0);
		Device.freshLaunch();
		Device.install("com.example.big", "Big", 1234567, false);
		Device.install("com.example.equal1", "Equal One", 2048, false);
		Device.install("com.example.equal2", "Equal Two", 2048, false);
		// 3 × 1024³ exceeds the int range, hence the long literal. It shows as "3 GB".
		Device.install("com.example.huge", "Huge", 3L * 1024 * 1024 * 1024, false);
		Device.install("com.example.small", "Small", 1536, false);
		Device.install("com.example.system", "System", 9999999, true);
		Device.install("com.example.tiny", "Tiny", 0, false);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.tap(activity.findViewById(R.id.main_tab_uninstaller));
		Device.awaitRows(activity);
	}

	@Test
	public void listsRemovableAppsLargestFirstWithTheirSizes() {
		assertEquals("Uninstaller", Device.text(activity, R.id.main_title));
		// Largest first. Equal One and Equal Two share 2048 bytes and stay in that order. System
		// is left out, and Tiny still lists at 0 bytes.
		assertEquals(Arrays.asList("Huge", "Big", "Equal One", "Equal Two", "Small", "Tiny"), Device.rows(activity));
		assertEquals("3 GB", size("Huge"));
		// 1,234,567 / 1024 / 1024 ≈ 1.177, which shows as 1.18 MB. 1536 bytes shows as 1.5 KB, and
		// 2048 bytes as a whole 2 KB.
		assertEquals("1.18 MB", size("Big"));
		assertEquals("2 KB", size("Equal Two"));
		assertEquals("1.5 KB", size("Small"));
		// A zero size hides the size view rather than showing 0.
		assertEquals(View.GONE, Device.row(activity, "Tiny").findViewById(R.id.app_size).getVisibility());
	}

	@Test
	public void tabOpensAtOnceWhileAppsStillLoadAndListsThemAfter() {
		// A closed latch holds every size answer for up to a second, so the tab must open before
		// any row exists.
		ShadowPhonePackageManager.answers = new CountDownLatch(1);
		// freshLaunch discards the list that setUp loaded, so this activity has to load it anew.
		Device.freshLaunch();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.tap(activity.findViewById(R.id.main_tab_uninstaller));
		assertEquals("Uninstaller", Device.text(activity, R.id.main_title));
		assertTrue(Device.rows(activity).isEmpty());

		ShadowPhonePackageManager.answers.countDown();
		Device.awaitRows(activity);
		assertEquals(6, Device.rows(activity).size());
	}

	@Test
	public void searchFiltersByLabelOrSaysNoneFound() {
		EditText search = activity.findViewById(R.id.killer_search_text);
		Device.tap(search);
		assertEquals("", search.getText().toString());

		// Upper-case "EQUAL" still matches both labels, so the filter ignores case.
		search.setText("EQUAL");
		assertEquals(Arrays.asList("Equal One", "Equal Two"), Device.rows(activity));
		search.setText("zzz");
		assertEquals(Arrays.asList("No apps found..."), Device.rows(activity));
	}

	@Test
	public void uninstallAsksTheSystemAndReloadsThatEntryOnResult() {
		Device.tap(Device.row(activity, "Small").findViewById(R.id.app_kill_button));
		IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_DELETE, request.intent.getAction());
		assertEquals("package:com.example.small", request.intent.getDataString());
		// Looking up the requestCode in UninstallData gives the tapped app, which is how the
		// result is matched to its entry.
		assertEquals("com.example.small",
				UninstallData.getInstance().getUninstallPackages().get(request.requestCode).getPackageName());

		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
		assertTrue(Device.rows(activity).contains("Small"));

		Device.tap(Device.row(activity, "Small").findViewById(R.id.app_kill_button));
		request = shadowOf(activity).getNextStartedActivityForResult();
		// The package is removed before the OK result arrives, as a completed uninstall would
		// leave it, so reloading that entry finds it gone.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.example.small");
		shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null);
		assertFalse(Device.rows(activity).contains("Small"));
		assertEquals(5, Device.rows(activity).size());
	}

	@Test
	public void refreshReloadsEveryInstalledApp() {
		// Installed after setUp's load, so only a full reload can list it.
		Device.install("com.example.fresh", "Fresh", 0, false);

		Device.tap(activity.findViewById(R.id.killer_refresh_button));
		Device.awaitRows(activity);

		assertTrue(Device.rows(activity).contains("Fresh"));
		assertEquals(7, Device.rows(activity).size());
	}

	private String size(String name) {
		return ((TextView) Device.row(activity, name).findViewById(R.id.app_size)).getText().toString();
	}
}
