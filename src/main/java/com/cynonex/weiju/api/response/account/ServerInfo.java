/*
 * Groups the four server descriptions of an account's configuration, one per field, each returned
 * unchanged by its getter. AccountConfig hands it out through getServerInfo().
 */
package com.cynonex.weiju.api.response.account;

import com.cynonex.weiju.net.response.config.CloudServerInfo;
import com.cynonex.weiju.net.response.config.PushServerInfo;
import com.cynonex.weiju.net.response.config.SipServerInfo;
import com.cynonex.weiju.net.response.config.StorageServerInfo;

/**
 * The servers an account uses: SIP, storage (Qiniu), cloud and push.
 */
public class ServerInfo {
    /**
     * None of the four fields has an initialiser, so any server the answer leaves out reads as
     * null.
     */
    private SipServerInfo sip;
    private StorageServerInfo storage;
    private CloudServerInfo cloud;
    private PushServerInfo push;

    public SipServerInfo getSip() {
        return sip;
    }

    public StorageServerInfo getStorage() {
        return storage;
    }

    public CloudServerInfo getCloud() {
        return cloud;
    }

    public PushServerInfo getPush() {
        return push;
    }
}
