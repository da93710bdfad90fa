// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.messages;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/** The message list: newest message (position 0) at the bottom. */
public class MessageList extends RecyclerView {

    boolean showSenderDisplayName;
    boolean showReceiverDisplayName;

    public MessageList(Context context) {
        this(context, null);
    }

    public MessageList(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context, VERTICAL, true));
    }

    public void setShowSenderDisplayName(boolean show) {
        showSenderDisplayName = show;
    }

    public void setShowReceiverDisplayName(boolean show) {
        showReceiverDisplayName = show;
    }
}
