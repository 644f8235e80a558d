// Stand-in for the AdWhirl ad SDK, which no registry serves: it keeps the setting and fetches no
// ad configuration.
package com.adwhirl;

public class AdWhirlManager {
	private static long configExpireTimeout;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}
}
