// Stand-in for the app's IM socket server (its server can't be had): a small working replacement on this machine.
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * TCP server for the chat screens. A packet is a 7-byte header (version, mask, command, 4-byte big-endian body length)
 * and a JSON body. Requests: 5 login {account, password}, 11 chat {from, to, msgType, chatType 1 group / 2 private,
 * content, group_id}, 13 heartbeat, 14 close, 17 online users, 19 stored messages {friendAccount} or {groupKey}.
 * Answers {command, code, msg, data}: 6 login, 9 a member came online in a group, 10 one left, 11 a chat message,
 * 12 chat answer ("offline 用户不在线" when a private receiver is offline), 13 heartbeat, 18 online users of the
 * caller's groups, 20 stored messages {friends: {account: [...]}, groups: {gid: [...]}}.
 * Users log in with the account and password the backend keeps; groups and their members are the backend's
 * (GroupRoutes). A message for a user who is offline waits in the store's "offlinemsgs" until that user asks for it.
 */
public class ImServer {
    private final ServerSocket server;
    private final Store store;
    private final Map<String, Set<Conn>> online = new HashMap<>();
    private final Set<Conn> conns = new HashSet<>();

    private ImServer(int port, Store store) throws IOException {
        this.server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.store = store;
    }

    /** Starts a server on the port (0 = a free one) over the backend's store. */
    public static ImServer start(int port, Store store) {
        try {
            ImServer im = new ImServer(port, store);
            Thread accept = new Thread(im::accept, "im-accept");
            accept.setDaemon(true);
            accept.start();
            return im;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Drops every connection: no one is online any more. */
    public void reset() {
        List<Conn> all;
        synchronized (store) {
            all = new ArrayList<>(conns);
            online.clear();
        }
        for (Conn c : all) c.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Conn conn = new Conn(server.accept());
                synchronized (store) {
                    conns.add(conn);
                }
                Thread t = new Thread(conn, "im-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void handle(Conn conn, int command, JSONObject body) {
        synchronized (store) {
            switch (command) {
                case 5:
                    login(conn, body);
                    break;
                case 11:
                    chat(conn, body);
                    break;
                case 13:
                    conn.send(answer(13, "ok", null));
                    break;
                case 14:
                    leave(conn);
                    conn.close();
                    break;
                case 17:
                    onlineUsers(conn);
                    break;
                case 19:
                    stored(conn, body);
                    break;
                default:
                    conn.send(answer(command, "unknown command", null));
            }
        }
    }

    private void login(Conn conn, JSONObject body) {
        JSONObject u = store.userByAccount(body.getString("account"));
        if (u == null || u.getString("password") == null || !u.getString("password").equals(body.getString("password"))) {
            conn.send(answer(6, "login failed", null));
            return;
        }
        leave(conn);
        conn.account = u.getString("account");
        online.computeIfAbsent(conn.account, k -> new LinkedHashSet<>()).add(conn);
        JSONObject data = new JSONObject();
        data.put("user", imUser(u));
        conn.send(answer(6, "ok", data));
        for (long gid : GroupRoutes.groupsOf(store, u.getLongValue("id"))) toGroup(gid, 9, u);
    }

    private void chat(Conn conn, JSONObject body) {
        if (conn.account == null) {
            conn.send(answer(12, "not logged in", null));
            return;
        }
        JSONObject msg = new JSONObject(true);
        msg.put("from", conn.account);
        msg.put("to", body.getString("to"));
        msg.put("msgType", body.getIntValue("msgType"));
        msg.put("chatType", body.getIntValue("chatType"));
        msg.put("content", body.getString("content"));
        msg.put("group_id", body.getString("group_id"));
        msg.put("createTime", System.currentTimeMillis());
        JSONObject packet = new JSONObject(true);
        packet.put("command", 11);
        packet.put("data", msg);
        if (msg.getIntValue("chatType") == 1) {
            long gid = Req.toId(msg.getString("group_id"));
            if (store.get("groups", gid) == null) {
                conn.send(answer(12, "no such group", null));
                return;
            }
            for (long uid : GroupRoutes.membersOf(store, gid)) deliver(store.get("users", uid).getString("account"), packet);
            conn.send(answer(12, "ok", null));
            return;
        }
        JSONObject from = store.userByAccount(conn.account), to = store.userByAccount(msg.getString("to"));
        if (to == null) {
            conn.send(answer(12, "no such user", null));
            return;
        }
        FriendRoutes.wrote(store, from.getLongValue("id"), to.getLongValue("id"));
        conn.send(answer(12, deliver(to.getString("account"), packet) ? "ok" : "offline 用户不在线", null));
    }

    /** Sends the chat packet to the account's connections, or keeps it for the account; whether it was online. */
    private boolean deliver(String account, JSONObject packet) {
        Set<Conn> conns = online.get(account);
        if (conns != null && !conns.isEmpty()) {
            for (Conn c : conns) c.send(packet);
            return true;
        }
        JSONObject kept = (JSONObject) packet.getJSONObject("data").clone();
        kept.put("account", account);
        store.insert("offlinemsgs", kept);
        return false;
    }

    /** Hands over (and forgets) the messages kept for the caller from one friend or in one group. */
    private void stored(Conn conn, JSONObject body) {
        JSONObject friends = new JSONObject(), groups = new JSONObject();
        if (conn.account != null) {
            String group = body.getString("groupKey"), friend = body.getString("friendAccount");
            List<JSONObject> kept = store.find("offlinemsgs", m -> conn.account.equals(m.getString("account"))
                    && (group != null ? m.getIntValue("chatType") == 1 && group.equals(m.getString("group_id"))
                    : m.getIntValue("chatType") == 2 && Objects.equals(friend, m.getString("from"))));
            JSONArray list = new JSONArray();
            for (JSONObject m : kept) {
                store.table("offlinemsgs").remove(m.getLongValue("id"));
                list.add(m);
            }
            if (!list.isEmpty()) (group != null ? groups : friends).put(group != null ? group : friend, list);
        }
        JSONObject data = new JSONObject();
        data.put("friends", friends);
        data.put("groups", groups);
        conn.send(answer(20, "ok", data));
    }

    private void onlineUsers(Conn conn) {
        JSONArray groups = new JSONArray();
        JSONObject me = conn.account == null ? null : store.userByAccount(conn.account);
        if (me != null)
            for (long gid : GroupRoutes.groupsOf(store, me.getLongValue("id"))) {
                JSONArray users = new JSONArray();
                for (long uid : GroupRoutes.membersOf(store, gid)) {
                    JSONObject u = store.get("users", uid);
                    if (online.containsKey(u.getString("account"))) users.add(imUser(u));
                }
                JSONObject g = new JSONObject(true);
                g.put("group_id", String.valueOf(gid));
                g.put("users", users);
                groups.add(g);
            }
        JSONObject data = new JSONObject();
        data.put("groups", groups);
        conn.send(answer(18, "ok", data));
    }

    /** Takes the connection off line; when it was the account's last, its groups hear that it left. */
    private void leave(Conn conn) {
        String account = conn.account;
        if (account == null) return;
        conn.account = null;
        Set<Conn> conns = online.get(account);
        if (conns == null || !conns.remove(conn) || !conns.isEmpty()) return;
        online.remove(account);
        JSONObject u = store.userByAccount(account);
        if (u != null) for (long gid : GroupRoutes.groupsOf(store, u.getLongValue("id"))) toGroup(gid, 10, u);
    }

    /** Tells the group's online members that the user came (9) or left (10). */
    private void toGroup(long gid, int command, JSONObject user) {
        JSONObject data = new JSONObject();
        data.put("group", String.valueOf(gid));
        data.put("user", imUser(user));
        JSONObject packet = answer(command, "ok", data);
        for (long uid : GroupRoutes.membersOf(store, gid)) {
            Set<Conn> conns = online.get(store.get("users", uid).getString("account"));
            if (conns != null) for (Conn c : conns) c.send(packet);
        }
    }

    private static JSONObject imUser(JSONObject u) {
        JSONObject v = new JSONObject(true);
        v.put("id", u.getString("account"));
        v.put("nick", u.getString("name"));
        v.put("avatar", u.get("avatar"));
        return v;
    }

    private static JSONObject answer(int command, String msg, Object data) {
        JSONObject a = new JSONObject(true);
        a.put("command", command);
        a.put("code", "ok".equals(msg) ? 10000 : 10001);
        a.put("msg", msg);
        a.put("data", data);
        return a;
    }

    /** One packet read: {command, body}; the body an empty object when it holds no JSON object. */
    public static JSONObject read(DataInputStream in) throws IOException {
        byte[] head = new byte[7];
        in.readFully(head);
        byte[] body = new byte[ByteBuffer.wrap(head, 3, 4).getInt()];
        in.readFully(body);
        JSONObject json = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
        JSONObject packet = new JSONObject();
        packet.put("command", (int) head[2]);
        packet.put("body", json == null ? new JSONObject() : json);
        return packet;
    }

    /** The bytes of a packet: version 1, mask 0, the command, the body's length and the body as JSON. */
    public static byte[] packet(int command, JSONObject body) {
        byte[] b = JSON.toJSONString(body).getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(7 + b.length).put((byte) 1).put((byte) 0).put((byte) command).putInt(b.length).put(b).array();
    }

    /** One client: reads its packets in its own thread; writes come from any thread, one at a time. */
    private final class Conn implements Runnable {
        private final Socket socket;
        String account;

        Conn(Socket socket) {
            this.socket = socket;
        }

        @Override
        public void run() {
            try {
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    JSONObject packet = read(in);
                    handle(this, packet.getIntValue("command"), packet.getJSONObject("body"));
                }
            } catch (IOException | RuntimeException e) {
                synchronized (store) {
                    leave(this);
                    conns.remove(this);
                }
                close();
            }
        }

        synchronized void send(JSONObject packet) {
            try {
                OutputStream out = socket.getOutputStream();
                out.write(packet(packet.getIntValue("command"), packet));
                out.flush();
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            try {
                socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }
}
