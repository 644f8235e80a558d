// Stand-in for the AdWhirl ad SDK, which no registry serves: it keeps the targeting settings and
// sends them nowhere.
package com.adwhirl;

public class AdWhirlTargeting {
	private static int age;
	private static String keywords;
	private static boolean testMode;

	public static void setAge(int a) {
		age = a;
	}

	public static void setKeywords(String k) {
		keywords = k;
	}

	public static void setTestMode(boolean t) {
		testMode = t;
	}
}
