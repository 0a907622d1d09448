// Stand-in for the PlayHaven SDK's PHConfig: the app's token and secret that content requests are made with.
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
