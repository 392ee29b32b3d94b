/*
 * Shows the same call_audio layout inside MonitorFullScreenActivity and binds itself to that
 * activity when attached. Each time it starts, it has the activity make its call controls visible.
 * A nested touch listener reports a horizontal drag of more than 100 pixels to a SwipeListener,
 * firing once per gesture until the next finger-down.
 */
package com.cynonex.weiju.ui.call;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.cynonex.weiju.R;

public class AudioMonitorFragment extends Fragment {
	private MonitorFullScreenActivity monitorFullScreenActvityInstance;

	interface SwipeListener {
	    void onLeftToRightSwipe();
	    void onRightToLeftSwipe();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.call_audio, container, false);
        return v;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Attaching to any activity other than MonitorFullScreenActivity throws ClassCastException
		// here; the following null check only guards against a null activity.
		monitorFullScreenActvityInstance = (MonitorFullScreenActivity)activity;
		if (monitorFullScreenActvityInstance != null) {
			monitorFullScreenActvityInstance.bindAudioFragment(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (monitorFullScreenActvityInstance != null) {
			monitorFullScreenActvityInstance.setCallControlsVisibleAndRemoveCallbacks();
		}
	}

    class SwipeGestureDetector implements View.OnTouchListener{
            /**
             * Compared against raw MotionEvent x coordinates, so it is measured in pixels, not
             * density-independent units.
             */
            static final int MIN_DISTANCE = 100;
            private float downX, upX;
            private SwipeListener listener;
            /**
             * Set after the first callback of a gesture and cleared on ACTION_DOWN, so one long
             * drag produces only one swipe.
             */
            private boolean lock;
            
            public SwipeGestureDetector(SwipeListener listener){
                    this.listener = listener;
            }
            
            public boolean onTouch(View v, MotionEvent ev) {
                    switch (ev.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                            lock = false;
                            downX = ev.getX(); 
                            // Claiming the down event is required for later move events of the
                            // same gesture to reach this listener.
                            return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                            return false;
                    case MotionEvent.ACTION_MOVE:
                            if(lock)
                                    return false;
                        
                            upX = ev.getX(); 
                            // The sign gives the direction. Example: down at 50 and a move to 160
                            // gives a deltaX of -110, which fires onLeftToRightSwipe; a move to
                            // 120 gives -70, which is within 100, so nothing fires and false is
                            // returned.
                            float deltaX = downX - upX;
                            if(Math.abs(deltaX) > MIN_DISTANCE) { 
                                    lock = true;
                                    if(deltaX < 0) {
                                            listener.onLeftToRightSwipe(); 
                                            return true; 
                                    }
                                    if(deltaX > 0) {
                                            listener.onRightToLeftSwipe(); 
                                            return true;
                                    }
                            }
                            return false;
                    }
                    return false;
            }
    }
}
