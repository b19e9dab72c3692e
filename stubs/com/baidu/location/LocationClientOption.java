/*
 * Stand-in for the Baidu location SDK's com.baidu.location.LocationClientOption. The stand-in
 * client (LocationClient) reports a set address, so of these options only the scan span counts.
 */
package com.baidu.location;

public class LocationClientOption {

	int scanSpan;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setServiceName(String serviceName) {
	}

	public void setPoiExtraInfo(boolean poiExtraInfo) {
	}

	public void setAddrType(String addrType) {
	}

	public void setPriority(int priority) {
	}

	public void setPoiNumber(int poiNumber) {
	}

	public void disableCache(boolean disableCache) {
	}
}
