/*
 * Manages SIP accounts and sends JSON commands to the remote side of a call. It also keeps
 * per-call snapshot and remote-party values in the "call_log_pref" preferences file. Setting an
 * account removes every stored account except one with user name "1111", then builds and saves the
 * new one through the VoIP core. The unlock command is sent as an INFO message inside the current
 * call. The call-log and monitor snapshot commands go out as chat messages. Each send returns
 * silently when there is no core, no call or chat room, or no network. Snapshot and remote-party
 * values are written by callers and later read and cleared by SaveCallLogService.
 */
package com.cynonex.weiju.ui.call;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.core.CynonexVoipAddress;
import com.cynonex.voip.core.CynonexVoipCall;
import com.cynonex.voip.core.CynonexVoipChatMessage;
import com.cynonex.voip.core.CynonexVoipChatRoom;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.core.CynonexVoipCoreException;
import com.cynonex.voip.core.CynonexVoipCoreFactoryImpl;
import com.cynonex.voip.core.CynonexVoipInfoMessage;
import com.cynonex.voip.VoipPreferences;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.utils.TimeUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.StorageUtils;

import java.io.File;

import org.json.JSONObject;

/**
 * 作用：用于创建、删除sip账号以及发送sip命令的工具类
 * 创建账号时，先删除其他sip账号，然后再创建当前的sip账号
 *
 */
public class SipUtils
{
	private final static String TAG = SipUtils.class.getCanonicalName();

	/*
	 * Json格式对应的各个字段
	 */
	public final static String KEY_CMD = "cmd";
	/**
	 * Of these keys, the methods here write only cmd and sip_num into outgoing JSON.
	 */
	public final static String KEY_DEVICE_ID = "devid";
	public final static String KEY_FILENAME = "filename";
	public final static String KEY_RESULT = "result";
	public final static String KEY_SNAPURL = "snap_url";
	public final static String KEY_SIPNUM = "sip_num";
	
	/*
	 * 命令字段 
	 */
	public final static String CMD_UNLOCK = "unlock";
	public final static String CMD_MONITOR_SNAP = "monitor_snap";
	public final static String CMD_MONITOR_TIMEOUT = "monitor_timeout";

	public final static String CMD_CALLLOG_SNAP = "calllog_snap";
	
	/*
	 * 结果字段
	 */
	public final static String RESULT_SUCCESS = "success"; 
	public final static String RESULT_FAIL = "fail";

	
	/**
	 * Shared instance, created lazily by getInstance. The constructor also assigns it, so the most
	 * recently constructed object becomes the shared one.
	 */
	private static SipUtils instance;

	//无参构造函数，设置单例
	public SipUtils()
	{
		instance = this;
	}

	public static SipUtils getInstance()
	{
		if(instance == null)
		{
			instance = new SipUtils();
		}
		return instance;
	}

