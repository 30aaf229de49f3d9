package com.zenvevia.amp.lib.messaging;

import com.zenvevia.amp.lib.LibraryApplication;

public class Messaging {

	/** Preference key under which the GCM registration id is kept once GCM has given it. */
	public static final String GCM_DEVICE_ID_KEY = "GcmDeviceId";

	public static String getGcmDeviceId() {
		return LibraryApplication.getPreferences().getString(GCM_DEVICE_ID_KEY, null);
	}
}
