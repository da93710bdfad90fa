// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.socket.client.sdk.client;

import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

public class OkSocketOptions {

    /** Runs each callback where the app wants it (e.g. posts it to the main thread). */
    public interface ThreadModeToken {
        void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable);
    }

    private ThreadModeToken callbackThreadModeToken;
    private IReaderProtocol readerProtocol;

    public ThreadModeToken getCallbackThreadModeToken() {
        return callbackThreadModeToken;
    }

    public IReaderProtocol getReaderProtocol() {
        return readerProtocol;
    }

    public static class Builder {
        private final OkSocketOptions options = new OkSocketOptions();

        /** The stand-in never reconnects, which is what NoneReconnect asks for. */
        public Builder setReconnectionManager(NoneReconnect reconnectionManager) {
            return this;
        }

        public Builder setCallbackThreadModeToken(ThreadModeToken token) {
            options.callbackThreadModeToken = token;
            return this;
        }

        public Builder setReaderProtocol(IReaderProtocol readerProtocol) {
            options.readerProtocol = readerProtocol;
            return this;
        }

        public OkSocketOptions build() {
            return options;
        }
    }
}
