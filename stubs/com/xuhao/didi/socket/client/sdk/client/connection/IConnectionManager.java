// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;

public interface IConnectionManager {
    IConnectionManager option(OkSocketOptions options);

    void connect();

    void disconnect();

    boolean isConnect();

    void send(ISendable sendable);

    void registerReceiver(ISocketActionListener listener);

    void unRegisterReceiver(ISocketActionListener listener);
}
