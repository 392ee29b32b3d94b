/*
 * Turns the VoIP core's call logs into saved call records. A start intent whose event type is 4
 * sets the remote display name override and starts a worker thread. That thread reads the core's
 * logs and maps each one to a CallRecord. It merges with any row that has the same
 * second-resolution timestamp, then saves the batch. The thread then posts to a handler on the
 * main looper, which broadcasts how many logs were read and only then clears the core's logs.
 * Snapshot data that SipUtils keeps in preferences is attached to a record and then erased, so it
 * reaches only one record.
 */
package com.cynonex.weiju.ui.call;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CallDirection;
import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCallLog;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreException;
import com.cynonex.voip.core.CynonexVoipCoreFactory;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.AccountInfo;
import com.cynonex.weiju.UserSession;
import com.cynonex.weiju.db.data.CallRecordHelper;
import com.cynonex.weiju.CallRecord;
import com.cynonex.weiju.settings.SettingsManager;
import com.cynonex.weiju.ui.security.call.CallTypes;
import com.cynonex.weiju.utils.Logger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SaveCallLogService extends Service 
{
	
	/**
	 * Used as the log tag for every message from this service and its inner classes.
	 */
	private final static String TAG             = SaveCallLogService.class.getCanonicalName();

	//class members
	private EventHandler mHandler = null;
	/**
	 * Application context set in onCreate. The worker thread uses it for the database helper and
	 * the handler uses it to send broadcasts.
	 */
	private Context mContext = null;
	/**
	 * Replaced on every start intent that has extras, and null when the key is absent. In the
	 * shown code it is only logged.
	 */
	private String mCallTypeString = null;
	/**
	 * Written on the main thread by onStartCommand and read on the worker thread. When it is
	 * non-empty, it replaces the remote party's display name: the "to" name for outgoing calls and
	 * the "from" name for incoming ones.
	 */
	private String mOtherDisplayName = null;

	//lifecycle method
	@Override
	public void onCreate()
	{
		// Service lifecycle callbacks run on the main thread, so this is the main looper and
		// handleMessage runs there too, not on the saving thread.
		Looper looper = Looper.myLooper();
		mHandler = new EventHandler(looper);
		mHandler.removeMessages(0);
		
		mContext = WeijuApplication.getInstance().getApplicationContext();
		// Settings are initialized before they are read. A UserSession is created only when both
		// an account and user info are stored and no session exists yet.
		SettingsManager.initialize(this);

		//已有保存的Account和UserInfo，且UserSession不存在时，创建UserSession
		AccountInfo accountInfo = SettingsManager.getAccountInfo(this);
		SettingsManager.loadSettings(this);
		
		if (SettingsManager.getUserInfo(this) != null && accountInfo != null ){
			if(UserSession.getInstance() == null){
				UserSession.create(SettingsManager.getAccountInfo(this), SettingsManager.getUserInfo(this));
			}
		}
		super.onCreate();
		
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// A null intent or missing extras does nothing. The system passes a null intent when it
		// restarts a sticky service.
		if(intent != null)
		{
			Bundle bundle = intent.getExtras();
			if(bundle != null)
			{
				// getInt returns 0 when the key is missing, which falls to the default branch and
				// saves nothing.
				int eventType = bundle.getInt("com.cynonex.weiju.call.eventtype");
				if(bundle.containsKey("com.cynonex.weiju.call.typestring"))
				{
					mCallTypeString = bundle.getString("com.cynonex.weiju.call.typestring");
				}
				else
				{
					mCallTypeString = null;
				}
				
				Logger.d(TAG, "calltype " + mCallTypeString);
				
				if(bundle.containsKey("com.cynonex.weiju.call.otherdisplayname"))
				{
					mOtherDisplayName = bundle.getString("com.cynonex.weiju.call.otherdisplayname");
				}
				else
				{
					mOtherDisplayName = null;
				}
				
				Logger.d(TAG, "other_displayname " + mOtherDisplayName);
				
				switch(eventType)
				{
										
					// Reading and saving the logs runs on a separate thread so the database work
					// stays off the main thread.
					case 4:
					{
						//将通话记录保存在数据库中
						SaveToDBThread saveThread = new SaveToDBThread();
						saveThread.start();
						
						break;
					}
					
					default:
						break;
				}
			}
		}
		
		
		return super.onStartCommand(intent, flags, startId);
		
	}


	/*
	 * 保存通话记录后发送广播，并清除VoIP核心中的通话记录
	 */
	class EventHandler extends Handler
	{
		public EventHandler(Looper looper)
		{
			super(looper);
		}

		public EventHandler()
		{
		}
		
		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			Logger.d(TAG, "CurrentThread id:----------+>" + Thread.currentThread().getId());
			
			int event_type = msg.what;
			Logger.d(TAG, "event_type = " + event_type);
			if(event_type == 4 )
			{
				//保存通话记录结束,发送广播
				Intent intent  = new Intent();
				intent.setAction("Weiju.PUSH.ACTION_UPDATE_CALL");
				intent.putExtra("com.cynonex.weiju.call.logcounts", msg.arg1);
				mContext.sendBroadcast(intent);
				Logger.d(TAG, "sendBroadcast with action : " + "Weiju.PUSH.ACTION_UPDATE_CALL");
				
				//清除VoIP核心中已经保存的通话记录
				CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
				if(core != null)
				{
					core.clearCallLogs();
				}
				
				
			}
			
		}

	}
	
	
	/**
	 * Does nothing for a null or empty list. Each log's millisecond timestamp is divided by 1000,
	 * so 1500000000123 becomes 1500000000. That second value is the lookup key for an existing
	 * row. A new row also uses it as call time, record id and timestamp. All records are written
	 * in one saveAll at the end.
	 */
	private void saveToCallDB(List<CynonexVoipCallLog> logs)
	{
		if(logs == null){
			return ;
		}
		
		int length = logs.size();
		CallRecordHelper helper = CallRecordHelper.getInstance(mContext);
		if(length > 0){
			List<CallRecord>  saveList = new ArrayList<CallRecord>();
			for(CynonexVoipCallLog log : logs){

				CallRecord record = null;
				// Outgoing calls to a user name starting with "T", "H" or "W" are skipped, for
				// example "W2001". Incoming calls from such names are still saved.
				if(log.getDirection() == CallDirection.Outgoing && (log.getTo().getUserName().startsWith("T") || log.getTo().getUserName().startsWith("H") || log.getTo().getUserName().startsWith("W")))
				{
					//	呼叫以T、H、W开头的账号的呼出记录，不保存到本地数据库中
					continue;
				}
				String other_displayname = SipUtils.getInstance().getCallOtherDisplayName();
				String other_username = SipUtils.getInstance().getCallOtherUserName();

				//按时间戳查找数据库中已有的通话记录
				record = helper.findByTimestamp(log.getTimestamp()/1000L);
				// A new row gets call time, record id and a count of 1. The existing-row branch
				// keeps those and recomputes the rest.
				if (record == null)
				{
					//没有查询到该时刻的通话记录，新建record
					record = new CallRecord();
					record.setCallTime(log.getTimestamp()/1000L);
					record.setRecordId(String.valueOf(log.getTimestamp()/1000L));
					CynonexVoipAddress from_address = log.getFrom();
					CynonexVoipAddress to_address = log.getTo();
					record.setFromUser(from_address.getUserName());
					record.setToUser(to_address.getUserName());
					CynonexVoipAddress fAddress;
					CynonexVoipAddress tAddress;
					// The addresses are parsed again from their URI-only form to read display
					// names. A parse failure skips only that log; the rest of the batch is
					// still saved.
					try {
						fAddress = CynonexVoipCoreFactory.instance().createCynonexVoipAddress(from_address.asStringUriOnly());
						tAddress = CynonexVoipCoreFactory.instance().createCynonexVoipAddress(to_address.asStringUriOnly());
					} catch (CynonexVoipCoreException e) {
						Logger.e(TAG,e.toString());
						continue;
					}

					// A missing display name is stored as an empty string, not null.
					record.setFromDisplayName( fAddress.getDisplayName() == null ? "" :fAddress.getDisplayName());
					record.setToDisplayName( tAddress.getDisplayName() == null ? "" :tAddress.getDisplayName());
					record.setTimestamp(log.getTimestamp()/1000L);
					record.setDuration((Integer)log.getCallDuration());
					String call_type;
					// Outgoing calls are marked dialed and connected. Incoming calls are missed
					// and not connected when the status is Missed, and received and connected
					// otherwise.
					if (log.getDirection() == CallDirection.Outgoing)
					{
						call_type = CallTypes.TYPE_STR_DIALED;
						record.setConnected(true);		//呼出设置既是呼通的
						if(!TextUtils.isEmpty(mOtherDisplayName))
						{
							record.setToDisplayName(mOtherDisplayName);
						}
						
					}
					else
					{
						if(log.getStatus()==CynonexVoipCallLog.CallStatus.Missed)
						{
							call_type= CallTypes.TYPE_STR_MISSED;
							record.setConnected(false);
						}
						else
						{
							call_type = CallTypes.TYPE_STR_RECEIVED;
							record.setConnected(true);
						}

						if(!TextUtils.isEmpty(mOtherDisplayName))
						{
							record.setFromDisplayName(mOtherDisplayName);
						}
					}
					record.setType(call_type);

					//是否存在抓拍图片
					String image_filename = SipUtils.getInstance().getSnapFilename();
					String deviceID = SipUtils.getInstance().getSnapDeviceID();
					// A snapshot is attached only when both the device ID and the file name are
					// non-empty. For example, device "D1" and file "img7" give
					// "calllog_snap/D1/img7.jpg".
					if(!TextUtils.isEmpty(image_filename) && !TextUtils.isEmpty(deviceID))
					{
						record.setHasSnap(true);

						/*
						 * 抓拍图片的url：calllog_snap/设备ID/文件名.jpg
						 */
						String prefix = "calllog_snap/";
						String format = "%s%s/%s.jpg" ;
						String imageUrl = String.format(format, prefix,deviceID,image_filename);
						Logger.d(TAG,"snapUrl = "+imageUrl);
						record.setSnapUrl(imageUrl);

						//清空SharedPreference中保存的抓拍信息和呼叫对象名称
						SipUtils.getInstance().setSnapDeviceID("");
						SipUtils.getInstance().setSnapFilename("");
						SipUtils.getInstance().setCallOtherUserName("");
						SipUtils.getInstance().setCallOtherDisplayName("");
					}
					else
					{
						record.setHasSnap(false);
						record.setSnapUrl(null);
					}

					/**
					 * 通话次数初始化为1次
					 */
					record.setCount(1);
				}
				else
				{
					//已存在该时刻的通话记录，更新其内容
					CynonexVoipAddress from_address = log.getFrom();
					CynonexVoipAddress to_address = log.getTo();
					// Unlike a new record, this branch leaves the connected flag and count as
					// stored in the database.
					record.setFromUser(from_address.getUserName());
					record.setToUser(to_address.getUserName());
					CynonexVoipAddress fAddress;
					CynonexVoipAddress tAddress;
					try {
						fAddress = CynonexVoipCoreFactory.instance().createCynonexVoipAddress(from_address.asStringUriOnly());
						tAddress = CynonexVoipCoreFactory.instance().createCynonexVoipAddress(to_address.asStringUriOnly());
					} catch (CynonexVoipCoreException e) {
						Logger.e(TAG,e.toString());
						continue;
					}

					record.setFromDisplayName( fAddress.getDisplayName() == null ? "" :fAddress.getDisplayName());
					record.setToDisplayName( tAddress.getDisplayName() == null ? "" :tAddress.getDisplayName());
					record.setTimestamp(log.getTimestamp()/1000L);
					record.setDuration((Integer)log.getCallDuration());
					String call_type;
					if (log.getDirection() == CallDirection.Outgoing)
					{
						call_type = CallTypes.TYPE_STR_DIALED;
						if(!TextUtils.isEmpty(mOtherDisplayName))
						{
							record.setToDisplayName(mOtherDisplayName);
						}
					}
					else
					{
						// Same type rule as for a new record: missed when the status is Missed,
						// otherwise received.
						call_type = log.getStatus()==CynonexVoipCallLog.CallStatus.Missed ? CallTypes.TYPE_STR_MISSED
								: CallTypes.TYPE_STR_RECEIVED;
						if(!TextUtils.isEmpty(mOtherDisplayName))
						{
							record.setFromDisplayName(mOtherDisplayName);
						}
					}
					record.setType(call_type);

					//是否存在抓拍图片
					String image_filename = SipUtils.getInstance().getSnapFilename();
					String deviceID = SipUtils.getInstance().getSnapDeviceID();
					if(!TextUtils.isEmpty(image_filename) && !TextUtils.isEmpty(deviceID))
					{
						record.setHasSnap(true);
						String imageUrl = String.format("%s%s/%s.jpg", "calllog_snap/", deviceID, image_filename);
						Logger.d(TAG,"snapUrl = "+imageUrl);
						record.setSnapUrl(imageUrl);

						//清空SharedPreference中保存的抓拍信息和呼叫对象名称
						SipUtils.getInstance().setSnapDeviceID("");
						SipUtils.getInstance().setSnapFilename("");
						SipUtils.getInstance().setCallOtherUserName("");
						SipUtils.getInstance().setCallOtherDisplayName("");
					}
					else
					{
						record.setHasSnap(false);
						record.setSnapUrl(null);
					}
				}

				// Only records that passed the filter and the address parse reach the list. A
				// continue above leaves the log out of the save.
				saveList.add(record);

			}
			/**
			 * 批量保存通话记录到数据库中
			 */
			helper.saveAll(saveList);
		}
	}
	
	
	class SaveToDBThread extends Thread
	{
		public SaveToDBThread()
		{}
		
		@Override
		public void run()
		{
			Logger.d(TAG, "SaveToDBThread id:--------+>" +this.getId());
			// Nothing happens when the core is unavailable or has no logs. No broadcast is sent
			// and nothing is cleared.
			CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
			if(core != null)
			{
				// getCallLogs returns an array, which is wrapped as a list for saveToCallDB.
				List<CynonexVoipCallLog> callLogs = Arrays.asList(core.getCallLogs());
				int size =  callLogs.size();
				if(size > 0)
				{
					
					//保存到数据库中
					saveToCallDB(callLogs);
					//保存完毕后，给handler发送消息
					Message msg = mHandler.obtainMessage(4, size, 0,null);
					mHandler.sendMessage(msg);
				
				}
			}
		}
	}
	
	//class inner Binder class
	public class LocalBinder extends Binder
	{
		SaveCallLogService getService()
		{
			return SaveCallLogService.this;
		}
	}

	/**
	 * Returns no binder, so the service can only be started, not bound.
	 */
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

}
