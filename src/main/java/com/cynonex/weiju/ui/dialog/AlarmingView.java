/*
 * Shows an alarm popup that flips between two faces: a list of alarm records with an unread count,
 * and a password entry face. While attached it plays a bundled sound once on the ring stream and
 * vibrates until a button is pressed, the sound ends or the view is detached. Each button click
 * stops sound and vibration, may start a two-half 3D flip that swaps the faces through
 * DisplayNextView and SwapViews, and then reports the click's integer tag to the DialogCallback.
 * Callers fill the shared record list through add, and AlarmAdapter renders it with per-day group
 * headers.
 */
package com.cynonex.weiju.ui.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cynonex.weiju.R;
import com.cynonex.weiju.db.base.AlarmRecord;
import com.cynonex.weiju.ui.adapter.DataListAdapter;
import com.cynonex.weiju.ui.animation.Rotate3dAnimation;
import com.cynonex.weiju.ui.security.alarm.AlarmSensorType;
import com.cynonex.weiju.ui.security.alarm.AlarmZone;
import com.cynonex.weiju.utils.FontUtils;
import com.cynonex.weiju.utils.TimeUtils;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 报警主界面弹出框
 */
@SuppressLint("NewApi")
public class AlarmingView extends RelativeLayout implements View.OnClickListener {

	/**
	 * Passed as the third argument of every DialogCallback call made from onClick.
	 */
	public static final String TAG = AlarmingView.class.getCanonicalName();

	public static final int SCREEN_PAGE_LIMIT = 3;
	// 0:报警列表界面
	private View mAlarmView;
	private ListView mListView;
	private TextView mUnreadTextView;
	private TextView mKnowTextView;
	private TextView mAlarmCancelTextView;
	// 密码界面
	private View mPWView;
	private TextView mBackView;
	/**
	 * Reads the OK button; onTextChanged enables it only while the password field holds at least
	 * one character.
	 */
	TextView mOKView;
	EditText mPWEditText;
	private CheckBox mPWCheckBox;
	// 数据
	private AlarmAdapter mAdapter;
	/**
	 * The same list instance is handed to AlarmAdapter, so add and clear change what the adapter
	 * shows without giving it a new list.
	 */
	private List<AlarmRecord> mAlarmList;
	private DialogCallback mCallback;
	private MediaPlayer mMediaPlayer;
	/**
	 * Set on each attach and read by the completion listener, onClick and onDetachedFromWindow,
	 * which all check it for null except the completion listener.
	 */
	Vibrator mVibrator;

	public AlarmingView(Context context) {
		super(context);
	}

