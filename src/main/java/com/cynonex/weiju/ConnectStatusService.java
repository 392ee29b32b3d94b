/*
 * Runs two 30-second polling loops on a Handler while the service is alive: one asks for DVP
 * status and one sends a server heartbeat. onCreate builds both requests, wires each to a success
 * callback and an error listener, and posts both poll tasks to run at once. Each poll task fires
 * its request on a new thread, and the callbacks then update the shared static error counters,
 * stored settings and broadcasts. onDestroy clears running and removes pending posts, which ends
 * both loops.
 */
package com.cynonex.weiju;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cynonex.weiju.api.request.ElevatorConfigRequest;
import com.cynonex.weiju.api.request.ElevatorStatusRequest;

import java.util.Objects;

public class ConnectStatusService extends Service {
	final static String TAG = ConnectStatusService.class.getCanonicalName();

	public static String ACTION_DVP_STATUS =
			WeijuApplication.class.getCanonicalName() + ".UPDATE.DVP_STATUS";
	public static String ACTION_HEARTBEAT =
			WeijuApplication.class.getCanonicalName() + ".UPDATE.HEARTBEAT";

	ElevatorStatusRequest dvpConnection;
	ElevatorConfigRequest serverConnection;

	Context context = null;
	boolean running = false;
	/**
	 * Static, so the counts are shared by the callbacks and outlive one service instance; the
	 * error listeners raise them and the success callbacks reset them to 0.
	 */
	static int dvpErrorCount = 0;
	static int serverErrorCount = 0;

	Handler handler = new Handler();

	Runnable dvpPollTask = new DvpPollTask(this);

	Runnable heartbeatTask = new HeartbeatTask(this);

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients cannot bind, only start the service.
		return null;
	}

	@Override
	public void onCreate() {
		context = WeijuApplication.getInstance().getApplicationContext();
		running = true;

		serverConnection = new ElevatorConfigRequest();
		serverConnection.setCallback(new ServerConnectedCallback(this, Objects.requireNonNull(serverConnection)));
		serverConnection.setErrorListener(new ServerDisconnectListener(this));

		dvpConnection = new ElevatorStatusRequest();
		dvpConnection.setCallback(new DvpResponseCallback(this, Objects.requireNonNull(dvpConnection)));
		dvpConnection.setErrorListener(new DvpErrorListener(this));

		handler.post(dvpPollTask);

		handler.post(heartbeatTask);

		super.onCreate();
	}

	@Override
	public void onDestroy() {
		running = false;
		handler.removeCallbacks(dvpPollTask);
		handler.removeCallbacks(heartbeatTask);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 发送DVP 请求
	 */
	final void requestDvpStatus(){
		if (dvpConnection != null) {
			new Thread(new DvpRequestTask(this)).start();
		}
	}

	/**
	 * 发送心跳请求
	 */
	final void requestServerHeartbeat(){
		if (serverConnection != null) {
			new Thread(new ServerRequestTask(this)).start();
		}
	}
}
