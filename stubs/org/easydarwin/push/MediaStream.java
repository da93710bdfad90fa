// Stand-in for EasyPusher (not served by the registry), written from this app's calls: no camera, no RTSP push.
package org.easydarwin.push;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

/** Keeps only the streaming state: there is no camera (getCamera() is null), no encoder, and nothing is sent. */
public class MediaStream {

    private boolean streaming;

    public MediaStream(Context context, SurfaceTexture texture, boolean enableVideo) {
    }

    // Camera, preview and encoder settings: nothing to apply them to.
    public void setSurfaceTexture(SurfaceTexture texture) {
    }

    public void setRecordPath(String path) {
    }

    public void updateResolution(int width, int height) {
    }

    public void setDgree(int degree) {
    }

    public void createCamera() {
    }

    public Camera getCamera() {
        return null;
    }

    public void switchCamera() {
    }

    public void startPreview() {
    }

    public void stopPreview() {
    }

    /** Takes the stream as started; it reports code 1 ("connecting") since no server is reached. */
    public void startStream(String ip, String port, String id, InitCallback callback) {
        streaming = true;
        callback.onCallback(1);
    }

    public void stopStream() {
        streaming = false;
    }

    public boolean isStreaming() {
        return streaming;
    }

    public void release() {
        streaming = false;
    }
}
