/*
 * Lets a user compose and publish an essay made of text plus either uploaded images or one
 * uploaded video, optionally tied to a farm chosen from a list fetched at startup. Media picked
 * through a bottom popup comes back in onActivityResult, where large images are downscaled and
 * large videos compressed on a worker thread before each file is uploaded on its own. Each upload
 * response yields a server id that travels through the EssayUpimgEvent bus channel to an observer
 * registered in onCreate, which appends it to fileList, the list given to the grid adapter.
 * addEssay then sends the text, visibility, content type, comma-joined ids and farm id, and closes
 * the screen on a 200 code.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.iceteck.silicompressorr.SiliCompressor;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.EssaySourcefileAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.Farm;
import com.cyremex.weareouting.model.ItemObject;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.service.LiveDataBus;
import com.cyremex.weareouting.util.CommonUtil;
import com.cyremex.weareouting.util.FarmHttpRequest;
import com.cyremex.weareouting.util.FileParseUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * 发表文章
 */
public class EssayPublishActivity extends AppCompatActivity implements View.OnClickListener, OnHttpResponseListener {
    private String TAG = "EssayPublishActivity";
    private EditText essay_content;
    private ImageView ivgoback;
    private TextView tvpubishessay;
    private ImageView ivaddmedia;
    private ImageView select_state;
    private RecyclerView rv_list;
    private PopupWindow pop;
    private TextView tvvideoinfo;
    private EssaySourcefileAdapter adapter;
    /**
     * Static, so it outlives one instance; onCreate resets it to false and the upload callbacks
     * set it true just before an id is sent, and the observer only appends ids while it is true.
     */
    public static Boolean newEssayTarget = false;//是否刷新界面
    private TextView tvFarmName;
    /**
     * Farm choices filled from the farm-list response and offered by the selection dialogs.
     */
    private List<ItemObject> paramters = new ArrayList<>();
    /**
     * The chosen farm; while null, addEssay sends an empty farm id.
     */
    private ItemObject selectitemObject = null;
    private LinearLayout selectfarm;
    /**
     * Sent unchanged as the visibility value to AddEssay; nothing in this class changes it from 0.
     */
    private int watchtype = 0;//可见范围
    /**
     * Set from the last pick in onActivityResult, 0 after images and 1 after a video, and passed
     * to AddEssay.
     */
    private int contentType = 0;//发表类型0-图片,1-视频
    private int maxSelectNum = 8;//最多发8张图片
    /**
     * Set by the popup option that opened the picker and read in onActivityResult to choose the
     * image or video branch, because both pickers return under the same request code.
     */
    private boolean islocalvideo = false;//true为视频
    //已选择的多媒体
    private List<LocalMedia> selectList = new ArrayList<>();
    /**
     * Uploaded media ids in arrival order; this list is handed to the adapter in InitData.
     */
    private List<LoadFileVo> fileList = new ArrayList<>();
    private LinearLayoutManager mLinearLayoutManager;
    /**
     * Kept so onDestroy can remove the exact observer instance registered with observeForever.
     */
    private Observer<Object> upimgObserver;

    /**
     * Only builds the explicit intent; the caller starts it.
     */
    public static Intent createIntent(Context context) {
        Intent intent = new Intent(context, EssayPublishActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_essay_publish);
        // Reset here because the static flag may still be true from an earlier instance of this
        // screen.
        newEssayTarget = false;
        // LiveData observers must be added on the main thread; the posted task runs after onCreate
        // returns, so adapter and tvvideoinfo are already assigned by InitView and InitData when
        // the first value arrives.
        Handler handler = new Handler(Looper.getMainLooper());
        // Each value is an id string from upimgfile or upvideofile. Example: id "a1" arriving
        // twice is added once, because the loop finds it on the second arrival and the add is
        // skipped.
        handler.post(() -> LiveDataBus.getInstance("EssayUpimgEvent").observeForever(upimgObserver = value -> {
            String imgid = (String) value;
            boolean isexit = false;
            //避免重复
            for (int i = 0; i < fileList.size(); i++) {
                if (imgid.equals(fileList.get(i).getImgid())) {
                    isexit = true;
                    break;
                }
            }
            if (!isexit) {//单个文件长传
                if (newEssayTarget) {
                    LoadFileVo vo = new LoadFileVo(imgid);
                    fileList.add(vo);
                    adapter.notifyDataSetChanged();
                }
            }
            // The notice is set for every event, including duplicates that were not added.
            tvvideoinfo.setText(String.format("文件上传成功"));
        }));
        CommonUtil.verifyStoragePermissions(EssayPublishActivity.this);//申请权限
        InitView();
        InitData();
    }

