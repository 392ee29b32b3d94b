/*
 * Prepares audio wave files for three uses chosen by loader ID: an invitation clip downloaded from
 * a given URL, and one-key unlock and face registration clips per device, which are either encoded
 * locally from a configured URL or downloaded. A ready local file is reported through filePath;
 * when only the remote URL can be offered, filePath is null and url holds it. cleanWaveCache runs
 * before each per-device clip and wipes the wave folder when the stored wave version no longer
 * matches the server's. All files live in the wave folder under the storage root.
 */
package com.cynonex.weiju.task;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.net.response.config.WavesInfo;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.settings.ServerConfigLoader;
import com.cynonex.weiju.utils.DownloadUtils;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.Md5Utils;
import com.cynonex.weiju.utils.StorageUtils;

import java.io.File;

import osa.jni.vsp.vtd.DtvUtil;

/**
 * 波形资源任务（邀请波形等）
 */
public class WaveResTask extends BaseLoader {
    public static final String TAG = WaveResTask.class.getCanonicalName();
    private static String oneKeyUrlKey = "onekeyurl";
    private static String regFaceUrlKey = "regfaceurl";

	public WaveResTask(Context context, Bundle arguments) {
		super(context, arguments);
	}

	/**
	 * @see com.cynonex.weiju.task.BaseLoader#onLoad(int)
	 */
	@Override
	public void onLoad(int loaderID) {
		// 341 builds the invitation clip, 342 the one-key unlock clip and 343 the face
		// registration clip; other IDs leave result unchanged.
		switch (loaderID) {
			case 341:

				invitationWave();
				break;
			case 342:

				oneKeyUnlock();
				break;
			case 343:

				registerFace();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Deletes the whole wave folder when no version is stored locally, or when the server reports
	 * a non-empty version that differs; e.g. local "3" with server "4" wipes the folder and stores
	 * "4", while with a stored local version an empty server version keeps the files.
	 */
	private void cleanWaveCache(){
        WavesInfo wavesInfo = ServerConfigLoader.getWavesInfo(context);
        String versionLocal = AccountSettings.getString(context,
                "key.version.wave");
        // A missing config or version counts as empty, which on its own never triggers a wipe.
        String versionServer = "";
        if(wavesInfo!=null){
            if(wavesInfo.getVersion()!=null){
                versionServer = wavesInfo.getVersion();
            }
        }
        if(TextUtils.isEmpty(versionLocal) ||
           (!TextUtils.isEmpty(versionServer) && !versionServer.equals(versionLocal))){
            String strFolderMp3 = StorageUtils.getRootPath() + "wave/";
            StorageUtils.deleteFile(new File(strFolderMp3));
            AccountSettings.put(context,
                    "key.version.wave", versionServer);
        }
	}
	private boolean md5Matches(String filePath, String md5Str){
	    if(TextUtils.isEmpty(md5Str))return true;
        File file = new File(filePath);
        if(!file.exists()){
            return false;
        }
        String fileMd5 = Md5Utils.getFileMd5(file);
        Logger2.verbose("WaveRes", "fileMd5:"+fileMd5+", md5Str:"+md5Str);
        if(fileMd5.toUpperCase().equals(md5Str.toUpperCase())){
            return true;
        }else{
            return false;
        }
	}
	
	//临时变量，保存路径
	private String filePath = null;
	/**
	 * Holds the remote face or one-key URL set by the fallback paths; filePath above holds the
	 * local clip path, or null when only url is usable. Both keep their values across later loads
	 * of this task.
	 */
	private String url = null;
    /**
     * 注册人脸通道
     */
    private void registerFace(){
        if (this.arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }

        if (!this.arguments.containsKey("extra.wave.res.devid")) {
            result = new ServiceException(
                    515, "no device id.");
            return;
        }
        
        // Result starts as FAILED, so any exit below that does not overwrite it, such as a missing
        // wave config or an empty face URL, reports failure.
        result = new ServiceException(ServiceException.ResultCode.FAILED);        
        boolean ret=false;
        cleanWaveCache();
        String strFolderMp3 = StorageUtils.getRootPath() + "wave/";
        String deviceId = this.arguments.getString("extra.wave.res.devid");
        // The name joins the account key and device ID, so each account and device pair gets its
        // own face clip.
        String voiceName = AccountSettings.getAccount(context).getAccountKey() +"_"+
                deviceId + "_face.mp3";
        filePath = strFolderMp3+voiceName;
        WavesInfo wavesInfo = ServerConfigLoader.getWavesInfo(context);
        if(wavesInfo != null){
            String configUrl = wavesInfo.getFaceConfigUrl();
            // Without an SD card no clip is made; the face URL is offered through url instead.
            if(!StorageUtils.isSdCardAvailable()){
                fallbackFaceUrl();
                return;
            }
            if(!TextUtils.isEmpty(configUrl)){
                
                // Clearing the stored download URL makes the download branch fetch again on a
                // later run, since the encoded file now sits at the same path.
                AccountSettings.put(context, "key.reg.face.url", "");
                
                // Any older file at this path is removed before encoding.
                if(new File(filePath).exists()){
                    new File(filePath).delete();
                }
                boolean failed = false;
                try{
                    StorageUtils.createFile(filePath);
                    long ts = System.currentTimeMillis()/1000;
                    String appendix = ""+'#';
    
                    // 内容 + '#' + 4字节时间戳
                    byte[] buf_url = configUrl.getBytes();
                    byte[] buf_path_ts = timestampBytes(ts);
                    // A 20-byte URL gives a 25-byte buffer: '#' at index 20 and the timestamp at
                    // indexes 21 to 24.
                    byte[] totalBuf = new byte[buf_url.length + buf_path_ts.length + 1];
                    System.arraycopy(buf_url, 0, totalBuf, 0, buf_url.length);
                    System.arraycopy(appendix.getBytes(), 0, totalBuf, buf_url.length, 1);
                    System.arraycopy(buf_path_ts, 0, totalBuf, buf_url.length + 1, buf_path_ts.length);
                    Logger2.debug(TAG,new String(totalBuf));
                    // Only a zero return from the encoder marks SUCCESS; any other value keeps
                    // FAILED and does not try the fallback.
                    int iSuccess=DtvUtil.toAudio(totalBuf, totalBuf.length, filePath,false);
                    if(iSuccess==0){
                        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    failed = true;
                }
                // An exception sets DOWNLOAD_ERROR, but the fallback then replaces it with SUCCESS
                // and clears filePath if a face URL is configured.
                if(failed){
                    result = new ServiceException(ServiceException.ResultCode.DOWNLOAD_ERROR,"download wave file error.");
                    
                    fallbackFaceUrl();
                }
            }else{
                String path = wavesInfo.getFaceUrl();
                if(TextUtils.isEmpty(path)){
                    return;
                }
                // Downloads, with forced reload, when the file is missing or the URL saved after
                // the last successful download differs from the current one; otherwise the
                // existing file is reused.
                if(!new File(filePath).exists() ||
                        !AccountSettings.get(context, "key.reg.face.url").equals(path)){
                    ret=downloadWave(path, strFolderMp3, voiceName, true);
                    // A failed download falls back to the bare URL; the saved URL is only updated
                    // after success.
                    if(!ret){
                        fallbackFaceUrl();
                        return;
                    }else{
                        AccountSettings.put(context, "key.reg.face.url", path);
                    }
                }
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }
        }
    }
    
    /**
     * Switches the output to the remote face URL: filePath becomes null and result SUCCESS. With
     * no config, filePath and result stay as the caller left them; a null URL also clears url.
     */
    private void fallbackFaceUrl(){
        WavesInfo wavesInfo = ServerConfigLoader.getWavesInfo(context);
        if(wavesInfo != null){
            url = wavesInfo.getFaceUrl();
            if(url==null){
                return;
            }else{
                filePath = null;
                Logger2.debug(TAG, url);
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                return;
            }
        }
    }
    /**
     * 一键解锁波形
     */
    private void oneKeyUnlock(){        
        if (this.arguments == null) {
            result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
            return;
        }
        
        if (!this.arguments.containsKey("extra.wave.res.devid")) {
            result = new ServiceException(
                    515, "no device id.");
            return;
        }
        
        // Follows the same steps as registerFace with the one-key config URL, download URL and
        // settings key; result starts as FAILED for the same reason.
        result = new ServiceException(ServiceException.ResultCode.FAILED);
        boolean ret=false;
        cleanWaveCache();
        
        String deviceId = this.arguments.getString("extra.wave.res.devid");
        Account account = AccountSettings.getAccount(context);
        String strFolderMp3 = StorageUtils.getRootPath() + "wave/";
        // The "_akey" suffix keeps this clip apart from the face clip for the same account and
        // device.
        String voiceName = account.getAccountKey() + "_" +
                deviceId + "_akey.mp3";
        filePath = strFolderMp3+voiceName;
        WavesInfo wavesInfo = ServerConfigLoader.getWavesInfo(context);
        if(wavesInfo != null){
            String configUrl = wavesInfo.getOneKeyConfigUrl();
            if(!StorageUtils.isSdCardAvailable()){
                fallbackOneKey();
                return;
            }
            if(!TextUtils.isEmpty(configUrl)){
                
                // Same reset of the saved download URL as in the face path, here for the one-key
                // clip.
                AccountSettings.put(context, "key.one.key.url", "");
                
                if(new File(filePath).exists()){
                    new File(filePath).delete();
                }
                boolean failed = false;
                try{
                    StorageUtils.createFile(filePath);
                    long ts = System.currentTimeMillis()/1000;
                    String appendix = ""+'#';
    
                    // 内容 + '#' + 4字节时间戳
                    byte[] buf_url = configUrl.getBytes();
                    byte[] buf_path_ts = timestampBytes(ts);
                    byte[] totalBuf = new byte[buf_url.length + buf_path_ts.length + 1];
                    System.arraycopy(buf_url, 0, totalBuf, 0, buf_url.length);
                    System.arraycopy(appendix.getBytes(), 0, totalBuf, buf_url.length, 1);
                    System.arraycopy(buf_path_ts, 0, totalBuf, buf_url.length + 1, buf_path_ts.length);
                    Logger2.debug(TAG,new String(totalBuf));
                    // Zero from the encoder means SUCCESS; any other value leaves FAILED.
                    int iSuccess=DtvUtil.toAudio(totalBuf, totalBuf.length, filePath,false);
                    if(iSuccess==0){
                        result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    failed = true;
                }
                // As in the face path, the fallback may turn this DOWNLOAD_ERROR into SUCCESS with
                // filePath null.
                if(failed){
                    result = new ServiceException(ServiceException.ResultCode.DOWNLOAD_ERROR,"download wave file error.");
                    
                    fallbackOneKey();
                }
            }else{
                String path = wavesInfo.getOneKeyUrl();
                if(TextUtils.isEmpty(path)){
                    return;
                }
                // Re-downloads only when the file is missing or the one-key URL changed since the
                // last successful download.
                if(!new File(filePath).exists() ||
                        !AccountSettings.get(context, "key.one.key.url").equals(path)){
                    ret=downloadWave(path, strFolderMp3, voiceName, true);
                    if(!ret){
                        fallbackOneKey();
                        return;
                    }else{
                        AccountSettings.put(context, "key.one.key.url", path);
                    }
                }
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
            }
        }
    }
    
    /**
     * Same as fallbackFaceUrl, but offers the one-key unlock URL.
     */
    private void fallbackOneKey(){
        WavesInfo wavesInfo = ServerConfigLoader.getWavesInfo(context);
        if(wavesInfo != null){
            url = wavesInfo.getOneKeyUrl();
            if(url==null){
                return;
            }else{
                filePath = null;
                Logger2.debug(TAG, url);
                result = new ServiceException(ServiceException.ResultCode.SUCCESS);
                return;
            }
        }
    }
	
	/**
	 * Keeps the low 32 bits of ts, most significant byte first; ts 258 gives bytes 0, 0, 1, 2, and
	 * any higher bits are dropped.
	 */
	private static byte[] timestampBytes(long ts){
	    return new byte[]{
	            (byte)((ts>>24)&0x00FF),
	            (byte)((ts>>16)&0x00FF),
	            (byte)((ts>>8)&0x00FF),
	            (byte)((ts)&0x00FF),
	    };
	}
	
	
	/**
	 * 邀请
	 */
	private void invitationWave() {
		// Needs a non-empty invitation URL under extra.path; a missing or empty value gives code
		// 515.
		if (this.arguments == null) {
			result = new ServiceException(ServiceException.ResultCode.NULL_BUNDLE);
			return;
		}
		
		if (!this.arguments.containsKey("extra.path")) {
			result = new ServiceException(
					515, "no invitation url.");
			return;
		}

		String path = this.arguments.getString("extra.path");
		if (TextUtils.isEmpty(path)) {
			result = new ServiceException(
					515, "no invitation url.");
			return;
		}

		boolean ret;
        
        String strFolderMp3 = StorageUtils.getRootPath() + "wave/";
        // The file is named by the URL's hash code, so the same URL always maps to the same file;
        // a negative hash gives a name such as "-42.mp3".
        String waveName = path.hashCode() + ".mp3";
        filePath = strFolderMp3 + waveName;
        boolean reloadFromServer = false;
        // Forced reload defaults to false when the argument is absent.
        if(this.arguments.containsKey("extra.res.reloadfromserver")){
            reloadFromServer = this.arguments.getBoolean("extra.res.reloadfromserver");
        }
        // The current time is added as a query string only to the download URL, so the file name
        // stays stable while each request URL differs.
        ret = downloadWave(path+"?"+System.currentTimeMillis(), strFolderMp3, waveName, reloadFromServer);
		// On failure filePath is cleared and code 521 is returned; url is not changed by this
		// path.
		if (!ret) {
            filePath = null;
			result = new ServiceException(
					521, "download wave file error.");
			return;
		}

		result = new ServiceException(ServiceException.ResultCode.SUCCESS);
	}

	/**
	 * Calls the download helper again only when it returns -2; just 0 and 1 count as success, so a
	 * second -2 or any other value is failure.
	 */
	private boolean downloadWave(String url, String folder, String name, boolean reloadFromServer){
        int iSuccess = DownloadUtils.download(url, folder, name, reloadFromServer);
        if (iSuccess == -2) {// 重试一次
            iSuccess = DownloadUtils.download(url, folder, name, reloadFromServer);
        }
        
        if (iSuccess == 1 || iSuccess == 0) {
            return true;
        } else {
            return false;
        }
	}

	/**
	 * Null before the first load, after a fallback to a remote URL and after a failed invitation
	 * download.
	 */
	public String getFilePath() {
		return filePath;
	}
	
	public String getUrl(){
	    return url;
	}
}
