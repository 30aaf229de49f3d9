// Stand-in for Google Play services, which these machines lack: a Robolectric shadow of the real
// AdvertisingIdClient that answers with this install's advertising id, a random UUID made once.
package com.google.android.gms.ads.identifier;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.UUID;

@Implements(AdvertisingIdClient.class)
public class ShadowAdvertisingIdClient {

	private static final String ADVERTISING_ID = UUID.randomUUID().toString();

	@Implementation
	protected static AdvertisingIdClient.Info getAdvertisingIdInfo(Context context) {
		return new AdvertisingIdClient.Info(ADVERTISING_ID, false);
	}
}
