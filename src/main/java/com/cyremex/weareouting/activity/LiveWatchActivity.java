/*
 * Runs the viewer's side of a live room. It loads the room details over HTTP, plays the stream
 * while the room is live, and joins the room chat through a TCP socket. On connect it logs in and
 * starts a 10-second heartbeat on the timer. Each incoming packet is parsed as JSON and routed by
 * command number in onPacket. Received and sent lines all go into msglist, which the adapter shows
 * in order. onDestroy stops the timer and the player, sends a close request and disconnects.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.LivevideoMsgAdapter;
import com.cyremex.weareouting.model.GroupRecordMsgBody;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.LivevideoMsg;
import com.cyremex.weareouting.model.MsgDisConnectReqBody;
import com.cyremex.weareouting.model.MsgHeartReqBody;
import com.cyremex.weareouting.model.MsgLoginReqBody;
import com.cyremex.weareouting.util.Command;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.ImPacket;
import com.cyremex.weareouting.util.MsgReqBody;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import cn.nodemedia.NodePlayer;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

/**
 * A joined live room (from ChatGroupAdapter): name, cover, description and likes from getGroupByid (request 10).
 * While the room is live, NodePlayer plays the stream VideoStreamActivity pushes, rtsp://<outing.im.host>:1935/
 * <owner id>_<vid>. The room chat runs over the IM socket as in VideoStreamActivity: log in with the stored user
 * info, show who comes and leaves and the room's messages ("text|name|avatar"), send with btsendmsg.
 */
