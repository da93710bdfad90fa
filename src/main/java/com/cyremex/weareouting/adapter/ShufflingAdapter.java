/*
 * Pages an image carousel endlessly. getCount reports Integer.MAX_VALUE whenever the list is
 * non-empty, and instantiateItem maps any position onto the list with a modulo, so paging wraps
 * around. Each page is a new ImageView filled asynchronously by Glide from the full-image download
 * path plus the list entry. getDataRealSize exposes the true entry count.
 */
package com.cyremex.weareouting.adapter;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

import java.util.ArrayList;
import java.util.List;

public class ShufflingAdapter extends PagerAdapter
{
    private static final String TAG = "ShufflingAdapter";
    /**
     * This stays null until setData is called, and getCount reports 0 in that case.
     */
    private List<String> mList;
    @Override
    public int getCount() {
        // effectively endless paging while there is data
        return mList != null && !mList.isEmpty() ? Integer.MAX_VALUE : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key returned by instantiateItem is the ImageView itself, so identity comparison
        // is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // With 3 images, position 7 maps to entry 1.
        int pos = position % mList.size();
        Log.d(TAG, "instantiateItem " + position);
        ImageView imageView = new ImageView(container.getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        String url = String.format("%s/%s", "https://www.farmmarket.example/downloadImage", mList.get(pos));
         // The view is added and returned before loading finishes; the SimpleTarget sets the
         // bitmap once Glide delivers it.
         Glide
                 .with(container.getContext())
                 .asBitmap()
                 .load(url)
                 .thumbnail(0.05F)
                 .into(new SimpleTarget<Bitmap>() {
             @Override
             public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                 imageView.setImageBitmap(resource);
             }
         });
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Log.d(TAG, "destroyItem " + position);
        container.removeView((View) object);
    }

    public void setData(List<String> newData) {
        // The entries are copied into a new list, so later changes to the caller's list do not
        // affect the pages until setData runs again.
        mList = new ArrayList<>();
        mList.addAll(newData);
        notifyDataSetChanged();
    }

    public int getDataRealSize() {
        return mList != null ? mList.size() : 0;
    }
}
