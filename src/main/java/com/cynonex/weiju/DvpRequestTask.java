/*
 * Runs the DVP status request on the worker thread that requestDvpStatus starts.
 */
package com.cynonex.weiju;

class DvpRequestTask implements Runnable {
    final ConnectStatusService service;

    DvpRequestTask(ConnectStatusService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.dvpConnection.execute();
    }
}
