package com.zenvevia.amp.lib.beacon;

/**
 * Beacon scanning needs a device and is not part of this library; only the sighting it hands on
 * is.
 */
public class AmpBeaconManager {

	/**
	 * A sighted beacon. An id of -1 means the beacon has no identifier.
	 */
	public static class AmpBeaconNotification {

		private final int id;
		private final String beaconIdentifier;
		private final int major;
		private final int minor;
		private final String beaconName;
		private final String proximity;

		public AmpBeaconNotification(int id, String beaconIdentifier, int major, int minor,
				String beaconName, String proximity) {
			this.id = id;
			this.beaconIdentifier = beaconIdentifier;
			this.major = major;
			this.minor = minor;
			this.beaconName = beaconName;
			this.proximity = proximity;
		}

		public int getId() {
			return id;
		}

		public String getBeaconIdentifier() {
			return beaconIdentifier;
		}

		public int getMajor() {
			return major;
		}

		public int getMinor() {
			return minor;
		}

		public String getBeaconName() {
			return beaconName;
		}

		public String getProximity() {
			return proximity;
		}
	}
}
