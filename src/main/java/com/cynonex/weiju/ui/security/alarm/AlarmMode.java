package com.cynonex.weiju.ui.security.alarm;

/**
 * Groups integer codes for alarm modes: -1 for unknown, 0 through 3 for named modes.
 */
public class AlarmMode {
	public  class MODE {
		public static final int UNKNOWN = -1;
		public static final int DISALARM = 0;
		public static final int AT_HOME = 1;
		public static final int AWAY_HOME = 2;
		public static final int NIGHT = 3;
	}
}
