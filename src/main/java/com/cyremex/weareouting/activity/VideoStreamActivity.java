/*
 * Runs the anchor side of a live broadcast: it shows a camera preview, pushes the stream through a
 * MediaStream kept by BackgroundCameraService, and runs a chat room for the broadcast's group.
 * HTTP replies arrive in onHttpResponse, routed by request code. Code 2 fills loginUser, code 10
 * fills mjimGroup, and codes 20 and 21 start or stop the push. Once both the user and the group
 * have loaded, a LiveDataBus observer opens one TCP socket. That socket logs in, sends heartbeats
 * and trades JSON bodies framed by encode and the matching reader protocol. Otto bus events from
 * the streaming library update the record timer, bitrate text and resolution list.
 */
package com.cyremex.weareouting.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.graphics.drawable.Drawable;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.LivevideoMsgAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.GroupRecordMsgBody;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.model.LivevideoMsg;
import com.cyremex.weareouting.model.MsgDisConnectReqBody;
import com.cyremex.weareouting.model.MsgHeartReqBody;
import com.cyremex.weareouting.model.MsgLoginReqBody;
import com.cyremex.weareouting.model.MsgOnLineUserBody;
import com.cyremex.weareouting.model.MsgRecordBody;
import com.cyremex.weareouting.service.BackgroundCameraService;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.Command;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.ImPacket;
import zuo.biao.library.util.JSON;
import com.cyremex.weareouting.util.MsgReqBody;
import com.xuhao.didi.core.iocore.interfaces.IPulseSendable;
import com.xuhao.didi.core.iocore.interfaces.ISendable;
import com.xuhao.didi.core.pojo.OriginalData;
import com.xuhao.didi.core.protocol.IReaderProtocol;
import com.xuhao.didi.socket.client.impl.client.action.ActionDispatcher;
import com.xuhao.didi.socket.client.sdk.OkSocket;
import com.xuhao.didi.socket.client.sdk.client.ConnectionInfo;
import com.xuhao.didi.socket.client.sdk.client.OkSocketOptions;
import com.xuhao.didi.socket.client.sdk.client.action.ISocketActionListener;
import com.xuhao.didi.socket.client.sdk.client.action.SocketActionAdapter;
import com.xuhao.didi.socket.client.sdk.client.connection.IConnectionManager;
import com.xuhao.didi.socket.client.sdk.client.connection.NoneReconnect;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.easydarwin.bus.StartRecord;
import org.easydarwin.bus.StopRecord;
import org.easydarwin.bus.StreamStat;
import org.easydarwin.bus.SupportResolution;
import org.easydarwin.push.InitCallback;
import org.easydarwin.push.MediaStream;
import org.easydarwin.util.Config;
import org.easydarwin.util.SPUtil;
import org.easydarwin.util.Util;

/**
 * The activity is its own click, texture and HTTP listener, so all HTTP replies share one
 * onHttpResponse and are told apart only by the integer request code passed with each
 * FarmHttpRequest call.
 */
public class VideoStreamActivity extends AppCompatActivity implements View.OnClickListener, TextureView.SurfaceTextureListener, OnHttpResponseListener {
    private TextView onlineTotal,tvfans;
    private RecyclerView rvmsglist;
    private ImageView btsendmsg;
    private EditText etsendmsgcontent;
    private String gid;//分组id
    /**
     * Filled with a random room number in onStartOrStopPush and joined with the user id to form
     * the stream id in onHttpResponse case 20.
     */
    private String vid;//房间号
    LinearLayout llaysendmsg;
    ImageView btnSwitchCemera;
    ImageView useravatar;//主播头像
    private ImUser loginUser;//登录用户
    private JimGroup mjimGroup;//分组群
    /**
     * Set when the user-info reply (request code 2) has been parsed; the group observer needs it
     * and getgroupTarget before it opens the socket.
     */
    private boolean getuserTarget = false;
    /**
     * Set when the group reply (request code 10) has been parsed; it guarantees mjimGroup is
     * non-null for the socket handlers that read its id.
     */
    private boolean getgroupTarget = false;
    /**
     * Makes sure initSocket runs at most once, even though both HTTP replies post to the bus and
     * the second one satisfies the check again.
     */
    private boolean socketTarget = false;
    /**
     * Stays null until initSocket runs; onDestroy checks for null before sending the close
     * request.
     */
    private IConnectionManager mManager;//socket链接发送
    private ConnectionInfo mInfo;
    private ISocketActionListener socketListener;
    /**
     * Heartbeat timer, created on each socket connection success and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * Bound service that owns the MediaStream between activity instances; it is null until
     * onServiceConnected, so onSurfaceTextureAvailable waits for it.
     */
    private BackgroundCameraService mService;
    /**
     * Replaced on every goonWithPermissionGranted call and unbound in onPause, so bind and unbind
     * stay paired across resume cycles.
     */
    private ServiceConnection conn;
    private Observer<Object> groupObserver;
    private LivevideoMsgAdapter livevideoMsgAdapter;
    public static final String CHANNEL_CAMERA = "camera";
    /**
     * True while the camera and audio permission request is pending; onPause and onResume then
     * skip the service and view work that needs those permissions.
     */
    private boolean mNeedGrantedPermission;
    public static final int REQUEST_MEDIA_PROJECTION = 1002;
    public static final int REQUEST_CAMERA_PERMISSION = 1003;
    public static final int REQUEST_OVERLAY_PERMISSION = 1004;
    public static final int REQUEST_STORAGE_PERMISSION = 1004;
    /**
     * Otto bus with ThreadEnforcer.ANY, so subscriber methods may be called on any thread; that is
     * why each handler below moves its view work to the UI thread.
     */
    public static final Bus BUS = new Bus(ThreadEnforcer.ANY);
    /**
     * Wall-clock start of a recording in milliseconds; mRecordTickRunnable subtracts it from the
     * current time to show elapsed time.
     */
    public long mRecordingBegin;
    public boolean mRecording;
    static final String TAG = "StreamActivity";
    private static final int MSG_STATE = 1;
    private static final String STATE = "state";
    /**
     * Picks the chat mode in the socket handlers and in sendMsg: 1 means group chat, 0 means
     * one-to-one chat with friendaccount.
     */
    private int type = 1;
    /**
     * Counts "offline" replies from the server in one-to-one mode; it is only logged.
     */
    private int offlinetotal = 0;
    private String friendaccount = "";// 一对一的时候别人的账号
    MediaStream mMediaStream;
    /**
     * Current capture resolution, 1280x720 by default; onSupportResolution may replace it with a
     * supported value, and the spinner may change it.
     */
    int width = 1280;
    int height = 720;
    TextView streamStat,tvbutvideo;
    ImageView ib;
    TextView textRecordTick;
    TextView txtStatus;
    List<String> listResolution = new ArrayList<>();
    Spinner spnResolution;
    /**
     * Static, like mResultIntent, so a screen-capture grant outlives this activity instance;
     * startScreenPushIntent treats 0 or null as no grant yet.
     */
    static int mResultCode = 0;
    static Intent mResultIntent = null;
    /**
     * Time of the last back press that showed the exit toast; onBackPressed compares against it
     * for the two-press exit.
     */
    private long mExitTime;
    /**
     * Chat lines on screen, capped at ten by displaymsg, which may swap in a new list instead of
     * changing this one.
     */
    private List<LivevideoMsg> msglist = new ArrayList<>(); //放消息

