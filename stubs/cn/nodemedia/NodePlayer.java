// Stand-in for NodeMediaClient's NodePlayer (not served by the registry), written from this app's calls: plays nothing.
package cn.nodemedia;

import android.content.Context;

/** Keeps the stream address and whether it was started; no stream is fetched or shown. */
public class NodePlayer {
    private String inputUrl;
    private boolean playing;

    public NodePlayer(Context context) {
    }

    public void setInputUrl(String inputUrl) {
        this.inputUrl = inputUrl;
    }

    public void start() {
        playing = inputUrl != null;
    }

    public boolean isPlaying() {
        return playing;
    }

    public void stop() {
        playing = false;
    }

    public void release() {
        playing = false;
    }
}
