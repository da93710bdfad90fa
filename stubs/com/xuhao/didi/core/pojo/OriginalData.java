// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.core.pojo;

/** One message read from the socket: its header and its body. */
public class OriginalData {

    private final byte[] headBytes;
    private final byte[] bodyBytes;

    public OriginalData(byte[] headBytes, byte[] bodyBytes) {
        this.headBytes = headBytes;
        this.bodyBytes = bodyBytes;
    }

    public byte[] getHeadBytes() {
        return headBytes;
    }

    public byte[] getBodyBytes() {
        return bodyBytes;
    }
}