public class LiveWatchActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    /**
     * Read from a JVM system property with a loopback default; both the stream URL and the socket
     * use it.
     */
    private static final String HOST = System.getProperty("outing.im.host", "127.0.0.1");
    private ImageView ivgoback;
    private ImageView ivGroupAvatar;
    private TextView tvGroupName;
    private TextView tvgroupcontent;
    private TextView tvliketotal;
    private TextView tvlivestate;
    private EditText etsendmsgcontent;
    private final List<LivevideoMsg> msglist = new ArrayList<>();
    private RecyclerView rvmsglist;
    private LivevideoMsgAdapter livevideoMsgAdapter;
    private String gid;
    /**
     * Parsed from the stored userinfo JSON; every send and several packet filters read its
     * getters.
     */
    private ImUser loginUser;
    private NodePlayer player;
    private IConnectionManager mManager;
    private SocketActionAdapter socketAdapter;
    /**
     * A daemon timer owned by this activity; once onDestroy cancels it, it cannot be scheduled
     * again.
     */
    private final Timer timer = new Timer(true);

    public static Intent createIntent(Context context, String gid) {
        return new Intent(context, LiveWatchActivity.class).putExtra("gid", gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_watch);
        gid = getIntent().getStringExtra("gid");
        loginUser = JSON.parseObject(DataKeeper.getRootSharedPreferences().getString("userinfo", ""), ImUser.class);
        ivgoback = findViewById(R.id.ivgoback);
        ivGroupAvatar = findViewById(R.id.ivGroupAvatar);
        tvGroupName = findViewById(R.id.tvGroupName);
        tvgroupcontent = findViewById(R.id.tvgroupcontent);
        tvliketotal = findViewById(R.id.tvliketotal);
        tvlivestate = findViewById(R.id.tvlivestate);
        etsendmsgcontent = findViewById(R.id.etsendmsgcontent);
        rvmsglist = findViewById(R.id.rvmsglist);
        livevideoMsgAdapter = new LivevideoMsgAdapter(this, msglist);
        rvmsglist.setLayoutManager(new LinearLayoutManager(this));
        rvmsglist.setAdapter(livevideoMsgAdapter);
        ivgoback.setOnClickListener(this);
        findViewById(R.id.btsendmsg).setOnClickListener(this);
        // The HTTP request and the socket connection start together, and their results arrive
        // independently.
        FarmHttpRequest.getGroupByid(gid, 10, this);
        initSocket();
    }

    @Override
    protected void onDestroy() {
        // Cancelled first, so no heartbeat fires into the socket that is about to close.
        timer.cancel();
        if (player != null) {
            player.stop();
            player.release();
        }
        // The close request is sent before the receiver is removed and the connection is dropped.
        send(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount()));
        mManager.unRegisterReceiver(socketAdapter);
        mManager.disconnect();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivgoback) {
            finish();
        } else if (v.getId() == R.id.btsendmsg) {
            String content = etsendmsgcontent.getText().toString();
            // The content is packed as text|name|avatar, the form that displaycontent splits on
            // the receiving side.
            send(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), "", 0, 1,
                    content + "|" + loginUser.getName() + "|" + loginUser.getAvatar(), gid, 11, 1111L));
            // Your own message is shown at once; onPacket skips command 11 packets whose sender is
            // this account, so it does not appear twice.
            displaymsg(loginUser.getName(), content);
            etsendmsgcontent.setText("");
        }
    }

    @Override
    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
        JSONObject result = JSON.parseObject(resultJson);
        // Only request 10 with code 200 updates the header; every other reply is ignored.
        if (requestCode == 10 && result != null && result.getString("code").equals("200")) {
            JSONObject data = result.getJSONObject("data");
            tvGroupName.setText(data.getString("groupName"));
            tvgroupcontent.setText(data.getString("groupDescribe"));
            // A missing likeTotal shows as 0.
            tvliketotal.setText(data.getString("likeTotal") == null ? "0" : data.getString("likeTotal"));
            tvlivestate.setText(data.getBooleanValue("liveState") ? "直播中" : "没有直播");
            // The player is created only when liveState is true, which is why onDestroy
            // null-checks it.
            if (data.getBooleanValue("liveState")) {
                player = new NodePlayer(this);
                player.setInputUrl(String.format("rtsp://%s:1935/%s_%s", HOST, data.getString("createdUser"), data.getString("vid")));
                player.start();
            }
            String url = String.format("%s/%s", "https://media.example/downloadthumbImage", data.getString("groupAvatar"));
            // Shows a 5% thumbnail first, then the full bitmap, in the avatar view.
            Glide.with(super.getBaseContext()).asBitmap().load(url).thumbnail(0.05f).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                    ivGroupAvatar.setImageBitmap(resource);
                }
            });
        }
    }

    private void initSocket() {
        Handler handler = new Handler(Looper.getMainLooper());
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        // With NoneReconnect, a dropped connection stays dropped for the life of this screen.
        builder.setReconnectionManager(new NoneReconnect());
        // Socket callbacks are posted to the main looper, so onPacket can touch views directly.
        builder.setCallbackThreadModeToken(handler::post);
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                return 7; // version, mask, command, 4-byte body length
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                // Header bytes 3 to 6 hold the body length in the byte order OkSocket passes; a
                // length field of 00 00 00 1A gives a 26-byte body.
                return ByteBuffer.wrap(header, 3, 4).order(byteOrder).getInt();
            }
        });
        // The port comes from a system property and defaults to 8866; a non-numeric value throws
        // NumberFormatException here.
        int port = Integer.parseInt(System.getProperty("outing.im.port", "8866"));
        mManager = OkSocket.open(new ConnectionInfo(HOST, port)).option(builder.build());
        mManager.registerReceiver(socketAdapter = new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                // Login goes first after the connection succeeds; heartbeats start 10 s later and
                // repeat every 10 s.
                send(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(loginUser.getAccount(), loginUser.getPassword()));
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Runs on the timer's background thread, not on the main looper.
                        send(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody());
                    }
                }, 10000, 10000);
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                // Only the body bytes, without the header, are decoded as UTF-8 JSON.
                onPacket(JSON.parseObject(new String(data.getBodyBytes(), StandardCharsets.UTF_8)));
            }
        });
        mManager.connect();
    }

    /** 6 logged in: ask for the room's kept messages (20); 9/10 someone came to or left this room; 11 a message. */
    private void onPacket(JSONObject packet) {
        // getIntValue gives 0 for a missing command, and 0 matches no branch.
        int command = packet.getIntValue("command");
        JSONObject data = packet.getJSONObject("data");
        if (command == 6) {
            send(Command.COMMAND_GET_MESSAGE_REQ, new GroupRecordMsgBody(0, loginUser.getAccount(), gid));
        } else if ((command == 9 || command == 10) && gid.equals(data.getString("group"))) {
            displaymsg(data.getJSONObject("user").getString("nick"), command == 9 ? "加入直播" : "退出收看直播");
        } else if (command == 11 && data.getIntValue("chatType") == 1 && gid.equals(data.getString("group_id"))
                && !loginUser.getAccount().equals(data.getString("from"))) {
            // Shows only group chat (chatType 1) for this room that comes from other accounts.
            displaycontent(data.getString("content"));
        } else if (command == 20) {
            // Kept messages arrive keyed by room id under groups; if gid has no array, nothing is
            // shown.
            JSONArray kept = data.getJSONObject("groups").getJSONArray(gid);
            for (int i = 0; kept != null && i < kept.size(); i++) displaycontent(kept.getJSONObject(i).getString("content"));
        }
    }

    private void displaycontent(String content) {
        // Text comes first and the sender name second; "hi|Li|a.png" shows as "Li:" and "hi". With
        // no name part, the sender shows empty.
        String[] items = MsgReqBody.splitGroupContent(content);
        displaymsg(items.length > 1 ? items[1] : "", items[0]);
    }

    private void displaymsg(String name, String content) {
        LivevideoMsg msg = new LivevideoMsg();
        // A colon is added to every name, so an empty name shows as ":" alone.
        msg.setSendusername(name + ":");
        msg.setSendContent(content);
        msglist.add(msg);
        // Notifies one inserted row and scrolls to it, so the newest line stays in view.
        livevideoMsgAdapter.notifyItemInserted(msglist.size() - 1);
        rvmsglist.scrollToPosition(msglist.size() - 1);
    }

    private void send(Command command, Object body) {
        // Bodies are written with Gson while replies are read with the JSON utility; only the byte
        // layout has to match.
        byte[] json = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        // Flag byte built by chaining the ImPacket encoders; its value is the same for every
        // packet this screen sends.
        byte mask = ImPacket.encode4ByteLength(ImPacket.encodeHasSynSeq(ImPacket.encodeCompress(ImPacket.encodeEncrypt((byte) 1, true), true), false), true);
        // The frame is version 1, then mask, command number, a 4-byte big-endian body length and
        // the body, so a 20-byte body gives a 27-byte frame.
        mManager.send(() -> ByteBuffer.allocate(7 + json.length).order(ByteOrder.BIG_ENDIAN)
                .put((byte) 1).put(mask).put((byte) command.getNumber()).putInt(json.length).put(json).array());
    }
}
