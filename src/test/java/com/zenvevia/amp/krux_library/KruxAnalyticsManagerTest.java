/*
 * Robolectric tests of KruxAnalyticsManager and KruxUtils, judged by the page-view lines that
 * KruxEventAggregator logs under its own tag. Before each test, startKrux stores the API key and
 * turns the device identifier off, then starts Krux, which writes the first aggregator line.
 * Settings are written as strings into the app domain preferences through set, items go into the
 * content database through putItem, and lastPageView returns the newest logged line.
 */
package com.zenvevia.amp.krux_library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.SharedPreferences;

import com.krux.androidsdk.aggregator.KruxEventAggregator;
import com.zenvevia.amp.krux_library.utils.KruxUtils;
import com.zenvevia.amp.krux_library.utils.KruxUtils.KruxDeviceIdentifierEnum;
import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager.AmpBeaconNotification;
import com.zenvevia.amp.lib.item.ItemDatabase;
import com.zenvevia.amp.lib.messaging.Messaging;
import com.zenvevia.amp.lib.schedule.Event;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KruxAnalyticsManagerTest {

	/**
	 * JUnit makes a new test instance for each test method, so every test gets a fresh manager
	 * whose waitingPageViews starts empty.
	 */
	private final KruxAnalyticsManager manager = new KruxAnalyticsManager();
	private LibraryApplication app;

	@Before
	public void startKrux() {
		app = LibraryApplication.getInstance();
		set("KruxApiKey", "config-1", "KruxDeviceIdentifierValue", "none");
		// With the device identifier set to none, no identifier joins the attributes, which is why
		// most expected page views end in {} {}.
		KruxUtils.initializeKrux(app);
	}

	/**
	 * Takes alternating keys and values; an odd count throws ArrayIndexOutOfBoundsException on the
	 * missing value. commit writes synchronously, so the next call already sees the settings.
	 */
	private static void set(String... keysAndValues) {
		SharedPreferences.Editor editor = LibraryApplication.getPreferences().edit();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			editor.putString(keysAndValues[i], keysAndValues[i + 1]);
		}
		editor.commit();
	}

	private static List<ShadowLog.LogItem> kruxLog() {
		return ShadowLog.getLogsForTag("KruxEventAggregator");
	}

	/**
	 * Fails unless the newest aggregator line is a page view, so a test cannot pass by reading the
	 * initialization line when nothing was sent.
	 */
	private static String lastPageView() {
		List<ShadowLog.LogItem> log = kruxLog();
		String last = log.get(log.size() - 1).msg;
		assertTrue(last, last.startsWith("Page view "));
		return last;
	}

	/**
	 * The insert runs outside a transaction and commits at once, so the separate helper that
	 * ItemManager opens later sees the row.
	 */
	private void putItem(int id, int parentId, String name) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("parent_id", parentId);
		values.put("name", name);
		try (ItemDatabase database = new ItemDatabase(app)) {
			database.getWritableDatabase().insert(ItemDatabase.TABLE_ITEMS, null, values);
		}
	}

	@Test
	public void startUpNeedsApiKey() {
		// Index 0 is the line written by startKrux.
		assertEquals("Initialized for config-1", kruxLog().get(0).msg);
		set("KruxApiKey", "");
		KruxUtils.initializeKrux(app);
		// An empty API key leaves the log at one line, so no second initialization happened.
		assertEquals(1, kruxLog().size());
	}

	@Test
	public void pageViewReachesKruxOnlyWhenEnabled() {
		manager.logPageView(app, "Sessions", "3");
		// Without KruxSendPageView, nothing new reaches the aggregator.
		assertEquals(1, kruxLog().size());
		set("KruxSendPageView", "TRUE");
		// Upper-case TRUE is enough to turn page views on.
		manager.logPageView(app, "Sessions", "3");
		assertEquals("Page view Sessions {} {}", lastPageView());
	}

	@Test
	public void waitingPageViewGetsLogLineButNoKruxPageView() {
		set("KruxSendPageView", "true");
		// A title in waitingPageViews still gets its Analytics log line but sends no page view, so
		// the aggregator log keeps only its initialization line.
		manager.waitingPageViews.add("Map");
		manager.logPageView(app, "Map", "4");
		assertEquals(1, kruxLog().size());
		assertEquals("Page view: Map, row item 4", ShadowLog.getLogsForTag("Analytics").get(0).msg);
	}

	@Test
	public void myScheduleAddedReportsParentAndItemNames() {
		// Item 2 sits under item 1; the expected page view is named after the parent and carries
		// the item's own name under the configured attribute id.
		putItem(1, 0, "Sessions");
		putItem(2, 1, "Keynote");
		set("KruxReportAddToMySchedule", "true", "KruxReportAddToMyScheduleAttributeId", "Scheduled");
		manager.addMyScheduleEvent(app, new Event(2));
		assertEquals("Page view Sessions {Scheduled=Keynote} {}", lastPageView());
	}

	@Test
	public void favoriteAddedReportsParentAndItemNames() {
		putItem(1, 0, "Exhibitors");
		putItem(5, 1, "Acme");
		set("KruxReportAddToMyFavorites", "true", "KruxReportAddToMyFavoritesAttributeId", "Favorite");
		manager.logEventFavorited(app, new Event(5));
		assertEquals("Page view Exhibitors {Favorite=Acme} {}", lastPageView());
	}

	/**
	 * Turns on beacon reporting and each of its four attributes, naming them BeaconId, BeaconName,
	 * Proximity and SeenAt.
	 */
	private static void setBeaconSettings() {
		set("KruxReportBeaconEvents", "true", "KruxReportBeaconEventsBeaconIdentifier", "true",
				"KruxReportBeaconEventsBeaconIdentifierId", "BeaconId",
				"KruxReportBeaconEventsName", "true", "KruxReportBeaconEventsNameId", "BeaconName",
				"KruxReportBeaconEventsProximityEvent", "true",
				"KruxReportBeaconEventsProximityEventId", "Proximity",
				"KruxReportBeaconEventsTimestamp", "true",
				"KruxReportBeaconEventsTimestampId", "SeenAt");
	}

	@Test
	public void beaconNotificationReportsEveryEnabledAttribute() {
		setBeaconSettings();
		// The timestamp is expected in whole seconds, so both bounds divide milliseconds by 1000
		// and bracket the report between two clock readings.
		long before = System.currentTimeMillis() / 1000L;
		// Identifier, major and minor are expected as X-12-7 under BeaconId; the attributes print
		// sorted by key because the aggregator copies them into a TreeMap.
		manager.trackBeaconDetected(app, new AmpBeaconNotification(9, "X", 12, 7, "Lobby", "near"));
		String pageView = lastPageView();
		assertTrue(pageView, pageView.startsWith(
				"Page view Beacon {BeaconId=X-12-7, BeaconName=Lobby, Proximity=near, SeenAt="));
		// Pulls the digits after SeenAt= out of the page-view line.
		long seenAt = Long.parseLong(pageView.replaceAll(".*SeenAt=(\\d+).*", "$1"));
		assertTrue(seenAt >= before && seenAt <= System.currentTimeMillis() / 1000L);
	}

	@Test
	public void beaconWithoutIdentifierAndEmptyNameSendsNeither() {
		setBeaconSettings();
		// An id of -1 and an empty name leave out BeaconId and BeaconName, while Proximity and
		// SeenAt are still sent.
		manager.trackBeaconDetected(app, new AmpBeaconNotification(-1, "X", 12, 7, "", "far"));
		assertTrue(lastPageView().startsWith("Page view Beacon {Proximity=far, SeenAt="));
	}

	@Test
	public void beaconUuidAndNameAreReported() {
		setBeaconSettings();
		// The string overload sends the UUID as the whole BeaconId and sends no Proximity.
		manager.trackBeaconDetected(app, "f7826da6-4fa2", "Hall B");
		assertTrue(lastPageView().startsWith(
				"Page view Beacon {BeaconId=f7826da6-4fa2, BeaconName=Hall B, SeenAt="));
		set("KruxReportBeaconEventsBeaconIdentifier", "false");
		// With the identifier setting false, BeaconId drops out and the name is still sent.
		manager.trackBeaconDetected(app, "f7826da6-4fa2", "Hall B");
		assertTrue(lastPageView().startsWith("Page view Beacon {BeaconName=Hall B, SeenAt="));
	}

	@Test
	public void pageViewCarriesGlobalCustomAttributesLaterKeysWinning() {
		set("KruxGlobalCustomAttributes",
				"{\"customattributes\":[{\"City\":\"Indy\",\"Team\":\"Colts\"},{\"Team\":\"Pacers\"}]}");
		// KruxSendCustomAttributes is still off, so the global attributes are not attached.
		KruxUtils.trackPageView(app, "Home");
		assertEquals("Page view Home {} {}", lastPageView());
		set("KruxSendCustomAttributes", "true");
		// The call's own pair beats the global maps: Team is Colts in the first map and Pacers in
		// the second, and the call's Fever wins.
		KruxUtils.trackPageView(app, "Home", "Team", "Fever");
		assertEquals("Page view Home {City=Indy, Team=Fever} {}", lastPageView());
		KruxUtils.trackPageView(app, "Home");
		// Without a pair from the call, the later global map wins, so Team is Pacers.
		assertEquals("Page view Home {City=Indy, Team=Pacers} {}", lastPageView());
	}

	@Test
	public void brokenGlobalCustomAttributesKeepWhatWasPut() {
		set("KruxSendCustomAttributes", "true", "KruxGlobalCustomAttributes",
				"{\"customattributes\":[{\"City\":\"Indy\"},\"broken\"]}");
		// The second array entry is not an object; City from the first entry is still sent.
		KruxUtils.trackPageView(app, "Home");
		assertEquals("Page view Home {City=Indy} {}", lastPageView());
	}

	@Test
	public void unequalAttributeArraysDropEveryCustomAttribute() {
		// Two keys and one value: the test expects no custom attribute at all, not a partial
		// pairing.
		KruxUtils.trackPageView(app, "Home", new String[] {"A", "B"}, new String[] {"1"});
		assertEquals("Page view Home {} {}", lastPageView());
	}

	@Test
	public void deviceIdentifierFollowsSetting() throws InterruptedException {
		set("KruxDeviceIdentifierValue", "ampdeviceid", Messaging.GCM_DEVICE_ID_KEY, "gcm-42");
		// ampdeviceid sends the stored GCM registration id under DeviceID.
		KruxUtils.trackPageView(app, "Home");
		assertEquals("Page view Home {DeviceID=gcm-42} {}", lastPageView());

		// The advertising id is fetched on the background thread started in
		// LibraryApplication.onCreate; this waits up to about 5 seconds, 500 polls of 10 ms, for
		// it.
		for (int i = 0; i < 500 && LibraryApplication.getGoogleAdvertisingId() == null; i++) {
			Thread.sleep(10);
		}
		String advertisingId = LibraryApplication.getGoogleAdvertisingId();
		assertNotNull(advertisingId);
		set("KruxDeviceIdentifierValue", "IDFA/AAID", "KruxDeviceIdentifierAttributeName", "Aaid");
		// IDFA/AAID sends the advertising id under the name stored in
		// KruxDeviceIdentifierAttributeName.
		KruxUtils.trackPageView(app, "Home");
		assertEquals("Page view Home {Aaid=" + advertisingId + "} {}", lastPageView());
	}

	@Test
	public void deviceIdentifierFromStringDefaultsToAaid() {
		// AmpDeviceId maps to AMPID and none to NONE; null and an unrecognized value both fall
		// back to AAID.
		assertEquals(KruxDeviceIdentifierEnum.AMPID, KruxDeviceIdentifierEnum.fromString("AmpDeviceId"));
		assertEquals(KruxDeviceIdentifierEnum.NONE, KruxDeviceIdentifierEnum.fromString("none"));
		assertEquals(KruxDeviceIdentifierEnum.AAID, KruxDeviceIdentifierEnum.fromString(null));
		assertEquals(KruxDeviceIdentifierEnum.AAID, KruxDeviceIdentifierEnum.fromString("imei"));
	}

	@Test
	public void pageViewBeforeStartUpStartsKruxAgain() throws Exception {
		// Clearing the aggregator's private static configId by reflection puts it back in its
		// uninitialized state, where its trackPageView throws NullPointerException.
		Field configId = KruxEventAggregator.class.getDeclaredField("configId");
		configId.setAccessible(true);
		configId.set(null, null);
		// The test expects trackPageView to notice this and initialize again instead of failing;
		// the log then holds exactly two lines, so this call sends no page view of its own.
		KruxUtils.trackPageView(app, "Home");
		assertEquals(2, kruxLog().size());
		assertEquals("Initialized for config-1", kruxLog().get(1).msg);
		// After the restart, the next page view goes through.
		KruxUtils.trackPageView(app, "Home");
		assertFalse(lastPageView().isEmpty());
	}
}
