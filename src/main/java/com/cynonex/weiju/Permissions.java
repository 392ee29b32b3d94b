/*
 * Collects the custom permission name strings, here the two used for receiving push messages.
 */
package com.cynonex.weiju;

/**
 * 自定义权限在此申明
 */
public final class Permissions {
	public static final class PushPermissions {
		public static final String MIPUSH_RECEIVE_PERMISSION = "com.cynonex.weiju.permission.MIPUSH_RECEIVE";
		public static final String JPUSH_MESSAGE_PERMISSION = "com.cynonex.weiju.permission.JPUSH_MESSAGE";
	}
}
