/*
 * Wraps a ChildAutoHeightViewPager reference, which is set through the constructor or the setter,
 * so it can be handed around as a Parcelable. CREATOR rebuilds instances through the Parcel
 * constructor. writeToParcel and that constructor move no fields. describeContents reports no
 * special contents.
 */
package com.cyremex.weareouting.fragment;

import android.os.Parcel;
import android.os.Parcelable;

import com.cyremex.weareouting.view.ChildAutoHeightViewPager;

public class ViewBundle implements Parcelable {

    ChildAutoHeightViewPager viewPager;

    public ViewBundle(){

    }

    public ViewBundle(ChildAutoHeightViewPager viewPager) {
        this.viewPager = viewPager;
    }

    protected ViewBundle(Parcel in) {
    }

    /**
     * Parcelable uses this factory for single instances and for typed arrays of the requested
     * size.
     */
    public static final Creator<ViewBundle> CREATOR = new Creator<ViewBundle>() {
        @Override
        public ViewBundle createFromParcel(Parcel in) {
            return new ViewBundle(in);
        }

        @Override
        public ViewBundle[] newArray(int size) {
            return new ViewBundle[size];
        }
    };

    public ChildAutoHeightViewPager getViewPager() {
        return viewPager;
    }

    public void setViewPager(ChildAutoHeightViewPager viewPager) {
        this.viewPager = viewPager;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
