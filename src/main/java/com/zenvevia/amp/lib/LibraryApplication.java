package com.zenvevia.amp.lib;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * The app's application. App domain settings are the app's configuration as string values, kept
 * in its SharedPreferences under {@link #PREFERENCES_NAME}.
 */
public class LibraryApplication extends Application {

	public static final String PREFERENCES_NAME = "AppDomainSettings";

	private static LibraryApplication instance;
	private static volatile String googleAdvertisingId;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// The advertising id client refuses the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					googleAdvertisingId = AdvertisingIdClient.getAdvertisingIdInfo(instance).getId();
				} catch (Exception e) {
					Log.e("LibraryApplication", "No advertising id", e);
				}
			}
		}).start();
	}

	public static LibraryApplication getInstance() {
		return instance;
	}

	public static SharedPreferences getPreferences() {
		return instance.getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);
	}

	public static String getAppDomainSetting(String key, String defaultValue) {
		return getPreferences().getString(key, defaultValue);
	}

	public static String getAppDomainSetting(String key) {
		return getAppDomainSetting(key, null);
	}

	public static boolean getAppDomainSettingBoolean(String key, boolean defaultValue) {
		String value = getAppDomainSetting(key);
		return value == null ? defaultValue : Boolean.parseBoolean(value);
	}

	/**
	 * Null until the advertising id client has answered, or when it failed.
	 */
	public static String getGoogleAdvertisingId() {
		return googleAdvertisingId;
	}
}
