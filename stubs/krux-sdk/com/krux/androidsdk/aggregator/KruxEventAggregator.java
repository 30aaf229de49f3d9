// Stand-in for the Krux SDK's event aggregator, an audience-data service that is not rebuilt:
// it sends nothing, and logs each page view it is handed under the tag "KruxEventAggregator".
package com.krux.androidsdk.aggregator;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class KruxEventAggregator {

	private static final String TAG = "KruxEventAggregator";

	private static String configId;

	public static void initialize(Context context, String configId, KruxSegments segmentsCallback,
			boolean debug) {
		KruxEventAggregator.configId = configId;
		Log.i(TAG, "Initialized for " + configId);
	}

	/**
	 * Throws NullPointerException before initialize.
	 */
	public static void trackPageView(String page, Bundle pageAttributes, Bundle userAttributes) {
		Objects.requireNonNull(configId, "Krux is not initialized");
		Log.i(TAG, "Page view " + page + " " + sorted(pageAttributes) + " " + sorted(userAttributes));
	}

	private static Map<String, Object> sorted(Bundle bundle) {
		Map<String, Object> map = new TreeMap<String, Object>();
		for (String key : bundle.keySet()) {
			map.put(key, bundle.get(key));
		}
		return map;
	}
}