	/**
	 * 设置当前登陆的SIP账号：先删除其他sip账号，再保存当前账号的配置
	 * @param userName
	 * @param displayName
	 * @param authName
	 * @param domain
	 * @param port
	 */
	public void setCurrentAccount(String userName, String displayName, String authName, String domain, int port)
	{
		// An empty user name or domain returns before anything is deleted or saved.
		if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(domain))
		{
			return;
		}
		Logger2.debug(TAG, "username = " + userName + ", displayname = " + displayName + ", domain = "+ domain + ", port = "+port);
		// 创建sip账号前，先删除其他已创建的sip账号
		VoipPreferences mManger = VoipPreferences.getInstance();
		if(mManger != null)
		{
			if(mManger.getAccountCount() != 0)
			{
				// Iterates from the last index down, so deleting an account does not shift the
				// indexes of accounts not yet visited.
				for(int i = mManger.getAccountCount() - 1; i >= 0; i--)
				{
					String shortName = mManger.getAccountUsername(i);
					// Comparing with the literal first also handles a null user name, which is
					// then deleted.
					if(!"1111".equals(shortName)){
						mManger.deleteAccount(i);
					}
				}
			}
			// 保存本地的sip账号设置
			saveCreatedAccount(userName, displayName, authName, domain, port);
		}
	}
	
	/**
	 * 删除除"1111"以外的所有账号
	 */
	public void deleteAllAccount(){
		VoipPreferences mManger = VoipPreferences.getInstance();
		if(mManger != null){
			if(mManger.getAccountCount() != 0)
			{
				for(int i = mManger.getAccountCount() - 1; i >= 0; i--)
				{
					String shortName = mManger.getAccountUsername(i);
					if(!"1111".equals(shortName)){
						mManger.deleteAccount(i);
					}
				}
			}
		}
	}
	
	/**
	 * 根据参数保存账号
	 * @param userName：用户名
	 * @param domain：域名
	 * @param authName：密码
	 * @param port：端口号
	 * @param displayName：显示名称
	 */
	public void saveCreatedAccount(String userName, String displayName, String authName,String domain, int port){
		// Does nothing without a core. The value passed as authName is stored as the account
		// password, and the registration expiry is "60".
		CynonexVoipCore mLc = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		if(mLc == null){
			Logger2.debug(TAG, "CynonexVoipCore is null, create account failed.");
			return;
		}
		VoipPreferences mManger = VoipPreferences.getInstance();
		if(mManger!= null){
			//创建之前清除缓存的代理
			mManger.clearProxy(domain);
		}
		
		VoipPreferences.AccountBuilder builder = new VoipPreferences.AccountBuilder(mLc).setUsername(userName).setDomain(domain)
																.setPassword(authName).setDisplayName(displayName)
																.setExpires("60");
		
		// A proxy is set only for a positive port other than 5060. For example, port 5080 gives
		// "host:5080", while 0 or 5060 leaves no proxy.
		if(port>0 && port != 5060){
			//	保存代理的地址和端口号信息
			builder.setProxy(domain+":"+String.valueOf(port));
		}
		
		//保存账号设置
		try
		{
			// A failure here is only printed, and the caller is not told.
			builder.saveNewAccount();
			Logger2.debug(TAG, "saved account, username = "+userName+", domain = "+domain+", port = "+port);
		}
		catch (CynonexVoipCoreException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 发送远程开锁指令消息
	 */
	public void requestUnlock()
	{
		// Needs a core and a current call. The remote address of that call builds the chat room
		// URI "sip:user@domain".
		CynonexVoipCore mLc =  CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		if(!CynonexVoipManager.isInstanciated() || mLc == null)
		{
			return;
		}
		CynonexVoipCall call = mLc.getCurrentCall();
		if(call == null)
		{
			return;
		}
		CynonexVoipAddress evAddress = call.getRemoteAddress();
		CynonexVoipCore  core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		boolean reachable = (core==null?false:core.isNetworkReachable());
		
		CynonexVoipChatRoom mChatRoom = core.getOrCreateChatRoom("sip:" + evAddress.getUserName() + "@"+evAddress.getDomain());
		if(mChatRoom == null )
		{
			return;
		}
		// A missing chat room or an unreachable network ends the call quietly, before any JSON is
		// built.
		if(!reachable)
		{
			return;
		}
		
		// The payload is {"cmd":"unlock"}. If put fails, an empty object is sent.
		JSONObject jsonObject = new JSONObject();
		try
		{
			jsonObject.put(KEY_CMD, CMD_UNLOCK);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		Logger2.debug(TAG, "send : "+jsonObject.toString());
		
		// Sent as application/json content in an INFO message on the current call, not through the
		// chat room.
		CynonexVoipInfoMessage mInfomsg = core.createInfoMessage();
		mInfomsg.setContent(
		CynonexVoipCoreFactoryImpl.instance().createCynonexVoipContent("application", "json", jsonObject.toString()));
		call.sendInfoMessage(mInfomsg);
	}

	/**
	 * 请求抓拍通话图像
	 */
	public void requestCallLogSnap(){

		// Same checks as requestUnlock, but {"cmd":"calllog_snap"} goes as a chat message to the
		// remote address of the current call.
		CynonexVoipCore mLc =  CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		if(!CynonexVoipManager.isInstanciated() || mLc == null)
		{
			return;
		}
		CynonexVoipCall evcurrentcall = mLc.getCurrentCall();
		if(evcurrentcall == null)
		{
			return;
		}
		CynonexVoipAddress evAddress = evcurrentcall.getRemoteAddress();
		CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		boolean reachable = (core==null?false:core.isNetworkReachable());
		
		CynonexVoipChatRoom mChatRoom = core.getOrCreateChatRoom("sip:" + evAddress.getUserName() + "@"+evAddress.getDomain());
		if(mChatRoom == null )
		{
			return;
		}
		if(!reachable)
		{
			return;
		}
		
		JSONObject obj = new JSONObject();
		try
		{
			obj.put(KEY_CMD, CMD_CALLLOG_SNAP);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		Logger2.debug(TAG, "send : "+obj.toString());
		// The listener ignores state changes, so delivery success or failure is not reported.
		mChatRoom.sendMessage(mChatRoom.createCynonexVoipChatMessage(obj.toString()),new CynonexVoipChatMessage.StateListener()
		{
			@Override
			public void onCynonexVoipChatMessageStateChanged(CynonexVoipChatMessage msg, CynonexVoipChatMessage.State state)
			{
			}
		});
	
	}

	/**
	 * 发送通话实时图像抓拍命令
	 * @param sipnum
	 */
	public void requestMonitorSnap(String sipnum){

		// No current call is needed. The target is "sip:<sipnum>@<host>", where the host comes
		// from the loaded SIP server config.
		if(!CynonexVoipManager.isInstanciated())
		{
			return ;
		}
		CynonexVoipCore core = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		boolean reachable = (core==null?false:core.isNetworkReachable());
		String sipAddress = "sip:"+sipnum+"@"+ServerConfigLoader.getSipServerInfo(WeijuApplication.getInstance()).getHost();
		Logger2.debug(TAG, "sipUri = " + sipAddress);
		CynonexVoipChatRoom mChatroom = core == null ? null : core.getOrCreateChatRoom(sipAddress);
		if(mChatroom == null)
		{
			return;
		}
		if(!reachable)
		{
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try
		{
			// The payload is {"cmd":"monitor_snap","sip_num":<sipnum>}, carrying the same number
			// used in the target address.
			jsonObject.put(KEY_CMD, CMD_MONITOR_SNAP);
			//在信息中加入sip号码的字段
			jsonObject.put(KEY_SIPNUM, sipnum);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		Logger2.debug(TAG, "send : "+jsonObject.toString());
		//发送抓拍命令
		mChatroom.sendMessage(mChatroom.createCynonexVoipChatMessage(jsonObject.toString()),
												new CynonexVoipChatMessage.StateListener()
				{
					@Override
					public void onCynonexVoipChatMessageStateChanged(CynonexVoipChatMessage msg, CynonexVoipChatMessage.State state)
					{
					}
				});
		
	}

	/**
	 * 请求抓拍当前通话的视频画面，返回图片的保存路径
	 */
	public String  requestSnapshot()
	{
		// Returns null when there is no core or no current call. Otherwise it returns the path
		// handed to takeSnapshot.
		String filepath = null;
		CynonexVoipCore mLc =  CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		if(!CynonexVoipManager.isInstanciated() || mLc == null)
		{
			return filepath;
		}
		CynonexVoipCall call = mLc.getCurrentCall();
		if(call == null)
		{
			return filepath;
		}
	
		//获取根目录，加入snapshot/路径
		String media_root_dir = StorageUtils.getRootPath();
		// The directory is the storage root plus "snapshot/", created with its parents when it is
		// missing.
		String snapshot_dir = media_root_dir+"snapshot"+"/";
		File file = new File(snapshot_dir);
		if(!file.exists())
		{
			file.mkdirs();
		}
		// getName keeps only the last path segment. A display name such as "a/b" therefore gives
		// "b_<time>.jpg" in the snapshot directory rather than a subfolder.
		String snapshot_name = new File(String.format("%s_%s.jpg", call.getRemoteAddress().getDisplayName(), TimeUtils.formatTime(System.currentTimeMillis()))).getName();
		filepath = snapshot_dir+snapshot_name;
		Logger2.debug(TAG, "snapshot filepath = "+filepath);
		
		call.takeSnapshot(filepath);
		
		return filepath;
	
	}
	
	/**
	 * 设置抓拍图片的设备ID，并保存到prefernce中，
	 * 同filename一起和CallRecord实体类绑定保存到数据库中，作为图片的url地址
	 * @param deviceID
	 */
	public void setSnapDeviceID(String deviceID)
	{
		// 获取SharedPreferences并保存当前的记录
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Nothing is written when the value is null or equals the stored one. An empty string is a
		// valid value and is how the saved snapshot is cleared.
		String curr_deviceID = mPref.getString("key.snap.deviceid", "");
		if(deviceID != null && !deviceID.equals(curr_deviceID))
		{
			SharedPreferences.Editor  editor = mPref.edit();
			editor.putString("key.snap.deviceid", deviceID);
			// commit writes synchronously, so the value is stored before this method returns.
			editor.commit();
		}
	}
	
	/**
	 * 获取抓拍图片的device ID
	 */
	public String getSnapDeviceID()
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Returns an empty string when no device ID is stored. SaveCallLogService treats that as
		// no snapshot.
		return mPref.getString("key.snap.deviceid", "");
	}
	
	/**
	 * 设置抓拍图片的filename，并保存到prefernce中，
	 * 同deviceID 一起和CallRecord实体类绑定保存到数据库中，作为图片的url地址
	 * @param filename
	 */
	public void setSnapFilename(String filename)
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Shares the "call_log_pref" file with the device ID. Both must be non-empty for a record
		// to get a snapshot URL.
		String curr_filename = mPref.getString("key.snap.filename", "");
		//如果值为null或者与已存储的值相同，忽略掉
		if(filename != null && !filename.equals(curr_filename))
		{	
			SharedPreferences.Editor  editor = mPref.edit();
			editor.putString("key.snap.filename", filename);
			editor.commit();
		}
	}
	
	/**
	 * 获取抓拍图片的filename
	 */
	public String getSnapFilename()
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Returns an empty string when nothing is stored.
		return mPref.getString("key.snap.filename", "");
	}
	
	/**
	 * 设置当前呼叫对象的username，并保存到prefernce中
	 * @param username
	 */
	public void setCallOtherUserName(String username)
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Stored under its own key in the same preferences file as the snapshot values.
		String curr_username = mPref.getString("key.call.otherusername", "");
		//如果值为null或者与已存储的值相同，忽略掉
		if(username != null && !username.equals(curr_username))
		{	
			SharedPreferences.Editor  editor = mPref.edit();
			editor.putString("key.call.otherusername", username);
			editor.commit();
		}
	}
	
	/**
	 * 获取当前呼叫对象的username
	 */
	public String getCallOtherUserName()
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Returns an empty string when no name is stored.
		return mPref.getString("key.call.otherusername", "");
	}
	
	/**
	 * 设置当前呼叫对象的displayname，并保存到prefernce中
	 * @param displayname
	 */
	public void setCallOtherDisplayName(String displayname)
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Cleared to an empty string together with the snapshot values once a record takes the
		// snapshot.
		String curr_displayname = mPref.getString("key.call.otherdisplayname", "");
		//如果值为null或者与已存储的值相同，忽略掉
		if(displayname != null && !displayname.equals(curr_displayname))
		{	
			SharedPreferences.Editor  editor = mPref.edit();
			editor.putString("key.call.otherdisplayname", displayname);
			editor.commit();
		}
	}
	
	/**
	 * 获取当前呼叫对象的displayname
	 */
	public String getCallOtherDisplayName()
	{
		SharedPreferences mPref = WeijuApplication.getInstance().getSharedPreferences("call_log_pref", Context.MODE_PRIVATE);
		// Returns an empty string when no display name is stored.
		return mPref.getString("key.call.otherdisplayname", "");
	}
	
}
