// Stand-in for NodeMediaClient's NodePlayer (not served by the registry), written from this app's calls: plays nothing.
package cn.nodemedia;

public class NodePlayer {

    public boolean isPlaying() {
        return false;
    }

    public void stop() {
    }

    public void release() {
    }
}
