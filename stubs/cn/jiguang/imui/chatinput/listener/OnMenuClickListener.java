// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.chatinput.listener;

import cn.jiguang.imui.chatinput.model.FileItem;

import java.util.List;

public interface OnMenuClickListener {
    /** Returns true when the text was taken; the input field is then cleared. */
    boolean onSendTextMessage(CharSequence input);

    void onSendFiles(List<FileItem> list);

    boolean switchToMicrophoneMode();

    boolean switchToGalleryMode();

    boolean switchToCameraMode();

    boolean switchToEmojiMode();
}
