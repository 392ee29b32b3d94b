package com.cynonex.weiju.api.response;

/**
 * The state of the home elevator: state 1 = called; and of its door station: status 1 = online.
 */
public class ElevatorStatus {
    private int state;
    private int status;

    public int getState() {
        return state;
    }

    public int getStatus() {
        return status;
    }
}
