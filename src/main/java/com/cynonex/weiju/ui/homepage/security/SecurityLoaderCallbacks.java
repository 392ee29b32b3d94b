/*
 * Creates each loader that the security fragment starts and handles its result, keyed by loader
 * id, writing results back into the fragment's views and fields. onCreateLoader maps ids to tasks.
 * onLoadFinished destroys the finished loader, updates the matching view and, for the statistics
 * and record ids, starts the next load so that refreshes run one after another. Alarm mode reads
 * and writes store the mode in AccountSettings, and the wave key result decides what the fragment
 * plays.
 */
package com.cynonex.weiju.ui.homepage.security;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;
import android.text.TextUtils;

import com.cynonex.weiju.R;
import com.cynonex.weiju.result.ServiceException;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.task.AlarmModeController;
import com.cynonex.weiju.task.AlarmRecordLoader;
import com.cynonex.weiju.task.AlarmStatisticsTask;
import com.cynonex.weiju.task.ArrivedListLoader;
import com.cynonex.weiju.task.CallRecordTask;
import com.cynonex.weiju.task.MonitorDeviceTask;
import com.cynonex.weiju.task.WaveResTask;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.LoaderUtils;
import com.cynonex.weiju.utils.ToastUtils;

class SecurityLoaderCallbacks implements LoaderManager.LoaderCallbacks<ServiceException> {

	/**
	 * Every result path checks fragment.getActivity() first, so results that arrive after the
	 * fragment detaches change nothing.
	 */
	final SecurityFragment fragment;

	SecurityLoaderCallbacks(SecurityFragment f) {
		this.fragment = f;
	}

	@Override
	public Loader<ServiceException> onCreateLoader(int id, Bundle args) {
		// Ids not listed below return null.
		Loader<ServiceException> task = null;
		if (id == 21) {
			task = new AlarmStatisticsTask(fragment.getActivity(), args);
		} else if (id == 18) {
			task = new ArrivedListLoader(fragment.getActivity(), args);
		} else if (id == 20) {
			task = new CallRecordTask(fragment.getActivity(), args);
		} else if (id == 19) {
			task = new AlarmRecordLoader(fragment.getActivity(), args);
		} else if (id == 433) {
			task = new AlarmModeController(fragment.getActivity(), args);
		} else if (id == 434) {
			// A mode change shows a loading indicator with disarm text for mode 0 and deploy text
			// for any other mode. Case 434 in onLoadFinished hides it again.
			int alarmModeKey = args.getInt("extra.mode.key");
			if (alarmModeKey == 0) {
				LoaderUtils.showLoading(fragment.getActivity(), 0,
						fragment.getResources().getString(R.string.security_alarm_disalarming));
			} else {
				LoaderUtils.showLoading(fragment.getActivity(), 0,
						fragment.getResources().getString(R.string.security_alarm_deploying));
			}
			task = new AlarmModeController(fragment.getActivity(), args);
		} else if (id == 342) {
			task = new WaveResTask(fragment.getActivity(), args);
		}
		return task;
	}

	@Override
	public void onLoaderReset(Loader<ServiceException> loader) {
	}

