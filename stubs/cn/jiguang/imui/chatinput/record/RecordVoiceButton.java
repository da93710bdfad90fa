// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.chatinput.record;

import android.content.Context;
import android.widget.Button;

/** The hold-to-talk button: a plain button here (voice recording is not part of the stand-in). */
public class RecordVoiceButton extends Button {
    public RecordVoiceButton(Context context) {
        super(context);
    }
}
