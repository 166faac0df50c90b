/*
 * Checks the About tab of MainActivity: its title and terms text, and where the ad-free button
 * sends the user. The button first starts a view intent for the store's market link. When no app
 * can take that link, it falls back to the store's web page. Each test starts from empty app
 * singletons, with the activity launched and already switched to About by a tap.
 */
package com.belrorel.stuffer.minitoolkitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AboutContentTest {

	/**
	 * The second test registers a browser for exactly this intent, so it must match the fallback
	 * link character for character.
	 */
	private static final String WEB_PAGE = "http://play.google.com/store/apps/details?id=com.belrorel.stuffer.minitoolkit";

	private MainActivity activity;

	@Before
	public void setUp() {
		Device.freshLaunch();
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.tap(activity.findViewById(R.id.main_tab_about));
	}

	@Test
	public void aboutShowsTermsAndAdFreeButtonOpensStore() {
		assertEquals("About", Device.text(activity, R.id.main_title));
		assertTrue(Device.text(activity, R.id.about_terms).startsWith("Not all tasks can be killed."));

		Device.tap(activity.findViewById(R.id.about_adfree_button));

		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals("market://details?id=com.belrorel.stuffer.minitoolkit", opened.getDataString());
	}

	@Test
	public void adFreeButtonFallsBackToWebPageWithoutStoreApp() {
		// With checkActivities on, Robolectric throws when startActivity finds no activity for an
		// intent, so the market link fails and only the registered web intent resolves.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "com.example.browser";
		browser.activityInfo.name = "Browser";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(WEB_PAGE)), browser);

		Device.tap(activity.findViewById(R.id.about_adfree_button));

		assertEquals(WEB_PAGE, shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
