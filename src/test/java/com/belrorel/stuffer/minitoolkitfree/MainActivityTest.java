package com.belrorel.stuffer.minitoolkitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals("Ad", banner.getText().toString());
	}
}
