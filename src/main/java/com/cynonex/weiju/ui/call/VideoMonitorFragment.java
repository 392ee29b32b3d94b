/*
 * Shows a call's remote video with the local camera preview layered over it, and lets the user
 * zoom the remote video with a double tap and pan it by dragging. onCreateView wires both surfaces
 * into an AndroidVideoWindowImpl whose callbacks hand ready or destroyed surfaces to the voip
 * core. onResume and onPause attach and detach that window and resume or pause the GL view.
 * Touches on the video go to a GestureDetector built in onResume, which calls onDoubleTap and
 * onScroll; these share a zoom factor and a center within 0..1 and send them to the current call.
 * The host activity, stored in onAttach, is told of each touch.
 */
package com.cynonex.weiju.ui.call;

import android.app.Activity;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.voip.CallStateChecker;
import com.cynonex.voip.CynonexVoipManager;
import com.cynonex.voip.VoipServiceProxy;
import com.cynonex.voip.core.CynonexVoipCore;
import com.cynonex.voip.mediastream.Log;
import com.cynonex.voip.mediastream.video.AndroidVideoWindowImpl;
import com.cynonex.voip.mediastream.video.capture.hwconf.AndroidCameraConfiguration;
import com.cynonex.weiju.R;

public class VideoMonitorFragment extends Fragment implements GestureDetector.OnDoubleTapListener,
		GestureDetector.OnGestureListener {
	/**
	 * Zoom state shared by onDoubleTap and onScroll: a factor of 1 means not zoomed, and both
	 * center coordinates are kept within 0..1 of the frame.
	 */
	private float mZoomFactor = 1.f;
	private float mZoomCenterX;
	private float mZoomCenterY;
	MonitorFullScreenActivity monitorFullScreenActivity;
	SurfaceView mVideoView;
	SurfaceView mCaptureView;
	private AndroidVideoWindowImpl androidVideoWindowImpl;
	GestureDetector mGestureDetector;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.call_video, container, false);
		mVideoView = (SurfaceView) view.findViewById(R.id.videoSurface);
		mCaptureView = (SurfaceView) view.findViewById(R.id.videoCaptureSurface);
		// Camera preview surfaces need the push-buffer type on older Android versions; later
		// versions ignore it and set the type when needed.
		mCaptureView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		fixZOrder(mVideoView, mCaptureView);

		androidVideoWindowImpl = new AndroidVideoWindowImpl(mVideoView, mCaptureView,
				new AndroidVideoWindowImpl.VideoWindowListener() {
					@Override
					public void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
						// Each callback fetches the core afresh and does nothing once the manager
						// is destroyed, so surfaces reported after that are not handed to the
						// core.
						CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
						if (evCore != null) {
							evCore.setVideoWindow(vw);
							// The field follows the surface the window reports, so GL resume and
							// zoom sizing use the surface that is actually rendering.
							mVideoView = surface;
						}
					}

					@Override
					public void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw) {
						CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
						if (evCore != null) {
							evCore.setVideoWindow(null);
						}

					}

					@Override
					public void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface) {
						CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
						if (evCore != null) {
							mCaptureView = surface;
							evCore.setPreviewWindow(mCaptureView);
						}
					}

					@Override
					public void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw) {
						CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
						if (evCore != null) {
							evCore.setPreviewWindow(null);
						}
					}
				});

		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Every touch is consumed so the detector sees whole gestures, and each touch also
				// asks the host to show any hidden call controls.
				mGestureDetector.onTouchEvent(event);
				if (monitorFullScreenActivity != null) {
					monitorFullScreenActivity.displayVideoCallControlsIfHidden();
				}
				return true;
			}
		});

		return view;
	}

	private void fixZOrder(SurfaceView video, SurfaceView preview) {
		// Remote video stays below the window, and the preview is placed above it.
		video.setZOrderOnTop(false);
		preview.setZOrderOnTop(true);
		preview.setZOrderMediaOverlay(true); // Needed to be able to display
												// control layout over
												// PREVIEW

	}

	/**
	 * 切换视频预览
	 */
	public void switchCamera() {
		try {
			CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
			if (evCore != null) {
				// Cycles to the next camera index modulo the camera count: with 2 cameras, device
				// 1 becomes 0. With no camera the modulo by zero throws ArithmeticException, which
				// is caught below.
				evCore.setVideoDevice((evCore.getVideoDevice() + 1)
						% AndroidCameraConfiguration.retrieveCameras().length);
				VoipServiceProxy.getInstance().refreshCamera();

				// After the service refreshes the camera, the preview surface is attached again so
				// the new camera draws into it.
				if (mCaptureView != null) {
					evCore.setPreviewWindow(mCaptureView);
				}
			}
		} catch (ArithmeticException ae) {
			Log.e("Cannot swtich camera : no camera");
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onResume();
		}

		if (androidVideoWindowImpl != null) {
			// Locks on the window object while handing it to the core, as onPause does when
			// removing it.
			synchronized (androidVideoWindowImpl) {
				CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
				if (evCore != null) {
					evCore.setVideoWindow(androidVideoWindowImpl);
				}
			}
		}
		// The detector is rebuilt on each resume, using the host activity as its context.
		mGestureDetector = new GestureDetector(monitorFullScreenActivity, this);
	}

	@Override
	public void onPause() {
		// The window is detached from the core before the GL view is paused, so the core does not
		// hold the window while it is paused.
		if (androidVideoWindowImpl != null) {
			synchronized (androidVideoWindowImpl) {
				CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
				if (evCore != null) {
					evCore.setVideoWindow(null);
				}
			}
		}

		if (mVideoView != null) {
			((GLSurfaceView) mVideoView).onPause();
		}
		super.onPause();
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		boolean zoom = false;
		CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		// Panning applies only while a call is active and the video is already zoomed in;
		// otherwise false leaves the gesture unhandled.
		if ((evCore != null && CallStateChecker.isActive(evCore.getCurrentCall()))
				&& mZoomFactor > 1.f) {
			// Each scroll event moves the center by a fixed 0.01 step whatever the distance; X
			// moves with the sign of distanceX and Y against the sign of distanceY.
			if (distanceX > 0 && mZoomCenterX < 1) {
				mZoomCenterX += 0.01;
			} else if (distanceX < 0 && mZoomCenterX > 0) {
				mZoomCenterX -= 0.01;
			}

			if (distanceY < 0 && mZoomCenterY < 1) {
				mZoomCenterY += 0.01;
			} else if (distanceY > 0 && mZoomCenterY > 0) {
				mZoomCenterY -= 0.01;
			}

			// Clamp both coordinates to 0..1, because a 0.01 step from 0.995 would pass 1.
			if (mZoomCenterX > 1) {
				mZoomCenterX = 1;
			}
			if (mZoomCenterX < 0) {
				mZoomCenterX = 0;
			}
			if (mZoomCenterY > 1) {
				mZoomCenterY = 1;
			}
			if (mZoomCenterY < 0) {
				mZoomCenterY = 0;
			}
			evCore.getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			zoom = true;
		}
		return zoom;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		// Returning true from onDown lets the detector keep tracking the gesture, so scrolls and
		// double taps are reported.
		return true;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		boolean started = false;
		CynonexVoipCore evCore = CynonexVoipManager.getEVCoreIfManagerNotDestroyedOrNull();
		if (evCore != null && CallStateChecker.isActive(evCore.getCurrentCall())) {
			// The first double tap sets the factor to the larger of height/(width*3/4) and
			// width/(height*3/4), with the 3/4 products in integer math. For a 1080x1920 view that
			// is max(1920/810, 1080/1440), about 2.37. A second double tap resets to 1 with the
			// center at 0.5.
			if (mZoomFactor == 1.f) {
				// We're not zoomed
				mZoomFactor = Math.max((float) mVideoView.getHeight() / (mVideoView.getWidth() * 3 / 4),
						(float) mVideoView.getWidth() / (mVideoView.getHeight() * 3 / 4));

			} else {
				resetZoom();
			}
			// The new factor and the current center go to the call, and true marks the double tap
			// as handled.
			evCore.getCurrentCall().zoomVideo(mZoomFactor, mZoomCenterX, mZoomCenterY);
			started = true;
		}

		return started;
	}

	@Override
	public boolean onDoubleTapEvent(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return false;
	}

	private void resetZoom() {
		// No zoom, with the center in the middle of the frame.
		mZoomFactor = 1f;
		mZoomCenterY = 0.5f;
		mZoomCenterX = 0.5f;
	}

	@Override
	public void onDestroy() {
		// Drops the activity, view, listener and detector references, and releases the window impl
		// before clearing it.
		monitorFullScreenActivity = null;
		mCaptureView = null;

		if (mVideoView != null) {
			mVideoView.setOnTouchListener(null);
			mVideoView = null;
		}

		if (androidVideoWindowImpl != null) {
			androidVideoWindowImpl.release();
			androidVideoWindowImpl = null;
		}

		if (mGestureDetector != null) {
			mGestureDetector.setOnDoubleTapListener(null);
			mGestureDetector = null;
		}

		super.onDestroy();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means the fragment can only be attached to a MonitorFullScreenActivity, which
		// is then given this fragment through bindVideoFragment.
		monitorFullScreenActivity = (MonitorFullScreenActivity) activity;
		if (monitorFullScreenActivity != null) {
			monitorFullScreenActivity.bindVideoFragment(this);
		}
	}

}
