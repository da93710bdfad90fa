// Stand-in for OkSocket (not served by the registry), written from this app's calls: a TCP client over java.net.
package com.xuhao.didi.socket.client.sdk;

import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteOrder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class OkSocket {

    public static IConnectionManager open(ConnectionInfo info) {
        return new Manager(info);
    }

    /** One connection: a reader thread (header, then body, per IReaderProtocol) and one writer thread. */
    private static final class Manager implements IConnectionManager {
        private static final int CONNECT_TIMEOUT_MS = 5000;
        /**
         * Fixed in this stub, while the library reads the byte order from its options.
         */
        private static final ByteOrder READ_ORDER = ByteOrder.BIG_ENDIAN;

        private final ConnectionInfo info;
        private final ActionDispatcher dispatcher = new ActionDispatcher();
        // At most one thread, which ends when idle: writes keep their order and are never refused.
        private final ExecutorService writer =
                new ThreadPoolExecutor(0, 1, 30, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        private OkSocketOptions options;
        private Socket socket;
        private volatile boolean connected;

        Manager(ConnectionInfo info) {
            this.info = info;
        }

        @Override
        public IConnectionManager option(OkSocketOptions options) {
            this.options = options;
            dispatcher.setToken(options.getCallbackThreadModeToken());
            return this;
        }

        @Override
        public synchronized void connect() {
            if (socket != null) {
                return;
            }
            final Socket s = new Socket();
            socket = s;
            new Thread(() -> run(s), "OkSocket-reader").start();
        }

        @Override
        public synchronized void disconnect() {
            if (socket != null) {
                close(socket); // the reader thread then ends and reports the disconnection
            }
        }

        @Override
        public boolean isConnect() {
            return connected;
        }

        @Override
        public void send(final ISendable sendable) {
            final Socket s;
            synchronized (this) {
                s = socket;
            }
            if (!connected || s == null) {
                return;
            }
            writer.execute(() -> {
                try {
                    OutputStream out = s.getOutputStream();
                    // The whole packet goes out in one write, whereas the library splits writes
                    // into packages of a configured size.
                    out.write(sendable.parse());
                    out.flush();
                    dispatcher.dispatch(l -> l.onSocketWriteResponse(info, "action_write_complete", sendable));
                } catch (IOException e) {
                    close(s);
                }
            });
        }

        @Override
        public void registerReceiver(ISocketActionListener listener) {
            dispatcher.register(listener);
        }

        @Override
        public void unRegisterReceiver(ISocketActionListener listener) {
            dispatcher.unregister(listener);
        }

        private void run(Socket s) {
            try {
                s.connect(new InetSocketAddress(info.getIp(), info.getPort()), CONNECT_TIMEOUT_MS);
            } catch (IOException e) {
                ended(s);
                dispatcher.dispatch(l -> l.onSocketConnectionFailed(info, "action_connection_failed", e));
                return;
            }
            connected = true;
            dispatcher.dispatch(l -> l.onSocketConnectionSuccess(info, "action_connection_success"));
            dispatcher.dispatch(l -> l.onSocketIOThreadStart("action_read_thread_start"));
            Exception error;
            try {
                // option() has to be called before connect(), because this stub has no default
                // options with a reader protocol, unlike the library.
                IReaderProtocol protocol = options.getReaderProtocol();
                DataInputStream in = new DataInputStream(s.getInputStream());
                while (true) {
                    byte[] head = new byte[protocol.getHeaderLength()];
                    in.readFully(head);
                    byte[] body = new byte[Math.max(0, protocol.getBodyLength(head, READ_ORDER))];
                    in.readFully(body);
                    OriginalData data = new OriginalData(head, body);
                    dispatcher.dispatch(l -> l.onSocketReadResponse(info, "action_read_complete", data));
                }
            } catch (IOException e) {
                error = s.isClosed() ? null : e; // closed on this side (disconnect() or a failed write): no error reported
            }
            ended(s);
            final Exception e = error;
            dispatcher.dispatch(l -> l.onSocketIOThreadShutdown("action_read_thread_shutdown", e));
            dispatcher.dispatch(l -> l.onSocketDisconnection(info, "action_disconnection", e));
        }

        private synchronized void ended(Socket s) {
            close(s);
            if (socket == s) {
                socket = null;
                connected = false;
            }
        }

        private static void close(Socket s) {
            try {
                s.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
