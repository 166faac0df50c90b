/*
 * Checks the Device Info tab: the build details text, and one memory row per volume with its
 * total, used and free values and bar widths. The volumes are RAM, internal storage, and external
 * storage only when it differs from internal. Storage figures come from ShadowStatFs stats
 * registered before the tab is tapped. The RAM total is read from this machine's /proc/meminfo, so
 * the assertion matches whatever host runs the tests.
 */
package com.belrorel.stuffer.minitoolkitfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InfoContentTest {

	private MainActivity activity;

	@Before
	public void setUp() {
		Device.freshLaunch();
		// The counts are 1000 blocks, 300 free and 250 available. At ShadowStatFs's 4096-byte
		// blocks, the total is 4,096,000 bytes, shown as 3.91 MB, and the available space is 250 ×
		// 4096 = 1,024,000 bytes, shown as 1000 KB.
		ShadowStatFs.registerStats("/data", 1000, 300, 250);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void infoTabShowsDeviceDetailsRamAndInternalStorage() throws Exception {
		Device.tap(activity.findViewById(R.id.main_tab_info));

		assertEquals("Device Info", Device.text(activity, R.id.main_title));
		String details = Device.text(activity, R.id.info_text);
		assertTrue(details.contains("Brand : " + Build.BRAND + "\n"));
		assertTrue(details.contains("Model : " + Build.MODEL + "\n"));
		assertTrue(details.contains("No of Cores : "));
		assertEquals(Arrays.asList("RAM", "Internal Storage"), memoryRows(R.id.memdisplay_title));
		assertEquals(Arrays.asList(ramTotal(), "3.91 MB"), memoryRows(R.id.memdisplay_total_value));
		// Used is total minus available blocks: 750 × 4096 = 3,072,000 bytes, about 2.93 MB.
		assertEquals("2.93 MB", memoryRows(R.id.memdisplay_used_value).get(1));
		assertEquals("1000 KB", memoryRows(R.id.memdisplay_free_value).get(1));
		ViewGroup internal = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.info_ram_info)).getChildAt(1);
		// The bar widths 168 and 56 split 224 in the 750 : 250 ratio of used to available blocks.
		assertEquals(168, internal.findViewById(R.id.memdisplay_used_space).getMinimumWidth());
		assertEquals(56, internal.findViewById(R.id.memdisplay_free_space).getMinimumWidth());
	}

	@Test
	public void externalVolumeIsListedUnlessItRepeatsInternalStorage() {
		// The primary external volume, as the app finds it (Robolectric's differs from getExternalStorageDirectory).
		File external = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile();
		// These counts equal those of /data, so the volume counts as a repeat of internal storage
		// and gets no row.
		ShadowStatFs.registerStats(external, 1000, 300, 250);
		Device.tap(activity.findViewById(R.id.main_tab_info));
		assertEquals(Arrays.asList("RAM", "Internal Storage"), memoryRows(R.id.memdisplay_title));

		// Different counts make the volume distinct: 2000 × 4096 = 8,192,000 bytes, which shows as
		// 7.81 MB.
		ShadowStatFs.registerStats(external, 2000, 1000, 1000);
		// Leaving for About and coming back rebuilds the Info content, so the new stats are read.
		Device.tap(activity.findViewById(R.id.main_tab_about));
		Device.tap(activity.findViewById(R.id.main_tab_info));
		assertEquals(Arrays.asList("RAM", "Internal Storage", "External Storage 1"), memoryRows(R.id.memdisplay_title));
		assertEquals("7.81 MB", memoryRows(R.id.memdisplay_total_value).get(2));
	}

	@Test
	public void fullInternalStorageIsShownAndItsExternalTwinIsNot() {
		// With zero free and available blocks, free shows as a bare "0" without a unit. The
		// external stats, equal to these, are still treated as a twin.
		ShadowStatFs.registerStats("/data", 1000, 0, 0);
		ShadowStatFs.registerStats(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).getParentFile(), 1000, 0, 0);
		Device.tap(activity.findViewById(R.id.main_tab_info));

		assertEquals(Arrays.asList("RAM", "Internal Storage"), memoryRows(R.id.memdisplay_title));
		assertEquals("0", memoryRows(R.id.memdisplay_free_value).get(1));
	}

	private List<String> memoryRows(int id) {
		ViewGroup rows = activity.findViewById(R.id.info_ram_info);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			texts.add(((TextView) rows.getChildAt(i).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** This machine's MemTotal, in GB as the app shows it. */
	private static String ramTotal() throws Exception {
		for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
			if (line.startsWith("MemTotal:")) {
				// Removing every non-digit leaves the kB count, and the float divisions turn it
				// into GB: 8,000,000 kB gives 7.63 GB.
				float kiloBytes = Long.parseLong(line.replaceAll("\\D", ""));
				return new DecimalFormat("#.##").format(kiloBytes / 1024 / 1024) + " GB";
			}
		}
		throw new AssertionError("no MemTotal");
	}
}
