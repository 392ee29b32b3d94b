/*
 * Static accessors that read a stored setting string from AccountSettings under a fixed key and
 * parse it into a configuration object. Each getter pairs one key with one parser, and the life
 * and discovery lists share LifeMenuResponse under different keys. Nothing is cached here, so
 * every call reads the setting and parses it again.
 */
package com.cynonex.weiju.settings;

import android.content.Context;

import com.cynonex.weiju.net.response.LifeMenuResponse;
import com.cynonex.weiju.net.response.config.CloudServerInfo;
import com.cynonex.weiju.net.response.config.FeedbackConfig;
import com.cynonex.weiju.net.response.config.PushServerInfo;
import com.cynonex.weiju.net.response.config.SipServerInfo;
import com.cynonex.weiju.net.response.config.StorageServerInfo;
import com.cynonex.weiju.net.response.config.WavesInfo;

public class ServerConfigLoader {
	
	public static FeedbackConfig getMiscInfo(Context context) {
		// The stored value is cast to String, so a value of another type under this key throws
		// ClassCastException; what each parser returns for a missing value is decided by that
		// parser.
		String value = (String)AccountSettings.get(context, "key.app.misc");
		return FeedbackConfig.parse(value);
	}
	
	public static WavesInfo getWavesInfo(Context context) {
		String value = (String)AccountSettings.get(context, "key.waves");
		return WavesInfo.parse(value);
	}
	
	public static SipServerInfo getSipServerInfo(Context context) {
		String value = (String)AccountSettings.get(context, "key.server.info.sip");
		return SipServerInfo.parse(value);
	}
	
	public static StorageServerInfo getStorageServerInfo(Context context) {
		String value = (String)AccountSettings.get(context, "key.server.info.storage");
		return StorageServerInfo.parse(value);
	}
	
	public static CloudServerInfo getCloudServerInfo(Context context) {
		String value = (String)AccountSettings.get(context, "key.server.info.cloud");
		return CloudServerInfo.parse(value);
	}
	
	public static PushServerInfo getPushServerInfo(Context context) {
		String value = (String)AccountSettings.get(context, "key.server.info.push");
		return PushServerInfo.parse(value);
	}
	
	/**
	 * Same parser as getDiscoveryList; only the settings key differs, so the two lists can be
	 * stored and changed independently.
	 */
	public static LifeMenuResponse getLifeList(Context context) {
		String value = (String)AccountSettings.get(context, "key.life.list");
		return LifeMenuResponse.parse(value);
	}
	
	public static LifeMenuResponse getDiscoveryList(Context context) {
		String value = (String)AccountSettings.get(context, "key.discovery.list");
		return LifeMenuResponse.parse(value);
	}
}
