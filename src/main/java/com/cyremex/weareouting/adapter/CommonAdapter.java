/*
 * Shows a list of comments, each row giving the comment text and its author's name followed by a
 * colon, and pops a short toast when a comment's text is tapped. The constructor also registers a
 * broadcast receiver for connectivity-change broadcasts on the context it is given, so creating
 * the adapter has that side effect on that context.
 */
package com.cyremex.weareouting.adapter;

import android.content.Context;
import android.content.IntentFilter;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.Comment;
import com.cyremex.weareouting.util.MyReceiver;

import java.util.List;

/**
 * The adapter instance itself is the click listener attached to every row's content view, so one
 * listener serves all rows.
 */
public class CommonAdapter extends RecyclerView.Adapter<CommonAdapter.CommentViewHolder> implements View.OnClickListener {
    Context context;
    List<Comment> datas;
    public MyReceiver myReceiver;
    public IntentFilter intentFilter;

    public CommonAdapter(Context context, List<Comment> datas) {
        this.context = context;
        this.datas = datas;
        myReceiver = new MyReceiver();
        intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // Each construction registers a new receiver instance on the passed context.
        context.registerReceiver(myReceiver, intentFilter);//注册广播接收器
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = View.inflate(context, R.layout.fm_comment_item, null);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        holder.textView.setText(datas.get(position).getCommentsContent());
        // Example: a user name "Ann" is shown as "Ann:".
        holder.sendusert.setText(datas.get(position).getUserName() + ":");
        // Set again on every bind, so recycled rows keep the same shared listener.
        holder.textView.setOnClickListener(this);
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    @Override
    public void onClick(View v) {
        TextView textView = v.findViewById(R.id.content);

        // The message fills the template with the clicked view's integer id and a fixed second
        // argument, not with the comment text.
        Toast.makeText(context, String.format("被点击了,%s,%s", v.getId(), "ttt"),Toast.LENGTH_SHORT).show();
    }

    /**
     * Looks up the two TextViews once per inflated row so that binding does not search the view
     * tree again.
     */
    class CommentViewHolder extends RecyclerView.ViewHolder {


        TextView textView;
        TextView sendusert;

        public CommentViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.content);
            sendusert = itemView.findViewById(R.id.sendusert);


        }
    }

}
