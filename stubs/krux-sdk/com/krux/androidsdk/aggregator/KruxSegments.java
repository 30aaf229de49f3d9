// Stand-in for the Krux SDK's segments callback; the SDK is served by no registry here.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

	void getSegments(String segments);
}
