/*
 * Manages the picture grid of an essay being written. Position 0 with no bitmap acts as an add
 * tile that reports clicks to the listener, and every other item shows its bitmap, a delete button
 * and an upload progress bar. Binding a picture starts its upload. A successful response stores
 * the server's file id on the item and appends it to a comma-separated id list kept in root shared
 * preferences under "essayimgs". Deleting removes the item from the caller's list, tells the
 * listener and asks the server to delete the image; the server's reply then triggers a rewrite of
 * the stored list without that id.
 */
package com.cyremex.weareouting.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.cyremex.weareouting.R;
import com.cyremex.weareouting.model.LoadFileVo;
import com.cyremex.weareouting.util.HttpRequest;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Log;

public class EssayPicAdapter extends RecyclerView.Adapter<EssayPicAdapter.MyViewHolder> {

    Context context;
    List<LoadFileVo> fileList = null;
    View view;
    int picNum = 8;
    /**
     * The add tile calls click on this listener without a null check, so it must be set before an
     * add tile can be tapped; del is only called when it is set.
     */
    OnItemClickListener listener;


    public EssayPicAdapter(Context context, List<LoadFileVo> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    public EssayPicAdapter(Context context, List<LoadFileVo> fileList, int picNum) {
        this.context = context;
        this.fileList = fileList;

        this.picNum = picNum;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public EssayPicAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.fm_essaypublish_item, null);
        return new EssayPicAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Only the first slot can be the add tile, and only while its item has no bitmap; any
        // other item, including one at position 0 that has a bitmap, is shown as a picture.
        if (position == 0 && fileList.get(position).getBitmap() == null) {
            holder.ivPic.setImageResource(R.drawable.add_img);
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(v, position);
                }
            });
            holder.ivDel.setVisibility(View.INVISIBLE);
            holder.bg_progressbar.setVisibility(View.GONE);
        } else {
            holder.ivPic.setImageBitmap(fileList.get(position).getBitmap());

            holder.ivDel.setVisibility(View.VISIBLE);
            holder.bg_progressbar.setVisibility(View.VISIBLE);
            // Progress is restored from the value stored on the item, so a rebound row shows the
            // last known progress.
            holder.bg_progressbar.setProgress(fileList.get(position).getPg());
            // Binding is what triggers the upload; the isUpload check in netUpload stops repeated
            // binds of the same item from sending it again.
            netUpload(fileList.get(position), holder.bg_progressbar);

        }

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.d("删除文件", "删除文件");

                // read the id before the item is removed from the list
                final String imgid = fileList.get(position).getImgid();
                fileList.remove(position);
                if (listener != null) {
                    listener.del(v);
                }
                // Request code 12 is passed through to the response listener.
                HttpRequest.delImgSource(String.valueOf(imgid), 12, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, @Nullable String resultJson, Exception e) {
                        // The callback ignores requestCode, the result and the exception, so the
                        // stored list is rewritten whether or not the server delete succeeded.
                        SharedPreferences rootprefs = DataKeeper.getRootSharedPreferences();
                        SharedPreferences.Editor ref = rootprefs.edit();
                        String imgs = rootprefs.getString("essayimgs", "");
                        // Example: the stored "5,9,12," with id "9" splits into "5","9","12"
                        // (split drops the trailing empty piece) and is rebuilt as "5,12,". The
                        // isEmpty check skips empty pieces such as a leading one.
                        String[] imgitem = imgs.split(",");
                        String newimg = "";
                        for (String item : imgitem) {
                            if (!item.isEmpty()) {
                                if (!item.equals(String.valueOf(imgid))) {
                                    newimg += item + ",";
                                }
                            }
                        }
                        ref.putString("essayimgs", newimg);
                        // commit writes synchronously before returning.
                        ref.commit();


                    }
                });
                // A full refresh is needed because the removal shifts every later position, and
                // each row's listeners hold the position captured at bind time.
                notifyDataSetChanged();
            }
        });

    }

    /**
     * Sets the upload flag before sending, so the flag means "sent or finished" and a rebind while
     * the request is in flight does nothing. On failure the flag is cleared so a later bind
     * retries. On success the body's "data" field becomes the item's id and is appended to the
     * preference list.
     */
    public void netUpload(final LoadFileVo lvo, final ProgressBar bg_progressbar) {
        if (!lvo.isUpload()) {
            lvo.setUpload(true);
            HttpRequest.upFile(lvo.getFile(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // On failure the item is flagged as not uploaded again, so the next bind tries again.
                    lvo.setUpload(false);
                    android.util.Log.d("文件上传", "服务器连接失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String result = response.body().string();
                    JSONObject jsonObject = JSON.parseObject(result);
                    // "data" holds the new file id; it is read as text for the preference list and
                    // as a long for the item.
                    String fid = jsonObject.getString("data");
                    lvo.setImgid(jsonObject.getLongValue("data"));

                    String newindex;
                    // A class-level lock serialises the read-append-write of the preference string
                    // among responses from every instance of this adapter, so two responses cannot
                    // both read the same old value and lose an id.
                    synchronized (EssayPicAdapter.class) {
                        SharedPreferences rootprefs = DataKeeper.getRootSharedPreferences();
                        SharedPreferences.Editor ref = rootprefs.edit();
                        String imgs = rootprefs.getString("essayimgs", "");
                        // Example: stored "5," and new id 9 give "5,9,"; every id is followed by a
                        // comma.
                        newindex = imgs +fid + ",";
                        ref.putString("essayimgs", newindex);
                        ref.commit();
                    }
                    lvo.setPg(100);
                    // Updates the progress bar captured when the row was bound.
                    bg_progressbar.setProgress(100);
                    lvo.setUpload(true);
                    android.util.Log.d("上传文件", String.format("文件ID%s", newindex));
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return fileList.size();
    }

    /**
     * Looks up the picture, the delete button and the progress bar once per inflated row.
     */
    static class MyViewHolder extends RecyclerView.ViewHolder {

        ImageView ivPic;
        ImageView ivDel;
        ProgressBar bg_progressbar;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivPic = itemView.findViewById(R.id.ivPic);
            ivDel = itemView.findViewById(R.id.ivDel);
            bg_progressbar = itemView.findViewById(R.id.bg_progressbar);
        }
    }

    /**
     * 点击回调
     */
    public interface OnItemClickListener {

        /**
         * Called with the add tile's view and its position.
         */
        void click(View view, int position);

        /**
         * Called after the item has already been removed from the list and before the server
         * delete is requested.
         */
        void del(View view);
    }


}
