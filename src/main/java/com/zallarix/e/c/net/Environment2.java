/*
 * Reports which deployment environment the build targets by comparing one cached integer code
 * against fixed constants. The code is worked out once on first query and then reused from a
 * static field.
 */
package com.zallarix.e.c.net;

public class Environment2 {
	public static boolean isTestEnvironment() {
        return getEnvironment() == TEST_ENVIRONMENT;
	}

	public static boolean isPreEnvironment() {
        return getEnvironment() == PRE_ENVIRONMENT;
	}

	/**
	 * Switching on the constant TEST_ENVIRONMENT always matches a listed case, so the default
	 * branch never runs and the result is always TEST_ENVIRONMENT.
	 */
	private static int detectEnvironment() {
		// 当前构建固定为测试环境
		int state = TEST_ENVIRONMENT;
		switch (TEST_ENVIRONMENT) {
			case RELEASE_ENVIRONMENT:
			case PRE_ENVIRONMENT:
			case TEST_ENVIRONMENT:
				break;
			default:
				state = RELEASE_ENVIRONMENT;
				break;
		}
		return state;
	}

	private static int getEnvironment() {
		// cachedState starts at the -1 sentinel, so only the first call runs detection and stores
		// its result.
		if (cachedState == UNKNOWN_ENVIRONMENT) {
			cachedState = detectEnvironment();
		}
		return cachedState;
	}

	private final static int RELEASE_ENVIRONMENT = 0;
	private final static int PRE_ENVIRONMENT = 1;
	private final static int TEST_ENVIRONMENT = 2;
	private static int cachedState = -1;
	private final static int UNKNOWN_ENVIRONMENT = -1;
}
