/*
 * A Robolectric shadow that UninstallerContentTest installs through @Config. It answers package
 * size queries synchronously from the STATS map, optionally held back by the answers latch.
 */
package com.belrorel.stuffer.minitoolkitfree;

import android.app.ApplicationPackageManager;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageStats;
import android.os.RemoteException;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowApplicationPackageManager;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Answers a package's size as a phone does: at once, on the asking thread, not through the main
 * looper (Robolectric's own answer waits for the main looper, which the app's 100 ms wait can miss).
 */
@Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
public class ShadowPhonePackageManager extends ShadowApplicationPackageManager {

	/** The sizes Device.install gave, by package name. */
	static final Map<String, PackageStats> STATS = new HashMap<String, PackageStats>();

	/** While a test holds it closed, each answer waits for it, a second at most, as on a slow phone. */
	static CountDownLatch answers = new CountDownLatch(0);

	@Implementation(minSdk = 24)
	@Override
	protected void getPackageSizeInfoAsUser(String packageName, int userId,
			@ClassName("android.content.pm.IPackageStatsObserver") Object observer) {
		try {
			// await returns after one second even if the latch is never counted down, so the
			// answer is delayed but not lost. A package missing from STATS is reported with null
			// stats.
			answers.await(1, TimeUnit.SECONDS);
			((IPackageStatsObserver) observer).onGetStatsCompleted(STATS.get(packageName), true);
		} catch (RemoteException | InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}
}
