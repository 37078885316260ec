/*
 * Replaces the bridge's static methods under Robolectric, so each call is appended to the shared
 * calls list as the method name followed by its arguments, separated by spaces, and tests compare
 * the list in order.
 */
package com.fenvarex.herolegend2dx.util;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Records the hand-offs to the engine's native side, which is not here. */
@Implements(HLJ2CUtil.class)
public class ShadowHLJ2CUtil {
	public static final List<String> calls = new ArrayList<>();

	@Implementation
	protected static void payComplete(String payIndex) {
		calls.add("payComplete " + payIndex);
	}

	@Implementation
	protected static void payFailed(String errCode, String payIndex) {
		calls.add("payFailed " + errCode + " " + payIndex);
	}

	@Implementation
	protected static void enableSound(boolean enable) {
		calls.add("enableSound " + enable);
	}
}
