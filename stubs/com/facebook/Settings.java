// Stand-in for the Facebook SDK's Settings (an install-tracking service, not rebuilt): publishing an install
// records it once per app id in the app's SharedPreferences; nothing goes over the network.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;

import standin.Ads;

public final class Settings {
	static final String PREFERENCES = "com.facebook.sdk.installs";

	public static void publishInstallAsync(final Context context, final String applicationId) {
		Ads.post(() -> {
			SharedPreferences installs = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
			if (!installs.contains(applicationId))
				installs.edit().putLong(applicationId, System.currentTimeMillis()).apply();
		});
	}
}
