package com.cyremex.weareouting.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSONArray;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.SourceImageAdapter;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import com.cyremex.weareouting.model.ImgSource;
import com.cyremex.weareouting.util.FarmHttpRequest;
import zuo.biao.library.util.JSON;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists a product's images. Only each entry's id reaches the adapter.
 */
public class MerdiseImageFragment extends Fragment implements OnHttpResponseListener {
    private static final String ARG_PARAM1 = "pid";
    private String mpid,TAG="MerdiseImageFragment";
    private RecyclerView source_list;
    private SourceImageAdapter sourceImageAdapter;
    private LinearLayoutManager mLinearLayoutManager;

    public static MerdiseImageFragment newInstance(String pid) {
        MerdiseImageFragment fragment = new MerdiseImageFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, pid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mpid=getArguments().getString(ARG_PARAM1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sourceimg_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        source_list=view.findViewById(R.id.currculum_video_list);
        // Unlike the detail fragment, the pid is passed on as a string and not parsed to a long.
        FarmHttpRequest.getProductImg(mpid,1,this);
    }

    @Override
    public void onHttpResponse(int requestCode, String result, Exception e) {
        com.alibaba.fastjson.JSONObject jsonResponse= JSON.parseObject(result);
        if (jsonResponse == null) {
            return;
        }
        // A new list and a new adapter are built on every response, so a repeated response
        // replaces the rows and does not append to them.
        List<ImgSource> sourceList=new ArrayList<>();
        if(requestCode==1){
            JSONArray jsonData=jsonResponse.getJSONArray("data");
            // An empty "data" array gives an empty adapter, not an error.
            for(int i=0;i<jsonData.size();i++){
                String json=jsonData.getJSONObject(i).getString("id");
                ImgSource imageSource=new ImgSource();
                imageSource.setId(json);
                sourceList.add(imageSource);
            }
            // The layout manager and adapter are attached only when the response arrives, so the
            // list shows nothing before then.
            sourceImageAdapter = new SourceImageAdapter(sourceList);
            mLinearLayoutManager = new LinearLayoutManager(super.getContext(), LinearLayoutManager.VERTICAL, false);
            source_list.setLayoutManager(mLinearLayoutManager);
            source_list.setAdapter(sourceImageAdapter);
        }
    }
}
