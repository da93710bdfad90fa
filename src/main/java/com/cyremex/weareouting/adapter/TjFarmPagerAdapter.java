package com.cyremex.weareouting.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.fragment.TjfarmPage;

import java.util.List;

/**
 * Pages a list of TjfarmPage entries. Each page shows its own three-column grid of farms.
 */
public class TjFarmPagerAdapter extends PagerAdapter {
    /**
     * 上下文对象
     */
    private Context mContext;
    /**
     * 数据集合
     */
    private List<TjfarmPage> mData;

    /**
     * 创建构造函数
     *
     * @param context 上下文对象
     * @param data    数据集合
     */
    public TjFarmPagerAdapter(Context context, List<TjfarmPage> data) {
        mContext = context;
        mData = data;
    }

    /**
     * 返回数据大小
     *
     * @return 数据大小
     */
    @Override
    public int getCount() {
        // One page per TjfarmPage entry.
        return mData.size();
    }

    /**
     * 初始化加载的View
     *
     * @param container 容器
     * @param position  位置
     * @return 返回加载的多个视图之一
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // 通过View.inflate方法实例化View
        View view = View.inflate(mContext, R.layout.tjfram_item, null);
        // 获取View中复用的控件
        RecyclerView rv = (RecyclerView) view.findViewById(R.id.rv_mine_list);
        // 设置RV数据
        rv.setAdapter(new TjFarmAdapter(mData.get(position).getPagedata()));
        // 设置布局管理器
        rv.setLayoutManager(new GridLayoutManager(mContext, 3));
        // 并把实例化的View添加到容器内
        container.addView(view);
        // 返回该视图
        return view;
    }

    /**
     * 从容器中删除指定位置的View
     *
     * @param viewGroup 容器对象
     * @param position  位置
     * @param view      需要删除的View
     */
    @Override
    public void destroyItem(ViewGroup viewGroup, int position, Object view) {
        // 移除指定的View
        viewGroup.removeView((View) view);
    }

    /**
     * 判断页面是否相等
     *
     * @param view   当前页面
     * @param object 首次加载页面所返回的View
     * @return <br/>true：相等<br/>false：不相等
     */
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the inflated view itself as the page key.
        return view == object;
    }
}
