/*
 * A fixed set of labelled reasons for leaving a monitor session, compared by reference. The
 * private constructor means only the four static instances exist, and toString returns the label.
 */
package com.cynonex.weiju.voip.ui;

public class MonitorExitReason
{
    private String label;

    public static MonitorExitReason		NONE				= new MonitorExitReason("None");
	public static MonitorExitReason		SELF_STOP			= new MonitorExitReason("SelfStop");
	public static MonitorExitReason		TIMEOUT				= new MonitorExitReason("Timeout");
	public static MonitorExitReason		DEVICE_BUSY			= new MonitorExitReason("DeviceBusy");

	private MonitorExitReason(String label) {
		this.label = label;
	}
	
	@Override
	public String toString()
	{
		return label;
	}
}
