/*
 * Runs a chat screen for either a one-to-one conversation or a group, chosen from the "group"
 * intent extra, and exchanges messages with a chat server over a raw TCP socket. Each frame has a
 * 7-byte header (version, mask, command, 4-byte body length) followed by a JSON body. encode and
 * SendData build outgoing frames, and the reader protocol in initSocket splits incoming ones. The
 * listener there dispatches each frame by its "command" number into the shared message adapter
 * and, for one-to-one chat, into a per-user SQLite database. Images take a longer path: the picker
 * result is downsampled to a cached JPEG and uploaded over HTTP, then a local SEND_IMAGE broadcast
 * carries the returned id to sedFile, which sends it over the socket. In one-to-one mode, history,
 * the farm list and the socket all wait for the peer's profile to arrive.
 */
package com.cyremex.weareouting.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jiguang.imui.chatinput.ChatInputView;
import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.Menu;
import cn.jiguang.imui.chatinput.model.FileItem;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;
import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.messages.MessageList;
import cn.jiguang.imui.messages.MsgListAdapter;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ChatInfo;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.JimGroup;
import com.cyremex.weareouting.util.Command;
import com.cyremex.weareouting.util.DefaultUser;
import com.cyremex.weareouting.model.MsgDisConnectReqBody;
import com.cyremex.weareouting.util.FileParseUtils;
import com.cyremex.weareouting.model.GroupRecordMsgBody;
import com.cyremex.weareouting.model.MsgHeartReqBody;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.ImPacket;
import com.cyremex.weareouting.model.MsgLoginReqBody;
import com.cyremex.weareouting.util.MsgReqBody;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.cyremex.weareouting.util.MyMessage;
import com.cyremex.weareouting.util.MySQLiteOpenHelper;
import com.cyremex.weareouting.model.MsgRecordBody;
import com.cyremex.weareouting.util.SensitivewordFilter;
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
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.JSON;

/**
 * Implements OnMenuClickListener so the chat input view's send, microphone, gallery, camera and
 * emoji actions call back into this activity.
 */
public class ChartActivity extends BaseActivity implements OnMenuClickListener{

