// Stand-in for the Cynonex VoIP SDK's camera listing (not served).
package com.cynonex.voip.mediastream.video.capture.hwconf;

import android.hardware.Camera;

/**
 * The device's cameras, as the platform reports them.
 */
public final class AndroidCameraConfiguration {

    /** One camera: its platform id, whether it faces the user, and its mounting angle. */
    public static class AndroidCamera {
        public final int id;
        public final boolean frontFacing;
        public final int orientation;

        AndroidCamera(int id, boolean frontFacing, int orientation) {
            this.id = id;
            this.frontFacing = frontFacing;
            this.orientation = orientation;
        }
    }

    private AndroidCameraConfiguration() {
    }

    @SuppressWarnings("deprecation")
    public static AndroidCamera[] retrieveCameras() {
        int n = Camera.getNumberOfCameras();
        AndroidCamera[] cameras = new AndroidCamera[n];
        for (int i = 0; i < n; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            cameras[i] = new AndroidCamera(i, info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT, info.orientation);
        }
        return cameras;
    }
}
