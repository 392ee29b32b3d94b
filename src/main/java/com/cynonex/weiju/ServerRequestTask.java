/*
 * Runs the heartbeat request on the worker thread that requestServerHeartbeat starts.
 */
package com.cynonex.weiju;

class ServerRequestTask implements Runnable {
    final ConnectStatusService service;

    ServerRequestTask(ConnectStatusService service) {
        this.service = service;
    }

    @Override
    public void run() {
        service.serverConnection.execute();
    }
}
