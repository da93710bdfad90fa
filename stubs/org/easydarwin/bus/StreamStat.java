// Stand-in for EasyPusher (not served by the registry), written from this app's calls: no camera, no RTSP push.
package org.easydarwin.bus;

/** Otto event with the push rate; the stand-in pushes nothing, so it is never posted. */
public class StreamStat {
    public int framePerSecond;
    public int bytesPerSecond;
}
