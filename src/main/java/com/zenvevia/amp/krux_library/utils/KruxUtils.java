/*
 * Reports analytics events to the Krux SDK, with each event shaped by app-domain settings that are
 * read fresh on every call. Every event ends in the array form of trackPageView. It builds one
 * Bundle from the device identifier, then the global custom attributes parsed from a JSON setting,
 * then the caller's name/value pairs, and sends it under a page title. The favorite, schedule,
 * generic-page and beacon helpers each first check their own boolean setting, then build the page
 * title and pairs. initializeKrux must have run for sends to work; trackPageView calls it again
 * when the SDK throws a NullPointerException.
 */
package com.zenvevia.amp.krux_library.utils;

import android.content.Context;
import android.os.Bundle;

import com.zenvevia.amp.lib.LibraryApplication;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.item.Item;
import com.zenvevia.amp.lib.item.ItemManager;
import com.zenvevia.amp.lib.messaging.Messaging;
import com.zenvevia.amp.lib.util.Utils;
import com.krux.androidsdk.aggregator.KruxSegments;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class KruxUtils {

	public static final String KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_KEY = "KruxGlobalCustomAttributes";
	public static final String KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_ARRAY_JSON_KEY = "customattributes";

	public static final String KRUX_SETTING_ADD_TO_MY_SCHEDULE_ATTRIBUTE_ID = "KruxReportAddToMyScheduleAttributeId";
	public static final String KRUX_SETTING_ADD_TO_MY_FAVORITES_ATTRIBUTE_ID = "KruxReportAddToMyFavoritesAttributeId";
	public static final String KRUX_STRING_BEACON_PAGE_NAME = "Beacon";

	public static final String KRUX_SETTING_BEACONS_REPORTING_BOOL = "KruxReportBeaconEvents";
	public static final String KRUX_SETTING_BEACONS_SEND_ID_BOOL = "KruxReportBeaconEventsBeaconIdentifier";
	public static final String KRUX_SETTING_BEACONS_ID = "KruxReportBeaconEventsBeaconIdentifierId";

	public static final String KRUX_SETTING_BEACONS_SEND_NAME_BOOL = "KruxReportBeaconEventsName";
	public static final String KRUX_SETTING_BEACONS_NAME = "KruxReportBeaconEventsNameId";

	public static final String KRUX_SETTING_BEACONS_SEND_PROXIMITY_EVENT_BOOL = "KruxReportBeaconEventsProximityEvent";
	public static final String KRUX_SETTING_BEACONS_PROXIMITY_EVENT = "KruxReportBeaconEventsProximityEventId";

	public static final String KRUX_SETTING_BEACONS_SEND_TIMESTAMP_BOOL = "KruxReportBeaconEventsTimestamp";
	public static final String KRUX_SETTING_BEACONS_TIMESTAMP = "KruxReportBeaconEventsTimestampId";

	public static final String KRUX_SETTING_ADD_TO_MY_SCHEDULE_BOOL = "KruxReportAddToMySchedule";
	public static final String KRUX_SETTING_ADD_TO_MY_FAVORITES_BOOL = "KruxReportAddToMyFavorites";
	public static final String KRUX_SETTING_DEVICE_IDENTIFIER_VALUE = "KruxDeviceIdentifierValue";

	public static final String KRUX_SETTING_DEVICE_IDENTIFIER_NAME = "KruxDeviceIdentifierAttributeName";

	public static final String KRUX_SETTING_SEND_CUSTOM_ATTRIBUTES_BOOL = "KruxSendCustomAttributes";

	public static final String KRUX_SETTING_SEND_PAGE_VIEW_BOOL = "KruxSendPageView";

	/**
	 * Each boolean setting read in this class defaults to false, so a feature whose setting is
	 * absent stays off.
	 */
	public static boolean kruxSendPageViewReportEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_SEND_PAGE_VIEW_BOOL, false);

	}

	public static boolean kruxSendMyScheduleReportEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_ADD_TO_MY_SCHEDULE_BOOL, false);

	}

	public static boolean kruxSendMyFavoriteReportEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_ADD_TO_MY_FAVORITES_BOOL, false);

	}

	public static boolean kruxSendBeaconReportsEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_BEACONS_REPORTING_BOOL, false);
	}

	public static boolean kruxSendBeaconIDEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_BEACONS_SEND_ID_BOOL, false);

	}

	public static boolean kruxSendBeaconNameEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_BEACONS_SEND_NAME_BOOL, false);

	}

	public static boolean kruxSendBeaconTimestampEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_BEACONS_SEND_TIMESTAMP_BOOL, false);

	}

	public static boolean kruxSendBeaconProximityEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_BEACONS_SEND_PROXIMITY_EVENT_BOOL, false);

	}
	
	public static boolean kruxSendCustomAttributesEnabled() {
		return LibraryApplication.getAppDomainSettingBoolean(
				KRUX_SETTING_SEND_CUSTOM_ATTRIBUTES_BOOL, false);

	}
	
	/**
	 * True when the JSON setting is null or empty; an absent setting reads as "" and so also
	 * counts as empty.
	 */
	public static boolean globalCustomAttributesAreNull(){
		return Utils.isNullOrEmpty(getGlobalCustomAttributesJson());
	}

	public static String getGlobalCustomAttributesJson() {
		return LibraryApplication.getAppDomainSetting(
				KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_KEY, "");
	}

	/**
	 * Unset or unrecognised setting text resolves to AAID through fromString, never to NONE.
	 */
	public static KruxDeviceIdentifierEnum getDeviceIdentifierFromADS() {
		return KruxDeviceIdentifierEnum.fromString(LibraryApplication
				.getAppDomainSetting(KRUX_SETTING_DEVICE_IDENTIFIER_VALUE));
	}

	/**
	 * A null context or an empty "KruxApiKey" setting skips initialization silently. The segments
	 * callback ignores what it receives.
	 */
	public static void initializeKrux(Context ctx) {
		if (ctx != null) {
			KruxSegments kruxSegmentsCallback = new KruxSegments() {

				@Override
				public void getSegments(String segments) {
				}
			};

			String publisherConfigId = LibraryApplication
					.getAppDomainSetting("KruxApiKey");
			if (!Utils.isNullOrEmpty(publisherConfigId)) {
				android.util.Log.e("Krux",
						"Initializing Krux");
				com.krux.androidsdk.aggregator.KruxEventAggregator.initialize(
						ctx, publisherConfigId, kruxSegmentsCallback, true);
			}

		}
	}

	/**
	 * Needs both the send-custom-attributes flag and a non-empty JSON setting. A missing
	 * "customattributes" key or malformed JSON throws JSONException, which is only logged. Pairs
	 * copied before the failure stay in the bundle. If a key appears in more than one object, the
	 * later object's value replaces the earlier one.
	 */
	public static void addKruxGlobalCustomAttributes(Bundle attributesBundle) {
		if (kruxSendCustomAttributesEnabled() && !globalCustomAttributesAreNull()){
			try {
				// {"customattributes":[{"City":"Indy","FAV_Team":"Colts"},{"AII"
				// : "test1","DLR":"test2"}]}

				JSONObject json_data = new JSONObject(
						getGlobalCustomAttributesJson());
				JSONArray customAttributesArray = json_data
						.getJSONArray(KRUX_SETTING_GLOBAL_CUSTOM_ATTRIBUTES_ARRAY_JSON_KEY);

				for (int i = 0; i < customAttributesArray.length(); i++) {
					JSONObject currentKeyPair = customAttributesArray
							.getJSONObject(i);
					// Every key of each array object becomes its own bundle entry, so
					// {"City":"Indy","FAV_Team":"Colts"} adds two entries.
					Iterator<String> iter = currentKeyPair.keys();
					while (iter.hasNext()) {
						String key = iter.next();
						attributesBundle.putString(key,
								currentKeyPair.getString(key));
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Both arguments are put into the bundle as given, name then value.
	 */
	public static void addCustomAttribute(Bundle attributes,
			String attributeName, String attributeValue) {
		if (!Utils.isNullOrEmpty(attributeName)
				&& !Utils.isNullOrEmpty(attributeValue)) {

			attributes.putString(attributeName, attributeValue);
		}
	}

	/**
	 * The attribute name defaults to "DeviceID". AAID adds the advertising id only when it is
	 * non-empty, with no fallback to another id. AMPID adds the messaging device id whether or not
	 * it is empty. NONE adds nothing.
	 */
	public static void addKruxDeviceIdentifier(Bundle attributes) {
		KruxDeviceIdentifierEnum kruxIDType = getDeviceIdentifierFromADS();
		String kruxIdAttributeName = LibraryApplication.getAppDomainSetting(
				KRUX_SETTING_DEVICE_IDENTIFIER_NAME, "DeviceID");

		if (kruxIDType.equals(KruxDeviceIdentifierEnum.AAID)
				&& !Utils.isNullOrEmpty(LibraryApplication.getGoogleAdvertisingId())) {
			attributes.putString(kruxIdAttributeName,
					LibraryApplication.getGoogleAdvertisingId());

		} else if (kruxIDType.equals(KruxDeviceIdentifierEnum.AMPID)){
			attributes.putString(kruxIdAttributeName,
					Messaging.getGcmDeviceId());
		}
		

	}
	
	/**
	 * Sends with no extra pairs: only the device identifier and global attributes go out.
	 */
	public static void trackPageView(Context ctx, String page_title){
		trackPageView(ctx, page_title, new String[0], new String[0]);
	}
	
	public static void trackPageView(Context ctx, String page_title, String customAttributeName, String customAttributeValue){
		trackPageView(ctx, page_title, new String[] {customAttributeName}, new String[] {customAttributeValue});
	}

	/**
	 * Fill order matters because Bundle keys overwrite: caller pairs beat global attributes, which
	 * beat the device identifier entry. customBundle is always passed empty.
	 */
	public static void trackPageView(Context ctx, String page_title, String[] customAttributeName, String[] customAttributeValue) {
		Bundle pageAttributesBundle = new Bundle();
		Bundle customBundle = new Bundle();
		addKruxDeviceIdentifier(pageAttributesBundle);
		addKruxGlobalCustomAttributes(pageAttributesBundle);			
		
		// On a length mismatch all caller pairs are dropped, but the page view is still sent.
		if (customAttributeName.length == customAttributeValue.length){
			for (int i = 0; i < customAttributeName.length;i ++){
				// Skipping null or empty entries lets the beacon callers pass fixed four-slot
				// arrays whose unused trailing slots are null.
				if(!Utils.isNullOrEmpty(customAttributeName[i]) && !Utils.isNullOrEmpty(customAttributeValue[i])){
					addCustomAttribute(
								pageAttributesBundle,
								customAttributeName[i],
								customAttributeValue[i]);
				}
			}
		}
		
		try {
			// An empty title sends nothing, though the bundle was already built.
			if (!Utils.isNullOrEmpty(page_title)) {
				android.util.Log.e("Krux", "Logging PageView: " + page_title);
				com.krux.androidsdk.aggregator.KruxEventAggregator
						.trackPageView(page_title, pageAttributesBundle, customBundle);
				
			}
		} catch (NullPointerException ex) {
			// Krux may not be initialized yet; retry initialization
			android.util.Log
					.e("Krux", "NPE, trying to initialized Krux again");
			initializeKrux(ctx.getApplicationContext());
			ex.printStackTrace();
		}		
	}

	/**
	 * The page title is the parent item's name, and the favorited item's name is the attribute
	 * value. If the attribute-name setting is empty, addCustomAttribute drops the pair and a bare
	 * page view is sent.
	 */
	public static void trackFavoriteAdded(Context ctx, int itemID) {
		if (kruxSendMyFavoriteReportEnabled()) {
			Item itemToTrack = ItemManager.getItemForId(itemID);
			Item parentItemOfItemToTrack = ItemManager.getItemForId(itemToTrack
					.getParentId());
			KruxUtils.trackPageView(ctx,
					parentItemOfItemToTrack.getName(),
					LibraryApplication
							.getAppDomainSetting(KRUX_SETTING_ADD_TO_MY_FAVORITES_ATTRIBUTE_ID),
					itemToTrack.getName());
		}
	}

	/**
	 * Same shape as trackFavoriteAdded, but the parent id comes from
	 * ItemManager.getParentIdForItem instead of the item's own getParentId.
	 */
	public static void trackMyScheduleAdded(Context ctx, int itemID) {

		if (kruxSendMyScheduleReportEnabled()) {
			Item itemToTrack = ItemManager.getItemForId(itemID);
			Item parentItemOfItemToTrack = ItemManager
					.getItemForId(ItemManager.getParentIdForItem(itemID));
			KruxUtils.trackPageView(ctx,
					parentItemOfItemToTrack.getName(),
					LibraryApplication
							.getAppDomainSetting(KRUX_SETTING_ADD_TO_MY_SCHEDULE_ATTRIBUTE_ID),
					itemToTrack.getName());
		}
	
	}
	
	/**
	 * Gated by the page-view flag, unlike the favorite, schedule and beacon paths, which use their
	 * own flags.
	 */
	public static void trackGenericPageView(Context ctx, String pageName ){
		if(KruxUtils.kruxSendPageViewReportEnabled()){
			KruxUtils.trackPageView(ctx, pageName);
		}
	}
	
	public static void trackBeaconDetected(Context ctx, String beaconID, String beaconName ){
		if (KruxUtils.kruxSendBeaconReportsEnabled()){
			// At most three of the four slots get filled; the nulls left over are skipped by
			// trackPageView.
			String[] customAttrKeys = new String[4];
			String[] customAttrVals = new String[4];
			int numberOfAttrAdded = 0;
			// numberOfAttrAdded packs the enabled pairs from slot 0 onward. With the ID flag off
			// but name and timestamp on, name goes to slot 0 and timestamp to slot 1.
			if (kruxSendBeaconIDEnabled() && !Utils.isNullOrEmpty(beaconID)){
				// The attribute key comes from a setting. If that setting is empty, trackPageView
				// drops the pair even though the flag is on.
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_ID);
				customAttrVals[numberOfAttrAdded] = beaconID;
				numberOfAttrAdded += 1;
			}
			
			if (kruxSendBeaconNameEnabled()  && !Utils.isNullOrEmpty(beaconName)){
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_NAME);
				customAttrVals[numberOfAttrAdded] = beaconName;
				numberOfAttrAdded += 1;
			}
			
			if (kruxSendBeaconTimestampEnabled()){
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_TIMESTAMP);
				// Milliseconds become whole seconds by integer division: 1234567 ms becomes
				// "1234".
				long unixTime = System.currentTimeMillis() / 1000L;
				customAttrVals[numberOfAttrAdded] = String.valueOf(unixTime);
				numberOfAttrAdded += 1;
			}

			KruxUtils.trackPageView(ctx, KRUX_STRING_BEACON_PAGE_NAME, customAttrKeys, customAttrVals);
			
		}
	}
	
	/**
	 * Same flow as the String overload, but all four slots can be filled, adding proximity as a
	 * fourth pair.
	 */
	public static void trackBeaconDetected(Context ctx, AmpBeaconManager.AmpBeaconNotification abn){
		if (KruxUtils.kruxSendBeaconReportsEnabled()){
			String[] customAttrKeys = new String[4];
			String[] customAttrVals = new String[4];
			int numberOfAttrAdded = 0;
			// The gate tests getId() against -1, but the value sent is built from other fields.
			if (kruxSendBeaconIDEnabled() && abn.getId() != -1){
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_ID);
				// Joins identifier, major and minor with hyphens, so identifier "abc", major 1 and
				// minor 2 give "abc-1-2".
				customAttrVals[numberOfAttrAdded] = abn.getBeaconIdentifier() + "-" + abn.getMajor() + "-" + abn.getMinor();
				numberOfAttrAdded += 1;
			}
			
			// No emptiness check here; an empty or null name is dropped later by trackPageView.
			if (kruxSendBeaconNameEnabled()){
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_NAME);
				customAttrVals[numberOfAttrAdded] = abn.getBeaconName();
				numberOfAttrAdded += 1;
			}
			
			if (kruxSendBeaconTimestampEnabled()){
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_TIMESTAMP);
				// Seconds since the epoch, truncated as in the String overload.
				long unixTime = System.currentTimeMillis() / 1000L;
				customAttrVals[numberOfAttrAdded] = String.valueOf(unixTime);
				numberOfAttrAdded += 1;
			}
			
			if (kruxSendBeaconProximityEnabled()) {
				customAttrKeys[numberOfAttrAdded] = LibraryApplication.getAppDomainSetting(KRUX_SETTING_BEACONS_PROXIMITY_EVENT);
				customAttrVals[numberOfAttrAdded] = abn.getProximity();
				numberOfAttrAdded += 1;
			}

			KruxUtils.trackPageView(ctx, KRUX_STRING_BEACON_PAGE_NAME, customAttrKeys, customAttrVals);
			
		}
	}

	/**
	 * Maps the device-identifier setting text to the source of the id that addKruxDeviceIdentifier
	 * reports.
	 */
	public enum KruxDeviceIdentifierEnum {
		AAID("idfa/aaid"), AMPID("ampdeviceid"), NONE("none");

		private String text;

		private KruxDeviceIdentifierEnum(String text) {
			this.text = text;
		}

		public String getText() {
			return this.text;
		}

		/**
		 * Matching ignores case, so "AMPDeviceID" gives AMPID. Null or any other text, such as
		 * "foo", gives AAID, so only "none" selects NONE.
		 */
		public static KruxDeviceIdentifierEnum fromString(String text) {
			if (text != null) {
				for (KruxDeviceIdentifierEnum enumEntry : KruxDeviceIdentifierEnum
						.values()) {
					if (text.equalsIgnoreCase(enumEntry.text)) {
						return enumEntry;
					}
				}
			}
			return KruxDeviceIdentifierEnum.AAID;
		}
	}

}
