/*
 * Receives push broadcasts and branches on the integer "action" extra. Action 10001 carries a JSON
 * payload that is either handed to PushProcessService or shown as a notification. Action 10002
 * carries a client id, which is stored in static state. The static clientId and clientIdSent
 * fields are shared with registerClientId, which sends the id at most once per process and only
 * after one has arrived. onReceive calls registerClientId right away when the application reports
 * a logged-in user.
 */
package com.cynonex.weiju.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.cynonex.weiju.R;
import com.cynonex.weiju.WeijuApplication;
import com.cynonex.weiju.db.base.Account;
import com.cynonex.weiju.net.request.register.RegistrationIdRequest;
import com.cynonex.weiju.utils.ActivityHelper;
import com.cynonex.weiju.settings.AccountSettings;
import com.cynonex.weiju.ui.activity.WelcomActivity;
import com.cynonex.weiju.ui.life.bulletin.BulletinListFragment;
import com.cynonex.weiju.ui.security.arrived.ArrivedRecordFragment;
import com.cynonex.weiju.ui.security.call.CallRecordFragment;
import com.cynonex.weiju.utils.Logger2;
import com.cynonex.weiju.utils.ToastUtils;
import com.cynonex.weiju.utils.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	// payload json object keys
	private static final String EVENT_TYPE_KEY = "evtt";
	private static final String AK_KEY = "ak";
	private static final String CURSOR_ID_KEY = "eid";
	private static final String TITLE_KEY = "tle";

	private static final String TAG = PushReceiver.class.getCanonicalName();

	/**
	 * Set only by the client-id broadcast and null until then, so registerClientId does nothing
	 * before that broadcast arrives.
	 */
	private static String clientId = null;
	/**
	 * Becomes true once a request has been executed; after that, later calls send nothing, even if
	 * a new client id arrives.
	 */
	private static boolean clientIdSent = false;

	/**
	 * Sends only when a client id is stored and nothing has been sent yet; with a null listener,
	 * nothing here reacts to the reply.
	 */
	public static void registerClientId() {
		if (!clientIdSent && clientId != null) {
			RegistrationIdRequest pushTask = new RegistrationIdRequest(clientId);
			pushTask.setListener(null);
			pushTask.execute();
			clientIdSent = true;
		}
	}

	/**
	 * Event types 3, 4 and 1 pick both a title string and a target fragment tag, while 5 picks
	 * only a title and leaves the tag null. Any other value keeps the generic
	 * push_new_notification title. Example: evt 4 gives the push_new_missedcall title, the
	 * CallRecordFragment tag, request code 4 and notification id 204.
	 */
	private void showNotification(Context context, int evt, String title) {
		String fragmentTag = null;
		int resId = R.string.push_new_notification;
		switch (evt) {
		case 3:
			resId = R.string.push_new_arrived;
			fragmentTag = ArrivedRecordFragment.TAG;
			break;
		case 4:
			resId = R.string.push_new_missedcall;
			fragmentTag = CallRecordFragment.TAG;
			break;
		case 5:
			resId = R.string.push_new_message;
			break;
		case 1:
			resId = R.string.push_new_bulletin;
			fragmentTag = BulletinListFragment.TAG;
			break;
		default:
			break;
		}

		// The app name serves as the ticker text and as the body text when the payload title is
		// null.
		final String message = context.getResources().getString(R.string.app_name);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);

		android.support.v4.app.NotificationCompat.Builder nBuilder = new NotificationCompat.Builder(
				WeijuApplication.getInstance().getApplicationContext());

		nBuilder.setLargeIcon(largeIcon).setSmallIcon(R.drawable.ic_push_small)
				.setContentTitle(context.getResources().getString(resId))
				.setContentText(title != null ? title : message)
				.setTicker(message).setWhen(System.currentTimeMillis())
				.setDefaults(Notification.DEFAULT_SOUND);

		Notification notification = nBuilder.build();

		// WelcomActivity gets the fragment tag under "com.cynonex.weiju.fragment", and the tag may
		// be null.
		Intent intent = new Intent(context, WelcomActivity.class);
		intent.putExtra("com.cynonex.weiju.fragment", fragmentTag);

		// one pending intent per event type, so each notification keeps its own target fragment
		PendingIntent pendingIntent = PendingIntent.getActivity(context, evt,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.contentIntent = pendingIntent;

		// The id is the event type plus 200, so a new push of the same type replaces the earlier
		// notification instead of adding another.
		notificationManager.notify(evt + 200,
				notification);
	}

	/**
	 * Passes the event type and cursor id to PushProcessService as extras; the result is always
	 * true, and onReceive does not read it.
	 */
	private boolean startProcessService(Context context, int evt, int cursorId) {
		Intent intent = new Intent(context, PushProcessService.class);
		intent.putExtra("com.cynonex.weiju.push.eventtype", evt);
		intent.putExtra("com.cynonex.weiju.push.cursorid", cursorId);
		context.startService(intent);
		return true;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		// The extras bundle is read without a null check, so every broadcast this receiver handles
		// is expected to carry extras.
		Logger2.debug(TAG, "onReceive() action = " + bundle.getInt("action"));

		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray("payload");
			String taskid = bundle.getString("taskid");
			String messageid = bundle.getString("messageid");

			Logger2.debug(TAG, "Got taskid : " + taskid);
			Logger2.debug(TAG, "Got messageid : " + messageid);

			if (payload != null) {
				// Bytes are decoded with the platform default charset.
				String data = new String(payload);
				Logger2.debug(TAG, "Got Payload : " + data);
				if (AppConfig.isDemoMode()) {
					ToastUtils.show(context, "Trans Data : " + data);
				}
				try {
					JSONObject jsonObject = new JSONObject(data);
					// All four keys are required: a missing key or a payload that is not JSON
					// throws JSONException, which is caught below, and the push is dropped.
					int evt = jsonObject.getInt(EVENT_TYPE_KEY);
					String ak = jsonObject.getString(AK_KEY);
					int cursorId = jsonObject.getInt(CURSOR_ID_KEY);
					String title = jsonObject.getString(TITLE_KEY).toString();
					Logger2.debug(TAG, "ak : " + ak);
					Logger2.debug(TAG, "cursorID : " + cursorId);
					Logger2.debug(TAG, "title : " + title);

					Account accountInfo = AccountSettings
							.getAccount(context);

					// Acts only when an account is stored and its key begins with the payload's
					// ak. Example: the account key "abc123" matches an ak of "abc", and pushes for
					// any other key are ignored.
					if (accountInfo != null
							&& accountInfo.getAccountKey().startsWith(ak)) {
						// Event 2 always goes to the service and skips the do-not-disturb and
						// foreground checks.
						if (evt == 2) {
							startProcessService(context, evt, cursorId);
						} else {
							// The "key.dnd.switch" setting is cast to Boolean; when it is true,
							// the push is only logged.
							if (!(Boolean) AccountSettings.get(context,
									"key.dnd.switch")) {
								// In the background the user gets a notification; in the
								// foreground the service fetches the data instead and no
								// notification is shown.
								if (ActivityHelper.isInBackground(context)) {
									Logger2.debug(TAG, "TODO, show notification.");
									showNotification(context, evt, title);
								} else {
									Logger2.debug(TAG, "TODO, get newest data.");
									startProcessService(context, evt, cursorId);
								}
							} else {
								Logger2.debug(TAG,
										"DND switch on, shield push message.");
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				if (AppConfig.isDemoMode()) {
					ToastUtils.show(context, "Trans Data : null");
				}
			}
			break;

		case 10002:
			String cid = bundle.getString("clientid");
			// Stored even when no user is logged in, so a later registerClientId call can still
			// send it.
			clientId = cid;
			if (WeijuApplication.getInstance().isLoggedIn()) {
				PushReceiver.registerClientId();
			}
			break;
		default:
			break;
		}
	}
}
