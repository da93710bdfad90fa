/*
 * Lets the user type or pick a search term and hands it to whichever screen opened this one,
 * chosen by the integer "type" extra from createIntent. onCreate reads that type, InitView sets
 * the hint for it, and InitData fills the list from the comma-joined "historysearch" preference. A
 * search-button tap with text puts the new term first in that history and commits it before
 * sending, while tapping a history row sends its text directly. SendComanad posts the term on a
 * LiveDataBus channel picked by type, sets the bus's searchTarget flag and closes the activity.
 */
package com.cyremex.weareouting.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.adapter.SeachAdapter;
import zuo.biao.library.util.DataKeeper;
import com.cyremex.weareouting.model.SeahParamter;
import com.cyremex.weareouting.service.LiveDataBus;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SeachActivity extends AppCompatActivity implements View.OnClickListener {
    private String TAG = "SeachActivity";

    private ImageView ivseach;
    private ImageView ivgoback;
    private EditText etsearchval;

    /**
     * Selects both the hint text and the LiveDataBus channel; it is 0 when the extra is absent,
     * which sets no hint and posts to no channel.
     */
    private int type = 0;
    /**
     * Stored history terms in saved order, newest first; historyparamter reads it when a new
     * search is saved.
     */
    private List<String> historyparamter = new ArrayList<>();

    private RecyclerView search_list;
    private SeachAdapter seachAdapter;

    public static Intent createIntent(Context context, int type) {
        return new Intent(context, SeachActivity.class)
                .putExtra("type", type);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seach);

        // Must run before InitView, which picks the hint from type.
        type = super.getIntent().getIntExtra("type", 0);

        InitView();
        InitData();

    }

    private void InitView() {
        ivseach = this.findViewById(R.id.ivseach);
        ivgoback = this.findViewById(R.id.ivgoback);
        etsearchval = this.findViewById(R.id.etsearchval);
        search_list = this.findViewById(R.id.search_list);
        // Types 3 to 7, 11 and 12 keep the hint from the layout.
        if (type == 1) {
            etsearchval.setHint("请输入城市或景点名称");
        }
        if (type == 2) {
            etsearchval.setHint("请输入城市商家名称或商家类别");
        }
        if (type == 8 || type == 9 || type == 10) {
            etsearchval.setHint("请输入商品名称或商品类别");
        }
        ivgoback.setOnClickListener(this);
        ivseach.setOnClickListener(this);
    }

    private void InitData()
    {
        String parammter = DataKeeper.getRootSharedPreferences().getString("historysearch","");
        // For example "b,a," splits into "b" and "a"; an empty stored string gives one empty
        // piece, which the loop skips, so the list starts empty.
        String[] p = parammter.split(",");
        List<SeahParamter> values = new ArrayList<>();
        for (int i = 0; i < p.length ; i++) {
            if (p[i].equals(""))continue;
            SeahParamter t = new SeahParamter();
            t.setPval(p[i]);
            historyparamter.add(p[i]);
            values.add(t);
        }
        seachAdapter = new SeachAdapter(values);
        LinearLayoutManager layoutManager = new LinearLayoutManager(super.getBaseContext(), RecyclerView.VERTICAL, false);
        search_list.setAdapter(seachAdapter);
        search_list.setLayoutManager(layoutManager);
        seachAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Sends the text shown in the tapped row's view rather than looking the value up
                // by position.
                TextView tvseachval = view.findViewById(R.id.tvSearchVal);
                SendComanad(tvseachval.getText().toString());
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping back sends nothing and falls through to finish below.
            case R.id.ivgoback:
                break;
            case R.id.ivseach:
                // An empty field still sends an empty term but leaves the saved history unchanged.
                if (etsearchval.getText().toString().equals(""))
                {
                    SendComanad("");
                }else {
                    String val = etsearchval.getText().toString();
                    // With history [b, a] and input c this yields "c,b,a,"; a term already in the
                    // history is not removed, so it can appear twice.
                    String list = historyparamter(historyparamter, val);
                    SharedPreferences.Editor mEdit = DataKeeper.getRootSharedPreferences().edit();
                    mEdit.putString("historysearch", String.valueOf(list));
                    // commit writes synchronously, so the history is stored before the activity
                    // closes.
                    mEdit.commit();
                    SendComanad(val);
                }
                break;
            default:
                // Any other view returns early and keeps the activity open.
                return;
        }
        finish();
    }

    // Puts the new search term first, followed by at most six earlier terms
    private String historyparamter(List<String> pvals, String pval) {
        List<String> arr = new LinkedList<>();
        arr.add(pval);
        // With ten stored terms only the first six, the newest, are copied, so the result holds at
        // most seven.
        int count = pvals.size() > 6 ? 6 : pvals.size();
        for (int i = 0; i < count; i++) {
            arr.add(pvals.get(i));
        }
        String val = "";
        for (int j = 0; j < arr.size(); j++) {
            // Every term is followed by a comma, so the result ends with one; the split in
            // InitData drops the trailing empty piece.
            val += String.format("%s,", arr.get(j));
        }
        return val;
    }

    private void SendComanad(String pval)
    {
        // Types 1 to 12 each map to one channel, and type 1 also posts "1" to the main activity
        // channel before the term. Any other type posts nothing, though the flag below is still
        // set and the activity still closes.
        switch (type) {
            case 1:
                LiveDataBus.getInstance("MainActivityEvent").postValue("1");
                LiveDataBus.getInstance("FarmSeachEvent").postValue(pval);
                break;
            case 2:
                LiveDataBus.getInstance("FarmSeachTwoEvent").postValue(pval);
                break;
            case 3:
                LiveDataBus.getInstance("PEssaySeachEvent").postValue(pval);
                break;
            case 4:
                LiveDataBus.getInstance("MyEssaySeachEvent").postValue(pval);
                break;
            case 5:
                LiveDataBus.getInstance("FriendsSeachEvent").postValue(pval);
                break;
            case 6:
                LiveDataBus.getInstance("StrangerSeachEvent").postValue(pval);
                break;
            case 7:
                LiveDataBus.getInstance("JimGroupSeachEvent").postValue(pval);
                break;
            case 8:
                LiveDataBus.getInstance("ProductSeachEvent").postValue(pval);
                break;
            case 9:
                LiveDataBus.getInstance("ProductSeachEventtwo").postValue(pval);
                break;
            case 10:
                LiveDataBus.getInstance("ProductSeachEventthree").postValue(pval);
                break;
            case 11:
                LiveDataBus.getInstance("ProductRebatSeachEvent").postValue(pval);
                break;
            case 12:
                LiveDataBus.getInstance("ProductSeachEventFour").postValue(pval);
                break;
        }
        // Set after the posts, for every type including unmatched ones.
        LiveDataBus.searchTarget = true;
        finish();
    }
}
