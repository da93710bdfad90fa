// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.messages;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import cn.jiguang.imui.commons.ImageLoader;
import cn.jiguang.imui.commons.models.IMessage;
import cn.jiguang.imui.commons.models.IUser;

/** Shows each message: avatar, name, text or picture; sent ones on the right, events centred. */
public class MsgListAdapter<MESSAGE extends IMessage> extends RecyclerView.Adapter<MsgListAdapter.Holder> {

    /** Row layouts; the app uses the built-in ones, so it holds nothing. */
    public static class HoldersConfig {
    }

    private final ImageLoader imageLoader;
    private final List<MESSAGE> items = new ArrayList<>();
    private RecyclerView list;

    /** senderId is not needed: whether a message was sent or received comes from its type. */
    public MsgListAdapter(String senderId, HoldersConfig holders, ImageLoader imageLoader) {
        // HoldersConfig is ignored as well: every row is built in code by Holder, unlike the
        // library, which lays rows out from the holders config.
        this.imageLoader = imageLoader;
    }

    /** Adds the newest message (at the bottom) and scrolls to it if asked. */
    public void addToStart(MESSAGE message, boolean scrollToBottom) {
        items.add(0, message);
        notifyItemInserted(0);
        if (scrollToBottom && list != null) {
            list.scrollToPosition(0);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        list = recyclerView;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(new LinearLayout(parent.getContext()));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        MESSAGE message = items.get(position);
        // Only the five MessageType values of this stub are known, so any other ordinal throws
        // here, while the library also binds voice, video and other kinds.
        IMessage.MessageType type = IMessage.MessageType.values()[message.getType()];
        boolean event = type == IMessage.MessageType.EVENT;
        boolean sent = type == IMessage.MessageType.SEND_TEXT || type == IMessage.MessageType.SEND_IMAGE;
        boolean image = type == IMessage.MessageType.SEND_IMAGE || type == IMessage.MessageType.RECEIVE_IMAGE;
        IUser user = message.getFromUser();

        holder.row.setGravity(event ? Gravity.CENTER_HORIZONTAL : sent ? Gravity.END : Gravity.START);
        holder.row.removeView(holder.avatar);
        holder.row.addView(holder.avatar, sent ? 1 : 0, holder.avatar.getLayoutParams());
        holder.avatar.setVisibility(!event && user != null ? View.VISIBLE : View.GONE);
        if (!event && user != null) {
            imageLoader.loadAvatarImage(holder.avatar, user.getAvatarFilePath());
        }
        MessageList names = list instanceof MessageList ? (MessageList) list : null;
        boolean showName = !event && user != null && names != null
                && (sent ? names.showSenderDisplayName : names.showReceiverDisplayName);
        holder.name.setVisibility(showName ? View.VISIBLE : View.GONE);
        holder.name.setText(showName ? user.getDisplayName() : null);
        holder.text.setVisibility(TextUtils.isEmpty(message.getText()) ? View.GONE : View.VISIBLE);
        holder.text.setText(message.getText());
        holder.text.setTextColor(event ? Color.GRAY : Color.BLACK);
        holder.picture.setVisibility(image ? View.VISIBLE : View.GONE);
        if (image) {
            imageLoader.loadImage(holder.picture, message.getMediaFilePath());
        }
    }

    public static class Holder extends RecyclerView.ViewHolder {
        final LinearLayout row;
        final ImageView avatar;
        final TextView name;
        final TextView text;
        final ImageView picture;

        Holder(LinearLayout row) {
            super(row);
            this.row = row;
            float dp = row.getResources().getDisplayMetrics().density;
            int pad = (int) (8 * dp);
            row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            row.setPadding(pad, pad, pad, pad);
            avatar = new ImageView(row.getContext());
            row.addView(avatar, new LinearLayout.LayoutParams((int) (40 * dp), (int) (40 * dp)));
            LinearLayout column = new LinearLayout(row.getContext());
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(pad, 0, pad, 0);
            name = new TextView(row.getContext());
            name.setTextColor(Color.GRAY);
            column.addView(name);
            text = new TextView(row.getContext());
            column.addView(text);
            picture = new ImageView(row.getContext());
            picture.setScaleType(ImageView.ScaleType.CENTER_CROP);
            column.addView(picture, new LinearLayout.LayoutParams((int) (160 * dp), (int) (160 * dp)));
            row.addView(column);
        }
    }
}
