/*
 * Shows the about screen: the app's version name, a QR code for the app download address that is
 * built on a worker thread, and rows that start an update, open the complaint screen or open the
 * user agreement in a web view. An update shows a progress dialog, checks the storage permission
 * on a worker thread, downloads the package into the file root and then calls installApk.
 * installApk starts the system installer only when the file exists, its package name and
 * signatures match the installed app, and some activity can handle the view intent. initView must
 * run before initData, because initData writes to tvversion and the QR task writes to
 * ivAboutQRCode.
 */
package com.cyremex.weareouting.activity;

import zuo.biao.library.ui.WebViewActivity;
import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.WriterException;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.DownloadUtil;
import com.cyremex.weareouting.util.HttpRequest;
import com.cyremex.weareouting.util.MyLocalReceiver;
import com.zxing.encoding.EncodingHandler;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.SettingUtil;

/**
 * 关于界面
 *
 */
public class AboutActivity extends BaseActivity implements  View.OnClickListener,OnBottomDragListener{
    private static final String TAG = "AboutActivity";

    /**
     * Builds an explicit intent for this screen that carries no extras.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, AboutActivity.class);
    }

    private ImUser loginUser;

    private IntentFilter intentFilter;
    private LocalBroadcastManager localBroadcastManager;
    private MyLocalReceiver myLocalReceiver;

    private ImageView ivAboutQRCode;
    private LinearLayout llupdate;
    private LinearLayout llAboutWeibo;
    private LinearLayout secretremark;

    private TextView tvversion;

    /**
     * Written on the QR worker thread and read on the UI thread; if encoding fails it stays null
     * and the image view is cleared.
     */
    private Bitmap qRCodeBitmap;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_activity, this);
        initView();
        initData();
        initEvent();
        // Only in test mode, a toast shows which server base address is in use.
        if (SettingUtil.isOnTestMode) {
            showShortToast("测试服务器\n" + HttpRequest.URL_BASE);
        }
    }

    @Override
    public void initView() {//必须调用
        // Passing this registers onClick for the three rows it handles; tvversion is looked up
        // without a listener.
        ivAboutQRCode = findView(R.id.ivAboutQRCode,this);
       llupdate= findView(R.id.llupdate,this);
        llAboutWeibo=findView(R.id.llAboutWeibo,this);
        secretremark=findView(R.id.secretremark,this);
        tvversion=findView(R.id.tvversion);

    }

    @Override
    public void initData() {//必须调用

        try {
            PackageManager pm = context.getPackageManager();// context为当前Activity上下文
            PackageInfo pi = null;
            // Flags of 0 ask for basic package info only, which is enough for versionName.
            pi = pm.getPackageInfo(context.getPackageName(), 0);
            String versionName = pi.versionName;
            tvversion.setText(String.format("Version %s",versionName));
        } catch (Exception e) {
            Log.d("获取版本","获取版本失败");
        }
        setQRCode();



    }

    protected void setQRCode() {
        runThread("AboutActivitysetQRCode", new Runnable() {
            @Override
            public void run() {

                try {
                    // The side length is twice the qrcode_size dimension in pixels, so a dimension
                    // of 100px gives a 200px square code.
                    qRCodeBitmap = EncodingHandler.createQRCode(String.format("http://mobile.appserver.example/app-release.apk"),(int)(getResources().getDimension(R.dimen.qrcode_size)*2));

                } catch (WriterException e) {
                    e.printStackTrace();
                    Log.e(TAG, "initData  try {Bitmap qrcode = EncodingHandler.createQRCode(contactJson, ivContactQRCodeCode.getWidth()); >> } catch (WriterException e) {"+e.getMessage());
                }

                // The bitmap must be applied on the UI thread; this step also runs after a
                // WriterException, so the image is set to null in that case.
                runUiThread(new Runnable() {

                    @Override
                    public void run() {
                        ivAboutQRCode.setImageBitmap(qRCodeBitmap);
                    }
                });
            }
        });
    }
    private void downloadApp() {

        // The dialog is shown before the worker starts, and both exit paths of the worker dismiss
        // it.
        showProgressDialog("正在升级软件请稍后...");

        runThread("downloadApp", new Runnable() {
            @Override
            public void run() {
                int permission =  ContextCompat.checkSelfPermission(getApplication(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);
                // Below API 23 the check result is ignored and the download always goes ahead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (permission != PackageManager.PERMISSION_GRANTED) {
                        // We don't have permission so prompt the user
                        ActivityCompat.requestPermissions(context,
                                new String[]
                                        {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                100
                        );
                        // The download is not resumed here after the permission prompt; the user
                        // has to tap update again once it is granted.
                        dismissProgressDialog();
                        return;
                    }
                }

                // The name "app-release" plus ".apk" must stay in step with the path that
                // installApk looks for, or the install step finds no file and returns silently.
                DownloadUtil.downLoadFile(AboutActivity.this.context, "app-release", ".apk", "http://mobile.appserver.example/app-release.apk");
                dismissProgressDialog();
                // installApk runs on this worker thread right after the download call and first
                // checks whether the file exists.
                installApk();
            }
        });
    }

    @Override
    public void initEvent() {//必须调用

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        // Only a left-to-right drag (rightToLeft false) closes the screen.
        if (rightToLeft) {
            return;
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llupdate:
                downloadApp();
                break;
            case R.id.llAboutWeibo:
                // Opens the complaint screen with request code 23.
                toActivity(ComplaintActive.createIntent(AboutActivity.this.context),23,true );
                break;
            case R.id.secretremark:
                // Opens the user agreement and privacy page in a web view with a Chinese title.
                toActivity(WebViewActivity.createIntent(AboutActivity.this.context,"用户协议与隐私","http://www.appserver.example/personsecret"));
                break;
        }
    }

    /**
     * 安装
     */
    private void installApk(){
        // Same file root and name that downloadApp passes to the downloader.
        File dfile= new File( DataKeeper.fileRootPath + "app-release.apk");
        if(!dfile.exists()){
            return ;
        }
        // A file whose package name or signing certificates differ from the installed app is
        // deleted, so it is not picked up again.
        if (!hasSameSignature(dfile)) {
            Log.e(TAG, "installApk  downloaded package does not match this app");
            dfile.delete();
            return ;
        }
        Intent intent=new Intent();
        intent.setAction("android.intent.action.VIEW");
        // setFlags replaces all flags, so it has to come before addFlags; in the other order the
        // read grant the installer needs to open the content URI would be lost.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(context, "com.cyremex.weareouting.fileProvider", dfile);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From API 26 installing needs the install-unknown-apps allowance; the request is
                // made here, but the intent is still sent below either way.
                if (!context.getPackageManager().canRequestPackageInstalls()) {
                    ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.REQUEST_INSTALL_PACKAGES}, 6666);
                }
            }
        } else {
            intent.setDataAndType(Uri.parse("file://" + dfile.toString()),"application/vnd.android.package-archive");
        }
        // Starting only when some activity resolves the intent avoids an
        // ActivityNotFoundException.
        List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, 0);
        if(list.size() > 0){
            context.startActivity(intent);
        }
    }

    /**
     * Returns true only when the archive parses, carries at least one signature, has this app's
     * package name, and its signature array equals the installed one element by element and in
     * order; for example, an archive signed with a different key returns false.
     */
    private boolean hasSameSignature(File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            return installed.signatures != null && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
