/*
 * Fixed set of four named monitor exit reasons, each a shared instance built by a private
 * constructor, with toString returning its label.
 */
package com.cynonex.weiju.ui.call;

public class MonitorExitReason {
	public static MonitorExitReason	None		= new MonitorExitReason("None");
	public static MonitorExitReason	SelfStop	= new MonitorExitReason("SelfStop");
	public static MonitorExitReason	Timeout		= new MonitorExitReason("Timeout");
	public static MonitorExitReason	DeviceBusy	= new MonitorExitReason("DeviceBusy");

	private String mStringValue = null;

	private MonitorExitReason(String string) {
		mStringValue = string;
	}

	@Override
	public String toString() {
		return mStringValue;
	}
}
