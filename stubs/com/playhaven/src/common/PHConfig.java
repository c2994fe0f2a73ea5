// Stand-in for the PlayHaven SDK's configuration.
package com.playhaven.src.common;

public class PHConfig {
	public static String token;
	public static String secret;
}
