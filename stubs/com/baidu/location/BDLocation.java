/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation: one fix, of which the app
 * reads only the street address.
 */
package com.baidu.location;

public class BDLocation {

	private final String mAddrStr;

	BDLocation(String addrStr) {
		mAddrStr = addrStr;
	}

	public String getAddrStr() {
		return mAddrStr;
	}
}