    private void InitView() {
        ivgoback = (ImageView) findViewById(R.id.ivgoback);
        tvpubishessay = (TextView) findViewById(R.id.tvpubishessay);
        essay_content = (EditText) findViewById(R.id.essay_content);//发布内容
        select_state = (ImageView) findViewById(R.id.select_state);//选择可见范围
        ivaddmedia = (ImageView) findViewById(R.id.ivaddmedia);//添加多媒体
        rv_list = (RecyclerView) findViewById(R.id.rv_list);
        tvvideoinfo = (TextView) findViewById(R.id.tvvideoinfo);//文件上传提示
        selectfarm = (LinearLayout) findViewById(R.id.selectfarm);//选择农场列表
        tvFarmName = (TextView) findViewById(R.id.tvFarmName);//选择农场
        //设置点击监听
        ivgoback.setOnClickListener(this);
        tvpubishessay.setOnClickListener(this);
        select_state.setOnClickListener(this);
        ivaddmedia.setOnClickListener(this);
        tvFarmName.setOnClickListener(this);
    }

    private void InitData() {
        adapter = new EssaySourcefileAdapter(fileList);
        //设置布局
        GridLayoutManager gridManager = new GridLayoutManager(this, 3);
        rv_list.setLayoutManager(gridManager);
        //创建适配器，将数据传递给适配器
        rv_list.setAdapter(adapter);
        // The answer arrives in onHttpResponse, which fills paramters for the selection dialog.
        FarmHttpRequest.getMyFarmList(new Farm(), 1, 1, this);//获取个人所属农场列表
    }

