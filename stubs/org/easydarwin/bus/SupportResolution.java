// Stand-in for EasyPusher (not served by the registry), written from this app's calls: no camera, no RTSP push.
package org.easydarwin.bus;

/** Otto event; the stand-in has no camera, so it is never posted. */
public class SupportResolution {
}