    private static final int REQUEST_TO_TOP_MENU = 30;
    /**消息输入视图**/
    private ChatInputView chatInputView;
    private TextView chattitle;
    /**
     * Every displayed message, whether sent, received, loaded from history or an event notice,
     * goes into this adapter through addToStart.
     */
    private MsgListAdapter<IMessage> mAdapter;
    private RecordVoiceButton mRecordVoiceBtn;
    private Button btuGoShop;
    /**
     * Peer account from the "account" extra; group sends also pass it as the recipient field next
     * to the group id.
     */
    private String friendaccount ="";
    /**
     * Filled only by the profile lookup in initView when type is 0, so it is null until that reply
     * arrives and stays null in group mode.
     */
    private ImUser chatUser;
    /**
     * Parsed from the "userinfo" shared preference in onCreate; its account, name, avatar and
     * password are used for login and for every outgoing message.
     */
    private ImUser loginUser;
    private LocalBroadcastManager localBroadcastManager;
    private MyLocalReceiver myLocalReceiver;
    private IntentFilter intentFilter;
    private ConnectionInfo mInfo;
    private ISocketActionListener socketListener;
    private IConnectionManager mManager;
    private MessageList msgView;
    /**
     * Database named after the login user's id, so each account keeps its own chat history file.
     */
    private MySQLiteOpenHelper dbHelper;
    /**
     * Heartbeat timer, created on each successful connection and cancelled in onDestroy.
     */
    private Timer timer;
    /**
     * 0 means one-to-one chat and 1 means group chat; almost every send and receive branch checks
     * it so that only frames for the current mode are shown.
     */
    private int type = 0;//0:1==1  1:1==n
    private MyLocalReceiver myLocalReceiverTwo;
    private MySQLiteOpenHelper wdbHelper;
    /**
     * Keeps a default empty instance in one-to-one mode, so code that reads it does not face a
     * null there; in group mode it is replaced with the parsed group.
     */
    private JimGroup jimgroup =  new JimGroup();
    private List<String> mgwords = new ArrayList<String>();
    /**
     * Counts "user offline" error replies during this screen's lifetime; the running count is
     * posted to the server on each one.
     */
    private int offlinetotal = 0;//获取离线消息条数
    /**
     * The peer's farm list from initData; the shop button opens a dialog with it, or shows a "not
     * a merchant" toast when it is empty.
     */
    private List<ItemObject> paramters = new ArrayList<>();
    /**
     * Pass "" as group for one-to-one chat or a JimGroup JSON string for group chat; onCreate
     * calls equals on it, so it must not be null.
     */
    public static Intent createIntent(Context context, String account,String group) {
        return new Intent(context, ChartActivity.class)
                .putExtra("account", account)
                .putExtra("group",group);
    }
    /**
     * Set when a farm is chosen in the shop dialog, just before the activity finishes.
     */
    private  ItemObject selectitemObject = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fm_chat_activity);
        // intent is an inherited field from BaseActivity; it is assigned here before the extras
        // are read.
        intent = getIntent();
        friendaccount = intent.getStringExtra("account");
        String group = intent.getStringExtra("group");
        // An empty group extra selects one-to-one mode; anything else must be a JimGroup JSON
        // object.
        if(group.equals("")){
            type = 0;
        }else{
            type = 1;
            jimgroup  = JSONObject.parseObject(group,JimGroup.class);
        }
        SharedPreferences rootPreferences = DataKeeper.getRootSharedPreferences();
        String user = rootPreferences.getString("userinfo","");
        // loginUser has to be set before initView, because the HTTP and socket callbacks it starts
        // use it for login and message sending.
        loginUser = JSON.parseObject(user,ImUser.class);
        initView();
        // For a user id of 42 this opens "42.db" with schema version 2; it is created after
        // initView, whose history load runs in an HTTP callback.
        dbHelper = new MySQLiteOpenHelper(this,String.format("%s.db",loginUser.getId()),null,2);
        // Opening a writable database here forces creation or upgrade of the file now rather than
        // on the first read or write.
        dbHelper.getWritableDatabase();

        localBroadcastManager = LocalBroadcastManager.getInstance(context);
        myLocalReceiver = new MyLocalReceiver();
        // Receives the SEND_IMAGE broadcast that uploadFile sends once the server returns an image
        // id, and passes that id and recipient on to sedFile.
        myLocalReceiver.addWinListener(new MyLocalReceiver.WinEvent() {
            @Override
            public void DoEvent(Context context, Intent intent) {
                String imgid = intent.getStringExtra("imgid");
                String toaccount = intent.getStringExtra("to");
                sedFile(imgid,toaccount);
            }
        });
        intentFilter = new IntentFilter();
        intentFilter.addAction("SEND_IMAGE");
        // Registered only for SEND_IMAGE; onDestroy unregisters the same receiver instance.
        localBroadcastManager.registerReceiver(myLocalReceiver,intentFilter);

    }

    @Override
    protected void onDestroy() {
        // The teardown order is: stop the heartbeat, send a close request with the user's account,
        // then detach the socket listener.
        Log.d("","断开网络连接");
        super.onDestroy();
        // Pairs with the registration in onCreate, so SEND_IMAGE broadcasts arriving after
        // destruction no longer reach sedFile.
        localBroadcastManager.unregisterReceiver(myLocalReceiver);
        if (timer != null) {
            timer.cancel();
        }
        if (mManager != null) {
            // The close request is only sent if initSocket ran; in one-to-one mode that depends on
            // the profile lookup having succeeded.
            mManager.send(new SendData(Command.COMMAND_CLOSE_REQ, new MsgDisConnectReqBody(loginUser.getAccount())));
            mManager.unRegisterReceiver(socketListener);
        }
        finish();
    }

    @Override
    public void initView() {
        // Uses BaseActivity's findViewById overload that also attaches a click listener.
        btuGoShop = (Button)findViewById(R.id.btuGoShop, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing until the peer's profile has loaded, and so does nothing in group
                // mode, where chatUser is never set.
                if(chatUser == null){
                    return;
                }
                if(paramters.size() > 0){
                    // The dialog title is the peer's name followed by "的商铺"; items come straight
                    // from paramters.
                    FarmItemDialog farmItemDialog =  new FarmItemDialog(context, paramters, String.format("%s的商铺", chatUser.getName()),1, new FarmItemDialog.OnDialogItemClickListener() {
                        @Override
                        public void onDialogItemClick(int type, int position, ItemObject object) {
                            Intent intent1 = new Intent();
                            Bundle bundle = new Bundle();
                            Intent intent = new Intent();
                            // Broadcasts GOTOSHOPING with the chosen farm id as "fid" for a
                            // receiver elsewhere to open that shop, then closes this chat.
                            bundle.putString("fid",String.valueOf(object.getId()));
                            intent.putExtras(bundle);
                            intent.setAction("GOTOSHOPING");
                            localBroadcastManager.sendBroadcast(intent);
                            selectitemObject = new ItemObject(object.getId(),object.getName());
                            finish();
                        }

                    });
                    farmItemDialog.show();

                }else{
                    showShortToast(String.format("%s还不是商家", chatUser.getName()));
                }
            }
        });
        // findView is BaseActivity's lookup helper, used here like findViewById.
        chattitle = (TextView)findView(R.id.chattitle);
        msgView = (MessageList) findViewById(R.id.msg_list);
        chatInputView = (ChatInputView) findViewById(R.id.chat_input);
        chatInputView.setMenuClickListener(this);
        /**
         * 设置菜单按钮，及其点击事件
         * */
        chatInputView.getMenuManager().setMenu(Menu.newBuilder()
                .customize(true)
                .setRight("send")
                .setBottom("gallery", "camera")
                .build());
        msgView.setShowSenderDisplayName(true);
        msgView.setShowReceiverDisplayName(true);
        MsgListAdapter.HoldersConfig holdersConfig = new MsgListAdapter.HoldersConfig();
        // The adapter is given mImageLoader, so avatars, images and video covers in the list all
        // load through it.
        mAdapter = new MsgListAdapter<>("0", holdersConfig, mImageLoader);
        msgView.setAdapter(mAdapter);
        mRecordVoiceBtn = chatInputView.getRecordVoiceButton();
        /*
          获取聊好友信息
         */
        if(type == 0){
            HttpRequest.getUserinfobyAccount(friendaccount,108, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    // With no response nothing further happens: no title, no history, no farm list
                    // and no socket connection.
                    if (resultJson == null) {
                        return;
                    }
                    Log.d("用户信息",resultJson);
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                    String data  =  jsonObject.getString("data");
                    chatUser = JSON.parseObject(data,ImUser.class);
                    chattitle.setText(chatUser.getName());
                    // The order matters: history is drawn from the database first, then the farm
                    // list is requested, then the socket connects and may append offline and live
                    // messages.
                    setMsgDefaultData();  //获取历史聊天记录
                    initData();
                    initSocket();
                }
            });
        }else{
            chattitle.setText(jimgroup.getGroupName());
            initSocket();
        }

        // Fetches the sensitive-word list and, only when the reply's code is "200", stores its
        // data under "sensitiveword" in the root preferences with a synchronous commit.
        HttpRequest.getAllSensitiveWord(111, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                if(jsonObject != null && "200".equals(jsonObject.getString("code"))){
                    SharedPreferences rootPreferences = DataKeeper.getRootSharedPreferences();
                    SharedPreferences.Editor editor = rootPreferences.edit();
                    editor.putString("sensitiveword",jsonObject.getString("data"));
                    editor.commit();
                }

            }
        });


    }
    /**
     * Builds and opens the socket connection and registers the listener that handles every server
     * frame; it runs once per screen.
     */
    private void initSocket(){
        // The port property must be numeric, or parseInt throws before any connection is
        // attempted.
        int port = Integer.parseInt(System.getProperty("outing.im.port", "8866"));
        mInfo = new ConnectionInfo(System.getProperty("outing.im.host", "127.0.0.1"), port);
        final Handler handler = new Handler(Looper.getMainLooper());
        OkSocketOptions.Builder builder = new OkSocketOptions.Builder();
        // NoneReconnect turns off OkSocket's automatic reconnection, so a dropped connection stays
        // down for the rest of this screen.
        builder.setReconnectionManager(new NoneReconnect());
        //设置回调线程的反转控制token
        builder.setCallbackThreadModeToken(new OkSocketOptions.ThreadModeToken() {
            @Override
            public void handleCallbackEvent(ActionDispatcher.ActionRunnable action) {
                handler.post(action);
            }
        });

        // Frame layout matches encode: 1 byte version, 1 byte mask, 1 byte command, then a 4-byte
        // body length.
        builder.setReaderProtocol(new IReaderProtocol() {
            @Override
            public int getHeaderLength() {
                //定义消息头的长度
                return 7;
            }

            @Override
            public int getBodyLength(byte[] bytes, ByteOrder byteOrder) {
                // Skips the first three header bytes and reads the int after them; for the
                // big-endian header 01 xx 0B 00 00 00 2A this returns a body length of 42. It
                // returns 0 when fewer than 7 bytes are given.
                if (bytes != null && bytes.length >= getHeaderLength()) {
                    ByteBuffer bb = ByteBuffer.wrap(bytes);
                    bb.order(byteOrder);
                    byte d1 = bb.get(); //version
                    byte d2 = bb.get(); //mask
                    byte d3 = bb.get(); //command
                    int len = bb.getInt();
                    return len;
                }
                return 0;
            }
        });
        Log.d(String.format("===%s", mManager),"yyyyyyyyyyyyyyyyyyyyyyyy实例化socket");
        // option() applies the built options, including the reader protocol and main-thread
        // callbacks, before the listener is registered and connect is called.
        mManager = OkSocket.open(mInfo).option(builder.build());
        //注册Socket行为监听器，SocketActionAdapter是回调的Adapter抽象类，可以选择性的复写必须的方法

        socketListener =  new SocketActionAdapter() {
            @Override
            public void onSocketIOThreadStart(String action) {
                Log.e("Socket", "Socket读写线程启动");
            }

            // When the read/write thread stops, the manager is disconnected explicitly.
            @Override
            public void onSocketIOThreadShutdown(String action, Exception e) {
                Log.e("Socket", "Socket读写线程关闭0000000000000");
                mManager.disconnect();
            }

            // Login is the first frame sent on every successful connection; the heartbeat starts
            // then too.
            @Override
            public void onSocketConnectionSuccess(ConnectionInfo info, String action) {
                Log.e("Socket", "Socket连接成功");
                //连接成功后登录
                String passwd = loginUser.getPassword();
                // Sends the stored password from the login user profile together with the account.
                mManager.send(new SendData(Command.COMMAND_LOGIN_REQ, new MsgLoginReqBody(loginUser.getAccount(), passwd)));
                //创建心跳的线程
                timer = new Timer();
                //按照周期来发送当前任务
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        if (mManager.isConnect()) {
                            mManager.send(new SendData(Command.COMMAND_HEARTBEAT_REQ, new MsgHeartReqBody()));

                        }
                    }
                }, 10000, 10000);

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
            public void onSocketConnectionFailed(ConnectionInfo info, String action, Exception e) {
                Log.e("Socket", "Socket连接失败");
            }

            // Each body is decoded as UTF-8 JSON and routed by its integer "command" field;
            // commands not listed in the switch are ignored.
            @Override
            public void onSocketReadResponse(ConnectionInfo info, String action, OriginalData data) {
                Log.e("Socket", "Socket接收信息");
                byte[] tems = data.getBodyBytes();
                String msgStr = new String(tems, Charset.forName("utf-8"));
                Log.e("接收到数据=========", msgStr);
                JsonParser jsonParser = new JsonParser();
                JsonElement jsonElement = jsonParser.parse(msgStr);
                JsonObject src = jsonElement.getAsJsonObject();
                int command = src.get("command").getAsInt();
                switch (command) {
                    // Command 6 is handled as a successful login: in one-to-one mode it requests
                    // message records for this peer from index 0 and shows a "登录成功" event.
                    case 6:
                        if(type ==0) {
                            /**获取历史消息**/
                            SendData data1 = new SendData(Command.COMMAND_GET_MESSAGE_REQ, new MsgRecordBody(Integer.valueOf(0), loginUser.getAccount(), friendaccount));
                            mManager.send(data1);
                            MyMessage msg = new MyMessage("登录成功!", IMessage.MessageType.EVENT.ordinal());
                            mAdapter.addToStart(msg, true);
                        }

                        break;
                    // Command 9 is handled only in group mode: it requests the group's message
                    // records, then shows "<nick>加入群聊" using data.user.nick from the frame.
                    case 9:
                        if (type == 1) {
                            if(jimgroup != null) {
                                String group = String.format("%s",jimgroup.getId());
                                SendData data1 = new SendData(Command.COMMAND_GET_MESSAGE_REQ, new GroupRecordMsgBody(0, loginUser.getAccount(), group));
                                mManager.send(data1);
                            }
                            JsonObject jsobject = src.getAsJsonObject("data");
                            JsonObject getValue = jsobject.getAsJsonObject("user");
                            String nick = getValue.get("nick").getAsString();
                            MyMessage msg = new MyMessage(nick + "加入群聊!", IMessage.MessageType.EVENT.ordinal());
                            mAdapter.addToStart(msg, true);

                        }
                        break;
                    // Command 20 carries offline messages: data.friends is keyed by peer account
                    // and data.groups by group id, each holding an array of messages. A missing
                    // key logs and returns from the whole callback.
                    case 20:
                        Log.d("接收离线消息===============", msgStr);
                        JsonObject jsData = src.get("data").getAsJsonObject();
                        if(type == 0) {
                            JsonObject jsfriends = jsData.get("friends").getAsJsonObject();
                            if(!jsfriends.has(friendaccount)){
                                Log.d("离线消息","没有离线消息!!");
                                return;
                            }
                            JsonArray jsarray = jsfriends.get(friendaccount).getAsJsonArray();
                            for (int i = 0; i < jsarray.size(); i++) {
                                // Each offline entry provides from, to and msgType; msgType 0 is
                                // text and 1 is an image whose content is a file id.
                                String from = jsarray.get(i).getAsJsonObject().get("from").getAsString();
                                String to = jsarray.get(i).getAsJsonObject().get("to").getAsString();
                                int msgtype = jsarray.get(i).getAsJsonObject().get("msgType").getAsInt();
                                String content = "";
                                long uid = 0;
                                // Only entries from this peer are displayed; entries from anyone
                                // else keep content as "" and are still saved below.
                                if (from.equals(friendaccount)) {
                                    if(chatUser == null){
                                        uid = 0;
                                    }else {
                                        uid = chatUser.getAvatar();
                                    }
                                    if (msgtype == 0) {
                                        content = jsarray.get(i).getAsJsonObject().get("content").getAsString();
                                        MyMessage msg = new MyMessage(content, IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                        // Offline text from the peer is labelled with "【离】" after
                                        // the sender name to set it apart from live messages.
                                        msg.setUserInfo(new DefaultUser("0", chatUser.getName() + "【离】", String.format("%s/%s", "http://files.example/downloadImage", uid)));
                                        msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                        mAdapter.addToStart(msg, true);
                                    }
                                    if (msgtype == 1) {
                                        content = jsarray.get(i).getAsJsonObject().get("content").getAsString();
                                        MyMessage msg = new MyMessage(content, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                        // An image id becomes a URL by appending it after the
                                        // download path, in the form "<base>/<id>".
                                        msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", content));
                                        msg.setUserInfo(new DefaultUser("0", chatUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", uid)));
                                        msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                                        mAdapter.addToStart(msg, true);
                                    }
                                }
                                // Every entry in the array is written to the database with chat
                                // type 2 and the current device time, not a time from the server.
                                Date d = new Date();
                                //保存数据库
                                long timemail = d.getTime();
                                MySQLiteOpenHelper.writeChatInfo(dbHelper,from,to,2,msgtype,null,content,timemail);
                                Log.d("保存离线数据===============", String.format("%s", 0));
                            }
                            Log.d(String.format("接收到的数据条"), src.toString());
                        }else{
                            // Group offline messages are only displayed and never written to the
                            // database.
                            JsonObject jsgroups = jsData.get("groups").getAsJsonObject();
                            if(!jsgroups.has(String.valueOf(jimgroup.getId()))){
                                Log.d("离线消息","没有离线消息!!");
                                return;
                            }
                            JsonArray jsarray = jsgroups.get(String.valueOf(jimgroup.getId())).getAsJsonArray();
                            for (int i = 0; i < jsarray.size(); i++) {
                                String content = jsarray.get(i).getAsJsonObject().get("content").getAsString();
                                // The split content is used as [body or image id, sender name,
                                // sender avatar id], the layout produced by group sends in
                                // onSendTextMessage and sedFile.
                                String[] mtsgs = MsgReqBody.splitGroupContent(content);
                                int offmsgtype = jsarray.get(i).getAsJsonObject().get("msgType").getAsInt();
                                MyMessage msg;
                                if (offmsgtype == 1) {
                                    msg = new MyMessage(null,IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                    msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", mtsgs[0]));
                                } else {
                                    msg = new MyMessage(mtsgs[0],IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                }
                                msg.setUserInfo(new DefaultUser("0", mtsgs[1], String.format("%s/%s", "http://files.example/downloadImage", mtsgs[2])));
                                mAdapter.addToStart(msg, true);
                            }
                        }

                        break;
                    // Command 12 is an error notice; only the exact message "offline 用户不在线" in
                    // one-to-one mode is acted on.
                    case 12:
                        String errors = src.get("msg").getAsString();
                        if (("offline 用户不在线").equals(errors)) {
                            if(type == 0) {
                                // The count grows by one per offline reply and the full running
                                // total is posted each time, so three sends to an offline peer
                                // post 1, then 2, then 3.
                                offlinetotal += 1;
                                Log.d("用户不在线处理", String.valueOf(offlinetotal));
                                HttpRequest.setUserFriendOfflineTotal(friendaccount, offlinetotal, 1, new OnHttpResponseListener() {
                                    @Override
                                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                                        Log.d("更新离线消息数", String.valueOf(offlinetotal));
                                    }
                                });
                            }
                        }
                        break;
                    // Command 11 is a live chat message; data.chatType 2 means one-to-one and 1
                    // means group, and each is handled only when it matches this screen's type.
                    case 11:
                        JsonObject getValue = src.get("data").getAsJsonObject();
                        int chattype = getValue.get("chatType").getAsInt();
                        int msgType = getValue.get("msgType").getAsInt();
                        if (chattype == 2) {
                            if(type == 0) {
                                if (msgType == 0) {
                                    String content = getValue.get("content").getAsString();
                                    String from = getValue.get("from").getAsString();
                                    String to = getValue.get("to").getAsString();
                                    // Text from this peer is shown, while text from any other
                                    // friend only shows a notice; both are still saved to the
                                    // database.
                                    if (from.equals(chatUser.getAccount())) {
                                        MyMessage msg = new MyMessage(content, IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                        msg.setUserInfo(new DefaultUser("0", chatUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", chatUser.getAvatar())));
                                        mAdapter.addToStart(msg, true);
                                    } else {
                                        MyMessage msg = new MyMessage("您有其它好友信息!", IMessage.MessageType.EVENT.ordinal());
                                        mAdapter.addToStart(msg, true);
                                    }
                                    Date d = new Date();
                                    //保存数据库
                                    long timemail = d.getTime();
                                    // Saved with the message's chat type, msgType 0 and "0" in the
                                    // slot that offline saves fill with null.
                                    MySQLiteOpenHelper.writeChatInfo(dbHelper, from, to, chattype, 0, "0", content, timemail);
                                }
                                // Image messages follow the text path, but the content is an image
                                // id shown through the download URL and saved with msgType 1.
                                if (msgType == 1) {
                                    String content = getValue.get("content").getAsString();
                                    String from = getValue.get("from").getAsString();
                                    String to = getValue.get("to").getAsString();
                                    if (from.equals(chatUser.getAccount())) {
                                        MyMessage msg = new MyMessage(null, IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                        msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", content));
                                        msg.setUserInfo(new DefaultUser("1", chatUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", chatUser.getAvatar())));
                                        mAdapter.addToStart(msg, true);
                                    } else {
                                        MyMessage msg = new MyMessage("您有其它好友信息", IMessage.MessageType.EVENT.ordinal());
                                        mAdapter.addToStart(msg, true);
                                    }
                                    Date d = new Date();
                                    //保存数据库
                                    long timemail = d.getTime();
                                    MySQLiteOpenHelper.writeChatInfo(dbHelper, from, to, chattype, 1, "0", content, timemail);
                                }
                            }
                        } else if (chattype == 1) {
                            if (type == 1) {
                                if (msgType == 0) {
                                    String content = getValue.get("content").getAsString();
                                    String from = getValue.get("from").getAsString();
                                    Log.d("接收群消息", content);
                                    String[] mgs = MsgReqBody.splitGroupContent(content);
                                    // Group frames from the login user are dropped because
                                    // onSendTextMessage already added the local copy.
                                    if(from.equals(loginUser.getAccount())){
                                        return;
                                    }
                                    MyMessage msg = new MyMessage(mgs[0],IMessage.MessageType.RECEIVE_TEXT.ordinal());
                                    msg.setUserInfo(new DefaultUser("0", mgs[1], String.format("%s/%s", "http://files.example/downloadImage", mgs[2])));
                                    mAdapter.addToStart(msg, true);
                                }
                                if (msgType == 1) {
                                    String content = getValue.get("content").getAsString();
                                    String from = getValue.get("from").getAsString();
                                    if(from.equals(loginUser.getAccount())){
                                        return;
                                    }

                                    // Splits on "|" directly rather than with splitGroupContent,
                                    // expecting the "imgid|name|avatar" string that sedFile
                                    // builds.
                                    String[] mgs = content.split("\\|");
                                    MyMessage msg = new MyMessage(null,IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                                    msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", mgs[0]));
                                    msg.setUserInfo(new DefaultUser("1", mgs[1], String.format("%s/%s", "http://files.example/downloadImage", mgs[2])));
                                    mAdapter.addToStart(msg, true);
                                }
                            }
                        }
                        break;
                }
            }

            @Override
            public void onSocketWriteResponse(ConnectionInfo info, String action, ISendable data) {
                Log.e("Socket", "Socket写给服务器字节后");
            }

            @Override
            public void onPulseSend(ConnectionInfo info, IPulseSendable pulseSend) {
                Log.e("Socket", "Socket发送心跳后");
            }
        };
        // The listener is registered before connect so the connection-success callback, and the
        // login it sends, are not missed.
        mManager.registerReceiver(socketListener);
        mManager.connect();
    }

    @Override
    public void initEvent() {}

    @Override
    public void initData() {
        HttpRequest.GetUserFarmList(chatUser.getId(),1, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                JSONObject jsonObject = JSON.parseObject(resultJson);
                // A reply with no JSON or no data array leaves the previous list untouched.
                if (jsonObject == null || jsonObject.getJSONArray("data") == null) {
                    return;
                }
                JSONArray dataArray = jsonObject.getJSONArray("data");
                paramters.clear();
                for(int i=0;i<dataArray.size();i++){
                    JSONObject object = dataArray.getJSONObject(i);
                    long id = object.getLong("id");
                    String name = object.getString("framName");
                    ItemObject itemObject = new ItemObject(id,name);
                    paramters.add(itemObject);
                }
            }
        });
    }

    /**
     * Image loading for the message list, shared by avatars, image messages and video covers.
     */
    private ImageLoader mImageLoader = new ImageLoader() {
        @Override
        public void loadAvatarImage(ImageView avatarImageView, String string) {
            // Strings containing "R.drawable" are resolved as drawable resource names in this
            // package; anything else is treated as a URL.
            if (string.contains("R.drawable")) {
                int drawRes = getResources().getIdentifier(string.replace("R.drawable.",""), "drawable", getPackageName());
                avatarImageView.setImageResource(drawRes);
            } else {
                try {
                    // Avatars are cropped to a circle with a default head icon as placeholder;
                    // exceptions thrown while starting the load are caught and ignored.
                    Glide.with(ChartActivity.this)
                            .load(string)
                            .apply(new RequestOptions().circleCrop().placeholder(R.drawable.aurora_headicon_default))
                            .into(avatarImageView);
                } catch (Exception e) {

                }
            }
        }
        @Override
        public void loadImage(final ImageView imageView, String string) {
            // You can use other image load libraries.
            if(!isDestroy(ChartActivity.this.context)){
                Glide.with(ChartActivity.this)
                        .load(string)
                        .apply(new RequestOptions().centerCrop())
                        .into(imageView);
            }
        }
        @Override
        public void loadVideo(final ImageView imageCover, String uri) {
            // frame takes microseconds, so the cover is the frame at 5 seconds, sized to 200 by
            // 400.
            RequestOptions options = new RequestOptions().frame(5000000).override(200, 400);
            Glide.with(ChartActivity.this)
                    .asBitmap()
                    .load(uri)
                    .apply(options)
                    .into(imageCover);
        }
    };

    /**
     * Replaced by each picker result in onActivityResult.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    @Override
    public boolean onSendTextMessage(CharSequence input) {
        if (input.length() == 0) {
            return false;
        }

        /**消息过滤**/
        String content = input.toString();

        // Sensitive words are replaced with "x" before sending, and the original unfiltered text
        // is reported to the server as a violation.
        SensitivewordFilter filter = new SensitivewordFilter();
        boolean isContaint = filter.isContaintSensitiveWord(content, 1);
        if(isContaint){
            content=filter.replaceSensitiveWord(input.toString(), 1, "x");
            HttpRequest.writeViolateOperation(input.toString(),19, new OnHttpResponseListener() {
                @Override
                public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                    JSONObject jsonObject = JSON.parseObject(resultJson);
                }
            });
        }

        // Both branches add the local copy already marked SEND_SUCCEED right after send, without
        // waiting for any reply from the server.
        if (mManager.isConnect()){
            int msgType = 0; //0:文本消息  1:多媒体消息
            if(type == 0){
                Log.i("发送信息描述", String.format("%s发送信息给%s", loginUser.getAccount(), friendaccount));
                // One-to-one text uses chat type 2 with the plain text and an empty group field;
                // this branch also saves the message to the database.
                mManager.send(new SendData(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount, msgType, 2, content, "", 11, 1111L)));
                MyMessage msg = new MyMessage(content, IMessage.MessageType.SEND_TEXT.ordinal());
                msg.setUserInfo(new DefaultUser("1", loginUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", loginUser.getAvatar())));
                msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                mAdapter.addToStart(msg, true);

                Date d = new Date();
                //保存数据库
                long timemail = d.getTime();
                MySQLiteOpenHelper.writeChatInfo(dbHelper, loginUser.getAccount(), friendaccount, 2, msgType, null, content, timemail);
            }else{
                Log.i("发送信息描述", String.format("%s发送群聊信息%s", loginUser.getAccount(), jimgroup.getGroupName()));
                // Group text uses chat type 1, puts the group id in the group field and packs
                // content as "text|name|avatar" for receivers to split; group sends are not saved
                // locally.
                mManager.send(new SendData(Command.COMMAND_CHAT_REQ, new MsgReqBody("android", loginUser.getAccount(), friendaccount, msgType, 1, content+"|"+loginUser.getName()+"|"+loginUser.getAvatar(), String.valueOf(jimgroup.getId()), 11, 1111L)));

                MyMessage msg = new MyMessage(content, IMessage.MessageType.SEND_TEXT.ordinal());
                msg.setUserInfo(new DefaultUser("1", loginUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", loginUser.getAvatar())));
                msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                mAdapter.addToStart(msg, true);
            }
        }else{
            return false;
        }
        return true;
    }

    @Override
    public void onSendFiles(List<FileItem> list) {}



    /**
     * Only shows a "声音" toast; no recording is started here.
     */
    @Override
    public boolean switchToMicrophoneMode() {
        showShortToast("声音");
        return true;
    }

    /**
     * Opens the gallery for exactly one image; the result comes back through onActivityResult with
     * CHOOSE_REQUEST.
     */
    @Override
    public boolean switchToGalleryMode() {
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(PictureConfig.MULTIPLE)
                .forResult(PictureConfig.CHOOSE_REQUEST);
        return false;
    }
    @Override
    public boolean switchToCameraMode() {
        PictureSelector.create(this)
                .openCamera(PictureMimeType.ofImage())
                .forResult(PictureConfig.CHOOSE_REQUEST);
        return false;
    }

    @Override
    public boolean switchToEmojiMode() {
        return false;
    }

    /**
     * Rebuilds one-to-one history from the database using SelectChatList for this peer with
     * arguments 10 and 0, adding records in the order returned.
     */
    private void setMsgDefaultData(){
        List<ChatInfo> chatInfos = MySQLiteOpenHelper.SelectChatList(dbHelper,friendaccount,10,0);
        for(int i=0; i< chatInfos.size();i++){
            int msgytpe =  chatInfos.get(i).getMsgtype();
            // Records from the login user become SEND_* messages, those from the peer become
            // RECEIVE_*; records from anyone else are skipped.
            if(chatInfos.get(i).getFrom().equals(loginUser.getAccount())){
                if (msgytpe == 0){
                    MyMessage msg = new MyMessage(chatInfos.get(i).getContent(), IMessage.MessageType.SEND_TEXT.ordinal());
                    msg.setUserInfo(new DefaultUser("1", loginUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", loginUser.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }
                if(msgytpe == 1){
                    MyMessage msg = new MyMessage(chatInfos.get(i).getContent(), IMessage.MessageType.SEND_IMAGE.ordinal());
                    msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", chatInfos.get(i).getContent()));
                    msg.setUserInfo(new DefaultUser("1", loginUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", loginUser.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }
            }else if(chatInfos.get(i).getFrom().equals(chatUser.getAccount())){
                if (msgytpe == 0){
                    MyMessage msg = new MyMessage(chatInfos.get(i).getContent(), IMessage.MessageType.RECEIVE_TEXT.ordinal());
                    msg.setUserInfo(new DefaultUser("0", chatUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", chatUser.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }

                if(msgytpe == 1){
                    MyMessage msg = new MyMessage(chatInfos.get(i).getContent(), IMessage.MessageType.RECEIVE_IMAGE.ordinal());
                    msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", chatInfos.get(i).getContent()));
                    msg.setUserInfo(new DefaultUser("0", chatUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", chatUser.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }
            }
        }
    }

    /**
     * 发送文件
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For each picked image: read its size, derive a sample size, decode a smaller bitmap,
        // write it as a JPEG and upload it; an IOException only skips that image.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    for(LocalMedia item : selectList){
                        try {
                            File imgf = new File(item.getPath());
                            Uri uri = FileParseUtils.getImageContentUri(context,imgf);
                            BitmapFactory.Options opts = new BitmapFactory.Options();           //解析然后获得图片的大小
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.Options opts2 = new BitmapFactory.Options();           //解析然后获得图片的大小
                            opts2.inJustDecodeBounds = true;
                            // A first pass reads only the bounds, which consumes the stream, so a
                            // second stream is opened for the real decode.
                            try (InputStream in = getContentResolver().openInputStream(uri)) {
                                BitmapFactory.decodeStream(in, null, opts);
                            }
                            // Example: a 3000×2000 image gives 2.93 and 1.95; the larger, 2.93,
                            // rounds up to 3, so opts2 gets 9, which the decoder rounds down to a
                            // power of two, 8, giving about 375×250.
                            double hanggao = opts.outWidth*1.0/1024.0;
                            double shugao = opts.outHeight*1.0/1024.0;
                            double snum = Math.max(hanggao,shugao);
                            Log.d("==================转换律",String.format("%s",snum));
                            // opts only holds the bounds and the base sample size; the decode
                            // itself uses opts2 with three times that value, so even images under
                            // 1024 pixels get 3, which the decoder treats as 2.
                            opts.inSampleSize = (int) Math.ceil(snum);
                            opts.inJustDecodeBounds = false;
                            int snums = opts.inSampleSize;
                            opts2.inSampleSize = 3*snums;
                            opts2.inJustDecodeBounds = false;
                            Bitmap bitmap2;
                            try (InputStream in = getContentResolver().openInputStream(uri)) {
                                bitmap2 = BitmapFactory.decodeStream(in, null, opts2);
                            }
                            // The compressed bitmap is written to a cache file before upload; the
                            // upload callback then starts the socket send.
                            File file = bitmapToFile( bitmap2);//把压缩后的bitmap转为file
                            uploadFile(file);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    break;
            }
        }
    }

    /**
     * Writes the bitmap as a quality-100 JPEG to cache/img/<current millis>.jpg, creating the
     * folder if needed; it returns null if writing fails.
     */
    public File bitmapToFile(Bitmap bitmap) {
        File filesDir = new File(context.getCacheDir()+"/"+"img");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        long time = System.currentTimeMillis();
        String fileName = time + ".jpg";
        try {
            // 创建文件保存路径
            File file = new File(filesDir, fileName);
            FileOutputStream fos = null;
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
            return file;
        } catch (Exception e) {
            Log.d("保存文件到内部存贮", e.getMessage());
            return null;
        }
    }
    /**
     * Static, so the last sent image id outlives this activity; sedFile ignores an id equal to it,
     * so the same upload is not sent twice.
     */
    static String havefileid = "";
    /**
     * Does nothing when the socket is down or the id repeats the previous one; otherwise it sends
     * an image message (msgType 1) and adds the local copy.
     */
    private void sedFile(String imgid,String to){
        if(mManager.isConnect()){
            Log.i("发送信息描述",String.format("%s发送信息给%s", loginUser.getAccount(),friendaccount));
            if(!havefileid.equals(imgid)){
                havefileid = imgid;
                if(type ==0){
                    // One-to-one image: chat type 2 with the bare image id as content, saved with
                    // the recipient taken from the broadcast.
                    mManager.send(new SendData(Command.COMMAND_CHAT_REQ,new MsgReqBody("android",loginUser.getAccount(),friendaccount,1,2,imgid,"",11,1111L)));

                    MyMessage msg = new MyMessage("", IMessage.MessageType.SEND_IMAGE.ordinal());
                    msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", imgid));
                    msg.setUserInfo(new DefaultUser("1", loginUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", loginUser.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                    Log.d("发送文件",String.format("发送给%s",friendaccount));
                    Date d = new Date();
                    //保存数据库
                    long timemail = d.getTime();
                    MySQLiteOpenHelper.writeChatInfo(dbHelper,loginUser.getAccount(),to,2,1,null,imgid,timemail);
                }else{
                    // Group image: chat type 1 with "imgid|name|avatar" content and the group id,
                    // the layout the group receive branch splits on "|"; it is not saved locally.
                    mManager.send(new SendData(Command.COMMAND_CHAT_REQ,new MsgReqBody("android",loginUser.getAccount(),friendaccount,1,1,String.format("%s|%s|%s",imgid,loginUser.getName(),loginUser.getAvatar()),String.valueOf(jimgroup.getId()),11,1111L)));
                    MyMessage msg = new MyMessage("", IMessage.MessageType.SEND_IMAGE.ordinal());
                    msg.setMediaFilePath(String.format("%s/%s", "http://files.example/downloadImage", imgid));
                    msg.setUserInfo(new DefaultUser("1", loginUser.getName(), String.format("%s/%s", "http://files.example/downloadImage", loginUser.getAvatar())));
                    msg.setMessageStatus(IMessage.MessageStatus.SEND_SUCCEED);
                    mAdapter.addToStart(msg, true);
                }
            }
        }
    }
    /**
     * 上传文件
     * @param file 要上传的文件
     */
    public void uploadFile(File file) {
        HttpRequest.upFile(file,new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed upload is only logged; no message is shown or sent.
                Log.d("文件上传","服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responsebody = response.body().string();
                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSON.parseObject(responsebody);
                String imgid =  jsonObject.getString("data");
                //广播消息发送文件
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("imgid",imgid);
                bundle.putString("to",friendaccount);
                intent.putExtras(bundle);
                intent.setAction("SEND_IMAGE");
                localBroadcastManager.sendBroadcast(intent);
            }
        });
    }

    /**
     * 判断 context 是否还存在
     *
     * @param context context
     */
    public boolean isDestroy(Activity context) {
        // isDestroyed exists only from API 17, so older devices rely on null and isFinishing
        // alone.
        return context == null || context.isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && context.isDestroyed());
    }


    /**
     * Builds one outgoing frame: a 7-byte big-endian header followed by the body bytes exactly as
     * given, in a buffer sized to header plus body so array() is the whole frame.
     */
    public ByteBuffer encode(TcpPacket tcpPacket) {
        byte[] body = tcpPacket.getBody();
        int bodyLength = 0;
        if (body != null) {
            bodyLength = body.length;
        }
        // The mask starts at 1 and the ImPacket helpers set the encrypt, compress and
        // 4-byte-length flags on and the sync-sequence flag off.
        byte mask = 1;
        mask = ImPacket.encodeEncrypt(mask, true);
        mask = ImPacket.encodeCompress(mask, true);
        mask = ImPacket.encodeHasSynSeq(mask, false);
        mask = ImPacket.encode4ByteLength(mask, true);
        byte command = 0;
        // A null command leaves the command byte as 0; otherwise the command's number is placed in
        // that byte.
        if (tcpPacket.getCommand() != null) {
            command = (byte) (command | tcpPacket.getCommand().getNumber());
        }
        tcpPacket.setVersion((byte) 1);
        tcpPacket.setMask(mask);

        // For a 42-byte body this allocates 49 bytes: version, mask, command, length 42 as four
        // bytes, then the body.
        ByteBuffer bb = ByteBuffer.allocate(HEADER_LENGTH + bodyLength);
        bb.order(ByteOrder.BIG_ENDIAN);
        bb.put(tcpPacket.getVersion());
        bb.put(tcpPacket.getMask());
        bb.put(command);
        bb.putInt(bodyLength);
        if (body != null) {
            bb.put(body);
        }
        return bb;
    }

    /**
     * 与后台约定的消息格式
     */
    public class TcpPacket {
        byte version = 0;
        byte mask = 0;
        Command command;
        byte[] body;

        public TcpPacket() {
        }

        public TcpPacket(Command command, byte[] body) {
            this.body = body;
            this.setCommand(command);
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

    /**
     * 解析发送的数据
     */
    public class SendData<T> implements ISendable {
        private Command command;
        private T payload;

        public SendData(Command command, T payload) {
            this.command = command;
            this.payload = payload;
        }

        @Override
        public byte[] parse() {
            // The payload is serialized with Gson in the platform default charset, which is UTF-8
            // on Android and matches the UTF-8 decoding of incoming frames.
            byte[] jsonByte = new Gson().toJson(this.payload)
                    .getBytes(Charset.defaultCharset());
            TcpPacket p = new TcpPacket(command, jsonByte);
            return encode(p).array();
        }
    }
    /**
     * Must equal getHeaderLength in the reader protocol so outgoing and incoming frames share the
     * same 7-byte header.
     */
    private static final int HEADER_LENGTH = 7;
}
