// Stand-in for EasyPusher (not served by the registry), written from this app's calls: no camera, no RTSP push.
package org.easydarwin.push;

/** Receives the pusher's state codes (1 = connecting). */
public interface InitCallback {
    void onCallback(int code);
}
