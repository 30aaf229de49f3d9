/*
 * Runs the whole reporting path once and asserts nothing, so it fails only if a call throws. The
 * settings must be committed before initializeKrux reads the API key, and the items stored before
 * the schedule and favorite reports look up names and parents.
 */
package com.zenvevia.amp.krux_library;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zenvevia.amp.krux_library.utils.KruxUtils;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager.AmpBeaconNotification;
import com.zenvevia.amp.lib.item.ItemDatabase;
import com.zenvevia.amp.lib.messaging.Messaging;
import com.zenvevia.amp.lib.schedule.Event;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the event app's part, with Robolectric as the Android host: it stores the app domain
 * settings and items the app would get, starts Krux, reports through KruxAnalyticsManager and
 * prints each page view that reaches Krux.
 */
@RunWith(RobolectricTestRunner.class)
public class KruxExample {

	@Test
	public void run() {
		LibraryApplication app = LibraryApplication.getInstance();
		// Pairs of key and value; the device identifier and the two global custom attribute maps
		// are set so that they join the reported attributes.
		String[] settings = {"KruxApiKey", "example-config", "KruxSendPageView", "true",
				"KruxReportAddToMySchedule", "true", "KruxReportAddToMyScheduleAttributeId", "Scheduled",
				"KruxReportAddToMyFavorites", "true", "KruxReportAddToMyFavoritesAttributeId", "Favorite",
				"KruxReportBeaconEvents", "true", "KruxReportBeaconEventsBeaconIdentifier", "true",
				"KruxReportBeaconEventsBeaconIdentifierId", "BeaconId",
				"KruxReportBeaconEventsName", "true", "KruxReportBeaconEventsNameId", "BeaconName",
				"KruxReportBeaconEventsProximityEvent", "true",
				"KruxReportBeaconEventsProximityEventId", "Proximity",
				"KruxDeviceIdentifierValue", "ampdeviceid", Messaging.GCM_DEVICE_ID_KEY, "gcm-device-7",
				"KruxSendCustomAttributes", "true", "KruxGlobalCustomAttributes",
				"{\"customattributes\":[{\"City\":\"Indy\"},{\"Edition\":\"2026\"}]}"};
		android.content.SharedPreferences.Editor editor = LibraryApplication.getPreferences().edit();
		// Reads the array two entries at a time, as key then value.
		for (int i = 0; i < settings.length; i += 2) {
			editor.putString(settings[i], settings[i + 1]);
		}
		editor.commit();

		// Rows of id, parent id and name: items 2 and 4 sit under the top-level items 1 and 3,
		// whose names become the page-view names.
		Object[][] items = {{1, 0, "Sessions"}, {2, 1, "Opening Keynote"}, {3, 0, "Exhibitors"},
				{4, 3, "Acme Robotics"}};
		try (ItemDatabase database = new ItemDatabase(app)) {
			SQLiteDatabase db = database.getWritableDatabase();
			for (Object[] item : items) {
				ContentValues values = new ContentValues();
				// The casts pick ContentValues.put overloads for Integer and String, since put has
				// no overload that takes an Object.
				values.put("id", (Integer) item[0]);
				values.put("parent_id", (Integer) item[1]);
				values.put("name", (String) item[2]);
				db.insert(ItemDatabase.TABLE_ITEMS, null, values);
			}
		}

		KruxUtils.initializeKrux(app);
		KruxAnalyticsManager manager = new KruxAnalyticsManager();
		manager.logPageView(app, "Agenda", "1");
		// Event 2 is Opening Keynote under Sessions; event 4 is Acme Robotics under Exhibitors.
		manager.addMyScheduleEvent(app, new Event(2));
		manager.logEventFavorited(app, new Event(4));
		// This sighting sends BeaconId B9407F30-12-7; the next one, by UUID, sends no proximity.
		manager.trackBeaconDetected(app, new AmpBeaconNotification(11, "B9407F30", 12, 7, "Hall A", "near"));
		manager.trackBeaconDetected(app, "f7826da6-4fa2-4e98", "Registration");

		// Prints only the aggregator's lines, beginning with its initialization line, and leaves
		// out the Analytics lines written alongside.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KruxEventAggregator")) {
			System.out.println(item.msg);
		}
	}
}
