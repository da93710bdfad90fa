/*
 * Runs the broadcaster's screen, VideoStreamActivity, against a local backend and a chat socket.
 * In the first test, one user owns two rooms and the other joins the second. The test then grants
 * camera and microphone and registers a BackgroundCameraService instance it holds for binding, so
 * the screen's bind reaches that instance. It opens the stream screen from the LiveMineActivity
 * list and feeds the preview surface only after pending calls settle. It checks the chat, that
 * pushing marks the room live with the expected address, and that a second click stops it. The
 * second test covers the permission request being refused and granted.
 */
package com.cyremex.weareouting.activity;

import static com.cyremex.weareouting.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.ImClient;
import com.cyremex.weareouting.Places;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.Rooms;
import com.cyremex.weareouting.service.BackgroundCameraService;

import org.easydarwin.util.Config;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;

/** Broadcasting one of my rooms: the camera and push stand-in, the stream's live state and the room chat. */
@RunWith(RobolectricTestRunner.class)
public class VideoStreamActivityTest {
    /**
     * The broadcaster and the guest; their accounts name users both in the backend store and in
     * the chat.
     */
    private static final String ME = "13800000111", HER = "13800000112";

    @Test
    public void myRoomGoesLiveAndStopsWhileItsChatShowsWhoCameAndWhatTheySay() throws Exception {
        BackendServer server = backend();
        Places.deviceAt();
        register(HER, "小红");
        register(ME, "大明");
        String token = logIn(ME, "pw");
        Rooms.add(token, "湘江夜景", 5);
        // This is the room the guest joins and the store is checked against, so the row opened at
        // index 1 below must be this room.
        long gid = Rooms.add(token, "岳麓徒步", 2);
        String her = tokenOf(HER, "pw");
        // The guest joins before the broadcast, which makes her a member whose group messages
        // reach this room.
        call("/jim/joingroup", her, "gid", "" + gid);
        // The devices: camera and microphone allowed, the camera service bound, the preview's surface ready.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        BackgroundCameraService camera = Robolectric.buildService(BackgroundCameraService.class).create().get();
        // Binding by this ComponentName returns this instance's binder, so the camera object the
        // test asserts on is the one the screen drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundCameraService.class), camera.onBind(null));

        LiveMineActivity mine = Robolectric.buildActivity(LiveMineActivity.class, LiveMineActivity.createIntent(app)).setup().get();
        RecyclerView list = mine.findViewById(R.id.rv_mine_list);
        waitFor(() -> list.getChildCount() == 2);
        list.getChildAt(1).findViewById(R.id.llgochat).performClick();
        VideoStreamActivity stream = next(mine, VideoStreamActivity.class);
        // Opening the screen also starts the camera service, identified here by its class name.
        assertEquals(BackgroundCameraService.class.getName(), shadowOf(stream).getNextStartedService().getComponent().getClassName());
        TextureView preview = stream.findViewById(R.id.sv_surfaceview);
        // The surface is handed over only after the screen's requests finish; the assertion that
        // follows checks that the surface callback leaves the service with a media stream.
        waitFor(() -> !callsPending());
        // Robolectric creates no real preview surface, so the test calls the listener itself with
        // a 1280x720 size.
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1280, 720);
        assertNotNull(camera.getMediaStream());

        View chat = stream.findViewById(R.id.rvmsglist);
        // The owner's own join shows as a line prefixed with the name and a colon, and the online
        // count is 1 before any guest connects.
        waitFor(() -> findText(chat, "大明:") != null && "1".equals(text(stream, R.id.onlineTotal)));
        ImClient guest = new ImClient(HER, "pw");
        // Connecting the guest's socket adds her join line and raises the online count to 2.
        waitFor(() -> findText(chat, "小红:") != null && "2".equals(text(stream, R.id.onlineTotal)));
        stream.findViewById(R.id.streaming_activity_record).performClick();
        // After the record button is clicked, the guest's join line is expected to be gone from
        // the chat list.
        assertNull(findText(chat, "小红:"));
        stream.findViewById(R.id.push_screen_container).performClick();
        type(stream, R.id.etsendmsgcontent, "欢迎");
        stream.findViewById(R.id.btsendmsg).performClick();
        // Outgoing chat content has the form message|sender name|0, read here from the guest's
        // next message of type 11, the same type the guest sends below.
        assertEquals("欢迎|大明|0", guest.next(11).getJSONObject("data").getString("content"));
        // A group message (chatType 1 with group_id set) from the guest should show up in the
        // screen's chat list.
        guest.send(11, "to", "", "msgType", 0, "chatType", 1, "group_id", "" + gid, "content", "在吗|小红|0");
        waitFor(() -> findText(chat, "在吗") != null);

        // The click target is the push button's parent view, not the button itself.
        View push = (View) stream.findViewById(R.id.streaming_activity_push).getParent();
        push.performClick();
        waitFor(() -> "直播中".equals(text(stream, R.id.tvbutvideo)));
        // Once the button reads live, the status line still shows the connecting text.
        assertEquals("连接中", text(stream, R.id.txt_stream_status));
        JSONObject room = server.store().get("groups", gid);
        assertTrue(room.getBooleanValue("liveState"));
        String uid = server.store().userByAccount(ME).getString("id");
        assertEquals("rtsp://127.0.0.1:1935/" + uid + "_" + room.getString("vid"), Config.getServerURL(stream));
        assertTrue(camera.getMediaStream().isStreaming());

        // A second click on the same view ends the broadcast, which clears liveState in the store
        // and stops the stream.
        push.performClick();
        waitFor(() -> "开始直播".equals(text(stream, R.id.tvbutvideo)));
        assertFalse(server.store().get("groups", gid).getBooleanValue("liveState"));
        assertFalse(camera.getMediaStream().isStreaming());
    }

    @Test
    public void withoutCameraAndMicrophoneTheScreenAsksClosesWhenRefusedAndLoadsTheRoomWhenAllowed() throws Exception {
        backend();
        register(ME, "大明");
        String token = logIn(ME, "pw");
        long gid = Rooms.add(token, "岳麓徒步", 2);
        Application app = RuntimeEnvironment.getApplication();
        // Both permissions are requested together, in this order.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        VideoStreamActivity refused = Robolectric.buildActivity(VideoStreamActivity.class, VideoStreamActivity.createIntent(app, "" + gid)).setup().get();
        assertArrayEquals(asked, shadowOf(refused).getLastRequestedPermission().requestedPermissions);
        // Robolectric shows no permission dialog, so the result is delivered by hand; denying both
        // finishes the screen.
        refused.onRequestPermissionsResult(VideoStreamActivity.REQUEST_CAMERA_PERMISSION, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(refused.isFinishing());

        // This screen is built before the grants and the binding, so its start requests
        // permissions again, and the test checks what it does on the granted result.
        VideoStreamActivity allowed = Robolectric.buildActivity(VideoStreamActivity.class, VideoStreamActivity.createIntent(app, "" + gid)).setup().get();
        shadowOf(app).grantPermissions(asked);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BackgroundCameraService.class),
                Robolectric.buildService(BackgroundCameraService.class).create().get().onBind(null));
        allowed.onRequestPermissionsResult(VideoStreamActivity.REQUEST_CAMERA_PERMISSION, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // With no guest connected, a loaded room shows an online count of 1, the owner alone.
        waitFor(() -> "1".equals(text(allowed, R.id.onlineTotal)));
    }
}
