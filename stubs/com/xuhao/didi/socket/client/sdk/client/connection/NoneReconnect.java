// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.socket.client.sdk.client.connection;

/** Asks for no reconnection after a disconnection (the stand-in never reconnects). */
public class NoneReconnect {
}