	public AlarmingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The player is created when missing, as detaching releases it; the vibrator is
		// fetched again on each attach.
		if (mMediaPlayer == null) {
			mMediaPlayer = new MediaPlayer();
		}
		try {
			// The asset is played through its offset and length inside the package file; the
			// descriptor can be closed once setDataSource has read them.
			AssetFileDescriptor fileDescriptor = getContext().getAssets().openFd("alarm.mp3");
			FileDescriptor fd = fileDescriptor.getFileDescriptor();
			mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
			mMediaPlayer.setDataSource(fd, fileDescriptor.getStartOffset(), fileDescriptor.getLength());
			fileDescriptor.close();
			// Plays the sound once; vibration keeps going on its own pattern until something
			// cancels it.
			mMediaPlayer.setLooping(false);
			mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					// When the sound finishes, vibration is cancelled too, so both alerts end
					// together.
					mp.stop();
					mVibrator.cancel();
				}
			});
			mMediaPlayer.prepare();
			mMediaPlayer.start();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern index 0 is the first delay and repeat index 0 makes the vibrator loop the whole
		// pattern: wait 2000 ms, vibrate 2000 ms, again and again until cancel is called.
		mVibrator.vibrate(new long[] { 2000, 2000 }, 0);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Releasing and nulling the player makes the next attach build a fresh one rather than
		// reuse a released instance.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Any button press silences the alarm first, whichever face it came from.
		if (mMediaPlayer != null) {
			mMediaPlayer.stop();
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}
		// Tags are the integers set in onFinishInflate: 261 on the acknowledge button, 96 on
		// cancel-alarm, 256 on back and 265 on OK.
		int tag = (Integer) v.getTag();
		switch (tag) {
		case 96:
			// Cancel-alarm turns the view from 0 to 90 degrees; SwapViews then shows the password
			// face and finishes from 270 to 360.
			applyRotation(96, 0, 90f);
			break;
		case 256:
			// Back runs the flip the other way: 360 to 270, then SwapViews shows the list face and
			// finishes from 90 to 0.
			applyRotation(256, 360f, 270f);
			break;
		case 265:
			// The trimmed password rides on the clicked view under R.id.tag_first, so the callback
			// can read it from v.
			v.setTag(R.id.tag_first, mPWEditText.getText().toString().trim());
			break;
		default:
			break;
		}
		if (mCallback != null) {
			// The callback runs after any flip has only been started, not finished; the
			// acknowledge tag 261 reaches it with no flip at all.
			mCallback.callback(v, tag, TAG);
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mAlarmView = findViewById(R.id.alarmView);
		// 报警视图
		mListView = (ListView) mAlarmView.findViewById(R.id.listview);
		mUnreadTextView = (TextView) mAlarmView.findViewById(R.id.unreadTextView);
		mKnowTextView = (TextView) mAlarmView.findViewById(R.id.leftTextView);
		mAlarmCancelTextView = (TextView) mAlarmView.findViewById(R.id.rightTextView);
		// 密码视图
		mPWView = findViewById(R.id.pwView);
		mBackView = (TextView) mPWView.findViewById(R.id.leftTextView);
		mOKView = (TextView) mPWView.findViewById(R.id.rightTextView);
		mPWEditText = (EditText) mPWView.findViewById(R.id.pwEditText);
		mPWCheckBox = (CheckBox) mPWView.findViewById(R.id.pwCheckBox);

		// 重设视图大小
		LayoutParams paramsAlarm = (LayoutParams) mAlarmView.getLayoutParams();
		// Both faces get the same width from dialog_width and wrap their height, so the flip swaps
		// faces of equal width.
		paramsAlarm.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		paramsAlarm.height = LayoutParams.WRAP_CONTENT;
		mAlarmView.setLayoutParams(paramsAlarm);

		LayoutParams paramsPW = (LayoutParams) mPWView.getLayoutParams();
		paramsPW.width = getResources().getDimensionPixelSize(R.dimen.dialog_width);
		paramsPW.height = LayoutParams.WRAP_CONTENT;
		mPWView.setLayoutParams(paramsPW);

		// 设置文字和点击事件
		mKnowTextView.setTag(261);
		mAlarmCancelTextView.setTag(96);
		mBackView.setTag(256);
		mOKView.setTag(265);

		mKnowTextView.setText(R.string.general_konw);
		mAlarmCancelTextView.setText(R.string.general_cancel_alarm);
		mBackView.setText(R.string.general_back);
		mOKView.setText(R.string.general_ok);

		mKnowTextView.setOnClickListener(this);
		mAlarmCancelTextView.setOnClickListener(this);
		mBackView.setOnClickListener(this);
		mOKView.setOnClickListener(this);

		// 显示密码
		mPWEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
			}
		});
		mPWEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() <= 0) {
					mOKView.setEnabled(false);
				} else {
					mOKView.setEnabled(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) {}
		});
		mPWCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					mPWEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				} else {
					// Unchecked hides the characters; checked shows them as typed.
					mPWEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
				}
				CharSequence text = mPWEditText.getText();
				// Moves the cursor to the end so switching the transformation leaves it after the
				// last character.
				mPWEditText.setSelection(text.toString().length());
			}
		});

		// Starts on the list face; the password face stays gone until a flip.
		setVisibleFace(true);
		// init dataList
		mAlarmList = new ArrayList<AlarmRecord>();
		mAdapter = new AlarmAdapter(getContext(), mAlarmList);
		mListView.setAdapter(mAdapter);
		// Shows "0" in the unread count before any record arrives.
		notifyDataSetChanged();
	}

	public void setVisibleFace(boolean showAlarmList) {
		if (showAlarmList) {
			mAlarmView.setVisibility(View.VISIBLE);
			mPWView.setVisibility(View.GONE);
		} else {
			mPWView.setVisibility(View.VISIBLE);
			mAlarmView.setVisibility(View.GONE);
		}
	}

	public EditText getPwdEdit() {
		return mPWEditText;
	}

	// 开始前半段翻转动画，结束后切换到另一个视图
	private void applyRotation(int tag, float startAngle, float swapAngle) {
		// 计算视图旋转的中心点, 主要是用在X轴和Y轴翻转
		final float centerX = getWidth() / 2.0f;
		final float centerY = getHeight() / 2.0f;
		final Rotate3dAnimation rotation;
		// 创建一个新的Rotate3dAnimation对象
		rotation = new Rotate3dAnimation(startAngle, swapAngle, centerX, centerY, 450, true);
		rotation.setDuration(300);
		// Fill-after keeps the view at the end angle so the face does not snap back between the
		// two halves.
		rotation.setFillAfter(true);
		rotation.setInterpolator(new AccelerateInterpolator());
		rotation.setAnimationListener(new DisplayNextView(tag));
		startAnimation(rotation);
	}

	// 动画监听器设置动画
	private final class DisplayNextView implements Animation.AnimationListener {
		private final int tag;

		private DisplayNextView(int tag) {
			this.tag = tag;
		}

		public void onAnimationStart(Animation animation) {}

		public void onAnimationEnd(Animation animation) {
			// The swap is posted to the view's message queue, so it runs after this end callback
			// has returned.
			post(new SwapViews(tag));
		}

		public void onAnimationRepeat(Animation animation) {}
	}

	// 交换视图
	private final class SwapViews implements Runnable {
		private final int tag;

		public SwapViews(int tag) {
			this.tag = tag;
		}

		public void run() {
			if (tag == 96) {
				View container = mAlarmView;
				float centerX = container.getWidth() / 2.0f;
				float centerY = container.getHeight() / 2.0f;
				// A face that has not been laid out reports 0 width or height; measuring it gives
				// a usable centre for the second half.
				if (centerX == 0 || centerY == 0) {
					container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					centerX = container.getMeasuredWidth() / 2.0f;
					centerY = container.getMeasuredHeight() / 2.0f;
				}
				// Faces are swapped while the view is turned edge-on, at 90 or 270 degrees.
				setVisibleFace(false);

				Rotate3dAnimation rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 450, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				startAnimation(rotation);
			} else if (tag == 256) {
				View container = mPWView;
				float centerX = container.getWidth() / 2.0f;
				float centerY = container.getHeight() / 2.0f;
				if (centerX == 0 || centerY == 0) {
					container.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
					centerX = container.getMeasuredWidth() / 2.0f;
					centerY = container.getMeasuredHeight() / 2.0f;
				}
				setVisibleFace(true);

				Rotate3dAnimation rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 450, false);
				rotation.setDuration(300);
				rotation.setFillAfter(true);
				rotation.setInterpolator(new DecelerateInterpolator());
				startAnimation(rotation);
			}
		}
	}

	/**
	 * Appends the records and refreshes both the unread count and the list.
	 */
	public void add(List<AlarmRecord> list) {
		mAlarmList.addAll(list);
		notifyDataSetChanged();
	}

	public void add(AlarmRecord msg) {
		mAlarmList.add(msg);
		notifyDataSetChanged();
	}

	public void clear() {
		// Refreshes neither the unread count nor the list; notifyDataSetChanged does that.
		mAlarmList.clear();
	}

	public void notifyDataSetChanged() {
		// The count is the list size, so three records show "3".
		mUnreadTextView.setText(mAlarmList.size() + "");
		mAdapter.notifyDataSetChanged();
	}

	public void setCallback(DialogCallback callback) {
		mCallback = callback;
	}

	/**
	 * Affects only the list face; its width becomes twice dialog_two_btn_width while the password
	 * face keeps dialog_width.
	 */
	public void setHeight(int height) {
		if (mAlarmView != null) {
			LayoutParams params = (LayoutParams) mAlarmView.getLayoutParams();
			params.width = getResources().getDimensionPixelSize(R.dimen.dialog_two_btn_width) * 2;
			params.height = height;
			mAlarmView.setLayoutParams(params);
		}
	}

	/**
	 * Built once per inflated row and stored as the row view's tag so recycled rows skip the
	 * lookups.
	 */
	static class AlarmViewHolder {
		View groupView;
		TextView locationTextView;
		TextView locationTipTextView;
		TextView typeTextView;
		TextView timeTextView;
		ImageView typeImageView;
		TextView groupTextView;

		public AlarmViewHolder(View root) {
			groupView = root.findViewById(R.id.groupView);
			locationTextView = (TextView) root.findViewById(R.id.locationTextView);
			locationTipTextView = (TextView) root.findViewById(R.id.locationTipTextView);
			typeTextView = (TextView) root.findViewById(R.id.typeTextView);
			timeTextView = (TextView) root.findViewById(R.id.timeTextView);
			timeTextView.setTypeface(FontUtils.getTypeface(FontUtils.TIME_FONT));
			typeImageView = (ImageView) root.findViewById(R.id.typeImageView);
			groupTextView = (TextView) root.findViewById(R.id.groupTextView);
			groupTextView.setTypeface(FontUtils.getTypeface(FontUtils.TIME_FONT));
		}

		/**
		 * A date header shows on the first row and wherever the day differs from the row above;
		 * for rows at 09:00 and 18:00 on one day and 08:00 the next, the headers show on rows 0
		 * and 2 and hide on row 1.
		 */
		public void setTimeInfo(int position, AlarmRecord data, long preTime) {
			long time = data.getTime();
			if (position == 0) {
				groupView.setVisibility(View.VISIBLE);
				String timeGruop = TimeUtils.formatDate(time);
				groupTextView.setText(timeGruop);
			} else {
				if (TimeUtils.isSameDay(preTime, time)) {
					groupView.setVisibility(View.GONE);
				} else {
					groupView.setVisibility(View.VISIBLE);
					String timeGruop = TimeUtils.formatDate(time);
					groupTextView.setText(timeGruop);
				}
			}
			String formatTime = TimeUtils.formatTime(time);
			timeTextView.setText(formatTime);
		}

	}

	public class AlarmAdapter extends DataListAdapter<AlarmRecord> {

		/**
		 * Points the adapter's own context and list fields at the arguments, so the list it
		 * renders is the one AlarmingView edits.
		 */
		public AlarmAdapter(Context context, List<AlarmRecord> data) {
			super(context, data);
			mContext = context;
			mList = data;
		}

		@Override
		public View getCustomView(int position, View convertView, ViewGroup parent) {
			View view = null;
			AlarmViewHolder holder = null;
			AlarmRecord data = mList.get(position);
			if (convertView != null) {
				holder = (AlarmViewHolder) convertView.getTag();
				view = convertView;
			} else {
				// A new row gets a holder stored as its tag; a recycled row reuses the holder
				// already on it.
				view = LayoutInflater.from(mContext).inflate(R.layout.dialog_alarming_listitem, null);
				holder = new AlarmViewHolder(view);
				view.setTag(holder);
			}
			setValue(position, holder, data);
			return view;
		}

		private void setValue(int position, AlarmViewHolder holder, AlarmRecord data) {
			// Row 0 keeps preTime at 0, but setTimeInfo ignores preTime for that row.
			long preTime = 0;
			if (position != 0) {
				preTime = mList.get(position - 1).getTime();
			}
			holder.setTimeInfo(position, data, preTime);

			int type = data.getSensorId();
			String typeName = AlarmSensorType.convertIDToName(type);
			holder.typeTextView.setText(typeName);

			int zoneId = data.getZoneId();
			String zoneName = AlarmZone.convertIDToName(zoneId);
			holder.locationTextView.setText(zoneName);
			// The tip text inserts the sensor type name into the security_alarm_alarm_type format
			// string.
			holder.locationTipTextView.setText(String.format(mContext.getString(R.string.security_alarm_alarm_type),
					typeName));
			holder.typeImageView.setImageResource(AlarmSensorType.getDrawableRes(type));
			ViewGroup.LayoutParams params = holder.typeImageView.getLayoutParams();
			// The icon size is applied on every bind, so recycled rows always end up the same
			// size.
			params.width = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_circle_unread_width);
			params.height = mContext.getResources().getDimensionPixelSize(R.dimen.timeline_circle_unread_height);
			holder.typeImageView.setLayoutParams(params);
		}

	}

}
