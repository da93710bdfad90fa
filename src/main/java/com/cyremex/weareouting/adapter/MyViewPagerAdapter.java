/*
 * Shows a swipeable gallery of images. Each page is a zoomable PhotoView whose picture Glide loads
 * from one URL string in imgList. The pager asks for pages through instantiateItem, which builds,
 * loads and attaches a view, and releases them through destroyItem. The page key is the view
 * itself, so isViewFromObject compares by identity.
 */
package com.cyremex.weareouting.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.luck.picture.lib.photoview.PhotoView;
import zuo.biao.library.util.Log;

import java.util.List;

public class MyViewPagerAdapter extends PagerAdapter {
    private String[] imgList;
    private Context context;

    public MyViewPagerAdapter(Context context, String[] imgList) {
        this.imgList = imgList;
        this.context = context;
    }

    /**
     * Copies the list into a new array, so adding to or removing from fileUrlList afterwards does
     * not change the page count or order.
     */
    public MyViewPagerAdapter(Context mContext, List<String> fileUrlList) {
        this.imgList = new String[fileUrlList.size()];
        for (int i = 0; i < fileUrlList.size(); i++) {
            this.imgList[i] = fileUrlList.get(i);
        }
        this.context = mContext;
    }

    @Override
    public int getCount() {
        return imgList.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(context);
        // FIT_CENTER scales the whole image into the view and keeps its aspect ratio; PhotoView
        // lets the user zoom from there.
        photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        ImageLoader.display(context, photoView, imgList[position]);
        container.addView(photoView);
        // Returning the view as the page key is what lets destroyItem cast object back to View and
        // remove it from the container.
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public static class ImageLoader {
        /**
         * Glide binds the request to the context's lifecycle, and the listener only logs. Both
         * callbacks return false, so Glide still goes on to put the loaded drawable, or apply its
         * own failure handling, on imageview.
         */
        public static void display(Context context, final ImageView imageview, String fileUrl) {
            Glide.with(context)
                    .load(fileUrl)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            Log.d("Wain", "加载失败 errorMsg:" + (e != null ? e.getMessage() : "null"));
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            Log.d("Wain", "成功  Drawable Name:" + resource.getClass().getCanonicalName());
                            return false;
                        }
                    })
                    .into(imageview);
        }
    }
}
