/*
 * Sends analytics events to Krux through KruxUtils, in addition to the base AnalyticsManager
 * handling. Each override first calls the matching Krux helper, then passes the same arguments to
 * the superclass method, so page views, schedule additions, favorites and beacon detections reach
 * both.
 */
package com.zenvevia.amp.krux_library;

import android.content.Context;

import com.zenvevia.amp.krux_library.utils.KruxUtils;
import com.zenvevia.amp.lib.analytics.AnalyticsManager;
import com.zenvevia.amp.lib.beacon.AmpBeaconManager;
import com.zenvevia.amp.lib.schedule.Event;

public class KruxAnalyticsManager extends AnalyticsManager {

    public static final boolean DEBUG = false;

    @Override
    public void logPageView(Context context, String title, String rowItemId) {

        // A title already in the inherited waitingPageViews collection is not sent to Krux, but
        // the super call below still runs for it.
        if (!waitingPageViews.contains(title)) {
            KruxUtils.trackGenericPageView(context, title);
        }
        super.logPageView(context, title, rowItemId);
    }

    @Override
    public void addMyScheduleEvent(Context context, Event event) {

        // Krux receives only the event's item id, not the whole Event.
        KruxUtils.trackMyScheduleAdded(context, event.getItemId());
        super.addMyScheduleEvent(context, event);
    }

    @Override
    public void logEventFavorited(Context context, Event event) {

        KruxUtils.trackFavoriteAdded(context, event.getItemId());
        super.logEventFavorited(context, event);
    }

    @Override
    public void trackBeaconDetected(Context context, AmpBeaconManager.AmpBeaconNotification beaconNotification) {
        KruxUtils.trackBeaconDetected(context, beaconNotification);
        super.trackBeaconDetected(context, beaconNotification);
    }

    /**
     * This overload takes the beacon's UUID and name as plain strings instead of a notification
     * object.
     */
    @Override
    public void trackBeaconDetected(Context context, String proximityUUID, String beaconName) {
        KruxUtils.trackBeaconDetected(context, proximityUUID, beaconName);
        super.trackBeaconDetected(context, proximityUUID, beaconName);
    }

}
