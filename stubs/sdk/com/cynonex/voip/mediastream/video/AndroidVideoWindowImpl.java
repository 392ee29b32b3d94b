// Stand-in for the Cynonex VoIP SDK's video window (not served; the real one renders the decoded
// stream with OpenGL). This one tells its listener when the two surfaces come and go and clears
// the rendering surface to a plain dark picture.
package com.cynonex.voip.mediastream.video;

import android.opengl.GLSurfaceView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The pair of views a call's video is shown in: the remote picture and the local preview.
 */
public class AndroidVideoWindowImpl {

    public interface VideoWindowListener {
        void onVideoRenderingSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl vw);

        void onVideoPreviewSurfaceReady(AndroidVideoWindowImpl vw, SurfaceView surface);

        void onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl vw);
    }

    private final SurfaceView rendering;
    private final SurfaceView preview;
    private VideoWindowListener listener;

    private final SurfaceHolder.Callback renderingCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (listener != null) {
                listener.onVideoRenderingSurfaceReady(AndroidVideoWindowImpl.this, rendering);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (listener != null) {
                listener.onVideoRenderingSurfaceDestroyed(AndroidVideoWindowImpl.this);
            }
        }
    };

    private final SurfaceHolder.Callback previewCallback = new SurfaceHolder.Callback() {
        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            if (listener != null) {
                listener.onVideoPreviewSurfaceReady(AndroidVideoWindowImpl.this, preview);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            if (listener != null) {
                listener.onVideoPreviewSurfaceDestroyed(AndroidVideoWindowImpl.this);
            }
        }
    };

    public AndroidVideoWindowImpl(SurfaceView rendering, SurfaceView preview, VideoWindowListener listener) {
        this.rendering = rendering;
        this.preview = preview;
        this.listener = listener;
        if (rendering instanceof GLSurfaceView) {
            GLSurfaceView gl = (GLSurfaceView) rendering;
            gl.setRenderer(new GLSurfaceView.Renderer() {
                @Override
                public void onSurfaceCreated(GL10 gl10, EGLConfig config) {
                }

                @Override
                public void onSurfaceChanged(GL10 gl10, int width, int height) {
                    gl10.glViewport(0, 0, width, height);
                }

                @Override
                public void onDrawFrame(GL10 gl10) {
                    // Unlike the SDK's own renderer, which draws the decoded video with OpenGL,
                    // this stub only fills the surface with one fixed dark colour. Because of
                    // RENDERMODE_WHEN_DIRTY and no requestRender call, GLSurfaceView draws a frame
                    // only when the surface is created or resized.
                    gl10.glClearColor(0.1f, 0.1f, 0.12f, 1f);
                    gl10.glClear(GL10.GL_COLOR_BUFFER_BIT);
                }
            });
            gl.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        }
        if (rendering != null) {
            rendering.getHolder().addCallback(renderingCallback);
        }
        if (preview != null) {
            preview.getHolder().addCallback(previewCallback);
        }
    }

    /** Stops telling the listener about the surfaces. */
    public void release() {
        if (rendering != null) {
            rendering.getHolder().removeCallback(renderingCallback);
        }
        if (preview != null) {
            preview.getHolder().removeCallback(previewCallback);
        }
        listener = null;
    }
}