    /**
     * Chooses the toolbar icon colour in notifyAboutColorChange: 9999 or more is green, 1 to 9998
     * is yellow, and 0 or less is red.
     */
    public static int activeDays = 9999;

    /**
     * Ticks the recording timer once a second: it shows elapsed minutes and seconds and swaps
     * between two marker drawables so the marker blinks.
     */
    private Runnable mRecordTickRunnable = new Runnable() {
        @Override
        public void run() {
            // Worked example: 125000 ms elapsed gives l = 125 s, s = 5, and the text shows
            // "02:05"; minutes are not wrapped, so 3700 s shows "61:40".
            long l = System.currentTimeMillis() - mRecordingBegin;
            l = l / 1000;
            long s = l % 60;
            textRecordTick.setText(String.format("%02d:%02d", l / 60, s));
            // An even second shows the solid marker and an odd second the interval marker, so the
            // marker alternates every tick.
            if (s % 2 == 0) {//更改背景
                textRecordTick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_marker_shape, 0, 0, 0);
            } else {
                textRecordTick.setCompoundDrawablesWithIntrinsicBounds(R.drawable.recording_marker_interval_shape, 0, 0, 0);
            }
            // Removing pending copies before posting again keeps a single chain running, even if
            // the runnable was also posted from elsewhere.
            textRecordTick.removeCallbacks(this);
            textRecordTick.postDelayed(this, 1000);
        }
    };
    /**
     * Created while the activity is being constructed on the main thread, so messages run there;
     * sendMessage uses it so that status text from stream callbacks on other threads can safely
     * touch txtStatus.
     */
    Handler handler = new Handler() {//显示推流状态
        @Override
        public void handleMessage(@NonNull Message msg) {
            if (msg.what == MSG_STATE) {
                String state = msg.getData().getString(STATE);
                txtStatus.setText(state);
            }
        }
    };

    /**
     * The gid travels under the "GID" extra, which onCreate reads back.
     */
    public static Intent createIntent(Context context, String gid) {
        return new Intent(context, VideoStreamActivity.class)
                .putExtra("GID", gid);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_stream);
        // Observer registration is posted to the main looper, so it runs after onCreate returns;
        // observeForever has no lifecycle owner, so onDestroy must remove groupObserver by hand.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(()->{
            LiveDataBus.getInstance("groupchatevent").observeForever(groupObserver = o -> {
                String message = (String) o;
                // Both HTTP replies post to this bus, and whichever lands second finds both flags
                // set and opens the socket; the third flag stops a later post from opening a
                // second connection.
                if (getgroupTarget&&getuserTarget&&!socketTarget){
                    initSocket();
                    socketTarget = true;
                }
            });
        });

        Intent intent = super.getIntent();
        gid = intent.getStringExtra("GID");
        // Must be matched by BUS.unregister in onDestroy, or Otto keeps delivering events to a
        // destroyed activity.
        BUS.register(this);
        notifyAboutColorChange();
        // Notification channels exist only from Android O on, so older versions skip this; the
        // channel is created with minimum importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.camera);
            int importance = NotificationManager.IMPORTANCE_MIN;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_CAMERA, name, importance);
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(mChannel);

        }
        // With both permissions already granted, data loading starts at once. Otherwise the
        // request is shown, the flag is set, and onRequestPermissionsResult repeats these two HTTP
        // calls after approval.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            createdvideoFile();
            // Request codes 10 and 2 select the group and user branches in onHttpResponse.
            FarmHttpRequest.getGroupByid(gid,10,this);
            FarmHttpRequest.getUserinfobyUid("0",2,this);
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, REQUEST_CAMERA_PERMISSION);
            mNeedGrantedPermission = true;
        }
    }
    /**
     * Copies the bundled font asset into the app's private files when storage writing is allowed;
     * on API 23 and later without that permission it only asks for it with request code 100.
     */
    private void createdvideoFile() {
        //写入字体文件
        int permission = ContextCompat.checkSelfPermission(this.getApplication(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (Build.VERSION.SDK_INT >= 23 && permission != PackageManager.PERMISSION_GRANTED) {
            // 只有允许写，才能创建文件
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    100);
        } else {//创建文件
            boolean exists = new File("SIMYOU.ttf").exists();
            if (!exists) {
                AssetManager asset = getAssets();
                try {
                    InputStream input = asset.open("zk/SIMYOU.ttf");
                    FileOutputStream output = openFileOutput("SIMYOU.ttf", MODE_PRIVATE);
                    byte[] data = new byte[1024];
                    int len = 0;
                    // read returns -1 at end of stream, and only len bytes are written each pass,
                    // so a last chunk shorter than 1024 bytes is copied exactly.
                    while ((len = input.read(data)) != -1) {
                        output.write(data, 0, len);
                    }
                    output.close();
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Builds and starts the chat socket: host and port come from system properties with built-in
     * defaults, reconnection is off, callbacks run on the main thread, and incoming frames are cut
     * by a 7-byte header matching encode.
     */
    private void initSocket() {
        // Integer.parseInt throws NumberFormatException if the port property is set to a
        // non-numeric value.
        mInfo = new ConnectionInfo(System.getProperty("outing.im.host", "127.0.0.1"), Integer.parseInt(System.getProperty("outing.im.port", "8866")));
        Handler handler = new Handler(this.getMainLooper());
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        // NoneReconnect means a dropped link stays down; the shown code never reconnects.
        builder.setReconnectionManager(new NoneReconnect());
        // Posting each callback to a main-looper Handler lets the listener below update views
        // directly.
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable runnable) {
                handler.post(runnable);
            }
        });

        // Must mirror encode exactly: version, mask and command bytes, then a 4-byte body length.
        // Otherwise frames would be cut at the wrong places.
        builder.setReaderProtocol(new IReaderProtocol() {

            @Override
            public int getHeaderLength() {
                //头部长度: 版本1字节+掩码1字节+命令1字节+消息长度4个字节
                return 7;
            }

            @Override
            public int getBodyLength(byte[] header, ByteOrder byteOrder) {
                //获取消息长度
                if (header == null || header.length < getHeaderLength()) {
                    // A missing or short header yields a body length of 0 instead of throwing.
                    return 0;
                }

                // Worked example: header bytes {v, m, c, 0, 0, 0, 42} read in big-endian order
                // skip three bytes and return 42, so the next 42 bytes become the body.
                ByteBuffer bb = ByteBuffer.wrap(header);
                bb.order(byteOrder);
                //跳过version、mask和命令
                bb.get();
                bb.get();
                bb.get();
                int len = bb.getInt();
                return len;
            }
        });
        Log.d(String.format("===%s", mManager), "yyyyyyyyyyyyyyyyyyyyyyyy实例化socket");
        // The log above prints mManager before it is assigned, so on the first call it shows null.
        mManager = OkSocket.open(mInfo).option(builder.build());
        // The listener is kept in socketListener so onDestroy can unregister this same instance.
        mManager.registerReceiver(socketListener = new SocketActionAdapter() {
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                // 连接成功
                Log.e("Socket", "Socket连接成功");
                // 首次登录
                String mPassword = loginUser.getPassword();
                // Login is the first frame after connecting; loginUser is already set here because
                // initSocket only runs after the user reply arrived.
                MsgLoginReqBody msgLoginReqBody = new MsgLoginReqBody(loginUser.getAccount(), mPassword);
                mManager.send(new SendData<>(Command.COMMAND_LOGIN_REQ, msgLoginReqBody));
                // 启动心跳
                timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mManager.isConnect()) {
                            mManager.send(new SendData<>(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody()));
                        }
                    }
                }, 10000, 10000);
            }

            @Override
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接失败");
            }

            @Override
            public void onSocketDisconnection(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接状态由连接->断开回调");
                if (e != null) {
                    Log.e("Socket", "异常断开(Disconnected with exception):" + e.getMessage());
                } else {
                    Log.e("Socket", "正常断开(Disconnect Manually)");
                }
            }

            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                Log.e("Socket", "Socket接收信息");
                // The body is decoded as UTF-8 and must be a JSON object with an integer
                // "command"; anything else makes the cast or getAsInt throw inside this callback.
                byte[] result = ((OriginalData) data).getBodyBytes();
                Charset charset = Charset.forName("utf-8");  //设置字符集
                String json = new String(result, charset);
                Log.e("接收到数据=========", json);
                JsonParser parser = new JsonParser();  //创建JSON解析器
                JsonObject object = (JsonObject) parser.parse(json);  //构造一个JsonObject
                int command = object.get("command").getAsInt();
                // Each case handles one server reply type, identified by the numeric command from
                // the frame body.
                switch (command) {
                    // After a login reply, only one-to-one mode asks for page 0 of history with
                    // friendaccount and shows a success line; group mode does nothing here.
                    case 6://登录返回信息
                        if (type == 0) {
                            MsgRecordBody msgRecordBody = new MsgRecordBody(0, loginUser.getAccount(), friendaccount);
                            mManager.send(new SendData<>(Command.COMMAND_GET_MESSAGE_REQ, msgRecordBody));
                            displaymsg(loginUser.getName(), "登录成功");
                        }
                        break;
                    case 12://用户不在线处理逻辑
                        String msgerror = object.get("msg").getAsString();
                        // Only an exact match of this message text counts as "user offline", and
                        // only in one-to-one mode.
                        if ("offline 用户不在线".equals(msgerror)) {
                            if (type == 0) {//接收方已不在线
                                offlinetotal++;
                                Log.d("用户不在线处理", String.valueOf(offlinetotal));
                            }
                        }
                        break;
                    // Incoming chat: only group messages (chatType 1) in group mode are shown, and
                    // the sender's own account is skipped because sendMsg already echoed it
                    // locally.
                    case 11://接收消息
                        JsonObject gdata = object.get("data").getAsJsonObject();
                        int chatType = gdata.get("chatType").getAsInt();
                        int msgType = gdata.get("msgType").getAsInt();
                        if (chatType == 1) {
                            //群聊消息
                            if (type == 1) {
                                //群消息展示
                                if (msgType == 0) {
                                    String groupName = gdata.get("content").getAsString();
                                    String groupid = gdata.get("from").getAsString();
                                    Log.d("接收群消息", groupName);
                                    // splitGroupContent supplies the parts; index 1 is shown as
                                    // the sender name and index 0 as the text.
                                    String[] items = MsgReqBody.splitGroupContent(groupName);
                                    if (!groupid.equals(loginUser.getAccount())) {
                                        displaymsg(items[1], items[0]);
                                    }
                                }
                                if (msgType == 1) {
                                    String toSendMessage = gdata.get("content").getAsString();
                                    String firenid = gdata.get("from").getAsString();
                                    if (!firenid.equals(loginUser.getAccount())) {
                                        // Worked example: content "x|y|z" splits into
                                        // {"x","y","z"}, so "y" is shown as the name and "z" as
                                        // the text; fewer than three parts makes the indexing
                                        // throw.
                                        String[] strs = toSendMessage.split("\\|");
                                        displaymsg(strs[1], strs[2]);
                                    }
                                }
                            }
                        }
                        break;
                    // Offline backlog. In one-to-one mode it looks in "friends" under
                    // friendaccount; in group mode it looks in "groups" under the group id string
                    // and shows each stored message.
                    case 20://离线消息
                        Log.d("接收离线消息===============", json);
                        JsonObject data1 = object.get("data").getAsJsonObject();
                        if (type == 0) {
                            JsonObject friendobj = data1.get("friends").getAsJsonObject();
                            boolean hasfriend = friendobj.has(friendaccount);
                            if (!hasfriend) {
                                Log.d("离线消息", "没有离线消息!!");
                                // This break leaves the switch, so a missing entry ends handling
                                // of the whole frame.
                                break;
                            }
                            JsonArray jsonArray = friendobj.get(friendaccount).getAsJsonArray();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String fromid = jsonArray.get(i).getAsJsonObject().get("from").getAsString();
                                String toid = jsonArray.get(i).getAsJsonObject().get("to").getAsString();
                                int msgTypet = jsonArray.get(i).getAsJsonObject().get("msgType").getAsInt();
                                if (fromid.equals(friendaccount)) {
                                    //msgTypet为1为推送按钮,2图片,最后为发送的消息
                                }
                            }
                            Log.d(String.format("接收到的数据条"), object.toString());
                        } else {
                            JsonObject groups = data1.get("groups").getAsJsonObject();
                            // Keys are the group id as a decimal string, e.g. id 42 is looked up
                            // as "42"; mjimGroup is non-null because the socket only opens after
                            // the group reply.
                            boolean hasgroup = groups.has(String.valueOf(mjimGroup.getId()));
                            if (!hasgroup) {
                                Log.d("离线消息", "没有离线消息!!");
                                break;
                            }
                            JsonArray jsonArray = groups.get(String.valueOf(mjimGroup.getId())).getAsJsonArray();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String toSendMessage = jsonArray.get(i).getAsJsonObject().get("content").getAsString();
                                String[] strs = MsgReqBody.splitGroupContent(toSendMessage);
                                displaymsg(strs[1], strs[0]);
                            }
                        }
                        break;
                    // A viewer joined. The code requests group history page 0, shows the joiner's
                    // nick, asks for the online list (answered by case 18), and refetches the like
                    // total.
                    case 9://欢迎加入分组信息
                        if (type == 1) {
                            if (mjimGroup != null) {
                                String groupKey = String.format("%s", mjimGroup.getId());
                                int pageNum = 0;
                                GroupRecordMsgBody msgRecordBody = new GroupRecordMsgBody(pageNum, loginUser.getAccount(), groupKey);
                                mManager.send(new SendData<>(Command.COMMAND_GET_MESSAGE_REQ, msgRecordBody));
                            }
                            JsonObject jsonObject = object.get("data").getAsJsonObject();
                            JsonObject user = jsonObject.get("user").getAsJsonObject();
                            String name = user.get("nick").getAsString();
                            displaymsg(name,"加入直播");
                            MsgOnLineUserBody msgOnLineUserBody = new MsgOnLineUserBody(0, loginUser.getAccount());
                            mManager.send(new SendData<>(Command.COMMAND_GET_USER_REQ, msgOnLineUserBody));
                            //获取总的点赞数量
                            FarmHttpRequest.getGroupByid(gid,10,new OnHttpResponseListener(){
                                @Override
                                public void onHttpResponse(int requestCode, String result, Exception exception) {
                                    com.alibaba.fastjson.JSONObject resultjson = JSON.parseObject(result);
                                    if (resultjson != null && "200".equals(resultjson.getString("code"))) {
                                        com.alibaba.fastjson.JSONObject entity = resultjson.getJSONObject("data");
                                        // A missing likeTotal is shown as "0".
                                        String likesTotal  = entity.getString("likeTotal") == null ? "0" : entity.getString("likeTotal");
                                        tvfans.setText(likesTotal);
                                    }
                                }
                            });
                        }
                        break;
                    // A viewer left: their nick is shown and the online list is requested again,
                    // so the count is refreshed by case 18.
                    case 10://退出直播间
                        JsonObject jsonObjectt = object.get("data").getAsJsonObject();
                        JsonObject userObject = jsonObjectt.get("user").getAsJsonObject();
                        String nick = userObject.get("nick").getAsString();
                        displaymsg(nick,"退出收看直播");
                        MsgOnLineUserBody mMsgOnLineUserBody = new MsgOnLineUserBody(0, loginUser.getAccount());
                        mManager.send(new SendData<>(Command.COMMAND_GET_USER_REQ, mMsgOnLineUserBody));
                        break;
                    // The online-user reply lists every group; the code finds the entry whose
                    // "group_id" equals this group's id and shows its user count, e.g. three users
                    // displays "3".
                    case 18://获取在线链接信息
                        JsonObject jobject = object.getAsJsonObject("data");
                        JsonArray groups = jobject.getAsJsonArray("groups");
                        for (int i = 0; i < groups.size(); i++) {
                            JsonObject onenode = groups.get(i).getAsJsonObject();
                            String groupId = onenode.get("group_id").getAsString();
                            Log.d(groupId, String.valueOf(mjimGroup.getId()));
                            if (groupId.equals(String.valueOf(mjimGroup.getId()))) {
                                JsonArray user = onenode.get("users").getAsJsonArray();
                                int totalaccount = user.size();
                                onlineTotal.setText(String.valueOf(totalaccount));
                                // This break only leaves the for loop; if no group matches, the
                                // count on screen stays as it was.
                                break;
                            }
                        }
                        Log.d("在线用户", json);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket", "Socket写给服务器字节后");

            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable pulseSendable) {
                Log.e("Socket", "Socket发送心跳后");
            }

            @Override
            public void onSocketIOThreadStart(String action) {
                Log.e("Socket", "Socket读写线程启动");
            }

            // When the read/write threads stop, disconnect is called so the manager ends in a
            // fully closed state.
            @Override
            public void onSocketIOThreadShutdown(String action, Exception e) {
                Log.e("Socket", "Socket读写线程关闭0000000000000");
                //连接断开，调用连接管理器完全断开链接
                mManager.disconnect();
            }
        });
        // connect is asynchronous; the login and heartbeat start in onSocketConnectionSuccess.
        mManager.connect();
    }//远程连接配置

    /**
     * Once permissions are settled, unbinds the service and drops queued status messages. If the
     * stream is pushing and background capture is enabled, the service takes over preview;
     * otherwise the stream is stopped, released and the service stopped.
     */
    @Override
    protected void onPause() {
        if (!mNeedGrantedPermission) {
            unbindService(conn);
            conn = null;
            handler.removeCallbacksAndMessages(null);
        }

        // Despite its name, this flag is true only while the stream is pushing, not just
        // previewing.
        boolean previewing = mMediaStream != null && mMediaStream.isStreaming();

        if (mMediaStream != null) {
            // Preview is stopped first because this activity's texture is going away; in the
            // background case the service then shows its own preview.
            mMediaStream.stopPreview();
            if (previewing && SPUtil.getEnableBackgroundCamera(this)) {
                mService.activePreview();
            } else {
                mMediaStream.stopStream();
                mMediaStream.release();
                mMediaStream = null;
                stopService(new Intent(this, BackgroundCameraService.class));
            }
        }
        super.onPause();
    }

    /**
     * Each resume re-runs view lookup and service binding, unless a permission request is still
     * pending.
     */
    @Override
    protected void onResume() {
        Log.d(TAG,"第一步");
        super.onResume();
        if (!mNeedGrantedPermission) {
            goonWithPermissionGranted();
        }
    }

    /**
     * The close request is sent before the listener is removed and the link is dropped, so the
     * server is told the user left; the stop-broadcast HTTP call then runs even if the socket was
     * never opened.
     */
    @Override
    protected void onDestroy() {
        BUS.unregister(this);
        if (groupObserver != null) {
            LiveDataBus.getInstance("groupchatevent").removeObserver(groupObserver);
        }
        if (timer != null) {
            timer.cancel();
        }
        if (mManager != null) {
            mManager.send(new SendData<>(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount())));
            mManager.unRegisterReceiver(socketListener);
            mManager.disconnect();
        }
        FarmHttpRequest.stoplivevideo(gid,21,this);
        super.onDestroy();
    }

    /**
     * Both camera and audio must be granted; a cancelled dialog gives an empty array, which the
     * length check also treats as a denial and finishes the activity.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_PERMISSION:
                if (grantResults.length <= 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED || grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                } else {
                    mNeedGrantedPermission = false;
                    FarmHttpRequest.getGroupByid(gid,10,this);
                    FarmHttpRequest.getUserinfobyUid("0",2,this);
                    // goonWithPermissionGranted unbinds any earlier connection before binding, so
                    // calling it here and again from onResume does not stack bindings.
                    goonWithPermissionGranted();
                }
                break;
        }
    }

    /**
     * Only a granted media-projection result is used; it is stored in the static fields and the
     * screen push is retried.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_MEDIA_PROJECTION) return;
        if (resultCode != RESULT_OK) return;
        Log.e(TAG, "get capture permission success!");
        mResultCode = resultCode;
        mResultIntent = data;

        startScreenPushIntent();
    }

    /**
     * Worked trace: the first call with no stored grant opens the system capture prompt (Lollipop
     * and later); onActivityResult stores the grant and calls again, and that second call starts
     * RecordService and marks the button pressed.
     */
    private void startScreenPushIntent() {
        if (mResultIntent == null || mResultCode == 0) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
            MediaProjectionManager mediaProjectionManager = (MediaProjectionManager) getApplicationContext().getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), REQUEST_MEDIA_PROJECTION);
        } else {
            startService(new Intent(getApplicationContext(), RecordService.class));
            ImageView ib = (ImageView) findViewById(R.id.streaming_activity_push_screen);
            ib.setImageResource(R.drawable.push_screen_click);
        }
    }
    /**
     * Looks up views and wires listeners. The chat input starts disabled and hidden until
     * onPushScreen shows it. The camera service is started and then bound, and the record timer is
     * restored.
     */
    private void goonWithPermissionGranted() {
        Log.d(TAG,"第二步");
        onlineTotal = (TextView) findViewById(R.id.onlineTotal);
        tvfans =  (TextView) findViewById(R.id.tvfans);
        llaysendmsg = (LinearLayout) findViewById(R.id.llaysendmsg);
        useravatar = (ImageView) findViewById(R.id.useravatar);
        rvmsglist = (RecyclerView) findViewById(R.id.rvmsglist);
        btsendmsg = (ImageView) findViewById(R.id.btsendmsg);
        btsendmsg.setOnClickListener(this);
        etsendmsgcontent = (EditText) findViewById(R.id.etsendmsgcontent);
        etsendmsgcontent.setEnabled(false);
        llaysendmsg.setVisibility(View.GONE);
        spnResolution = (Spinner) findViewById(R.id.spn_resolution);
        streamStat = (TextView) findViewById(R.id.stream_stat);
        txtStatus = (TextView) findViewById(R.id.txt_stream_status);
        btnSwitchCemera = (ImageView) findViewById(R.id.btn_switchCamera);
        textRecordTick = (TextView) findViewById(R.id.tv_start_record);
        TextureView surfaceView = (TextureView) findViewById(R.id.sv_surfaceview);
        View pushScreen = findViewById(R.id.push_screen_container);
        ImageView pushBtn = (ImageView) findViewById(R.id.streaming_activity_push_screen);
        streamStat.setText(null);
        btnSwitchCemera.setOnClickListener(this);
        surfaceView.setSurfaceTextureListener(this);
        surfaceView.setOnClickListener(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            pushScreen.setVisibility(View.GONE);
        }
        // The screen-push button shows its pressed image whenever RecordService.mEasyPusher is
        // non-null.
        if (RecordService.mEasyPusher != null) {
            pushBtn.setImageResource(R.drawable.push_screen_click);
        }
        Intent intent = new Intent(this, BackgroundCameraService.class);
        // startService keeps the service alive apart from the binding, which matters because
        // bindService below passes flags 0 and so does not create the service itself.
        startService(intent);

        if (conn != null) {
            unbindService(conn);
        }
        conn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder iBinder) {
                mService = ((BackgroundCameraService.LocalBinder) iBinder).getService();
                // The texture may become available before or after the service connects; this
                // branch covers the service-last case, and onSurfaceTextureAvailable covers the
                // texture-last case.
                if (surfaceView.isAvailable()) {
                    goonWithAvailableTexture(surfaceView.getSurfaceTexture());
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName componentName) {

            }
        };
        bindService(new Intent(this, BackgroundCameraService.class), conn, 0);
        // mRecording decides whether the timer reappears on resume; the tick runnable is reposted
        // from a clean state either way.
        if (mRecording) {
            textRecordTick.setVisibility(View.VISIBLE);
            textRecordTick.removeCallbacks(mRecordTickRunnable);
            textRecordTick.post(mRecordTickRunnable);
        } else {
            textRecordTick.setVisibility(View.INVISIBLE);
            textRecordTick.removeCallbacks(mRecordTickRunnable);
        }
    }

    /**
     * Joins the class names of the given running services, each followed by the literal "/n"; for
     * services A and B it returns "A/nB/n", and for an empty list it returns "".
     */
    private String getServicesName(List<ActivityManager.RunningServiceInfo> runningServiceInfos) {
        String StreamUrl = "";
        for (int i = 0; i < runningServiceInfos.size(); i++) {
            StreamUrl = StreamUrl + runningServiceInfos.get(i).service.getClassName() + "/n";
        }
        return StreamUrl;
    }

    /**
     * Worked example: activeDays 30 picks the yellow icon, and 0 picks red.
     */
    private void notifyAboutColorChange() {
        ImageView ib_about = (ImageView) findViewById(R.id.toolbar_about);
        if (activeDays >= 9999) {
            ib_about.setImageResource(R.drawable.green);
        } else if (activeDays > 0) {
            ib_about.setImageResource(R.drawable.yellow);
        } else {
            ib_about.setImageResource(R.drawable.red);
        }
    }

    /**
     * Ensures the record directory exists, then reuses the service's MediaStream if it has one.
     * That is the case when a pushing stream was kept through onPause. Otherwise it builds a new
     * stream on this texture, starts the camera and hands the stream to the service.
     */
    private void goonWithAvailableTexture(final SurfaceTexture texture) {
        String sps = Config.recordPath();
        File tfile = new File(sps);
        // mkdir creates only the last path segment and returns false if it already exists; the
        // result is not checked.
        tfile.mkdir();
        MediaStream mediaStream = mService.getMediaStream();
        if (mediaStream != null) {
            // The order matters: stop the old preview, tell the service to stop its own preview,
            // move the stream onto the new texture, then preview again.
            mediaStream.stopPreview();
            mService.inActivePreview();
            mediaStream.setSurfaceTexture(texture);
            mediaStream.startPreview();
            mMediaStream = mediaStream;
            // A stream that is still pushing gets its status text and pressed push button
            // restored, since the new views start in their default state.
            if (mMediaStream.isStreaming()) {
                Config.getServerURL(this);
                sendMessage("推流中");
                ImageView ib = (ImageView) findViewById(R.id.streaming_activity_push);
                ib.setImageResource(R.drawable.start_push_pressed);
            }
        } else {
            boolean video = SPUtil.getEnableVideo(this);
            mediaStream = new MediaStream(super.getBaseContext(), texture, video);
            mediaStream.setRecordPath(tfile.getPath());
            mMediaStream = mediaStream;
            startCamera();
            // Handing the new stream to the service lets it outlive this activity when background
            // capture keeps it running.
            mService.setMediaStream(mMediaStream);
        }
    }

    /**
     * Resolution and display rotation are applied before the camera is created and preview
     * started.
     */
    private void startCamera() {
        mMediaStream.updateResolution(width, height);
        mMediaStream.setDgree(getDisplayRotationDegree());
        mMediaStream.createCamera();
        mMediaStream.startPreview();
        if (mMediaStream.isStreaming()) {
            sendMessage("直播中");
        }
    }
    /**
     * Maps the display rotation constant to degrees; an unexpected value leaves 0.
     */
    private int getDisplayRotationDegree() {
        int rotation = getWindowManager().getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
        }
        return degrees;
    }
    /**
     * Fills the spinner with listResolution and selects the current "WxH" entry without animation
     * and without firing the listener. While pushing, a different pick is reverted with a toast.
     * Otherwise the pick is parsed and applied.
     */
    private void initSpinner() {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.spn_item, listResolution);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnResolution.setAdapter(adapter);
        // indexOf returns -1 if the current size is absent; onSupportResolution calls this only
        // after making sure the current size is in the list.
        int selIndex = listResolution.indexOf(String.format("%dx%d", width, height));
        spnResolution.setSelection(selIndex, false);
        spnResolution.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long l) {
                if (mMediaStream != null && mMediaStream.isStreaming()) {
                    int selIndex = listResolution.indexOf(String.format("%dx%d", width, height));
                    if (selIndex != pos) {
                        spnResolution.setSelection(selIndex, false);
                        Toast.makeText(VideoStreamActivity.this, "正在推送中,无法切换分辨率", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Worked example: "640x480" splits on "x" into 640 and 480, and the stream is
                // updated only if that differs from the current width and height.
                String wh = listResolution.get(pos);
                String[] nwh = wh.split("x");
                int n_wid = Integer.parseInt(nwh[0]);
                int n_hgt = Integer.parseInt(nwh[1]);
                if (width != n_wid || height != n_hgt) {
                    width = n_wid;
                    height = n_hgt;
                    if (mMediaStream != null) {
                        mMediaStream.updateResolution(width, height);
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Shows and restarts the blinking record timer and switches the record button to its pressed
     * image, on the UI thread because Otto may call from any thread.
     */
    @Subscribe
    public void onStartRecord(StartRecord startRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRecordTick.setVisibility(View.VISIBLE);
                textRecordTick.removeCallbacks(mRecordTickRunnable);
                textRecordTick.post(mRecordTickRunnable);
                ImageView ib = (ImageView) findViewById(R.id.streaming_activity_record);
                ib.setImageResource(R.drawable.record_pressed);
            }
        });
    }

    /**
     * Hides the timer, stops its ticks and restores the record button image.
     */
    @Subscribe
    public void onStopRecord(StopRecord stopRecord) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textRecordTick.setVisibility(View.INVISIBLE);
                textRecordTick.removeCallbacks(mRecordTickRunnable);
                ImageView ib = (ImageView) findViewById(R.id.streaming_activity_record);
                ib.setImageResource(R.drawable.record);
            }
        });
    }

    /**
     * Bytes per second times 8 divided by 1024 gives kbit/s; e.g. 128000 B/s shows as 1000, next
     * to the frame rate.
     */
    @Subscribe
    public void onStreamStat(StreamStat streamStat) {
        this.streamStat.post(() -> {
            this.streamStat.setText(getString(R.string.stream_stat, streamStat.framePerSecond, streamStat.bytesPerSecond * 8 / 1024));
        });
    }

    /**
     * Reloads the supported sizes. If the current size is not among them, the first entry becomes
     * current. Worked example: {"1920x1080","640x480"} with 1280x720 switches to 1920x1080. An
     * empty list makes get(0) throw.
     */
    @Subscribe
    public void onSupportResolution(SupportResolution supportResolution) {
        runOnUiThread(() -> {
            listResolution = Util.getSupportResolution(getApplicationContext());
            if (!listResolution.contains(String.format("%dx%d", width, height))) {
                String wh = listResolution.get(0);
                String[] nwh = wh.split("x");
                width = Integer.parseInt(nwh[0]);
                height = Integer.parseInt(nwh[1]);
            }
            initSpinner();
        });
    }

    /**
     * Wraps a status string in a MSG_STATE message with the text under the STATE key, so handler
     * shows it on the main thread whatever thread called this.
     */
    private void sendMessage(String message) {
        Message msg = Message.obtain();
        msg.what = MSG_STATE;
        Bundle bundle = new Bundle();
        bundle.putString(STATE, message);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * While pushing with background capture enabled, back asks first: "background" leaves the
     * activity and keeps streaming, "exit" stops the stream and leaves, and cancel stays.
     * Otherwise two presses within 2000 ms exit.
     */
    @Override
    public void onBackPressed() {
        boolean previewing = mMediaStream != null && mMediaStream.isStreaming();

        if (previewing && SPUtil.getEnableBackgroundCamera(this)) {
            new AlertDialog.Builder(this)
                    .setTitle("是否允许后台上传？")
                    .setMessage("您设置了使能摄像头后台采集,是否继续在后台采集并上传视频？如果是，记得直播结束后,再回来这里关闭直播。")
                    .setNeutralButton("后台采集", (dialog, which) -> VideoStreamActivity.super.onBackPressed())
                    .setPositiveButton("退出程序", (dialog, which) -> {
                        mMediaStream.stopStream();
                        VideoStreamActivity.super.onBackPressed();
                        Toast.makeText(this, "程序已退出。", Toast.LENGTH_SHORT).show();
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
            return;
        }

        // Worked example: a press at 0 ms shows the toast, a press at 1500 ms exits, but a press
        // at 2500 ms shows the toast again and restarts the window.
        if ((System.currentTimeMillis() - mExitTime) > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
            mExitTime = System.currentTimeMillis();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * A tap on the preview asks the camera to autofocus, and any exception from that (including a
     * missing camera) is ignored. The send button sends the typed text and clears the field.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sv_surfaceview:
                try {
                    mMediaStream.getCamera().autoFocus(null);
                } catch (Exception e) {
                    // 对焦失败时忽略
                }
                break;
            case R.id.btn_switchCamera:
                mMediaStream.switchCamera();
                break;
            case R.id.btsendmsg:
                String content = etsendmsgcontent.getText().toString();
                sendMsg(content);
                etsendmsgcontent.setText("");
                break;
        }
    }

    /**
     * Keeps at most ten lines. When full, the oldest is dropped by copying the remaining nine into
     * a new list and adding the new line; e.g. m0..m9 becomes m1..m9 plus the new one. The adapter
     * and single-column layout are rebuilt on every call.
     */
    private void displaymsg(String name, String contant) {
        //插入消息
        int showTotal = 10;
        if (msglist.size() >= showTotal) {
            List<LivevideoMsg> newmssage = new ArrayList<>();
            for (int i = 0; i < msglist.size() - 1; i++) {
                newmssage.add(msglist.get(i + 1));
            }
            LivevideoMsg newmessage = new LivevideoMsg();
            newmessage.setSendusername(name + ":");
            newmessage.setSendContent(contant);
            newmssage.add(newmessage);
            msglist = newmssage;
        } else {
            LivevideoMsg newmessage = new LivevideoMsg();
            newmessage.setSendusername(name + ":");
            newmessage.setSendContent(contant);
            msglist.add(newmessage);
        }

        livevideoMsgAdapter = new LivevideoMsgAdapter(VideoStreamActivity.this, msglist);
        rvmsglist.setAdapter(livevideoMsgAdapter);
        rvmsglist.setLayoutManager(new GridLayoutManager(VideoStreamActivity.this, 1));

    }

    /**
     * Sends only while the socket is connected, and otherwise drops the text silently. The group
     * message carries "text|name|avatar" addressed to the group id and is echoed locally, because
     * case 11 skips messages from one's own account.
     */
    private void sendMsg(String content) {
        if (mManager.isConnect()) {
            if (type == 0) {
                Log.i("发送信息描述", String.format("%s发送信息给%s", loginUser.getAccount(), friendaccount));
                // 单聊
                MsgReqBody individual = new MsgReqBody("android", loginUser.getAccount(), friendaccount, 0, 2, "", "", 11, 1111L);
                mManager.send(new SendData<>(Command.COMMAND_CHAT_REQ, individual));
            } else {
                Log.i("发送信息描述", String.format("%s发送群聊信息%s", loginUser.getAccount(), mjimGroup.getGroupName()));
                MsgReqBody group = new MsgReqBody("android", loginUser.getAccount(), friendaccount, 0, 1, content + "|" + loginUser.getName() + "|" + loginUser.getAvatar(), String.valueOf(mjimGroup.getId()), 11, 1111L);
                mManager.send(new SendData<>(Command.COMMAND_CHAT_REQ, group));
                displaymsg(loginUser.getName(), content);
            }
        }
    }

    /**
     * Despite its name, this clears the chat lines and rebinds an empty adapter.
     */
    public void onRecord(View view) {
        //清理聊天消息
        if (msglist != null) {
            msglist.clear();
            livevideoMsgAdapter = new LivevideoMsgAdapter(VideoStreamActivity.this, msglist);
            rvmsglist.setAdapter(livevideoMsgAdapter);
            rvmsglist.setLayoutManager(new GridLayoutManager(VideoStreamActivity.this, 1));
        }
    }

    /**
     * Toggles the chat input panel; the label is looked up inside the clicked view, so that view
     * must contain tvchatstate. Once enabled, the input stays enabled when the panel is hidden
     * again.
     */
    public void onPushScreen(View view) {
        TextView chatRecord;
        chatRecord = (TextView) view.findViewById(R.id.tvchatstate);
        if (llaysendmsg.getVisibility() == View.GONE) {
            etsendmsgcontent.setEnabled(true);
            llaysendmsg.setVisibility(View.VISIBLE);
            chatRecord.setText("隐藏聊天");
        } else {
            llaysendmsg.setVisibility(View.GONE);
            chatRecord.setText("开启聊天");
        }
    }

    public void onClickResolution(View view) {
        findViewById(R.id.spn_resolution).performClick();
    }

    /**
     * Orientation can only change while not pushing; unspecified or portrait switches to
     * landscape, and anything else switches to portrait.
     */
    public void onSwitchOrientation(View view) {
        if (mMediaStream != null && mMediaStream.isStreaming()) {
            Toast.makeText(this, "正在推送中,无法更改屏幕方向", Toast.LENGTH_SHORT).show();
            return;
        }
        //切换竖直和水平
        int orientation = getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                || orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }
    /**
     * Caches the push button and its label for onHttpResponse cases 20 and 21. The actual start or
     * stop happens only when that HTTP reply arrives.
     */
    public void onStartOrStopPush(View view) {//推流
        ib = (ImageView) findViewById(R.id.streaming_activity_push);
        tvbutvideo = (TextView) findViewById(R.id.tvbutvideo);
        if (!mMediaStream.isStreaming()) {
            //开始直播 request code 20
            int demensize = 1000000;
            double range = Math.random() * demensize;
            // Room numbers fall in 100000..1099999; e.g. a random value of 0.5 gives 500000 +
            // 100000 = 600000.
            int roomid = (int) (range + 100000);
            vid = String.valueOf(roomid);
            FarmHttpRequest.startLivevideo(gid,vid,20,this);
        } else {
            //结束直播
            FarmHttpRequest.stoplivevideo(gid,21,this);
        }
    }

    public void onSetting(View view) {
        finish();
    }

    /**
     * Frames one outgoing socket message: the payload becomes Gson JSON in the platform default
     * charset and is wrapped with its command by encode. It is an inner class because encode is an
     * instance method of the activity.
     */
    public class SendData<T> implements ISendable {
        private Command command;//传送数据
        private T payload;
        public SendData(Command command, T payload) {
            this.command = command;
            this.payload = payload;
        }
        @Override
        public byte[] parse() {
            byte[] body = new Gson().toJson(payload).getBytes(Charset.defaultCharset());
            TcpPacket tcpPacket = new TcpPacket(command, body);
            // array() returns the whole backing array regardless of the buffer's position, so the
            // entire 7-byte header plus body is sent.
            return encode(tcpPacket).array();
        }
    }

    /**
     * Returning true lets the TextureView release the SurfaceTexture itself.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        return true;
    }

    /**
     * Continues only once the service is bound; otherwise onServiceConnected picks up the
     * available texture.
     */
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mService != null) {
            goonWithAvailableTexture(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }

    /**
     * Parses each reply as a fastjson object and dispatches on the request code. A failed or
     * unparsable reply is dropped, except for code 21, so a stop request always tears down the
     * local stream even if the server call failed.
     */
    @Override
    public void onHttpResponse(int requestCode, String result, Exception exception) {
        com.alibaba.fastjson.JSONObject resultjson = JSON.parseObject(result);
        if ((exception != null || resultjson == null) && requestCode != 21) {
            Log.e(TAG, "onHttpResponse failed, requestCode=" + requestCode, exception);
            return;
        }
        switch (requestCode) {
            // Builds loginUser from the "data" object and loads the avatar thumbnail at 5% size
            // through Glide. It then sets getuserTarget and posts to the bus so the socket can
            // open once the group has also loaded.
            case 2://登录拿到用户数据
                com.alibaba.fastjson.JSONObject entity = resultjson.getJSONObject("data");
                ImUser loginuser = new ImUser();
                loginuser.setId(entity.getLong("id"));
                loginuser.setAvatar(entity.getLong("avatar"));
                loginuser.setName(entity.getString("name"));
                loginuser.setPassword(entity.getString("password"));
                loginuser.setAccount(entity.getString("account"));
                loginUser = loginuser;
                String URL_HEAD = "https://images.example/downloadthumbImage";
                // The avatar id from the user record is appended to the thumbnail base path as the
                // final path segment.
                String avatarid = String.format("%s/%s",URL_HEAD,loginUser.getAvatar());
                Glide.with(super.getBaseContext())
                        .asBitmap()
                        .load(avatarid)
                        .thumbnail(.05f)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(@NonNull final Bitmap resource, Transition<? super Bitmap> glideAnimation) {
                                useravatar.setImageBitmap(resource);
                            }
                        });
                getuserTarget = true;
                LiveDataBus.getInstance("groupchatevent").postValue("0");
                break;
            // Adds one to the like count shown; the current text must parse as an integer or
            // Integer.valueOf throws.
            case 111://点赞数量
                if (resultjson.getString("code").equals("200")) {
                    Drawable drawable= super.getBaseContext().getResources().getDrawable(R.drawable.like_33);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    int currentlikes = Integer.valueOf(tvfans.getText().toString());
                    currentlikes ++;
                    tvfans.setText(String.valueOf(currentlikes));
                    tvfans.setCompoundDrawables(null,drawable,null,null);
                }
                break;
            // Only a "200" code builds the group; a missing likeTotal becomes "0" before it is
            // stored and shown.
            case 10://获取分组信息
                if (resultjson.getString("code").equals("200")) {
                    com.alibaba.fastjson.JSONObject data = resultjson.getJSONObject("data");
                    JimGroup jgoupx = new JimGroup();
                    jgoupx.setId(data.getLongValue("id"));
                    jgoupx.setGroupName(data.getString("groupName"));
                    String likesTotal =  data.getString("likeTotal") == null ? "0" : data.getString("likeTotal");
                    jgoupx.setLikeTotal(likesTotal);
                    mjimGroup = jgoupx;
                    tvfans.setText(jgoupx.getLikeTotal());
                    getgroupTarget = true;
                    LiveDataBus.getInstance("groupchatevent").postValue("0");
                }
                break;
            case 20://开始直播
                // Stream id is "<userId>_<roomId>"; e.g. user 7 and room 600000 give "7_600000".
                String URL = String.format("%s_%s",loginUser.getId(),vid);
                // The RTSP base address uses the same host property as the chat socket; Config
                // stores it and the id, then IP, port and id are read back to start the push.
                Config.setServerURL(this,"rtsp://" + System.getProperty("outing.im.host", "127.0.0.1") + ":1935/",URL);
                Config.getServerURL(this);
                String IP = Config.getIp(this);
                String port = Config.getPort(this);
                String id = Config.getId(this);
                mMediaStream.startStream(IP, port, id, new InitCallback() {
                    @Override
                    public void onCallback(int code) {
                        switch (code) {
                            case 0:
                                sendMessage("激活成功");
                                break;
                            case 1:
                                sendMessage("连接中");
                                break;
                            case 2:
                                sendMessage("连接成功");
                                break;
                            case 3:
                                sendMessage("连接失败");
                                break;
                            case -1:
                                sendMessage("无效Key");
                                break;
                            case 4:
                                sendMessage("连接异常中断");
                                break;
                            case -3:
                                sendMessage("进程名称长度不匹配");
                                break;
                            case 5:
                                sendMessage("推流中");
                                break;
                            case 6:
                                sendMessage("断开连接");
                                break;
                            case -6:
                                sendMessage("平台不匹配");
                                break;
                            case -7:
                                sendMessage("COMPANY不匹配");
                                break;
                            default:
                                break;
                        }
                    }
                });
                // The button and label switch to the live state right away, before the callback
                // reports a connection.
                tvbutvideo.setText("直播中");
                ib.setImageResource(R.drawable.start_push_pressed);
                break;
            case 21:
                if (mMediaStream != null) {
                    mMediaStream.stopStream();
                    ib.setImageResource(R.drawable.start_push);
                    sendMessage("断开连接");
                    tvbutvideo.setText("开始直播");
                }
                break;
            default:
        }
    }

    /**
     * Frame layout: version (1 byte), mask (1), command (1), body length (4, big-endian), then the
     * body. Worked example: a 42-byte body gives a 49-byte buffer whose length field holds 42.
     */
    public ByteBuffer encode(TcpPacket tcpPacket) {
        byte[] body = tcpPacket.getBody();
        int bodylength = body != null ? body.length : 0;
        // The mask starts at 1, and the ImPacket helpers set its encryption, compression,
        // sync-sequence and 4-byte-length flags; the last flag matches the 4-byte length the
        // reader protocol expects.
        byte mask = (byte) 1;
        //加密标志
        mask = ImPacket.encodeEncrypt(mask, true);
        //压缩标志
        mask = ImPacket.encodeCompress(mask, true);
        //客户端不需要发送synSeq 服务器才需要。这里是客户端,false
        mask = ImPacket.encodeHasSynSeq(mask, false);
        //消息长度用4个字节表示
        mask = ImPacket.encode4ByteLength(mask, true);
        byte command = (byte) 0;
        if (tcpPacket.getCommand() != null) {
            // The command number is OR-ed into a zero byte, so only its low 8 bits are kept; a
            // null command sends 0.
            command = (byte) (command | tcpPacket.getCommand().getNumber());
        }
        tcpPacket.setVersion((byte) 1);
        tcpPacket.setMask(mask);
        //version+mask+命令+长度+body
        ByteBuffer buffer = ByteBuffer.allocate(2 + bodylength + 5);
        buffer.order(ByteOrder.BIG_ENDIAN);
        buffer.put(tcpPacket.getVersion());
        buffer.put(tcpPacket.getMask());

        buffer.put(command);
        buffer.putInt(bodylength);
        buffer.put(body);
        return buffer;
    }

    public void onAbout(View view) {
    }

    /**
     * Holds the parts of one outgoing frame; encode fills version and mask just before writing, so
     * fresh instances start at 0.
     */
    public class TcpPacket {
        byte version = 0;
        byte mask = 0;
        byte[] body;
        Command command;

        public TcpPacket() {
        }

        public TcpPacket(Command cmd, byte[] body) {
            this.body = body;
            this.setCommand(cmd);
        }

        public byte getVersion() {
            return version;
        }

        public void setVersion(byte version) {
            this.version = version;
        }

        public byte getMask() {
            return mask;
        }

        public void setMask(byte mask) {
            this.mask = mask;
        }

        public byte[] getBody() {
            return body;
        }

        public void setBody(byte[] body) {
            this.body = body;
        }

        public Command getCommand() {
            return command;
        }

        public void setCommand(Command command) {
            this.command = command;
        }
    }
}
