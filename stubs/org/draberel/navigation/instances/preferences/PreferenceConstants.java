/*
 * Stand-in for the instances view's preferences: whether the view shows indirect instances (off
 * until the user turns it on).
 */
package org.draberel.navigation.instances.preferences;

public class PreferenceConstants {
	private static boolean showIndirectInstances;

	public static boolean getShowIndirectInstances() {
		return showIndirectInstances;
	}

	public static void setShowIndirectInstances(boolean show) {
		showIndirectInstances = show;
	}
}
