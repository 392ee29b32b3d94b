/*
 * Inflates the call_audio layout and ties itself to the hosting InCallActivity. On attach it
 * registers with the activity, and on each start it asks the activity to show its call controls.
 * It also declares a swipe callback interface and a touch listener that turns a horizontal drag of
 * more than 100 pixels into a single left or right swipe callback per gesture.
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

public class AudioCallFragment extends Fragment {
	private InCallActivity incallActvityInstance;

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
		// The cast fails with ClassCastException under any other activity, so this fragment must
		// be hosted by InCallActivity; the null check only covers a null activity.
		incallActvityInstance = (InCallActivity)activity;
		if (incallActvityInstance != null) {
			incallActvityInstance.bindAudioFragment(this);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if (incallActvityInstance != null) {
			incallActvityInstance.setCallControlsVisibleAndRemoveCallbacks();
		}
	}
	
    
    class SwipeGestureDetector implements View.OnTouchListener{
            static final int MIN_DISTANCE = 100;
            private float downX, upX;
            private SwipeListener listener;
            /**
             * True once a swipe has fired in the current gesture, so further moves do not fire it
             * again; it is reset on each ACTION_DOWN.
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
                            // Returning true on down is what keeps the view delivering the move
                            // events of this gesture.
                            return true;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_OUTSIDE:
                            return false;
                    case MotionEvent.ACTION_MOVE:
                            if(lock)
                                    return false;
                        
                            upX = ev.getX(); 
                            // A positive delta means the finger moved left. Example: down at 300
                            // and a move to 180 gives a deltaX of 120, which is over 100 and fires
                            // onRightToLeftSwipe; a move to 420 gives -120 and fires
                            // onLeftToRightSwipe.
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
