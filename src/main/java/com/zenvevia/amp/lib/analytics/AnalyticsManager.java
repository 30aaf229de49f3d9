/*
 * Records analytics by writing one Android log line per call under the tag Analytics; none of
 * these methods use the Context they are given. The only state is the waitingPageViews set, which
 * these methods do not read themselves.
 */
package com.zenvevia.amp.lib.analytics;

import android.content.Context;
import android.util.Log;

import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.schedule.Event;

import java.util.HashSet;
import java.util.Set;

/**
 * The app's analytics: each event is written to the log.
 */
public class AnalyticsManager {

	private static final String TAG = "Analytics";

	/** Page titles whose generic Krux page view is skipped. */
	public final Set<String> waitingPageViews = new HashSet<String>();

	public void logPageView(Context context, String title, String rowItemId) {
		Log.i(TAG, "Page view: " + title + ", row item " + rowItemId);
	}

	public void addMyScheduleEvent(Context context, Event event) {
		Log.i(TAG, "Added to My Schedule: item " + event.getItemId());
	}

	public void logEventFavorited(Context context, Event event) {
		Log.i(TAG, "Favorited: item " + event.getItemId());
	}

	/**
	 * Identifier, major and minor are joined with hyphens, so a notification for X, 12, 7, Lobby,
	 * near logs Beacon detected: X-12-7 Lobby, near.
	 */
	public void trackBeaconDetected(Context context, AmpBeaconManager.AmpBeaconNotification beaconNotification) {
		Log.i(TAG, "Beacon detected: " + beaconNotification.getBeaconIdentifier() + "-"
				+ beaconNotification.getMajor() + "-" + beaconNotification.getMinor() + " "
				+ beaconNotification.getBeaconName() + ", " + beaconNotification.getProximity());
	}

	public void trackBeaconDetected(Context context, String proximityUUID, String beaconName) {
		Log.i(TAG, "Beacon detected: " + proximityUUID + " " + beaconName);
	}
}
