/*
 * Lists strings as rows that each inflate fm_essay_small with a single ImageView; binding sets
 * nothing, so only the size of datas affects what appears. The adapter also acts as a
 * View.OnClickListener that shows a short toast with the clicked view's numeric id.
 */
package com.cyremex.weareouting.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyremex.weareouting.R;

import java.util.List;

public class SmallAdapter extends RecyclerView.Adapter<SmallAdapter.SmallViewHolder> implements View.OnClickListener {

    Context context;
    List<String> datas;
    ImageView imageView;


    public SmallAdapter(Context context, List<String> datas) {

        this.context = context;
        this.datas = datas;
    }

    @Override
    public SmallViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // A null parent means the row root's layout_* attributes are not resolved against the
        // RecyclerView.
        View view = View.inflate(context, R.layout.fm_essay_small, null);

        return new SmallViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SmallViewHolder holder, int position) {

    }

    @Override
    public int getItemCount() {
        // The row count follows datas directly, so changes to the shared list need an adapter
        // notify call.
        return datas.size();
    }

    class SmallViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;


        public SmallViewHolder(View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imgitem);

        }

    }

    @Override
    public void onClick(View view) {


        ImageView clicked = view.findViewById(R.id.imgitem);
        // The toast text is built from view.getId(), the integer resource id of the clicked view.
        Toast.makeText(context, String.format("被点击了,%s,%s", view.getId(), "good"), Toast.LENGTH_SHORT).show();

    }
}
