// Stand-in for Aurora IMUI (not served by the registry), written from this app's calls.
package cn.jiguang.imui.chatinput.menu;

import android.view.ViewGroup;
import android.widget.Button;

import java.util.List;

/** Puts one button per menu item into the input's right and bottom rows. */
public class MenuManager {

    public interface ItemHandler {
        void onMenuItem(String item);
    }

    private final ViewGroup rightRow;
    private final ViewGroup bottomRow;
    private final ItemHandler handler;

    public MenuManager(ViewGroup rightRow, ViewGroup bottomRow, ItemHandler handler) {
        this.rightRow = rightRow;
        this.bottomRow = bottomRow;
        this.handler = handler;
        setMenu(Menu.newBuilder().customize(true).build());
    }

    /** A customized menu replaces the items shown; otherwise the built-in one (a send button) stays. */
    public void setMenu(Menu menu) {
        if (menu.customize) {
            fill(rightRow, menu.right);
            fill(bottomRow, menu.bottom);
        }
    }

    private void fill(ViewGroup row, List<String> items) {
        row.removeAllViews();
        for (final String item : items) {
            Button button = new Button(row.getContext());
            button.setText(item);
            button.setTag(item);
            button.setOnClickListener(v -> handler.onMenuItem(item));
            row.addView(button);
        }
    }
}
