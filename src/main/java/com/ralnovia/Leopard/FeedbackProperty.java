package com.ralnovia.Leopard;

/**
 * What one ad show reports: its ad unit and the network and eCPM that served it.
 */
public class FeedbackProperty {
	String adUnitId = "";
	boolean isVertical = false;
	int adNetworkPlatformId = 0;
	String adNetworkRitId = "";
	String preEcpm = "";

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setIsVertical(boolean isVertical) {
		this.isVertical = isVertical;
	}

	public void setAdNetworkPlatformId(int adNetworkPlatformId) {
		this.adNetworkPlatformId = adNetworkPlatformId;
	}

	public void setAdNetworkRitId(String adNetworkRitId) {
		this.adNetworkRitId = adNetworkRitId;
	}

	public void setPreEcpm(String preEcpm) {
		this.preEcpm = preEcpm;
	}
}
