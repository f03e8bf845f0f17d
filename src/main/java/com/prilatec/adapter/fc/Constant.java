/*
 * Holds fixed adapter values: version string, network and log names, and a timer delay of 5000.
 */
package com.prilatec.adapter.fc;

public class Constant {

	private static final String API_VERSION = "2.5.0.0-adapter";

	public static final String FC_NETWORK = "FCNetworkConnect";

	public static final String LOG_NAME = "BidmadFCAdaptor";

	public static final int TIMER_DELAY = 5000;

	public static String getSDKVersion() {
		return API_VERSION;
	}

}
