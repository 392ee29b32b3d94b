// Stand-in for the Cynonex VoIP SDK (not served): call and address helpers.
package com.cynonex.voip;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreException;
import com.cynonex.voip.core.CynonexVoipCoreFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Helpers over the core: its calls, the user part of an address, the connection's bandwidth.
 */
public final class VoipUtils {

    private VoipUtils() {
    }

    /** The core's live calls, oldest first (empty without a core). */
    public static List<CynonexVoipCall> getCalls(CynonexVoipCore core) {
        return core == null ? new ArrayList<CynonexVoipCall>() : new ArrayList<CynonexVoipCall>(Arrays.asList(core.getCalls()));
    }

    /** "sip:T100@example.org" gives "T100"; text that is no address comes back without "sip:". */
    public static String getUsernameFromAddress(String address) {
        try {
            return CynonexVoipCoreFactory.instance().createCynonexVoipAddress(address).getUserName();
        } catch (CynonexVoipCoreException e) {
            String s = address == null ? "" : address;
            s = s.startsWith("sip:") ? s.substring(4) : s;
            int at = s.indexOf('@');
            return at >= 0 ? s.substring(0, at) : s;
        }
    }

    /** Wi-Fi, Ethernet and 3G-or-better mobile networks count as high bandwidth. */
    public static boolean isHighBandwidthConnection(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return true;
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                return false;
            default:
                return true;
        }
    }
}
