// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.socket.client.impl.client.action;

import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

import java.util.concurrent.CopyOnWriteArrayList;

/** Hands socket events to the registered listeners, through the ThreadModeToken when one is set. */
public class ActionDispatcher {

    public abstract static class ActionRunnable implements Runnable {
    }

    public interface Event {
        void fire(ISocketActionListener listener);
    }

    private final CopyOnWriteArrayList<ISocketActionListener> listeners = new CopyOnWriteArrayList<>();
    private volatile OkSocketOptions.ThreadModeToken token;

    public void setToken(OkSocketOptions.ThreadModeToken token) {
        this.token = token;
    }

    public void register(ISocketActionListener listener) {
        listeners.addIfAbsent(listener);
    }

    public void unregister(ISocketActionListener listener) {
        listeners.remove(listener);
    }

    public void dispatch(final Event event) {
        ActionRunnable runnable = new ActionRunnable() {
            @Override
            public void run() {
                // Listeners are read when the event runs, so one unregistered meanwhile gets nothing.
                for (ISocketActionListener listener : listeners) {
                    event.fire(listener);
                }
            }
        };
        OkSocketOptions.ThreadModeToken t = token;
        if (t != null) {
            t.handleCallbackEvent(runnable);
        } else {
            runnable.run();
        }
    }
}
