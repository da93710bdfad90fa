/*
 * Manages a grid of images attached to a post. Position 0 with no bitmap is an add button that
 * forwards taps to the listener, and every other cell shows a picked bitmap with a delete icon and
 * an upload progress bar. Binding a picked cell starts its upload once, guarded by the LoadFileVo
 * upload flag. A successful upload stores the server image id on the item and appends it to a
 * comma-separated "proimgs" string in the root SharedPreferences. Deleting asks the server to
 * remove the image, strips that id from the same string when the response comes, and removes the
 * item from the list at once.
 */
package com.cyremex.weareouting.adapter;

import android.content.Context;
import android.content.SharedPreferences;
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

public class LoadPicAdapter extends RecyclerView.Adapter<LoadPicAdapter.MyViewHolder> {
    Context context;
    /**
     * setListener must be called before the add cell is tapped, because that handler calls the
     * listener without a null check. The delete handler does check for null.
     */
    OnItemClickListener listener;
    View view;
    List<LoadFileVo> fileList = null;
    /**
     * Defaults to 8 unless the three-argument constructor supplies another value.
     */
    int picNum = 8;

    public LoadPicAdapter(Context context, List<LoadFileVo> fileList) {
        this.context = context;
        this.fileList = fileList;
    }

    public LoadPicAdapter(Context context, List<LoadFileVo> fileList, int picNum) {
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
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    /**
     * 从集合里面得到数据进行绑定
     */
    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // The add cell is recognised only by position 0 having no bitmap. A bitmap at position 0
        // is shown as an ordinary picked image.
        if (position == 0 && fileList.get(position).getBitmap() == null) {
            holder.ivPic.setImageResource(R.drawable.add_img);
            holder.ivPic.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.click(v, position);
                }
            });
            // INVISIBLE keeps the delete icon's space but leaves it untappable, so its click
            // listener set below never fires on the add cell.
            holder.ivDel.setVisibility(View.INVISIBLE);
            holder.bg_progressbar.setVisibility(View.GONE);

        } else {
            holder.ivPic.setImageBitmap(fileList.get(position).getBitmap());
            holder.ivDel.setVisibility(View.VISIBLE);
            holder.bg_progressbar.setVisibility(View.VISIBLE);
            // Progress comes from the item's stored pg value, so a rebound cell for a finished
            // upload shows 100.
            holder.bg_progressbar.setProgress(fileList.get(position).getPg());
            // Called on every bind. It returns at once when the item's upload flag is already set,
            // so scrolling does not upload the same file twice.
            netUpload(fileList.get(position), holder.bg_progressbar);

        }
        holder.ivDel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("删除文件","删除文件");
                if (listener != null) {
                    listener.del(v);
                }
                //服务器删除文件
                String imgid = fileList.get(position).getImgid();
                HttpRequest.delImgSource(String.valueOf(imgid), 12, new OnHttpResponseListener() {
                    @Override
                    public void onHttpResponse(int requestCode, String resultJson, Exception exception) {
                        // This runs whenever the server answers, whatever the result, and rebuilds
                        // the id string without empty pieces or the deleted id. For example,
                        // "5,9,12," with id 9 splits into "5", "9", "12" and becomes "5,12,".
                        SharedPreferences rootSharedPreferences = DataKeeper.getRootSharedPreferences();
                        SharedPreferences.Editor editor = rootSharedPreferences.edit();
                        String proimgs = rootSharedPreferences.getString("proimgs", "");
                        String proimgsr="";
                      for (String s:proimgs.split(",")){
                          if(!s.isEmpty()&&!s.equals(String.valueOf(imgid))){
                             proimgsr+=s+",";
                          }
                      }

                        editor.putString("proimgs", proimgsr);
                        editor.commit();

                    }
                });

                // Local removal does not wait for the server. notifyDataSetChanged rebinds every
                // cell, so the new listeners capture the shifted positions.
                fileList.remove(position);
                notifyDataSetChanged();
            }
        });
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {
        ProgressBar bg_progressbar;

        public MyViewHolder(View itemView) {
            super(itemView);
            ivPic = (ImageView) itemView.findViewById(R.id.ivPic);
            ivDel = (ImageView) itemView.findViewById(R.id.ivDel);
            bg_progressbar = (ProgressBar) itemView.findViewById(R.id.bg_progressbar);
        }
        ImageView ivPic;
        ImageView ivDel;
    }

    /**
     * 用于回调的接口
     */
    public interface OnItemClickListener {
        public void click(View view, int position);
        void del(View view);
    }

    //网络上传
    public void netUpload(LoadFileVo lvo, ProgressBar bg_progressbar) {
        // The flag is set before the request, so rebinding during an upload does not start another
        // one. It is reset to false on connection failure or a missing id, so the next bind
        // retries.
        if (!lvo.isUpload()) {
                lvo.setUpload(true);
                HttpRequest.upFile(lvo.getFile(),new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        android.util.Log.d("文件上传", "服务器连接失败");
                        lvo.setUpload(false);

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // OkHttp runs this callback on a background thread. The body holds JSON
                        // whose "data" field is the new image id as a string.
                        String string = response.body().string();
                        JSONObject parse = JSON.parseObject(string);

                        //获取上传后的图片id
                        String photo_id = parse == null ? null : parse.getString("data");
                        if (photo_id == null) {
                            lvo.setUpload(false);
                            return;
                        }
                        lvo.setImgid(Long.parseLong(photo_id)); // what a delete sends and takes out of the ids
                        SharedPreferences rootSharedPreferences = DataKeeper.getRootSharedPreferences();
                        SharedPreferences.Editor editor = rootSharedPreferences.edit();
                        String doublelike;
                        // Uploads that finish together take this lock, so each reads the latest
                        // string before appending. For example, "5," plus id 9 becomes "5,9,".
                        synchronized (LoadPicAdapter.class) {
                            String proimgs = rootSharedPreferences.getString("proimgs", "");
                            doublelike = proimgs + photo_id + ",";
                            editor.putString("proimgs", doublelike);
                            editor.commit();
                        }
                        // Storing 100 on the item lets later binds restore the finished state
                        // through setProgress.
                        lvo.setPg(100);
                        bg_progressbar.setProgress(100);
                        lvo.setUpload(true);
                        android.util.Log.d("上传文件", String.format("文件ID%s", doublelike));
                    }
                });

        }
    }

    @Override
    public int getItemCount() {
        return fileList.size();
    }
}
