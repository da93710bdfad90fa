// Stand-in for OkSocket (not served by the registry), written from this app's calls.
package com.xuhao.didi.core.iocore.interfaces;

public interface IPulseSendable extends ISendable {
}
