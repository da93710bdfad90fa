/*
 * Manages a picture grid for an upload form. Slot 0 with no bitmap is an add tile, and other items
 * show their bitmap, a delete button and upload progress. Binding starts an upload only while the
 * item is neither uploaded nor in flight. A successful response records the server id on the item
 * and appends it to the comma-separated "imgs" list in root shared preferences. The uploading and
 * removed sets plus a static lock tie deletion to in-flight uploads: an item deleted mid-upload is
 * marked, and when its upload answers the new server file is deleted instead of recorded.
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
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import zuo.biao.library.interfaces.OnHttpResponseListener;
import zuo.biao.library.util.DataKeeper;
import zuo.biao.library.util.Log;

public class FarmPicAdapter extends RecyclerView.Adapter<FarmPicAdapter.MyViewHolder> {

    Context context;
    List<LoadFileVo> fileList = null;
    View view;
    int picNum = 8;
    OnItemClickListener listener;
    /**
     * Static, so all instances share it. It guards the upload-state check at deletion together
     * with the set bookkeeping and the preference read-append-write in the response handler.
     */
    private static final Object IMGS_LOCK = new Object();
    /**
     * Items whose upload request is in flight; the add in netUpload doubles as the "not yet sent"
     * test.
     */
    private final Set<LoadFileVo> uploading = Collections.newSetFromMap(new ConcurrentHashMap<LoadFileVo, Boolean>());
    /**
     * Items deleted while their upload was in flight; the response handler consumes this mark and
     * deletes the new server file.
     */
    private final Set<LoadFileVo> removed = Collections.newSetFromMap(new ConcurrentHashMap<LoadFileVo, Boolean>());


    public FarmPicAdapter(Context context, List<LoadFileVo> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    public FarmPicAdapter(Context context, List<LoadFileVo> fileList, int picNum) {
        this.context = context;
        this.fileList = fileList;

        this.picNum = picNum;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(context, R.layout.fm_essaypublish_item, null);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        // Only the first slot can be the add tile, and only while its item has no bitmap.
        if (position == 0 && fileList.get(position).getBitmap() == null) {
            holder.ivPic.setImageResource(R.drawable.add_img);

            holder.ivPic.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The listener is called without a null check, so it must be set before an add
                    // tile can be tapped.
                    listener.click(v, position);

                }
            });
            holder.ivDel.setVisibility(View.INVISIBLE);
            holder.bg_progressbar.setVisibility(View.GONE);
        } else {
            holder.ivPic.setImageBitmap(fileList.get(position).getBitmap());

            holder.ivDel.setVisibility(View.VISIBLE);
            holder.bg_progressbar.setVisibility(View.VISIBLE);
            holder.bg_progressbar.setProgress(fileList.get(position).getPg());
            // Binding triggers the upload; the guard in netUpload makes repeated binds harmless.
            netUpload(fileList.get(position), holder.bg_progressbar);
        }

        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                Log.d("删除文件", "删除文件");

                // read the id before the item is removed from the list
                final LoadFileVo dvo = fileList.get(position);
                final String imgid = dvo.getImgid();
                fileList.remove(position);
                if (listener != null) {
                    listener.del(v);
                }
                boolean uploaded;
                // Under the lock, the uploaded check and the mark cannot interleave with the
                // response handler. Either the handler has finished and set isUpload, so the
                // server delete below runs, or it has not run yet and will find the removed mark.
                synchronized (IMGS_LOCK) {
                    uploaded = dvo.isUpload();
                    // An item that is neither uploaded nor in flight, such as one whose upload
                    // failed, needs no server work.
                    if (!uploaded && uploading.contains(dvo)) {
                        removed.add(dvo);
                    }
                }
                // Only an uploaded item has a server id to delete; request code 12 is passed
                // through to the listener.
                if (uploaded) HttpRequest.delImgSource(String.valueOf(imgid), 12, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, @Nullable String resultJson, Exception e) {
                        // The response status is ignored and the list is rewritten regardless.
                        // Example: "5,9,12," without id "9" becomes "5,12,"; empty pieces from
                        // split are skipped.
                        SharedPreferences rootprefs = DataKeeper.getRootSharedPreferences();
                        SharedPreferences.Editor ref = rootprefs.edit();
                        String imgs = rootprefs.getString("imgs", "");
                        String[] imgitem = imgs.split(",");
                        String newimg = "";
                        for (String item : imgitem) {
                            if (!item.isEmpty()) {
                                if (!item.equals(String.valueOf(imgid))) {
                                    newimg += item + ",";
                                }
                            }
                        }
                        ref.putString("imgs", newimg);
                        ref.commit();


                    }
                });
                // A full refresh is needed because the removal shifts later positions, and each
                // row's listeners hold the position captured at bind time.
                notifyDataSetChanged();
            }
        });

    }

    public void netUpload(final LoadFileVo lvo, final ProgressBar bg_progressbar) {
        // add returns false when the item is already in flight, so a rebind does not resend;
        // together with isUpload this also prevents a second upload after success.
        if (!lvo.isUpload() && uploading.add(lvo)) {
            HttpRequest.upFile(lvo.getFile(), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // Clears both marks so a later bind can retry. If the item was deleted
                    // meanwhile, nothing was created on the server, so no cleanup is needed.
                    dropUpload(lvo);
                    android.util.Log.d("文件上传", "服务器连接失败");
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    final String fid;
                    final long id;
                    try {
                        // An unreadable body, a non-object body, a missing "data" field or a
                        // non-numeric value all land in the catch (for example "abc" throws
                        // NumberFormatException) and are handled like a failure.
                        String result = response.body().string();
                        JSONObject jsonObject = JSON.parseObject(result);
                        fid = jsonObject.getString("data");
                        id = Long.parseLong(fid);
                    } catch (IOException | RuntimeException e) {
                        dropUpload(lvo);
                        android.util.Log.d("文件上传", "服务器返回数据无效");
                        return;
                    }
                    synchronized (IMGS_LOCK) {
                    // The item was deleted while uploading: the file now exists on the server, so
                    // it is deleted right away with a no-op callback, and nothing is recorded on
                    // the item or in preferences.
                    if (removed.remove(lvo)) {
                        uploading.remove(lvo);
                        HttpRequest.delImgSource(fid, 12, new OnHttpResponseListener() {
                            @Override
                            public void onHttpResponse(int requestCode, @Nullable String resultJson, Exception e) {
                            }
                        });
                        return;
                    }
                    lvo.setImgid(id); // what a delete sends and takes out of the ids

                    // Example: stored "5," and new id 9 give "5,9,"; every id is followed by a
                    // comma.
                    SharedPreferences rootprefs = DataKeeper.getRootSharedPreferences();
                    SharedPreferences.Editor ref = rootprefs.edit();
                    String imgs = rootprefs.getString("imgs", "");
                    String newindex = imgs +fid + ",";
                    ref.putString("imgs", newindex);
                    ref.commit();
                    lvo.setPg(100);
                    // Updates the progress bar captured when the row was bound.
                    bg_progressbar.setProgress(100);
                    // The flag is set before the item leaves the uploading set, both under the
                    // lock, so a delete sees the item as either in flight or uploaded, never
                    // neither.
                    lvo.setUpload(true);
                    uploading.remove(lvo);
                    android.util.Log.d("上传文件", String.format("文件ID%s", newindex));
                    }
                }
            });
        }
    }


    /**
     * Clears both marks under the shared lock; used on every failure path of an upload.
     */
    private void dropUpload(LoadFileVo lvo) {
        synchronized (IMGS_LOCK) {
            uploading.remove(lvo);
            removed.remove(lvo);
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
         * Called after the item has been removed from the list and before any server delete is
         * sent.
         */
        void del(View view);
    }


}
