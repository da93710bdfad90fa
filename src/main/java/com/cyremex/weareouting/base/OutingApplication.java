/*
 * Extends the ZBLibrary application so that its setup runs first, then installs a Glide-backed
 * engine into PictureSelector's static config. The nested engine routes all four of the library's
 * load calls to the same plain Glide load into the given ImageView.
 */
package com.cyremex.weareouting.base;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.luck.picture.lib.config.PictureSelectionConfig;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

import zuo.biao.library.util.MyApplication;

/**
 * The application: ZBLibrary's, plus the image loader that PictureSelector (v2.7) needs before any
 * PictureSelector.create(..).forResult(..) call of the app.
 */
public class OutingApplication extends MyApplication {

    @Override
    public void onCreate() {
        // Calling super first keeps the base library's initialisation ahead of the engine setup.
        super.onCreate();
        // imageEngine is a static field, so it applies across the process to every picker opened
        // later.
        PictureSelectionConfig.imageEngine = new GlideEngine();
    }

    /** Loads the picker's pictures with Glide. */
    private static class GlideEngine implements ImageEngine {
        @Override
        public void loadImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadImage(Context context, String url, ImageView imageView, SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
            // longImageView and callback are not used here, and the picture goes into imageView
            // like in the other calls.
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadFolderImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }

        @Override
        public void loadGridImage(Context context, String url, ImageView imageView) {
            Glide.with(context).load(url).into(imageView);
        }
    }
}
