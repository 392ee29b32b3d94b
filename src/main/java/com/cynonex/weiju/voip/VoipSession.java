package com.cynonex.weiju.voip;

/**
 * Starts the SIP session door calls need when the account is not registered: it registers the
 * apartment's account again (the security tab does it when a tap on the camera finds no
 * registration; watching then takes another tap).
 */
public class VoipSession {

    private static VoipSession instance;

    public static synchronized VoipSession getInstance() {
        if (instance == null) {
            instance = new VoipSession();
        }
        return instance;
    }

    public void startCall(String host, String apartmentId, int port, String username, String password) {
        VoipManager.getInstance().register(host, apartmentId, port, username, password);
    }
}
