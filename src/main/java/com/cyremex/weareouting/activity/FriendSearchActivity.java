/*
 * Lets the user look up other users by a typed account or nickname and lists the matches. Tapping
 * the search icon sends the text to HttpRequest.SeachbyAccountOrNice. The asynchronous response is
 * mapped into ImUser objects that feed a new SeachFriendsAdapter shown as a single-column grid.
 * Nothing is loaded before the first search, and a bottom drag closes the screen.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.SeachFriendsAdapter;
import com.cyremex.weareouting.model.ImUser;
import com.cyremex.weareouting.util.HttpRequest;

import java.util.ArrayList;
import java.util.List;

import zuo.biao.library.base.BaseActivity;
import zuo.biao.library.interfaces.OnBottomDragListener;
import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.JSON;

public class FriendSearchActivity extends BaseActivity implements View.OnClickListener, OnBottomDragListener {

    private ImageView searchiv;
    private EditText seachval;

    private RecyclerView rvfriends;

    private SeachFriendsAdapter seachFriendsAdapter;
    public static Intent createIntent(Context context) {
        return new Intent(context, FriendSearchActivity.class);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friend_search, this);
        initView();
        initData();
        initEvent();
    }



    @Override
    public void initView() {
        rvfriends = (RecyclerView) findViewById(R.id.rvfriends);
        seachval = (EditText)findViewById(R.id.seachval);
        searchiv = (ImageView) findViewById(R.id.searchiv,this);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.searchiv){
            String val = seachval.getText().toString();
            // Only the exact empty string is rejected; text made of spaces is still sent.
            if(val.equals("")){
                showShortToast("搜索条件不能为空");
            }else
            {
                HttpRequest.SeachbyAccountOrNice(val, 0, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception e) {
                        JSONObject json = JSON.parseObject(resultJson);
                        if(json != null && "200".equals(json.getString("code"))){
                            com.alibaba.fastjson.JSONArray datas = json.getJSONArray("data");
                            // When data is empty the previous adapter stays in place, so results
                            // from an earlier search remain on screen.
                            if(datas.size()>0){
                                List<ImUser> users = new ArrayList<ImUser>();
                                for(int i= 0;i<datas.size();i++){
                                    JSONObject object =  datas.getJSONObject(i);
                                    ImUser user = new ImUser();
                                    // avatar is read as a long value from the response, not as a
                                    // string.
                                    user.setAvatar(object.getLong("avatar"));
                                    user.setName(object.getString("name"));
                                    user.setCity(object.getString("city"));
                                    user.setId(object.getLong("id"));
                                    user.setAccount(object.getString("account"));
                                    users.add(user);
                                }
                                // A fresh adapter replaces the old one on every non-empty result
                                // instead of updating the existing one.
                                seachFriendsAdapter = new SeachFriendsAdapter(context,users);
                                rvfriends.setAdapter(seachFriendsAdapter);
                                // A GridLayoutManager with span count 1 lays the results out as
                                // one vertical column; it is set again on each search.
                                rvfriends.setLayoutManager(new GridLayoutManager(context,1));
                            }
                        }else {
                            // Only a failed response or a non-"200" code shows this toast. A "200" with no data stays
                            // silent.
                            showShortToast("搜索错误");
                        }
                    }
                });

            }
        }

    }

    @Override
    public void onDragBottom(boolean rightToLeft) {
        finish();
    }
}
