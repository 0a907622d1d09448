// Stand-in for the Mobclix SDK's Mobclix: the application id that banner requests are made with.
package com.mobclix.android.sdk;

import android.app.Activity;

public class Mobclix {
	static String applicationId;

	public static void onCreateWithApplicationId(Activity activity, String applicationId) {
		Mobclix.applicationId = applicationId;
	}
}
