/*
 * Holds the signed-in user's session: account key, token, device and community ids, and a device
 * UUID. Constructing a session also makes it the static instance. createSession and reset work by
 * constructing a new object, and getInstance reads the latest one under a lock. A new session
 * starts in the token-loaded state and moves to opened or closed through open and close.
 */
package com.cynonex.weiju;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.db.base.ApartmentInfo;

import java.io.Serializable;
import java.util.UUID;

public class UserSession implements Serializable {
	private static final long serialVersionUID = 1L;
	
	private final static String TAG = UserSession.class.getCanonicalName();
	
    private final static Object LOCK = new Object();
    private static UserSession instance = null;
    
	private SessionState state;   
	private String token;
	private String communityId;
	private String deviceId;
	private String uuid;   // 设备的id，唯一标识一个设备
	private String accountKey;
	
	public UserSession(String accountKey, String deviceId, String token, String communityId) {
		this.deviceId = deviceId;
		this.token = token;
		this.communityId = communityId;
		this.accountKey = accountKey;
		// The UUID is recomputed on each construction, which needs the application instance and
		// its telephony service to be available.
		uuid = generateDeviceUuid();			
		state = SessionState.CREATED_TOKEN_LOADED;	   
		// Any construction replaces the current session, including one made directly rather than
		// through createSession or reset.
		instance = this;
		
		com.cynonex.weiju.utils.Logger2.debug(TAG, "EvSession create   accountKey = " + accountKey + ", deviceID = " + deviceId 
				+ ", token = ***, communityID = " + communityId);
	}
	
	public void open() {
		state = SessionState.OPENED;
	}
	
	public boolean isOpened() {
		return (state == SessionState.OPENED);
	}
	
	public void close() {
	    state = SessionState.CLOSED;
	}
	
	public static final void createSession(Account account, ApartmentInfo aptInfo) {
		// A null account yields an empty session rather than a null instance, so after the first
		// session getInstance keeps returning an object.
		if (account == null) {
			reset();
			return;
		}
		
		synchronized (LOCK) {
		    // Without apartment info the device and community ids are empty strings.
		    if (aptInfo == null) {
		        new UserSession(account.getAccountKey(), "", account.getToken(), "");
		    }
	        else {
	            new UserSession(account.getAccountKey(), aptInfo.getDeviceId(), account.getToken(), aptInfo.getCommunityId());
	        }
		}
	}
	
	public static final void reset() {
		synchronized (LOCK) {
		    new UserSession("", "", "", "");
		}
	}
	
	public static final UserSession getInstance() {
		synchronized (LOCK) {
			return instance;
		}
	}
	
	/**
	 * The high half is the ANDROID_ID string's int hash, sign-extended to 64 bits. The low half
	 * packs the IMEI hash above the SIM serial hash. The "" + concatenations turn a null into
	 * "null", so hashCode never throws on a missing value.
	 */
	public static String generateDeviceUuid(){
        // 1 compute IMEI code
        // Note: requires READ_PHONE_STATE permission
        final TelephonyManager tm = (TelephonyManager) WeijuApplication.getInstance()
									.getBaseContext().getSystemService(Context.TELEPHONY_SERVICE);
        final String tmDevice, tmSerial; 
            tmDevice = "" + tm.getDeviceId();
            tmSerial = "" + tm.getSimSerialNumber();
        // 2 read ANDROID_ID
        final String androidId = "" + android.provider.Settings.Secure.getString(
        				WeijuApplication.getInstance().getContentResolver(), 
        				android.provider.Settings.Secure.ANDROID_ID);             
        // 3 combine
        long mostSigBits = androidId.hashCode();
        // The IMEI hash is shifted into the high 32 bits and the SIM serial hash is OR'd in after
        // widening to long and keeping only its low 32 bits.
        long leastSigBits = ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL);
        // Equal inputs give an equal string, so the value stays stable for a device while its
        // IMEI, SIM serial and ANDROID_ID are unchanged.
        return (new UUID(mostSigBits, leastSigBits)).toString();
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCommunityId() {
		return communityId;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getUuid() {
		return uuid;
	}

	public String getAccountKey() {
		return accountKey;
	}

}
