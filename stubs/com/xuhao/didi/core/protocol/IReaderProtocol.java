// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.core.protocol;

import java.nio.ByteOrder;

/** Tells the reader how long a message header is, and the body length a header announces. */
public interface IReaderProtocol {
    int getHeaderLength();

    int getBodyLength(byte[] header, ByteOrder byteOrder);
}
