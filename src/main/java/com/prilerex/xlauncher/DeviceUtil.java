package com.prilerex.xlauncher;

public class DeviceUtil {

	/**
	 * Whether the system ships its HOME chooser; some ROMs drop it.
	 */
	public static boolean hasHomeChooser() {
		try {
			Class.forName("com.android.internal.app.ResolverActivity");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
}