    /**
     * pop menu 点击弹框
     */
    private void showPop() {
        // The menu view and popup are built anew on every open; closePopupWindow drops the
        // reference afterwards.
        View view = View.inflate(EssayPublishActivity.this, R.layout.essay_bottom_dialog, null);
        TextView tvAlbum = view.findViewById(R.id.tv_album);
        TextView tvCamera = view.findViewById(R.id.tv_camera);
        TextView tvCancel = view.findViewById(R.id.tv_cancel);
        TextView tvDsp = view.findViewById(R.id.tv_dsp);
        TextView tvLocalDsp = view.findViewById(R.id.localdsp);

        pop = new PopupWindow(view, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A transparent background drawable together with outside-touchable lets a tap outside the
        // popup dismiss it.
        pop.setBackgroundDrawable(new ColorDrawable(0));
        pop.setOutsideTouchable(true);
        pop.setFocusable(true);//让popWindow 获取焦点

        //设置背景半透明
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Dims the whole activity window to half opacity while the popup shows; the dismiss
        // listener below restores full opacity on any dismissal.
        lp.alpha = 0.5f;
        getWindow().setAttributes(lp);


        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                //恢复背景不透明
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 1.0f;
                getWindow().setAttributes(lp);
            }
        });
        //绑定动画
        pop.setAnimationStyle(R.style.main_menu_photo_anim);
        //设置显示位置
        pop.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        // One listener serves every menu row; after the chosen action it always closes the popup,
        // so Cancel only closes it.
        View.OnClickListener l = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.tvFarmName:
                        FarmItemDialog dialog = new FarmItemDialog(EssayPublishActivity.super.getBaseContext(), paramters, "选择商铺", 1, new FarmItemDialog.OnDialogItemClickListener() {
                            @Override
                            public void onDialogItemClick(int position, int type, ItemObject item) {
                                selectitemObject = item;//选择的商铺
                                tvFarmName.setText(item.getName());
                            }
                        });
                        dialog.show();
                        break;
                    // Gallery pick of one to maxSelectNum images, four per row, returned under
                    // CHOOSE_REQUEST.
                    case R.id.tv_album:
                        // Cleared so onActivityResult treats the result as images.
                        islocalvideo = false;
                        // 进入相册
                        PictureSelector.create(EssayPublishActivity.this)
                                .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .maxSelectNum(maxSelectNum)// 最大图片选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

                        break;
                    case R.id.tv_camera:
                        // A camera shot also comes back as an image result under the same request
                        // code.
                        islocalvideo = false;
                        PictureSelector.create(EssayPublishActivity.this)
                                .openCamera(PictureMimeType.ofImage())// 单独拍照，也可录像或也可音频 看你传入的类型是图片or视频
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

                        break;
                    case R.id.tv_dsp:
                        // Only shows a toast; no picker is opened.
                        CommonUtil.showShortToast(EssayPublishActivity.super.getBaseContext(), "跳转到视频录制");
                        break;
                    case R.id.localdsp://本地视频
                        // Set so the shared CHOOSE_REQUEST result is handled as video; the picker
                        // allows exactly one video.
                        islocalvideo = true;
                        PictureSelector.create(EssayPublishActivity.this)
                                .openGallery(PictureMimeType.ofVideo())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                                .maxSelectNum(1)// 最大选择数量
                                .minSelectNum(1)// 最小选择数量
                                .imageSpanCount(4)// 每行显示个数
                                .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选
                                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code
                        break;
                    case R.id.tv_cancel:
                        break;

                }
                closePopupWindow();
            }
        };
        //设置监听
        tvAlbum.setOnClickListener(l);
        tvCamera.setOnClickListener(l);
        tvCancel.setOnClickListener(l);
        tvDsp.setOnClickListener(l);
        tvLocalDsp.setOnClickListener(l);
    }

    /**
     * Does nothing when the popup is absent or already hidden; clearing pop makes showPop build a
     * fresh one next time.
     */
    public void closePopupWindow() {
        if (pop != null && pop.isShowing()) {
            pop.dismiss();
            pop = null;
        }
    }

    /**
     * 发布文章
     */
    public void addEssay() {
        // Empty text stops publishing with a toast; text made only of spaces passes this check.
        String content = essay_content.getText().toString();
        if (content.equals("")) {
            CommonUtil.showShortToast(EssayPublishActivity.super.getBaseContext(), "内容不能为空");
            return;
        }
        // At least one uploaded media id is required before sending.
        List<LoadFileVo> data = adapter.getData();//文章的源数据
        if (data.size() <= 0) {
            CommonUtil.showShortToast(EssayPublishActivity.super.getBaseContext(), "媒体内容不能为空");
            return;
        }
        // Ids are joined with a trailing comma, e.g. ids "a1" and "b2" give "a1,b2,".
        String vlist = "", imgid;
        for (int i = 0; i < data.size(); i++) {
            Log.e(TAG, "==============" + data.get(i).getImgid());
            imgid = data.get(i).getImgid();
            vlist += imgid + ",";
        }

        // Stays empty when no farm was chosen.
        String farm = "";//农场Id
        if (selectitemObject != null) {
            farm = String.valueOf(selectitemObject.getId());
        }
        // The callback clears the ids and closes the screen once the server accepts the essay.
        FarmHttpRequest.AddEssay(essay_content.getText().toString(), watchtype, contentType, vlist, farm, 100, new OnHttpResponseListener() {
            @Override
            public void onHttpResponse(int reqId, String jsonString, Exception e) {
                // An exception or a body that parses to no object counts as failure, as does any
                // code other than "200".
                JSONObject result = e == null ? JSON.parseObject(jsonString) : null;
                if (result == null || !"200".equals(result.getString("code"))) {
                    CommonUtil.showShortToast(EssayPublishActivity.this, "发布失败，请稍后重试");
                    return;
                }
                //释放
                fileList.clear();
                finish();
                CommonUtil.showShortToast(EssayPublishActivity.super.getBaseContext(), "发布成功，工作人审核后即可展示");
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with CHOOSE_REQUEST is handled; a cancelled pick leaves the lists and
        // contentType unchanged.
        switch (resultCode) {
            case RESULT_OK:
                switch (requestCode) {
                    case PictureConfig.CHOOSE_REQUEST:
                        if (!islocalvideo) {//本地照片选择
                            // Replaces the previous selection; ids uploaded from earlier picks
                            // stay in fileList.
                            selectList = PictureSelector.obtainMultipleResult(data);
                            contentType = 0;//照片
                            for (LocalMedia localMedia : selectList) {
                                try {
                                    File path = new File(localMedia.getPath());
                                    // Size in KB; e.g. 2,048,000 bytes gives 2000 KB, above 1000,
                                    // so the image is downscaled before upload.
                                    double lsize = path.length();
                                    lsize = lsize / 1024;
                                    if (lsize > 1000) {//大于1000KB，缩放后再上传
                                        Uri uri = FileParseUtils.getImageContentUri(EssayPublishActivity.super.getBaseContext(), path);
                                        if (uri == null) {
                                            // This image is skipped with a notice. The remaining
                                            // selected images are still uploaded.
                                            CommonUtil.showShortToast(EssayPublishActivity.this, "图片读取失败");
                                            continue;
                                        }
                                        Bitmap bitmap;
                                        // The stream is closed by try-with-resources once decoding
                                        // ends.
                                        try (InputStream in = getContentResolver().openInputStream(uri)) {
                                            bitmap = BitmapFactory.decodeStream(in);
                                        }
                                        // The longer side is scaled to 720 px keeping the aspect
                                        // ratio; e.g. 4000x3000 gives scale 0.18 and a 720x540
                                        // bitmap, while a longer side under 720 is scaled up.
                                        int maxLength = bitmap.getHeight() > bitmap.getWidth() ? bitmap.getHeight() : bitmap.getWidth();
                                        double scale = (720 / (double) maxLength);
                                        int bitpmaWidth = (int) (bitmap.getWidth() * scale);
                                        int bitpmaHeight = (int) (bitmap.getHeight() * scale);
                                        Bitmap bmNew = Bitmap.createScaledBitmap(bitmap, bitpmaWidth, bitpmaHeight, true);
                                        // The scaled bitmap is written to a new file, and that
                                        // file is uploaded instead of the original.
                                        File sendpath = FileParseUtils.bitmapToFile(bmNew, EssayPublishActivity.super.getBaseContext());//图片处理
                                        upimgfile(sendpath);
                                    } else {//直接上传
                                        upimgfile(path);
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                            // Uploads finish later on other threads, so their ids reach the grid
                            // through the observer, not through this refresh.
                            adapter.notifyDataSetChanged();
                        } else {
                            // Video branch: one picked video is measured, compressed when large,
                            // and uploaded.
                            contentType = 1;
                            selectList = PictureSelector.obtainMultipleResult(data);
                            for (LocalMedia localMedia : selectList) {
                                File localfile = new File(localMedia.getPath());
                                double lsize = localfile.length();
                                lsize = lsize / 1024;
                                Log.d("压缩前文件大小", String.valueOf(lsize));
                                // 源文件路径
                                final String videoPath = localMedia.getPath();
                                // 获取视频的时长
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(videoPath);
                                // Duration is returned as text in milliseconds and later divides
                                // the file size.
                                String durationUs = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);// 视频播放时长，(ms)
                                retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                String videoWidth = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);//视频宽度(px)
                                try {
                                    retriever.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                                // 获取视频的帧率
                                MediaExtractor mediaExtractor = new MediaExtractor();
                                try {
                                    mediaExtractor.setDataSource(videoPath);
                                    int trackCount = mediaExtractor.getTrackCount();
                                    for (int i = 0; i < trackCount; i++) {
                                        MediaFormat format = mediaExtractor.getTrackFormat(i);
                                        String mime = format.getString(MediaFormat.KEY_MIME);
                                        if (mime.startsWith("video/")) {
                                            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                                                format.getInteger(MediaFormat.KEY_FRAME_RATE);
                                            }
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                } finally {
                                    // Released in finally whether or not setDataSource succeeded.
                                    mediaExtractor.release();
                                }
                                // Shown while compression or upload is under way; the observer
                                // replaces it with the success notice.
                                tvvideoinfo.setText(String.format("正在上传图片，请稍后。。。"));
                                // The width is squared and compared with 1,000,000, so any width
                                // above 1000 px lands here; e.g. width 1080 gives 1,166,400 and
                                // the video is compressed to 544x960 at bitrate 800000.
                                if ((Double.parseDouble(videoWidth) * Double.parseDouble(videoWidth)) > 1000000) {
                                    // Compression runs off the main thread; the upload starts from
                                    // this thread when it returns, and a failure posts its notice
                                    // back to the UI thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            super.run();
                                            try {
                                                String destPath = DataKeeper.fileRootPath;
                                                String compressedFilePath = SiliCompressor.with(EssayPublishActivity.super.getBaseContext()).compressVideo(videoPath, destPath, 544, 960, 800000);
                                                Log.d("路径", compressedFilePath);
                                                File compressedFile = new File(compressedFilePath);
                                                double size = compressedFile.length();
                                                size = size / 1024;
                                                Log.d("压缩后文件大小", String.valueOf(size));
                                                upvideofile(compressedFile);
                                            } catch (URISyntaxException e) {
                                                e.printStackTrace();
                                                runOnUiThread(() -> tvvideoinfo.setText("视频压缩失败"));
                                            }
                                        }
                                    }.start();
                                } else {
                                    // Size rate in KB per millisecond; e.g. 30,000 KB over 20,000
                                    // ms gives 1.5, above 1, so it is compressed at bitrate
                                    // 600000, while 10,000 KB over 20,000 ms gives 0.5 and is
                                    // uploaded as is.
                                    double dsize = lsize / Double.parseDouble(durationUs);
                                    if (Double.valueOf(dsize) > 1) {
                                        new Thread() {
                                            @Override
                                            public void run() {
                                                super.run();
                                                try {
                                                    String destPath = DataKeeper.fileRootPath;
                                                    String compressedFilePath = SiliCompressor.with(EssayPublishActivity.super.getBaseContext()).compressVideo(videoPath, destPath, 544, 960, 600000);
                                                    Log.d("路径", compressedFilePath);
                                                    File compressedFile = new File(compressedFilePath);
                                                    double size = compressedFile.length();
                                                    size = size / 1024;
                                                    Log.d("压缩后文件大小", String.valueOf(size));
                                                    upvideofile(compressedFile);
                                                } catch (URISyntaxException e) {
                                                    e.printStackTrace();
                                                    runOnUiThread(() -> tvvideoinfo.setText("视频压缩失败"));
                                                }
                                            }
                                        }.start();
                                    } else {
                                        // Small enough, so the original file is uploaded without
                                        // compression.
                                        upvideofile(localfile);
                                    }
                                }
                            }
                        }
                        break;
                }
                break;
        }
    }

    /**
     * 上传文章视频文件
     */
    private void upvideofile(File file) {
        // The callback runs on an OkHttp worker thread, not the main thread.
        FarmHttpRequest.upVideoFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body can be read only once, so it is kept as a string before parsing.
                String jsonString = response.body().string();
                JSONObject jsonObject = JSON.parseObject(jsonString);
                // The server id comes from the data field; a body with no object or no such field
                // is logged and ends handling.
                String imgid = jsonObject == null ? null : jsonObject.getString("data");
                if (imgid == null) {
                    Log.d("文件上传", "服务器返回异常");
                    return;
                }
                // The flag is set on the worker thread and postValue hands the id to the main
                // thread later; postValue keeps only the newest pending value, and this path
                // carries one video per pick.
                newEssayTarget = true;
                LiveDataBus.getInstance("EssayUpimgEvent").postValue(imgid);
            }
        });
    }

    /**
     * 上传文章图片文件
     */
    private void upimgfile(File file) {
        // Same response handling as upvideofile, but for images sent through upFile.
        FarmHttpRequest.upFile(file, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.d("文件上传", "服务器连接失败");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String jsonString = response.body().string();
                JSONObject jsonObject = JSON.parseObject(jsonString);
                String imgid = jsonObject == null ? null : jsonObject.getString("data");
                if (imgid == null) {
                    Log.d("文件上传", "服务器返回异常");
                    return;
                }
                // This runs on an OkHttp worker thread. Flag and id are handed to the observer in one
                // main-thread step, so each upload of a multiple pick adds its own id.
                runOnUiThread(() -> {
                    newEssayTarget = true;
                    LiveDataBus.getInstance("EssayUpimgEvent").setValue(imgid);
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivgoback://返回
                finish();
                break;
            //选中机构
            case R.id.tvFarmName:
                // Picking an entry stores it as the farm whose id addEssay sends and shows its
                // name.
                FarmItemDialog dialog = new FarmItemDialog(EssayPublishActivity.this, paramters, "选择机构", 1, new FarmItemDialog.OnDialogItemClickListener() {
                    @Override
                    public void onDialogItemClick(int position, int type, ItemObject item) {
                        selectitemObject = item;//选择的农场以及机构信息
                        tvFarmName.setText(item.getName());
                    }
                });
                dialog.show();
                break;
            //发布文章
            case R.id.tvpubishessay:
                // Validates text and media, then sends the essay.
                addEssay();
                break;
            //添加多媒体文件
            case R.id.ivaddmedia:
                // Opens the bottom menu that starts the image, camera or video pickers.
                showPop();
                break;
        }
    }

    @Override
    public void onHttpResponse(int reqId, String jsonString, Exception e) {
        // The body is parsed whatever e holds; a body that parses to no object ends handling
        // silently.
        JSONObject jsonObject = JSON.parseObject(jsonString);
        if (jsonObject == null) {
            return;
        }
        // reqId 1 matches the farm-list request sent from InitData.
        if (reqId == 1) {
            String code = jsonObject.getString("code");
            if (code.equals("200")) {
                JSONArray data = jsonObject.getJSONArray("data");
                // Each entry's id and framName become an ItemObject appended to paramters; an
                // empty list hides the whole farm selector row.
                if (data.size() > 0) {
                    ItemObject itemObject = null;
                    for (int i = 0; i < data.size(); i++) {
                        JSONObject farmlist = data.getJSONObject(i);
                        String _id = farmlist.getString("id");
                        String farmName = farmlist.getString("framName");
                        // The id text is parsed as a long; a non-numeric id throws
                        // NumberFormatException.
                        itemObject = new ItemObject(Long.parseLong(_id), farmName);
                        paramters.add(itemObject);
                    }
                } else {
                    selectfarm.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Shows a one-button message dialog with grey message and button text.
     */
    public void alertmsg(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(EssayPublishActivity.this);
        //设置内容
        builder.setMessage(msg);
        //设置确定监听事件，关闭对话框
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        //使用反射，更改Dialog中消息框的字体颜色
        AlertDialog dialog = builder.show();
        Field mAlert;
        try {
            // Reads AlertDialog's private mAlert controller and its mMessageView by reflection; if
            // a field is missing or inaccessible the exception is logged and the message keeps its
            // default color.
            mAlert = AlertDialog.class.getDeclaredField("mAlert");
            mAlert.setAccessible(true);
            Object mAlertController = mAlert.get(dialog);
            Field mMessage = mAlertController.getClass().getDeclaredField("mMessageView");
            mMessage.setAccessible(true);
            TextView mMessageView = (TextView) mMessage.get(mAlertController);
            mMessageView.setTextColor(Color.GRAY);
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        } catch (NoSuchFieldException e1) {
            e1.printStackTrace();
        }
        //改变按钮字体颜色
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setTextColor(Color.GRAY);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the forever-observer so the bus no longer holds this activity after it is
        // destroyed.
        if (upimgObserver != null) {
            LiveDataBus.getInstance("EssayUpimgEvent").removeObserver(upimgObserver);
        }
    }
}
