package com.cyremex.weareouting;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import backend.ImServer;

/** The other user of a chat test: a plain client of the IM stand-in that logs in and keeps the packets it receives. */
public final class ImClient {
    private final Socket socket;
    private final BlockingQueue<JSONObject> received = new LinkedBlockingQueue<>();

    public ImClient(String account, String password) throws Exception {
        socket = new Socket(InetAddress.getLoopbackAddress(), Integer.getInteger("outing.im.port"));
        Thread reader = new Thread(() -> {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) received.add(ImServer.read(in).getJSONObject("body"));
            } catch (IOException ignored) {
                // closed
            }
        });
        reader.setDaemon(true);
        reader.start();
        send(5, "account", account, "password", password);
        next(6);
    }

    /** Sends a packet of the command (header as the app writes it) with the keys and values as its JSON body. */
    public void send(int command, Object... keyValues) throws IOException {
        JSONObject body = new JSONObject(true);
        for (int i = 0; i < keyValues.length; i += 2) body.put((String) keyValues[i], keyValues[i + 1]);
        socket.getOutputStream().write(ImServer.packet(command, body));
    }

    /** The next packet of the command it received (others before it are dropped), running the main looper meanwhile. */
    public JSONObject next(int command) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            JSONObject p = received.poll(20, TimeUnit.MILLISECONDS);
            if (p != null && p.getIntValue("command") == command) return p;
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("no packet " + command);
    }
}
