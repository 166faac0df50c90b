/*
 * Checks MainActivity's frame: which tab opens first, how tab touches change the title and tab
 * images, and that the chosen tab survives recreation. It also covers the exit confirmation, and
 * hiding the keyboard on a touch outside the focused search field. Each test clears the app
 * singletons first, so the tab remembered in ToolkitCache by an earlier test cannot leak in.
 */
package com.belrorel.stuffer.minitoolkitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Before
	public void setUp() {
		Device.freshLaunch();
	}

	@Test
	public void startOpensTaskKillerWithOwnRowAndBanner() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertEquals("Task Killer", Device.text(activity, R.id.main_title));
		assertTrue(Device.rows(activity).contains("Mini Toolkit"));
		AdView banner = activity.findViewById(R.id.main_adview);
		assertTrue(banner.isShown());
		// The AdView stub shows "Ad" only after loadAd, so this proves the activity requested a
		// banner.
		assertEquals("Ad", banner.getText().toString());
	}

	@Test
	public void tabTouchSwitchesContentAndIsRememberedOnRecreate() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();

		Device.tap(controller.get().findViewById(R.id.main_tab_about));
		assertEquals("About", Device.text(controller.get(), R.id.main_title));
		assertTab(controller.get(), R.id.main_tab_about, R.drawable.tab_about_active);
		// Only the selected tab uses its _active image, and the others go back to their plain
		// drawable.
		assertTab(controller.get(), R.id.main_tab_taskkiller, R.drawable.tab_taskkiller);

		Device.tap(controller.get().findViewById(R.id.main_tab_uninstaller));
		// recreate destroys and rebuilds the activity. controller.get() then returns the new
		// instance, which must reopen the Uninstaller tab.
		controller.recreate();

		assertEquals("Uninstaller", Device.text(controller.get(), R.id.main_title));
		assertTab(controller.get(), R.id.main_tab_uninstaller, R.drawable.tab_uninstaller_active);
		assertTab(controller.get(), R.id.main_tab_about, R.drawable.tab_about);
		// The uninstaller list fills only after the looper and the app's other threads have run.
		// With no packages added, it shows just the placeholder row.
		Device.awaitRows(controller.get());
		assertEquals(Arrays.asList("No apps found..."), Device.rows(controller.get()));
	}

	@Test
	@Config(qualifiers = "land")
	public void landscapeUsesLandscapeTabImages() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTab(activity, R.id.main_tab_taskkiller, R.drawable.tab_ls_taskkiller_active);
		assertTab(activity, R.id.main_tab_about, R.drawable.tab_ls_about);
	}

	@Test
	public void backAsksBeforeExitAndExitClearsTheTab() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		Device.tap(activity.findViewById(R.id.main_tab_about));

		activity.onBackPressed();
		assertEquals("Confirm Exit...", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The negative answer only closes the dialog, and the activity keeps running.
		Device.answerDialog(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(activity.isFinishing());

		activity.onBackPressed();
		Device.answerDialog(DialogInterface.BUTTON_POSITIVE);
		assertTrue(activity.isFinishing());
		// The positive answer finishes the activity and also drops the remembered tab, so a later
		// launch opens at Task Killer again.
		assertNull(ToolkitCache.getInstance().getCache(Constants.CURRENT_TAB));
	}

	@Test
	public void touchOutsideFocusedSearchHidesKeyboard() {
		// A finger on the screen puts a device in touch mode.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		View search = activity.findViewById(R.id.killer_search_text);
		InputMethodManager keyboard = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		search.requestFocus();
		// Robolectric's getCurrentFocus answers only what the test sets; a device answers this.
		shadowOf(activity).setCurrentFocus(search);
		keyboard.showSoftInput(search, 0);
		int[] at = new int[2];
		search.getLocationOnScreen(at);

		// Adding 2 pixels puts the point inside the search field rather than on its edge, and a
		// touch there must leave focus and keyboard alone.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
		assertTrue(search.isFocused());
		assertTrue(shadowOf(keyboard).isSoftInputVisible());

		View title = activity.findViewById(R.id.main_title);
		title.getLocationOnScreen(at);
		// A touch on the title, outside the field, clears the field's focus and hides the soft
		// input.
		activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
		assertFalse(search.isFocused());
		assertFalse(shadowOf(keyboard).isSoftInputVisible());
	}

	private static void assertTab(MainActivity activity, int tab, int image) {
		ImageView view = activity.findViewById(tab);
		// getCreatedFromResId gives the resource the drawable was loaded from, so the check
		// compares resource ids instead of images.
		assertEquals(image, shadowOf(view.getDrawable()).getCreatedFromResId());
	}
}
