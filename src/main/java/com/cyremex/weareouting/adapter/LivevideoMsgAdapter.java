/*
 * A plain RecyclerView adapter over a list of LivevideoMsg. onCreateViewHolder inflates one row
 * layout, the holder caches its two TextViews, and onBindViewHolder copies the sender name and
 * content for the position. The list is held by reference, and getItemCount reads its current
 * size, so it must not be null.
 */
package com.cyremex.weareouting.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.LivevideoMsg;

import java.util.List;

/**
 * Chat lines of a live room, "name:" then the text. VideoStreamActivity builds a new adapter for
 * each change of its list.
 */
public class LivevideoMsgAdapter extends RecyclerView.Adapter<LivevideoMsgAdapter.LivevideoMsgViewHolder> {

    private Context context;
    private List<LivevideoMsg> datas;

    public LivevideoMsgAdapter(Context context, List<LivevideoMsg> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public LivevideoMsgViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With attachToRoot false the RecyclerView adds the row itself, while the parent still
        // supplies the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_livevideomsg_item, parent, false);
        return new LivevideoMsgViewHolder(view);
    }

    @Override
    public void onBindViewHolder(LivevideoMsgViewHolder holder, int position) {
        // Name and content come from the same list element at this position.
        holder.tvsendusername.setText(datas.get(position).getSendusername());
        holder.tvsendcontent.setText(datas.get(position).getSendContent());
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    static class LivevideoMsgViewHolder extends RecyclerView.ViewHolder {
        public TextView tvsendusername, tvsendcontent;

        public LivevideoMsgViewHolder(View v) {
            super(v);
            // Each lookup happens once per holder, so binding never searches the view tree.
            tvsendusername = v.findViewById(R.id.tvsendusername);
            tvsendcontent = v.findViewById(R.id.tvsendcontent);
        }
    }
}