	@Override
	public void onLoadFinished(Loader<ServiceException> loader, ServiceException result) {
		if (fragment.getActivity() != null) {
			// Destroying the finished loader keeps its result from being delivered a second time,
			// and lets the next request with the same id build a new task.
			fragment.getActivity().getLoaderManager().destroyLoader(loader.getId());
			switch (loader.getId()) {
			case 21: {
				AlarmStatisticsTask statisticsTask = (AlarmStatisticsTask) loader;
				AlarmStatisticsTask.StatisticsResult statisticsResult = statisticsTask.statistics;
				fragment.setRecordView(fragment.mArrivedView, statisticsResult.arrivedTotal,
						statisticsResult.arrivedCount);
				fragment.setRecordView(fragment.mCallView, statisticsResult.callTotal,
						statisticsResult.callCount);
				fragment.setRecordView(fragment.mAlarmView, statisticsResult.alarmTotal,
						statisticsResult.alarmCount);
				fragment.setDefenceModeView(fragment.mDefenceView, statisticsResult.status);
				fragment.setAccessMonitorView(statisticsResult.monitorDevice);

				// True only for the first statistics result after resume or login. Clearing the
				// flag stops later statistics loads from restarting the record chain.
				boolean isSync = (Boolean) AccountSettings.get(fragment.getActivity(),
						"key.refresh.sync");
				if (isSync) {
					AccountSettings.put(fragment.getActivity(), "key.refresh.sync", false);
					fragment.loadArrivedRecord(true);
				}
				break;
			}
			case 18: {
				ArrivedListLoader arrivedLoader = (ArrivedListLoader) loader;
				fragment.setRecordView(fragment.mArrivedView, arrivedLoader.rangeTotal,
						arrivedLoader.rangeCount);
				// Each record result starts the next load: 18 leads to 20, and 20 leads to 19.
				fragment.loadCallRecord(true);
				break;
			}
			case 20: {
				CallRecordTask callRecordTask = (CallRecordTask) loader;
				fragment.setRecordView(fragment.mCallView, callRecordTask.recordCount,
						callRecordTask.newRecordCount);
				fragment.loadAlarmRecord(true);
				break;
			}
			case 19: {
				AlarmRecordLoader alarmRecordLoader = (AlarmRecordLoader) loader;
				fragment.setRecordView(fragment.mAlarmView, alarmRecordLoader.recordCount,
						alarmRecordLoader.newRecordCount);
				break;
			}
			case 327: {
				MonitorDeviceTask monitorDeviceTask = (MonitorDeviceTask) loader;
				fragment.setAccessMonitorView(monitorDeviceTask.currentMonitor);
				break;
			}
			case 433: {
				// On success the mode is stored and drawn. On failure the mode list is hidden, and
				// the error appears only if the user tapped the defence card.
				if (result.isValid()) {
					AlarmModeController alarmModeController = (AlarmModeController) loader;
					int defenceMode = alarmModeController.modeResult.getMode();
					AccountSettings.put(fragment.getActivity(), "key.alarm.mode", defenceMode);
					fragment.setDefenceModeView(fragment.mDefenceView, defenceMode);
				} else {
					fragment.setDefenceModeView(fragment.mDefenceView, -1);
					if (fragment.mAlarmModeClick) {
						ToastUtils.show(fragment.getActivity(), result.getUserMessage());
					}
				}
				fragment.mAlarmModeClick = false;
				break;
			}
			case 342: {
				handleWaveAKey((WaveResTask) loader, result);
				break;
			}
			case 434: {
				// Hides the indicator shown in onCreateLoader, for both success and failure.
				LoaderUtils.hideLoading();
				AlarmModeController alarmModeController = (AlarmModeController) loader;
				if (result.isValid()) {
					AccountSettings.put(fragment.getActivity(), "key.alarm.mode", alarmModeController.modeKey);
					int messageId = R.string.security_alarm_deploy_success;
					if (alarmModeController.modeKey == 0) {
						messageId = R.string.security_alarm_disalarm_success;
						// The password dialog is dismissed only when disarming succeeds, so after
						// a failure it stays open for another try.
						if (fragment.mPasswordDialog != null && fragment.mPasswordDialog.isVisible()) {
							fragment.mPasswordDialog.dismiss();
						}
					}
					ToastUtils.show(fragment.getActivity(), messageId);
					Logger2.debug(SecurityFragment.TAG, "alarmModeLoader.mModeKey = " + alarmModeController.modeKey);
					fragment.setDefenceModeView(fragment.mDefenceView, alarmModeController.modeKey);
				} else {
					int messageId = R.string.security_alarm_deploy_failed;
					if (alarmModeController.modeKey == 0) {
						messageId = R.string.security_alarm_disalarm_failed;
					}
					// The server's message is preferred, and the local deploy or disarm failure
					// text is used when that message is empty.
					String desc = result.getUserMessage();
					if (TextUtils.isEmpty(desc)) {
						desc = fragment.getString(messageId);
					}
					ToastUtils.show(fragment.getActivity(), desc);
				}
			}
			default:
				break;
			}
		}
	}


	/**
	 * 获取钥匙资源结果返回处理
	 * @param task
	 * @param exception
	 */
	private void handleWaveAKey(WaveResTask task, ServiceException exception) {
		// Cleared before the activity check, so a later tap can start a new load even if this
		// result is dropped.
		fragment.isLoadingFile = false;

		if (fragment.getActivity() != null) {
			fragment.getActivity().getLoaderManager().destroyLoader(task.getId());

			String path = task.getFilePath();
			String url = task.getUrl();

			// Success prefers the local file over the URL. DOWNLOAD_ERROR plays the URL. Other failures
			// fall back to a local file, and show an error only when none exists.
			if (exception.isValid()) {
				if (fragment.isPlayingAfterLoader) {
					if (!TextUtils.isEmpty(path))
						fragment.playWave(path);
					else if (!TextUtils.isEmpty(url))
						fragment.playWave(url);
				}
			} else if (exception.getCode() == ServiceException.ResultCode.DOWNLOAD_ERROR) {
				// The URL is passed without an emptiness check; playWave shows its error toast
				// when the URL is empty.
				if (fragment.isPlayingAfterLoader)
					fragment.playWave(task.getUrl());
			} else {
				if (!TextUtils.isEmpty(path)) {
					if (fragment.isPlayingAfterLoader)
						fragment.playWave(path);
				} else {
					// This toast appears whether or not playback was requested.
					ToastUtils.show(fragment.getActivity(), exception.getUserMessage());
				}
			}
		}
	}

}
