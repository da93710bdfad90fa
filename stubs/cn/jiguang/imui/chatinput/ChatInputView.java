// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.chatinput;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.jiguang.imui.chatinput.listener.OnMenuClickListener;
import cn.jiguang.imui.chatinput.menu.MenuManager;
import cn.jiguang.imui.chatinput.record.RecordVoiceButton;

/** A text field with the menu's buttons beside and below it; "send" hands the text to the listener. */
public class ChatInputView extends LinearLayout {

    private final EditText input;
    private final RecordVoiceButton recordVoiceButton;
    private final MenuManager menuManager;
    private OnMenuClickListener listener;

    public ChatInputView(Context context) {
        this(context, null);
    }

    public ChatInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LinearLayout top = new LinearLayout(context);
        input = new EditText(context);
        top.addView(input, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        LinearLayout right = new LinearLayout(context);
        top.addView(right);
        addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        LinearLayout bottom = new LinearLayout(context);
        addView(bottom, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        recordVoiceButton = new RecordVoiceButton(context);
        recordVoiceButton.setVisibility(GONE);
        addView(recordVoiceButton);
        menuManager = new MenuManager(right, bottom, this::onMenuItem);
    }

    public MenuManager getMenuManager() {
        return menuManager;
    }

    public RecordVoiceButton getRecordVoiceButton() {
        return recordVoiceButton;
    }

    public void setMenuClickListener(OnMenuClickListener listener) {
        this.listener = listener;
    }

    private void onMenuItem(String item) {
        if (listener == null) {
            return;
        }
        switch (item) {
            case "send":
                if (listener.onSendTextMessage(input.getText().toString())) {
                    input.setText("");
                }
                break;
            case "voice":
                if (listener.switchToMicrophoneMode()) {
                    recordVoiceButton.setVisibility(View.VISIBLE);
                }
                break;
            // In this stub the gallery, camera and emoji items only call the listener: its answer
            // is ignored, no panel opens and onSendFiles is never called. Aurora IMUI instead
            // opens the matching panel when the listener returns true.
            case "gallery":
                listener.switchToGalleryMode();
                break;
            case "camera":
                listener.switchToCameraMode();
                break;
            case "emoji":
                listener.switchToEmojiMode();
                break;
        }
    }
}
